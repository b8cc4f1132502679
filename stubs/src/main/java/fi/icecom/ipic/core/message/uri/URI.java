/* Stand-in for the SIP stack's URI: an address that encodes to its text. */
package fi.icecom.ipic.core.message.uri;

public abstract class URI {
    public abstract String encode(Object context);

    public String toString() {
        return encode(null);
    }
}
