/* Stand-in for the SOAP/XML library's electric.xml.ParseException: a small working replacement (stubs/). Checked. */
package electric.xml;

public class ParseException extends Exception {

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
