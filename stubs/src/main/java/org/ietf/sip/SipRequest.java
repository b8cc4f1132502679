/* Stand-in for the draft SIP servlet API: a SIP request as a servlet sees it. */
package org.ietf.sip;

import java.util.List;

public interface SipRequest {
    String getMethod();

    SipURL getRequestURI();

    SipAddress getTo();

    SipAddress getFrom();

    /** Sends (or forwards) the request to the target: an address of the location service or a contact. */
    void send(SipURL target);

    SipResponse createResponse();

    SipTransaction getTransaction();

    /** The Contact headers, or null if there are none. */
    List getContacts();

    void setContacts(List contacts);

    /** The value of the first header of that name (any case), or null. */
    String getHeader(String name);

    void setHeader(String name, String value);

    void addHeader(String name, String value);

    String getContentType();

    byte[] getContent();

    void setContentType(String type);

    void setContent(byte[] content);
}
