/*
 * Plays the applet host for SimpleFlyerApplet in an AWT frame. A stub answers getParameter from a
 * map, init and start are called, and the test then looks for the title parameter as a Label
 * anywhere in the component tree. The test disposes the frame after the check; main shows the same
 * frame and exits the JVM when it is closed. The image and logo are local files under
 * src/main/webapp, so the working directory must be the module root.
 */
package fi.talnemex.mediateam.rotuaari.cpi;

import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * No browser here runs applets, so this plays the applet host of SimpleFlyerApplet: a frame of the applet tag's
 * size that gives the applet its parameters and calls init and start. main() leaves the frame open to be looked at.
 */
public class SimpleFlyerAppletTest {

    @Test
    public void showsTheFlyerOfItsParameters() throws Exception {
        // Creating a Frame needs a display; in a headless JVM it throws HeadlessException.
        Frame frame = show(parameters());
        try {
            assertTrue(hasLabel(frame, "Kahvitarjous"));
        } finally {
            frame.dispose();
        }
    }

    public static void main(String[] args) throws Exception {
        show(parameters()).addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    static Map<String, String> parameters() throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        p.put("name", "Kahvila");
        p.put("titletext", "Kahvitarjous");
        p.put("leadtext", "Kahvi ja pulla 2 euroa");
        p.put("bodytext", "Tarjous on voimassa koko viikon kirjaston kahvilassa.");
        p.put("imageurl", new File("src/main/webapp/images/smartrotuaari.jpg").toURI().toURL().toString());
        p.put("logourl", new File("src/main/webapp/images/r_arrow15.png").toURI().toURL().toString());
        p.put("infotext", "Tervetuloa!");
        return p;
    }

    static Frame show(final Map<String, String> parameters) {
        SimpleFlyerApplet applet = new SimpleFlyerApplet();
        // The stub returns null for the document base, code base and applet context; only the
        // parameters come from the map.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return parameters.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        Frame frame = new Frame("SimpleFlyerApplet");
        frame.add(applet);
        // init runs before start, as in a browser, and both run before pack so that the layout
        // includes the components the applet has added.
        applet.init();
        applet.start();
        frame.pack();
        // The content area is 250 by 265, the applet tag's size, with the frame's insets added on
        // each side.
        frame.setSize(250 + frame.getInsets().left + frame.getInsets().right, 265 + frame.getInsets().top + frame.getInsets().bottom);
        frame.setVisible(true);
        return frame;
    }

    /**
     * Depth-first search for a Label whose text equals the given text exactly, descending into
     * every nested container.
     */
    static boolean hasLabel(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof Label && text.equals(((Label) child).getText())) return true;
            if (child instanceof Container && hasLabel((Container) child, text)) return true;
        }
        return false;
    }
}
