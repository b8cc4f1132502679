/* Stand-in for the SOAP/XML library's electric.xml.Element: a small working replacement (stubs/). */
package electric.xml;

import java.util.ArrayList;
import java.util.List;

public class Element extends Parent {

    private final String name;
    private final List<Attribute> attributes = new ArrayList<>();

    public Element(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The value of the named attribute, or null. */
    public String getAttribute(String name) {
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }

    public String getAttributeValue(String name) {
        return getAttribute(name);
    }

    /** Sets an attribute, replacing one of the same name. */
    public void setAttribute(Attribute attribute) {
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).getName().equals(attribute.getName())) {
                attributes.set(i, attribute);
                return;
            }
        }
        attributes.add(attribute);
    }

    public void setAttribute(String name, String value) {
        setAttribute(new Attribute(name, value));
    }

    /** Replaces the content of this element with the text. */
    public Element setText(String text) {
        for (Node node : children) {
            node.parent = null;
        }
        children.clear();
        if (text != null) {
            addChild(new Text(text));
        }
        return this;
    }

    /** Replaces any child of that name with a new empty one and returns it. */
    public Element setElement(String name) {
        Element old = getElement(name);
        Element element = new Element(name);
        if (old == null) {
            addChild(element);
        } else {
            children.set(children.indexOf(old), element);
            old.parent = null;
            element.parent = this;
        }
        return element;
    }

    public Element setInt(int value) {
        return setText(String.valueOf(value));
    }

    public Element setDouble(double value) {
        return setText(String.valueOf(value));
    }

    public Element setBoolean(boolean value) {
        return setText(String.valueOf(value));
    }

    /** The text directly inside this element ("" when there is none). */
    public String getTextString() {
        StringBuilder out = new StringBuilder();
        for (Node node : children) {
            if (node instanceof Text) {
                out.append(((Text) node).text);
            }
        }
        return out.toString();
    }

    public String getTrimTextString() {
        return getTextString().trim();
    }

    /** The text of the named child, or null when there is no such child. */
    public String getTextString(String child) {
        Element element = getElement(child);
        return element == null ? null : element.getTextString();
    }

    public String getTrimTextString(String child) {
        Element element = getElement(child);
        return element == null ? null : element.getTrimTextString();
    }

    public int getInt(String child) {
        return Integer.parseInt(String.valueOf(getTrimTextString(child)));
    }

    public double getDouble(String child) {
        return Double.parseDouble(String.valueOf(getTrimTextString(child)));
    }

    public float getFloat() {
        return Float.parseFloat(getTrimTextString());
    }

    void write(StringBuilder out) {
        out.append('<').append(name);
        for (Attribute attribute : attributes) {
            out.append(' ').append(attribute.getName()).append("=\"");
            escape(out, attribute.getValue(), true);
            out.append('"');
        }
        if (children.isEmpty()) {
            out.append("/>");
        } else {
            out.append('>');
            writeChildren(out);
            out.append("</").append(name).append('>');
        }
    }
}
