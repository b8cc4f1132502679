/* Stand-in for the SIP stack's name address: an optional display name and a URI, as in From, To and Contact. */
package fi.icecom.ipic.core.message.uri;

public class NameAddress {
    private final String display;
    private URI address;

    public NameAddress(String display, URI address) {
        this.display = display;
        this.address = address;
    }

    public URI getAddress() {
        return address;
    }

    public void setAddress(URI address) {
        this.address = address;
    }

    public String encode(Object context) {
        String d = display == null || display.length() == 0 ? "" : "\"" + display + "\" ";
        return d + "<" + address.encode(context) + ">";
    }
}
