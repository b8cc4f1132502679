/* Stand-in for the SOAP/XML library's electric.xml.XMLDecl: a small working replacement (stubs/). */
package electric.xml;

public class XMLDecl extends Node {

    private final String version;
    final String encoding;

    public XMLDecl(String version, String encoding) {
        this.version = version;
        this.encoding = encoding;
    }

    void write(StringBuilder out) {
        out.append("<?xml version=\"").append(version).append('"');
        if (encoding != null) {
            out.append(" encoding=\"").append(encoding).append('"');
        }
        out.append("?>\n");
    }
}
