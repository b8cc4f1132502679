/* Stand-in for the SIP stack's SIP URL: sip:user@host[:port][;params]; with no port given, the port is 5060. */
package fi.icecom.ipic.sip.message.uri;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.message.uri.Host;
import fi.icecom.ipic.core.message.uri.URI;

public class SIPURL extends URI {
    private final String user;
    private final Host host;
    private final int port;
    private final String params;

    /** port -1: none given. */
    public SIPURL(String user, String host, int port, String params) {
        this.user = user == null ? "" : user;
        this.host = new Host(host);
        this.port = port;
        this.params = params == null ? "" : params;
    }

    /** Reads "sip:user@host:port;params", with or without the scheme and angle brackets. */
    public static SIPURL parse(String s) throws ComponentException {
        if (s == null) throw new ComponentException("no SIP URL");
        String t = s.trim();
        if (t.startsWith("<") && t.endsWith(">")) t = t.substring(1, t.length() - 1);
        if (t.regionMatches(true, 0, "sip:", 0, 4)) t = t.substring(4);
        int q = t.indexOf('?');
        if (q >= 0) t = t.substring(0, q);
        String params = "";
        int semi = t.indexOf(';');
        if (semi >= 0) {
            params = t.substring(semi);
            t = t.substring(0, semi);
        }
        String user = "";
        int at = t.lastIndexOf('@');
        if (at >= 0) {
            user = t.substring(0, at);
            t = t.substring(at + 1);
        }
        int port = -1;
        int colon = t.lastIndexOf(':');
        if (colon >= 0 && t.indexOf(']') < colon) {
            try {
                port = Integer.parseInt(t.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new ComponentException("invalid port in SIP URL: " + s, e);
            }
            t = t.substring(0, colon);
        }
        if (t.length() == 0 || !t.matches("[A-Za-z0-9._\\-]+|\\[[0-9A-Fa-f:.]+\\]") || user.matches(".*[\\s<>\"].*")
                || port > 65535) {
            throw new ComponentException("invalid SIP URL: " + s);
        }
        return new SIPURL(user, t, port, params);
    }

    public Host getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public int getPort() {
        return port < 0 ? 5060 : port;
    }

    public String encode(Object context) {
        return "sip:" + (user.length() > 0 ? user + "@" : "") + host.getData() + (port < 0 ? "" : ":" + port) + params;
    }
}
