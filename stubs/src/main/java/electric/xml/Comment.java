/* Stand-in for the SOAP/XML library's electric.xml.Comment: a small working replacement (stubs/). */
package electric.xml;

public class Comment extends Node {

    private final String text;

    public Comment(String text) {
        this.text = text;
    }

    void write(StringBuilder out) {
        out.append("<!--").append(text).append("-->");
    }
}
