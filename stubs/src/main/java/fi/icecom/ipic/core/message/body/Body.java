/* Stand-in for the SIP stack's message body: text with a content type. */
package fi.icecom.ipic.core.message.body;

import fi.icecom.component.ComponentException;

public abstract class Body {
    public abstract String getData();

    public abstract String getContentType();

    public String encode(Object context) throws ComponentException {
        return getData();
    }
}
