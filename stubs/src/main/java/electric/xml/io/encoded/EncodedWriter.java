/* Stand-in for the SOAP/XML library's electric.xml.io.encoded.EncodedWriter: a small working replacement (stubs/).
   Writes a value into an element: its type in the attribute xsi:type, its content as text or child elements.
   The format (read back by EncodedReader; entities are stored in the database in it, so it stays as it is):
     null                      xsi:nil="true", no content
     String, boxed primitives  xsi:type string|boolean|int|long|double|float|short|byte|char, the value as text
     java.util.Date            xsi:type Date, the milliseconds as text
     Vector, Hashtable         xsi:type Vector|Hashtable; other lists, sets and maps: their class name
                               (with a public no-arg constructor); one <item> per element, for maps
                               <item><key ...>..</key><value ...>..</value></item>
     arrays                    xsi:type the component type and "[]" (int[], double[], java.lang.String[],
                               fi.x.Location[], double[][]); one <item> per cell, typed, except cells of
                               primitive arrays, which are plain text
     electric.xml.Document     xsi:type Document, a copy of its root element as the only child
     any other object (bean)   xsi:type its class name, one child per non-static non-transient field
                               (public or not) named as the field, holding the field's value the same way */
package electric.xml.io.encoded;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class EncodedWriter implements IWriter {

    static final String TYPE = "xsi:type";
    static final String NIL = "xsi:nil";

    /** Short type names of the simple values, and of the primitives as array components. */
    static final Map<Class<?>, String> NAMES = new HashMap<>();
    static {
        Class<?>[] classes = { String.class, Boolean.class, Integer.class, Long.class, Double.class, Float.class,
            Short.class, Byte.class, Character.class, Date.class, Vector.class, Hashtable.class, Document.class,
            boolean.class, int.class, long.class, double.class, float.class, short.class, byte.class, char.class };
        String[] names = { "string", "boolean", "int", "long", "double", "float", "short", "byte", "char", "Date",
            "Vector", "Hashtable", "Document", "boolean", "int", "long", "double", "float", "short", "byte", "char" };
        for (int i = 0; i < classes.length; i++) {
            NAMES.put(classes[i], names[i]);
        }
    }

    private final Element element;

    /** Writes into the given element. */
    public EncodedWriter(Element element) {
        this.element = element;
    }

    /** Writes into the root, with the given name, of a new document. */
    public EncodedWriter(String rootName) {
        element = new Document().setRoot(rootName);
    }

    public void writeObject(Object value) throws IOException {
        write(element, value);
    }

    public void writeObject(String name, Object value) throws IOException {
        write(element.addElement(name), value);
    }

    /** The document the writer's element belongs to, or null. */
    public Document getDocument() {
        Parent top = element;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return top instanceof Document ? (Document) top : null;
    }

    static String typeName(Class<?> c) {
        if (c.isArray()) {
            Class<?> component = c.getComponentType();
            return (component.isPrimitive() || component.isArray() ? typeName(component) : component.getName()) + "[]";
        }
        String name = NAMES.get(c);
        return name != null ? name : c.getName();
    }

    static void write(Element e, Object value) throws IOException {
        if (value == null) {
            e.setAttribute(NIL, "true");
            return;
        }
        Class<?> c = value.getClass();
        e.setAttribute(TYPE, typeName(c));
        try {
            if (value instanceof Date) {
                e.setText(String.valueOf(((Date) value).getTime()));
            } else if (NAMES.containsKey(c) && (value instanceof String || value instanceof Number
                    || value instanceof Boolean || value instanceof Character)) {
                e.setText(value.toString());
            } else if (value instanceof Document) {
                Element root = ((Document) value).getRoot();
                if (root != null) {
                    e.addElement(new Document(root.toString()).getRoot());
                }
            } else if (c.isArray()) {
                boolean primitive = c.getComponentType().isPrimitive();
                for (int i = 0; i < Array.getLength(value); i++) {
                    Element item = e.addElement("item");
                    if (primitive) {
                        item.setText(String.valueOf(Array.get(value, i)));
                    } else {
                        write(item, Array.get(value, i));
                    }
                }
            } else if (value instanceof Map) {
                for (Iterator<?> i = ((Map<?, ?>) value).entrySet().iterator(); i.hasNext();) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
                    Element item = e.addElement("item");
                    write(item.addElement("key"), entry.getKey());
                    write(item.addElement("value"), entry.getValue());
                }
            } else if (value instanceof Collection) {
                for (Object o : (Collection<?>) value) {
                    write(e.addElement("item"), o);
                }
            } else {
                for (Field f : fields(c)) {
                    write(e.addElement(f.getName()), f.get(value));
                }
            }
        } catch (ParseException | IllegalAccessException x) {
            throw new IOException("cannot write " + c.getName() + ": " + x, x);
        }
    }

    /** The non-static non-transient fields of a bean class and its superclasses that can be reached. */
    static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                if (f.trySetAccessible() || Modifier.isPublic(m) && Modifier.isPublic(k.getModifiers())) {
                    list.add(f);
                }
            }
        }
        return list;
    }
}
