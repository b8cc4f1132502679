/* Stand-in for the SIP stack's extension parameters: a header value kept as plain text. */
package fi.icecom.ipic.core.message.header;

public class ExtensionParameters extends Parameters {
    private String data = "";

    public ExtensionParameters(String data) {
        setData(data);
    }

    public void setData(String data) {
        this.data = data == null ? "" : data;
    }

    public String value() {
        return data;
    }
}
