/* Stand-in for the SIP stack's TCP transport layer: makes, connects and closes connections. */
package fi.icecom.ipic.transport.tcp;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.transport.NetworkConnection;

public class TCPTransportLayer {
    public NetworkConnection createConnection() {
        return new NetworkConnection();
    }

    public void connect(NetworkConnection c, String host, int port) throws ComponentException {
        c.connect(host, port);
    }

    public void close(NetworkConnection c) {
        c.close();
    }
}
