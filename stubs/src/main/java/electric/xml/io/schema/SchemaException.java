/* Stand-in for the SOAP/XML library's electric.xml.io.schema.SchemaException: a small working replacement (stubs/).
   Thrown when an encoded value names a type that cannot be read back. */
package electric.xml.io.schema;

import java.io.IOException;

public class SchemaException extends IOException {

    public SchemaException(String message, Throwable cause) {
        super(message, cause);
    }
}
