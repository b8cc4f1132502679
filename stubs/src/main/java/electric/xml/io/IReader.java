/* Stand-in for the SOAP/XML library's electric.xml.io.IReader: a small working replacement (stubs/). */
package electric.xml.io;

import java.io.IOException;

public interface IReader {

    /** Reads the value held by the reader's element. */
    Object readObject() throws IOException;

    /** Reads the value held by the named child of the reader's element (null if there is no such child). */
    Object readObject(String name) throws IOException;
}
