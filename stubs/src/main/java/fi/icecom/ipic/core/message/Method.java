/* Stand-in for the SIP stack's method: the method name of a request or a CSeq. */
package fi.icecom.ipic.core.message;

public class Method {
    private final String method;

    public Method(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
