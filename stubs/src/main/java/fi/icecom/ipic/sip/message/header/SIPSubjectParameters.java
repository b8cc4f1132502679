/* Stand-in for the SIP stack's Subject header value. */
package fi.icecom.ipic.sip.message.header;

import fi.icecom.ipic.core.message.header.Parameters;

public class SIPSubjectParameters extends Parameters {
    private final String subject;

    public SIPSubjectParameters(String subject) {
        this.subject = subject == null ? "" : subject;
    }

    public String getSubject() {
        return subject;
    }

    public String value() {
        return subject;
    }
}
