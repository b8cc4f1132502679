/* Stand-in for the SIP stack's TCP profile: gives a TCP transport layer. */
package fi.icecom.ipic.transport.tcp;

import fi.icecom.ipic.transport.TransportProperties;

public class TCPFullProfile extends TransportProperties {
    public TCPFullProfile() {
        super(new TCPTransportLayer());
    }
}
