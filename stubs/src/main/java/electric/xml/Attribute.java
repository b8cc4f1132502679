/* Stand-in for the SOAP/XML library's electric.xml.Attribute: a small working replacement (stubs/). */
package electric.xml;

public class Attribute {

    private final String name;
    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
