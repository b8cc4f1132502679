package fi.talnemex.mediateam.rotuaari.server.logging;

import electric.xml.Element;

/**
 * Log event that tells that an Entity's attribute value has changed it's value.
 * <P>
 * A very generic event.
 */
public class EntityAttributeChangeEvent extends AbstractLogEvent {
    private String path;
    private Object value;
    private String msg;

    /**
     * Constructs and entity attribute change event
     * 
     * @param path
     *            the path of the entity and the changed attribute
     * @param newValue
     *            the new value of the attribute
     * @param msg
     *            a message describing the change
     */
    public EntityAttributeChangeEvent(String path, Object newValue, String msg) {
        // Fails at construction, so getBody() can later call path.toString() without a check.
        if (null == path)
            throw (new NullPointerException("path must not be null"));

        this.path = path;
        this.value = newValue;
        this.msg = msg;
    }

    /**
     * Same result as the inherited default: class name plus " 0.1".
     */
    public String getVersion() {
        return getClass().getName() + " 0.1";
    }

    /**
     * {@inheritDoc}
     */
    public Element getBody() {
        String tString = null;
        Element body = new Element("body");
        body.addElement("path").setText(path.toString());
        // A value element is added even when value is null, so the body always has path, value and
        // msg children in that order.
        if (value != null)
            body.addElement("value").setText(value.toString());
        else
            body.addElement("value").setText(tString);
        body.addElement("msg").setText(msg);
        return body;
    }

}
