/* Stand-in for the SIP stack's SIP request: method, Request-URI, headers and body. */
package fi.icecom.ipic.sip.message;

import fi.icecom.ipic.core.message.Message;
import fi.icecom.ipic.core.message.Method;
import fi.icecom.ipic.core.message.header.ExtensionParameters;
import fi.icecom.ipic.core.message.header.Header;
import fi.icecom.ipic.sip.message.uri.SIPURL;

public class SIPRequest extends Message {
    private final Method method;
    private SIPURL requestURI;

    public SIPRequest(String method, SIPURL requestURI) {
        this.method = new Method(method);
        this.requestURI = requestURI;
    }

    public Method getMethod() {
        return method;
    }

    public SIPURL getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(SIPURL requestURI) {
        this.requestURI = requestURI;
    }

    public CallLeg getCallLeg() {
        Header h = getHeader("Call-ID");
        return new CallLeg(h == null ? new ExtensionParameters("") : h.getParameters());
    }

    public String encodeStartLine() {
        return method.getMethod() + " " + requestURI.encode(null) + " SIP/2.0";
    }
}
