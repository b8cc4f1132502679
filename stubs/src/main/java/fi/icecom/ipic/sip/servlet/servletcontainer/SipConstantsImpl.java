/* Stand-in for the SIP servlet container's constants: the reason phrase of a SIP status code. */
package fi.icecom.ipic.sip.servlet.servletcontainer;

public class SipConstantsImpl {
    private static final Object[][] REASONS = {
        {100, "Trying"}, {180, "Ringing"}, {200, "OK"}, {202, "Accepted"}, {400, "Bad Request"},
        {401, "Unauthorized"}, {403, "Forbidden"}, {404, "Not Found"}, {408, "Request Timeout"},
        {480, "Temporarily Unavailable"}, {481, "Call/Transaction Does Not Exist"}, {486, "Busy Here"},
        {488, "Not Acceptable Here"}, {500, "Server Internal Error"}, {501, "Not Implemented"},
        {503, "Service Unavailable"}, {600, "Busy Everywhere"}, {603, "Decline"}};

    public static String toString(int statusCode) {
        for (Object[] r : REASONS) {
            if (((Integer) r[0]).intValue() == statusCode) return (String) r[1];
        }
        return "Status " + statusCode;
    }
}
