/*
 * Checks three things. The home view offers a button for another registered service, and pressing
 * it asks the container to switch to that service. The selection panel paints its background tile
 * under its image buttons. Clicking each title-bar button whose centre falls inside a 240 by 33
 * bar reports that button's action command to the bar's listener. The buttons and layOut helpers
 * walk the AWT component tree, so none of the tests needs a window the user sees.
 */
package fi.talnemex.mediateam.rotuaari.client.service.home;

import static org.junit.Assert.assertEquals;

import fi.talnemex.mediateam.rotuaari.client.ProgressListener;
import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.client.TitlePanel;
import fi.talnemex.mediateam.rotuaari.client.TitlePanelListener;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.HomeServiceSelectionPanel;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonHeavyweight;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonLightweight;
import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.client.service.query.QueryController;
import fi.talnemex.mediateam.rotuaari.client.service.timemachine.TimeMachineServiceController;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

/** The home service shows the other visible services as big icons and opens the one chosen; the title bar
 * opens the service of each button it shows. */
public class HomeServiceTest {
    /**
     * Runs once, after every test in the class, and hands cleanup to ServicesTestSupport.
     */
    @AfterClass
    public static void removeAll() {
        ServicesTestSupport.removeAll();
    }

    /**
     * Depth-first and parent before children, so buttons land in found in tree order. A button
     * that is itself a Container is also searched for nested buttons.
     */
    private static void buttons(Component c, Vector found) {
        if (c instanceof ImageButtonLightweight || c instanceof ImageButtonHeavyweight) found.add(c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) buttons(child, found);
    }

    @Test
    public void visibleServicesAreListedAndOpened() throws Exception {
        ServicesTestSupport.start();
        ServicesTestSupport c = new ServicesTestSupport(ServicesTestSupport.U + "home", new Location(25.4615, 65.0620));
        HomeServiceController home = new HomeServiceController();
        c.services.put("home", home);
        c.services.put("timemachine", new TimeMachineServiceController());
        c.services.put("find", new QueryController());
        // The services are put before init, so the home view is built knowing all three. The
        // assertion below expects only one button: home does not list itself, and going by that
        // count, find is not shown.
        home.init("home", c.container);
        Vector found = new Vector();
        buttons(home.getView(), found);
        assertEquals(1, found.size());
        ImageButtonLightweight button = (ImageButtonLightweight) found.get(0);
        // Calling processMouseEvent directly skips the event queue, so the press and release at
        // (5,5) are handled on this thread. The switch request is still awaited because it may be
        // recorded later.
        button.processMouseEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        button.processMouseEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
        assertEquals("switchToService timemachine", c.await("switchToService"));
    }

    /**
     * Gives a 20x20 image of one colour, used for both button faces and the background tile, so a
     * pixel's colour tells which one was painted there.
     */
    private static BufferedImage filled(Color color) {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 20, 20);
        return image;
    }

    /** A background image is tiled under the service buttons, not over them. */
    @Test
    public void buttonsAreDrawnOverTheBackground() {
        HomeServiceSelectionPanel panel = new HomeServiceSelectionPanel();
        panel.addImageButton("x", new ImageButtonLightweight("x", filled(Color.BLUE), filled(Color.BLUE), new Dimension(20, 20)));
        panel.setBackgroundImage(filled(Color.RED));
        // A packed and visible frame gives the panel its peer and a laid-out size before it is
        // painted.
        Frame frame = new Frame();
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        // The shot is 60 wide but the button only 20, so (5,5) lies on the button and (45,5) only
        // on the tile.
        BufferedImage shot = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
        panel.paint(shot.getGraphics());
        frame.dispose();
        // Blue at (5,5) shows the button is drawn after the red tile. Red at (45,5) shows the tile
        // fills the rest.
        assertEquals(Color.BLUE.getRGB(), shot.getRGB(5, 5));
        assertEquals(Color.RED.getRGB(), shot.getRGB(45, 5));
    }

    /**
     * Unlike processMouseEvent, dispatchEvent goes through the component's normal dispatch, so
     * whatever listeners that target has are reached.
     */
    private static void click(Component c) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
    }

    /** As validate() does once the bar is shown. */
    private static void layOut(Component c) {
        c.doLayout();
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) layOut(k);
    }

    @Test
    public void eachButtonTheTitleBarShowsOpensItsService() throws Exception {
        // createServices is reached by reflection with a null ProgressListener, so the client
        // holds its services without the rest of its start-up.
        TestServer.start();
        SmartServices client = TestServer.client();
        Method create = SmartServices.class.getDeclaredMethod("createServices", ProgressListener.class);
        create.setAccessible(true);
        create.invoke(client, (Object) null);
        Vector asked = new Vector();
        // The proxy records the first argument of every listener call, or "quit" for a method
        // called with no arguments, because Proxy passes null args then.
        TitlePanel bar = new TitlePanel((TitlePanelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {TitlePanelListener.class}, (p, m, a) -> asked.add(a == null ? "quit" : a[0])));
        for (Enumeration e = client.getAvailableServiceNames(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            bar.addService(key, client.getService(key));
        }
        // The bar is never shown, so its size is set by hand and each level is laid out before
        // buttons are located.
        bar.setSize(240, 33);
        layOut(bar);
        Vector shown = new Vector();
        buttons(bar, shown);
        for (Object b : shown) {
            Component button = (Component) b;
            // Converts the button's centre to bar coordinates by adding each ancestor's offset up
            // to the bar. A 30-wide button at x=10 inside a panel at x=50 gives 15+10+50=75.
            int x = button.getWidth() / 2, y = button.getHeight() / 2;
            for (Component c = button; c != bar; c = c.getParent()) {
                x += c.getX();
                y += c.getY();
            }
            // Buttons whose centre is off the 240x33 area are not clicked; y below zero is not
            // checked.
            if (x < 0 || x >= 240 || y >= 33) continue;
            // findComponentAt returns the deepest component at that point, so the click reaches
            // whatever is actually on top there, not necessarily the button itself.
            click(bar.findComponentAt(x, y));
            assertEquals(((ImageButtonHeavyweight) button).getActionCommand(), asked.lastElement());
        }
        // Entries follow the order the visible buttons were found. The trailing quit comes from a
        // no-argument call, and the check above requires it to match that button's action command.
        assertEquals("[home, map, flyers, timemachine, messenger, buddies, quit]", asked.toString());
    }
}
