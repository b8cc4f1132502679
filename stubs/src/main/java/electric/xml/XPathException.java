/* Stand-in for the SOAP/XML library's electric.xml.XPathException: a small working replacement (stubs/). Unchecked. */
package electric.xml;

public class XPathException extends RuntimeException {

    public XPathException(String message) {
        super(message);
    }
}
