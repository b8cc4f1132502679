/*
 * Runs the whole LogViz application on the sample log, then, in a child JVM, checks that closing
 * the file chooser ends the program. The first test presets the package's Preferences so no
 * chooser is needed and waits for the frame. It then presses Go on the process tab to write the
 * statistics CSV and plot onto the map, and types a statement into the embedded BeanShell console.
 * The Preferences it changed are put back in a finally block. Both tests are skipped when there is
 * no display.
 */
package fi.talnemex.mediateam.rotuaari.logviz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bsh.util.JConsole;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** LogViz started on the shipped sample log, and its file chooser closed (needs a display, e.g. xvfb-run). */
public class LogVizTest {

    @Test
    public void sampleOpensPlotsSavesAndAnswersInTheConsole() throws Exception {
        // Assume marks the test as skipped, not failed, on a headless machine.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // the map calibration is the class path's ekahaulocationmanager.xml (no Map preference), its image maps/oulu1.png
        File maps = new File(getClass().getResource("/maps/oulu1.png").toURI()).getParentFile();
        // Saves each key's old value. A null in values removes the key instead, so no Map
        // preference is set during the run.
        Preferences prefs = Preferences.userNodeForPackage(LogViz.class);
        String[] keys = {"Map", "Log", "Image"};
        String[] values = {null, new File(getClass().getResource("/logviz/sample.log").toURI()).getPath(), "oulu1.png"};
        String[] old = new String[3];
        for (int i = 0; i < 3; i++) {
            old[i] = prefs.get(keys[i], null);
            if (values[i] == null) prefs.remove(keys[i]);
            else prefs.put(keys[i], values[i]);
        }
        // The base path ends with a separator and points at the directory that holds the map
        // image.
        System.setProperty("logviz.basepath", maps.getPath() + File.separator);
        LogVizFrame frame = null;
        try {
            // main runs on a daemon thread, so if it stays blocked it cannot keep the JVM alive.
            // The loop below polls for up to 100 × 100 ms = 10 s for a visible LogViz frame.
            Thread app = new Thread(() -> LogViz.main(new String[0]));
            app.setDaemon(true);
            app.start();
            for (int n = 0; frame == null && n < 100; n++) {
                Thread.sleep(100);
                for (Frame f : Frame.getFrames()) if (f instanceof LogVizFrame && f.isVisible()) frame = (LogVizFrame) f;
            }
            assertTrue("no LogViz window", frame != null);

            // The content pane's first child is the split pane, with the map label on top and the
            // tabs below.
            JSplitPane split = (JSplitPane) frame.getContentPane().getComponent(0);
            MapImageIcon map = (MapImageIcon) ((JLabel) split.getTopComponent()).getIcon();
            // Nothing is plotted before Go.
            assertEquals(0, marks(map));
            // Tab 4 is the process tab: its child 1 is the output path field and child 3 the Go
            // button.
            Container process = (Container) ((JTabbedPane) split.getBottomComponent()).getComponentAt(4);
            File out = File.createTempFile("logviz", ".csv");
            out.deleteOnExit();
            ((JTextField) process.getComponent(1)).setText(out.getPath());
            final JButton goButton = (JButton) process.getComponent(3);
            // invokeAndWait clicks on the event thread and returns when the click's handler has
            // returned. The file is read straight after, so the test relies on Go writing it
            // within that handler.
            SwingUtilities.invokeAndWait(() -> goButton.doClick());

            String tables = new String(Files.readAllBytes(out.toPath()), "UTF-8");
            assertTrue(tables, tables.contains("\"Session Duration\",count,max,mean,median,min"));
            // Four session durations with min 360, max 1800 and mean 990 sum to 3960, so the
            // fourth one, bob's, is 1200. Sorted they are 360, 600, 1200, 1800, and the median is
            // (600 + 1200) / 2 = 900.
            assertTrue(tables, tables.contains("\"All Sessions\",4.0,1800.0,990.0,900.0,360.0"));
            assertTrue(tables, tables.contains("\"Count Events\",count"));
            assertTrue("nothing plotted", marks(map) > 0);

            // The console is found by the same depth-first search, and its text pane inside it.
            final JConsole console = (JConsole) FiltersTest.find(frame.getContentPane(), JConsole.class);
            final JTextPane text = (JTextPane) FiltersTest.find(console, JTextPane.class);
            // Moves the caret to the end, inserts the statement and delivers an Enter key press to
            // the console, all on the event thread.
            SwingUtilities.invokeAndWait(() -> {
                text.setCaretPosition(text.getDocument().getLength());
                text.replaceSelection("print(logviz);");
                console.keyPressed(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, (char) 10));
            });
            // Polls for up to 5 s for the printed object, whose toString holds its class name.
            for (int n = 0; n < 50 && !text.getText().contains("logviz.LogViz@"); n++) Thread.sleep(100);
            assertTrue(text.getText(), text.getText().contains("logviz.LogViz@"));
        } finally {
            // hidden, not disposed: the console's interpreter ends the JVM once the event thread
            // that typed into it is gone (end of input), and AWT ends that thread after the last dispose
            if (frame != null) frame.setVisible(false);
            // Puts back each saved value, or removes the key where there was none.
            for (int i = 0; i < 3; i++) {
                if (old[i] == null) prefs.remove(keys[i]);
                else prefs.put(keys[i], old[i]);
            }
        }
    }

    /** Closing the file chooser's window instead of pressing Go ends the program (exit 0, in its own JVM). */
    @Test
    public void closingTheFileChooserEndsTheProgram() throws Exception {
        // Skipped without a display, as above.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // A separate JVM with the same java and class path, so the program's exit cannot end the
        // test runner. It must finish within 60 s with status 0.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), CloseChooser.class.getName()).inheritIO().start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    /** Asks for a file that no preference or default names, then closes the chooser as its close button does. */
    public static class CloseChooser {
        public static void main(String[] a) throws Exception {
            // A key unique to this run, so no preference holds a value and the chooser has to
            // open.
            String use = "test" + System.nanoTime();
            // fetchFile runs on its own thread so main can keep looking for the chooser's window.
            new Thread(() -> new FileFetcher(Preferences.userNodeForPackage(LogViz.class), null, use, false).fetchFile()).start();
            // Checks up to 300 times, 100 ms apart. The first showing frame gets a closing event
            // on the event thread. If the program is still alive 10 s later, it exits with 2, and
            // with 3 if no window ever showed, so only the program's own exit gives 0.
            for (int n = 0; n < 300; n++, Thread.sleep(100)) {
                for (Frame f : Frame.getFrames()) {
                    if (!f.isShowing()) continue;
                    EventQueue.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
                    Thread.sleep(10000);
                    System.exit(2);
                }
            }
            System.exit(3);
        }
    }

    /** pixels of the map that are not the background colour */
    private static int marks(MapImageIcon map) {
        // Paints the icon into an RGB image of its size. The bottom-left pixel is taken as the
        // background, and every pixel of another colour is counted.
        BufferedImage image = new BufferedImage(map.getIconWidth(), map.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        map.paintIcon(new JLabel(), image.getGraphics(), 0, 0);
        int background = image.getRGB(0, image.getHeight() - 1), n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) != background) n++;
        return n;
    }
}
