/* Stand-in for the draft SIP servlet API: a SIP response as a servlet sees it. */
package org.ietf.sip;

public interface SipResponse {
    void setStatus(int code, String reason);

    int getStatus();

    /** Sends the response back to where the request came from. */
    void send();

    SipTransaction getTransaction();

    String getHeader(String name);

    /** The request this is the response to. */
    Object getRequestToken();
}
