/* Stand-in for the SOAP/XML library's electric.xml.io.encoded.EncodedReader: a small working replacement (stubs/).
   Reads back what EncodedWriter wrote (the format is described there). An element without xsi:type (and not
   xsi:nil) gives an IOException whose message names xsi:type; a type that cannot be loaded or made gives a
   SchemaException. */
package electric.xml.io.encoded;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncodedReader implements IReader {

    private static final Map<String, Class<?>> TYPES = new HashMap<>();
    private static final Map<String, Class<?>> PRIMITIVES = new HashMap<>();
    static {
        for (Map.Entry<Class<?>, String> entry : EncodedWriter.NAMES.entrySet()) {
            (entry.getKey().isPrimitive() ? PRIMITIVES : TYPES).put(entry.getValue(), entry.getKey());
        }
    }

    private final Element element;

    public EncodedReader(Element element) {
        this.element = element;
    }

    /** Reads from the root of the document. */
    public EncodedReader(Document document) {
        this(document.getRoot());
    }

    public Object readObject() throws IOException {
        return read(element);
    }

    public Object readObject(String name) throws IOException {
        Element child = element.getElement(name);
        return child == null ? null : read(child);
    }

    static Object read(Element e) throws IOException {
        if ("true".equals(e.getAttributeValue(EncodedWriter.NIL))) {
            return null;
        }
        String type = e.getAttributeValue(EncodedWriter.TYPE);
        if (type == null) {
            throw new IOException("no xsi:type attribute in <" + e.getName() + ">");
        }
        Class<?> c;
        try {
            c = type(type);
        } catch (ClassNotFoundException x) {
            throw new SchemaException("unknown type " + type, x);
        }
        try {
            return read(e, c);
        } catch (ReflectiveOperationException | RuntimeException x) {
            throw new SchemaException("cannot read <" + e.getName() + "> as " + type + ": " + x, x);
        }
    }

    private static Object read(Element e, Class<?> c) throws IOException, ReflectiveOperationException {
        String text = e.getTextString();
        if (c == String.class) {
            return text;
        } else if (c == Boolean.class) {
            return Boolean.valueOf(text.trim());
        } else if (c == Integer.class) {
            return Integer.valueOf(text.trim());
        } else if (c == Long.class) {
            return Long.valueOf(text.trim());
        } else if (c == Double.class) {
            return Double.valueOf(text.trim());
        } else if (c == Float.class) {
            return Float.valueOf(text.trim());
        } else if (c == Short.class) {
            return Short.valueOf(text.trim());
        } else if (c == Byte.class) {
            return Byte.valueOf(text.trim());
        } else if (c == Character.class) {
            return Character.valueOf(text.charAt(0));
        } else if (c == Date.class) {
            return new Date(Long.parseLong(text.trim()));
        } else if (c == Document.class) {
            List<Element> children = children(e);
            try {
                return children.isEmpty() ? new Document() : new Document(children.get(0).toString());
            } catch (electric.xml.ParseException x) {
                throw new IOException(x.getMessage(), x);
            }
        } else if (c.isArray()) {
            List<Element> items = children(e);
            Class<?> component = c.getComponentType();
            Object array = Array.newInstance(component, items.size());
            for (int i = 0; i < items.size(); i++) {
                Element item = items.get(i);
                if (component.isPrimitive() && item.getAttributeValue(EncodedWriter.TYPE) == null) {
                    Array.set(array, i, read(item, TYPES.get(EncodedWriter.NAMES.get(component))));
                } else {
                    Array.set(array, i, read(item));
                }
            }
            return array;
        }
        Object value = create(c);
        if (value instanceof Map) {
            for (Element item : children(e)) {
                ((Map) value).put(read(item.getElement("key")), read(item.getElement("value")));
            }
        } else if (value instanceof Collection) {
            for (Element item : children(e)) {
                ((Collection) value).add(read(item));
            }
        } else {
            for (Field f : EncodedWriter.fields(c)) {
                Element child = e.getElement(f.getName());
                if (child != null) {
                    f.set(value, read(child));
                }
            }
        }
        return value;
    }

    private static Object create(Class<?> c) throws ReflectiveOperationException {
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Elements i = e.getElements(); i.hasMoreElements();) {
            list.add(i.next());
        }
        return list;
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        Class<?> c = TYPES.get(name);
        return c != null ? c : component(name);
    }

    /** A type as written for array components: primitive names stand for the primitives. */
    private static Class<?> component(String name) throws ClassNotFoundException {
        if (name.endsWith("[]")) {
            return Array.newInstance(component(name.substring(0, name.length() - 2)), 0).getClass();
        }
        Class<?> c = PRIMITIVES.get(name);
        if (c != null) {
            return c;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return Class.forName(name, false, loader != null ? loader : EncodedReader.class.getClassLoader());
    }
}
