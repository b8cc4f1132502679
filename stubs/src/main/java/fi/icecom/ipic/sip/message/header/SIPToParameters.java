/* Stand-in for the SIP stack's To header value. */
package fi.icecom.ipic.sip.message.header;

import fi.icecom.ipic.core.message.uri.NameAddress;

public class SIPToParameters extends SIPNameAddressParameters {
    public SIPToParameters(NameAddress nameAddress, String params) {
        super(nameAddress, params);
    }
}
