/* Stand-in for the SIP stack's Expires header value: seconds. */
package fi.icecom.ipic.sip.message.header;

import fi.icecom.ipic.core.message.header.Parameters;

public class SIPExpiresParameters extends Parameters {
    private long deltaSeconds;

    public SIPExpiresParameters(long deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public void setDeltaSeconds(long deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public String value() {
        return Long.toString(deltaSeconds);
    }
}
