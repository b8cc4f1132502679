/* Stand-in for the draft SIP servlet API: an address (a SIP URL with an optional display name); addresses are equal
   when their URLs are. */
package org.ietf.sip;

public class SipAddress {
    private final SipURL url;

    public SipAddress(SipURL url) {
        this.url = url;
    }

    public SipURL getSipURL() {
        return url;
    }

    public String toString() {
        return "<" + url + ">";
    }

    public boolean equals(Object o) {
        return o instanceof SipAddress && url.equals(((SipAddress) o).url);
    }

    public int hashCode() {
        return url.hashCode();
    }
}
