/* Stand-in for the draft SIP servlet API: the container as the servlets see it: attributes, factories and the
   location service (contacts, extension data and addresses of a domain). */
package org.ietf.sip;

import java.util.Iterator;
import java.util.List;

public interface SipServletContext {
    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    SipURL createSipURL(String url) throws ParseException;

    SipURL createSipURL(String user, String host);

    SipURL createSipURL(String user, String host, int port);

    SipAddress createSipAddress(SipURL url);

    Contact createContact(SipAddress address);

    SipTransaction createSipTransaction(SipAddress from, SipAddress to);

    /** The live contacts of an address; empty if none. */
    List getContacts(SipAddress address);

    void setContacts(SipAddress address, List contacts);

    /** The addresses with contacts whose host is the given one. */
    Iterator getAddressesOfDomain(String host);

    /** Data kept for an address; empty if none. */
    byte[] getExtensionDataFromContact(SipAddress address);

    void addExtensionDataToContact(SipAddress address, byte[] data);
}
