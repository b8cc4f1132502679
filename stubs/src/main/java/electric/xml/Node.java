/* Stand-in for the SOAP/XML library's electric.xml.Node: a small working replacement (stubs/). A node of the XML tree. */
package electric.xml;

public abstract class Node {

    Parent parent;

    public Parent getParent() {
        return parent;
    }

    abstract void write(StringBuilder out);

    /** The XML text of this node. */
    public String toString() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }

    static void escape(StringBuilder out, String s, boolean attribute) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\r': out.append("&#13;"); break;
                case '"': out.append(attribute ? "&quot;" : "\""); break;
                case '\n': out.append(attribute ? "&#10;" : "\n"); break;
                case '\t': out.append(attribute ? "&#9;" : "\t"); break;
                default: out.append(c);
            }
        }
    }
}
