/* Stand-in for the SIP stack's call leg: gives the Call-ID of a request. */
package fi.icecom.ipic.sip.message;

import fi.icecom.ipic.core.message.header.Parameters;

public class CallLeg {
    private final Parameters callID;

    CallLeg(Parameters callID) {
        this.callID = callID;
    }

    public Parameters getCallID() {
        return callID;
    }
}
