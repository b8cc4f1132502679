/* Stand-in for the SOAP/XML library's electric.registry.RegistryException: a small working replacement (stubs/). Checked. */
package electric.registry;

public class RegistryException extends Exception {

    public RegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
