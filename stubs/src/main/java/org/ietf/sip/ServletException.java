/* Stand-in for the draft SIP servlet API: a servlet failed to handle a message. */
package org.ietf.sip;

public class ServletException extends Exception {
    public ServletException(String message) {
        super(message);
    }
}
