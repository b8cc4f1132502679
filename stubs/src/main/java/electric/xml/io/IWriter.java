/* Stand-in for the SOAP/XML library's electric.xml.io.IWriter: a small working replacement (stubs/). */
package electric.xml.io;

import electric.xml.Document;

import java.io.IOException;

public interface IWriter {

    /** Writes the value into the writer's element. */
    void writeObject(Object value) throws IOException;

    /** Writes the value into a new child of the writer's element with the given name. */
    void writeObject(String name, Object value) throws IOException;

    Document getDocument();
}
