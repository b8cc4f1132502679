/* Stand-in for the SIP stack's UDP transport layer: makes connectionless sockets. */
package fi.icecom.ipic.transport.udp;

public class UDPTransportLayer {
    public ConnectionlessSocket createConnectionlessSocket() {
        return new ConnectionlessSocket();
    }
}
