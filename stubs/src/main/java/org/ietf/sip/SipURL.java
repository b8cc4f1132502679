/* Stand-in for the draft SIP servlet API: a SIP URL. Equal URLs have the same user, host (any case) and port, a
   missing port being 5060; toString leaves out the port 5060. */
package org.ietf.sip;

public class SipURL {
    private final String user;
    private final String host;
    private final int port;

    public SipURL(String user, String host, int port) {
        this.user = user == null ? "" : user;
        this.host = host == null ? "" : host;
        this.port = port < 0 ? 5060 : port;
    }

    public String getUser() {
        return user;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String toString() {
        return "sip:" + (user.length() > 0 ? user + "@" : "") + host + (port == 5060 ? "" : ":" + port);
    }

    public boolean equals(Object o) {
        return o instanceof SipURL && toString().equalsIgnoreCase(o.toString()) && user.equals(((SipURL) o).user);
    }

    public int hashCode() {
        return toString().toLowerCase().hashCode();
    }
}
