/* Stand-in for the SIP stack's SIP response: status code, reason, headers and body. */
package fi.icecom.ipic.sip.message;

import fi.icecom.ipic.core.message.Message;

public class SIPResponse extends Message {
    private int code;
    private String reason;

    public SIPResponse(int code, String reason) {
        setStatus(code, reason);
    }

    public void setStatus(int code, String reason) {
        this.code = code;
        this.reason = reason == null ? "" : reason;
    }

    public int getResultCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public String encodeStartLine() {
        return "SIP/2.0 " + code + " " + reason;
    }
}
