/* Stand-in for the SIP stack's header parameters: the value of a header, encoded as its text. */
package fi.icecom.ipic.core.message.header;

import fi.icecom.component.ComponentException;

public abstract class Parameters {
    /** The header value as it is written. */
    public abstract String value();

    public String encode(Object context) throws ComponentException {
        return value();
    }
}
