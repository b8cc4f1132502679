/* Stand-in for the SIP stack's host: a host name or IP address. */
package fi.icecom.ipic.core.message.uri;

public class Host {
    private final String data;

    public Host(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
