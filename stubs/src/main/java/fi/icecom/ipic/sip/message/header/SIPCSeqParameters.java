/* Stand-in for the SIP stack's CSeq header value: sequence number and method. */
package fi.icecom.ipic.sip.message.header;

import fi.icecom.ipic.core.message.Method;
import fi.icecom.ipic.core.message.header.Parameters;

public class SIPCSeqParameters extends Parameters {
    private final long seq;
    private final Method method;

    public SIPCSeqParameters(long seq, String method) {
        this.seq = seq;
        this.method = new Method(method);
    }

    public Method getMethod() {
        return method;
    }

    public String value() {
        return seq + " " + method.getMethod();
    }
}
