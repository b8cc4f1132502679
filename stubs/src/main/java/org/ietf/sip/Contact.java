/* Stand-in for the draft SIP servlet API: a contact of an address and its expiry time (text, as the registrar sets it). */
package org.ietf.sip;

public class Contact {
    private final SipURL url;
    private String expires;

    public Contact(SipURL url, String expires) {
        this.url = url;
        this.expires = expires;
    }

    public SipURL getSipURL() {
        return url;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }
}
