/* Stand-in for the SIP stack's string pair: the first part of a text and the rest. */
package fi.icecom.ipic.core.abnf;

public class StringPair {
    public String startString;
    public String endString;

    public StringPair(String startString, String endString) {
        this.startString = startString;
        this.endString = endString;
    }
}
