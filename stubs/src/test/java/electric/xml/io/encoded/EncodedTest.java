package electric.xml.io.encoded;

import static org.junit.Assert.*;

import electric.xml.Document;
import electric.xml.Element;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class EncodedTest {

    static class Base {
        private String id;
    }

    /** A bean as the project's: public and private fields, a transient one, a Document, a Dimension. */
    static class Bean extends Base {
        public Document document;
        public Dimension size;
        private double[] matrix;
        transient String cache = "kept out";
    }

    private static Object roundTrip(Object value) throws Exception {
        Document doc = new Document("<entity><attr attribute=\"true\"/></entity>");
        new EncodedWriter(doc.getRoot().getElement("attr")).writeObject(value);
        Document back = new Document(doc.toString());
        return new EncodedReader(back.getRoot().getElement("attr")).readObject();
    }

    @Test
    public void everyKindOfValueReadsBackEqual() throws Exception {
        Hashtable inner = new Hashtable();
        inner.put("x", new Vector(Arrays.asList(1, 2L)));
        Hashtable table = new Hashtable();
        table.put("inner", inner);
        table.put(7, Boolean.TRUE);
        Vector vector = new Vector(Arrays.asList(" a <&> \"b\"\r\n\tä€ ", "", 1.5, 2.5f, (short) 3, (byte) 4, 'c',
                null, table));
        assertNull(roundTrip(null));
        assertEquals(vector, roundTrip(vector));
        assertArrayEquals(new double[] { 1, -2.5, Double.NaN }, (double[]) roundTrip(new double[] { 1, -2.5, Double.NaN }), 0);
        assertArrayEquals(new int[] { 3, 4 }, (int[]) roundTrip(new int[] { 3, 4 }));
        assertArrayEquals(new String[] { "s", null }, (String[]) roundTrip(new String[] { "s", null }));

        Bean bean = new Bean();
        ((Base) bean).id = "fi.x.User!a@b";
        bean.document = new Document("<entity><name attribute=\"true\" xsi:type=\"string\">N</name></entity>");
        bean.size = new Dimension(460, 230);
        bean.matrix = new double[] { 0.5 };
        Bean back = (Bean) roundTrip(bean);
        assertEquals("fi.x.User!a@b", ((Base) back).id);
        assertEquals(bean.document.toString(), back.document.toString());
        assertEquals(bean.size, back.size);
        assertArrayEquals(bean.matrix, back.matrix, 0);
        assertEquals("kept out", back.cache);
    }

    @Test
    public void formatIsStable() throws Exception {
        EncodedWriter writer = new EncodedWriter("maps");
        Hashtable maps = new Hashtable();
        maps.put("k", new Vector(Arrays.asList("v", null)));
        writer.writeObject("maps", maps);
        writer.writeObject("m", new double[] { 1 });
        assertEquals("<maps><maps xsi:type=\"Hashtable\"><item><key xsi:type=\"string\">k</key>"
                + "<value xsi:type=\"Vector\"><item xsi:type=\"string\">v</item><item xsi:nil=\"true\"/></value>"
                + "</item></maps><m xsi:type=\"double[]\"><item>1.0</item></m></maps>", writer.getDocument().toString());
        assertEquals(maps, new EncodedReader(writer.getDocument()).readObject("maps"));
    }

    @Test
    public void untypedOrUnknownElementsAreIOExceptions() throws Exception {
        try {
            new EncodedReader(new Element("attr")).readObject();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("xsi:type"));
        }
        try {
            new EncodedReader(new Document("<a xsi:type=\"no.such.Type\"/>")).readObject();
            fail();
        } catch (electric.xml.io.schema.SchemaException e) {
        }
    }
}
