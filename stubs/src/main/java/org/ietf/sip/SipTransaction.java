/* Stand-in for the draft SIP servlet API: a transaction; its listeners get the responses to its requests. */
package org.ietf.sip;

public interface SipTransaction {
    void addListener(SipServlet servlet);

    void removeListener(SipServlet servlet);

    /** A new request from this transaction's From to its To; the handler name is not used by this stand-in. */
    SipRequest createRequest(String method, String handler);
}
