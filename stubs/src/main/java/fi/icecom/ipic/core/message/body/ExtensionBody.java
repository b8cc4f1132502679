/* Stand-in for the SIP stack's extension body: a body of any content type. */
package fi.icecom.ipic.core.message.body;

public class ExtensionBody extends Body {
    private String data = "";
    private String contentType;

    public void setData(String data) {
        this.data = data == null ? "" : data;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getData() {
        return data;
    }

    public String getContentType() {
        return contentType;
    }
}
