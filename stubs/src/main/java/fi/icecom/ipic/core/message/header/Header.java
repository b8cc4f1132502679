/* Stand-in for the SIP stack's header: a name (its tag) and its value (parameters). */
package fi.icecom.ipic.core.message.header;

public class Header {
    private String tag;
    private Parameters parameters;

    public Header(String tag, Parameters parameters) {
        this.tag = tag;
        this.parameters = parameters;
    }

    public String getTag() {
        return tag;
    }

    protected void setName(String tag) {
        this.tag = tag;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public String encode() {
        return tag + ": " + parameters.value();
    }
}
