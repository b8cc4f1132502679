/* Stand-in for the SOAP/XML library's electric.util.WrappedException: a small working replacement (stubs/).
   Unchecked; a remote call whose transport failed (no server, no such service, broken answer) throws it. */
package electric.util;

public class WrappedException extends RuntimeException {

    public WrappedException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
