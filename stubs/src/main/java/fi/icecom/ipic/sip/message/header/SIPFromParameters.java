/* Stand-in for the SIP stack's From header value. */
package fi.icecom.ipic.sip.message.header;

import fi.icecom.ipic.core.message.uri.NameAddress;

public class SIPFromParameters extends SIPNameAddressParameters {
    public SIPFromParameters(NameAddress nameAddress, String params) {
        super(nameAddress, params);
    }
}
