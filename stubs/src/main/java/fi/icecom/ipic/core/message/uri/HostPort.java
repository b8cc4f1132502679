/* Stand-in for the SIP stack's host and port pair. */
package fi.icecom.ipic.core.message.uri;

public class HostPort {
    private final Host host;
    private final int port;

    public HostPort(String host, int port) {
        this.host = new Host(host);
        this.port = port;
    }

    public Host getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
