/* Stand-in for the SIP stack's SDP profile properties (the SDP factory is only held, never used). */
package fi.icecom.ipic.sdp;

import fi.icecom.ipic.sdp.message.SDPFactory;

public class SDPProperties {
    private final SDPFactory factory = new SDPFactory();

    public SDPFactory getSDPFactory() {
        return factory;
    }
}
