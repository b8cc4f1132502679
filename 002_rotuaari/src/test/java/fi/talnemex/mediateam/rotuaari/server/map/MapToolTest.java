/*
 * Drives MapTool's Swing form without a user. The test sends a synthetic click on the map panel at
 * (401, 201), types coordinates and a name, then presses the print button. The printed XML is
 * captured from System.out and parsed back by both CalibrationPoint constructors.
 */
package fi.talnemex.mediateam.rotuaari.server.map;

import static org.junit.Assert.*;

import electric.xml.Document;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

/** MapTool pairs the clicked pixel with the typed coordinates and prints the calibration XML, which both parsing
 * constructors of CalibrationPoint read back. */
public class MapToolTest {

    /**
     * Reads a private field of the tool by reflection, the only way the test reaches the form's
     * widgets.
     */
    static Object field(MapTool tool, String name) throws Exception {
        Field f = MapTool.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(tool);
    }

    @Test
    public void printsCalibrationPointOfClickedPixel() throws Exception {
        MapTool tool = new MapTool(new File(getClass().getResource("/maps/oulu1.png").toURI()));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // System.out is redirected so the printout can be read. It is restored in finally, and
            // the window disposed, even if a step throws.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            JPanel map = (JPanel) field(tool, "mapPanel");
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, 401, 201, 1, false));
            ((JTextField) field(tool, "longitudeField")).setText("25.4620");
            ((JTextField) field(tool, "latitudeField")).setText("65.0625");
            ((JTextField) field(tool, "nameField")).setText("keskusta");
            ((JButton) field(tool, "printButton")).doClick();
        } finally {
            System.setOut(out);
            tool.dispose();
        }
        String text = printed.toString("UTF-8");
        // Anything printed before the XML is cut off at its first calibrationPoint tag.
        String xml = text.substring(text.indexOf("<calibrationPoint>"));
        assertTrue(xml, xml.contains("<!--CalibrationPoint, keskusta-->"));
        // The String and Document constructors must both read back the typed coordinates exactly
        // (delta 0) and the clicked pixel.
        for (CalibrationPoint cp : new CalibrationPoint[] {new CalibrationPoint(xml), new CalibrationPoint(new Document(xml))}) {
            assertEquals(25.4620, cp.getWGSLocation().getLongitude(), 0);
            assertEquals(65.0625, cp.getWGSLocation().getLatitude(), 0);
            assertEquals(new java.awt.Point(401, 201), cp.getPoint());
        }
    }
}
