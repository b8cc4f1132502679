/* Stand-in for the SOAP/XML library's electric.xml.Elements: a small working replacement (stubs/). An enumeration of elements. */
package electric.xml;

import java.util.Iterator;
import java.util.List;

public class Elements {

    private final Iterator<Element> elements;

    Elements(List<Element> elements) {
        this.elements = elements.iterator();
    }

    public boolean hasMoreElements() {
        return elements.hasNext();
    }

    public Element next() {
        return elements.next();
    }
}
