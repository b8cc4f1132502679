/* Stand-in for the draft SIP servlet API: a text is not a valid SIP URL. */
package org.ietf.sip;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
