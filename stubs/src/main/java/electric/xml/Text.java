/* Stand-in for the SOAP/XML library's text node: a small working replacement (stubs/). */
package electric.xml;

class Text extends Node {

    String text;

    Text(String text) {
        this.text = text;
    }

    void write(StringBuilder out) {
        escape(out, text, false);
    }
}
