/* Stand-in for the SIP stack's extension header: a header of any name with a plain text value. */
package fi.icecom.ipic.core.message.header;

public class ExtensionHeader extends Header {
    public ExtensionHeader() {
        super("", new ExtensionParameters(""));
    }

    public void setTag(String tag) {
        setName(tag);
    }
}
