/* Stand-in for the SOAP/XML library's electric.xml.Document: a small working replacement (stubs/).
   Parsed with the JDK's SAX parser into this package's tree; text and comments are kept as they are,
   the XML declaration of a parsed text is not. */
package electric.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.ext.DefaultHandler2;

public class Document extends Parent {

    public Document() {
    }

    public Document(String xml) throws ParseException {
        parse(new InputSource(new StringReader(xml)));
    }

    public Document(InputStream in) throws ParseException {
        parse(new InputSource(in));
    }

    public Document(File file) throws ParseException {
        try (InputStream in = new FileInputStream(file)) {
            parse(new InputSource(in));
        } catch (IOException e) {
            throw new ParseException(e.toString(), e);
        }
    }

    public Element getRoot() {
        for (Node node : children) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    public Element setRoot(String name) {
        return setRoot(new Element(name));
    }

    /** Sets the root element, in place of the old one if there is one. */
    public Element setRoot(Element root) {
        Element old = getRoot();
        if (old == null) {
            return addElement(root);
        }
        if (root.parent != null) {
            root.parent.children.remove(root);
        }
        children.set(children.indexOf(old), root);
        old.parent = null;
        root.parent = this;
        return root;
    }

    /** The XML text in the encoding of the declaration (UTF-8 without one). */
    public byte[] getBytes() {
        String encoding = "UTF-8";
        for (Node node : children) {
            if (node instanceof XMLDecl && ((XMLDecl) node).encoding != null) {
                encoding = ((XMLDecl) node).encoding;
            }
        }
        return toString().getBytes(Charset.forName(encoding));
    }

    void write(StringBuilder out) {
        writeChildren(out);
    }

    private void parse(InputSource source) throws ParseException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = factory.newSAXParser();
            Builder builder = new Builder();
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
            parser.parse(source, builder);
        } catch (Exception e) {
            throw new ParseException(e.toString(), e);
        }
    }

    /** Builds the tree from the parser's events. */
    private class Builder extends DefaultHandler2 {

        private Parent current = Document.this;

        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            Element element = new Element(qName);
            for (int i = 0; i < attributes.getLength(); i++) {
                element.setAttribute(attributes.getQName(i), attributes.getValue(i));
            }
            current.addChild(element);
            current = element;
        }

        public void endElement(String uri, String localName, String qName) {
            current = current.getParent();
        }

        public void characters(char[] ch, int start, int length) {
            if (current == Document.this) {
                return;
            }
            int last = current.children.size() - 1;
            if (last >= 0 && current.children.get(last) instanceof Text) {
                ((Text) current.children.get(last)).text += new String(ch, start, length);
            } else {
                current.addChild(new Text(new String(ch, start, length)));
            }
        }

        public void ignorableWhitespace(char[] ch, int start, int length) {
            characters(ch, start, length);
        }

        public void comment(char[] ch, int start, int length) {
            current.addChild(new Comment(new String(ch, start, length)));
        }
    }
}
