/* Stand-in for the SIP stack's UDP profile: gives a UDP transport layer. */
package fi.icecom.ipic.transport.udp;

import fi.icecom.ipic.transport.TransportProperties;

public class UDPFullProfile extends TransportProperties {
    public UDPFullProfile() {
        super(new UDPTransportLayer());
    }
}
