/* Stand-in for the SOAP/XML library's electric.xml.Parent: a small working replacement (stubs/).
   A node with children: the Document and every Element. */
package electric.xml;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public abstract class Parent extends Node {

    final List<Node> children = new CopyOnWriteArrayList<>(); // entities are read and changed from several threads

    public Node addChild(Node node) {
        if (node.parent != null) {
            node.parent.children.remove(node);
        }
        node.parent = this;
        children.add(node);
        return node;
    }

    /** Adds a new child element with the given name and returns it. */
    public Element addElement(String name) {
        return addElement(new Element(name));
    }

    public Element addElement(Element element) {
        addChild(element);
        return element;
    }

    /** The first child element with the given name, or null. */
    public Element getElement(String name) {
        for (Node node : children) {
            if (node instanceof Element && ((Element) node).getName().equals(name)) {
                return (Element) node;
            }
        }
        return null;
    }

    public Element getElement(XPath path) {
        return path.first(this);
    }

    /** Removes the element the path selects and returns it, or null if there is none. */
    public Element removeElement(XPath path) {
        Element element = path.first(this);
        if (element != null) {
            element.parent.children.remove(element);
            element.parent = null;
        }
        return element;
    }

    public Elements getElements() {
        return getElements(null);
    }

    /** The child elements with the given name. */
    public Elements getElements(String name) {
        List<Element> list = new ArrayList<>();
        collect(list, name);
        return new Elements(list);
    }

    public boolean hasElement(String name) {
        return getElement(name) != null;
    }

    void collect(List<Element> list, String name) {
        for (Node node : children) {
            if (node instanceof Element && (name == null || ((Element) node).getName().equals(name))) {
                list.add((Element) node);
            }
        }
    }

    void writeChildren(StringBuilder out) {
        for (Node node : children) {
            node.write(out);
        }
    }
}
