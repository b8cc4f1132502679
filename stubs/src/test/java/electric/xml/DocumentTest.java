package electric.xml;

import static org.junit.Assert.*;

import org.junit.Test;

public class DocumentTest {

    @Test
    public void parsesFindsRemovesAndWritesBack() throws Exception {
        String xml = "<entity a=\"x &amp; &quot;y&quot;\">\n <flyer><range>250.0</range></flyer><!-- c -->"
                + "<w><tempnow> -1.5 </tempnow></w></entity>";
        Document doc = new Document("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + xml);
        assertEquals(xml, doc.toString());
        assertEquals("x & \"y\"", doc.getRoot().getAttribute("a"));
        assertSame(doc.getRoot(), doc.getElement("entity"));
        assertEquals("250.0", doc.getElement(new XPath("/entity/flyer/range")).getTextString());
        assertEquals(-1.5f, doc.getRoot().getElement(new XPath("*/tempnow")).getFloat(), 0);
        assertSame(doc, doc.getRoot().getParent());
        assertNull(doc.getElement(new XPath("/entity/flyer/nothing")));

        Element range = doc.getRoot().removeElement(new XPath("/entity/flyer/range"));
        assertEquals("<range>250.0</range>", range.toString());
        assertNull(range.getParent());
        assertFalse(doc.getRoot().getElement("flyer").hasElement("range"));
    }

    @Test(expected = ParseException.class)
    public void brokenTextIsAParseException() throws Exception {
        new Document("<entity><open></entity>");
    }
}
