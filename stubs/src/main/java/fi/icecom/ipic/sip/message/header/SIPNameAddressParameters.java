/* Stand-in for the SIP stack: the value of an address header (From, To): a name address and its header parameters. */
package fi.icecom.ipic.sip.message.header;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.message.header.Parameters;
import fi.icecom.ipic.core.message.uri.NameAddress;
import fi.icecom.ipic.sip.message.uri.SIPURL;

public class SIPNameAddressParameters extends Parameters {
    private final NameAddress nameAddress;
    private final String params;

    public SIPNameAddressParameters(NameAddress nameAddress, String params) {
        this.nameAddress = nameAddress;
        this.params = params == null ? "" : params;
    }

    /** Reads '"Name" &lt;sip:u@h&gt;;tag=x' or 'sip:u@h;tag=x' into the name address and the header parameters. */
    public static NameAddress parseNameAddress(String value, String[] params) throws ComponentException {
        String v = value.trim();
        String display = "";
        String uri;
        int lt = v.indexOf('<');
        if (lt >= 0) {
            int gt = v.indexOf('>', lt);
            if (gt < 0) throw new ComponentException("invalid address: " + value);
            display = v.substring(0, lt).trim();
            if (display.startsWith("\"") && display.endsWith("\"") && display.length() > 1) {
                display = display.substring(1, display.length() - 1);
            }
            uri = v.substring(lt + 1, gt);
            params[0] = v.substring(gt + 1).trim();
        } else {
            int semi = v.indexOf(';');
            uri = semi < 0 ? v : v.substring(0, semi);
            params[0] = semi < 0 ? "" : v.substring(semi);
        }
        return new NameAddress(display, SIPURL.parse(uri));
    }

    public NameAddress getNameAddress() {
        return nameAddress;
    }

    public String value() {
        return nameAddress.encode(null) + params;
    }
}
