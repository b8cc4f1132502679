/*
 * Drives MapServiceController against the services ServicesTestSupport starts for the class. A
 * user far from the maps gets the outside-maps status text, and the panel still paints. Moving to
 * IN sends an empty status. A shelf Place is looked up through the client's local mapservice URL,
 * which redirects back to the Referer, switches to the map and shows the shelf. An unknown
 * collection gets a 200 page instead.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import electric.registry.Registry;

import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.library.SmartLibraryManagerController;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A user outside the known maps still gets the map and is told so, and is shown on it once back (RServerTest.r11Maps
 * has the map manager's tiles); a library shelf asked of the client's MapServiceServlet is shown on the map through the
 * client's own mapservice. */
public class MapServiceTest {
    /** Where DummyLocationSensor starts, on both zoom levels of the maps. */
    static final Location IN = new Location(25.4832, 65.0155);

    @BeforeClass
    public static void start() throws Exception {
        // Started once for both tests, which each add their own entities and support objects to
        // the same services.
        ServicesTestSupport.start();
    }

    @AfterClass
    public static void removeAll() {
        ServicesTestSupport.removeAll();
    }

    /**
     * The expected message is read from MapResources rather than written out, so it follows the
     * bundle's text for the default locale.
     */
    private static String outside() {
        return ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources")
            .getString("Location_is_outside_known_maps!");
    }

    /**
     * Returns the first match in depth-first, parent-first order, or null. Once found is set, the
     * remaining children are skipped.
     */
    private static Component find(Component c, Class<?> type) {
        Component found = type.isInstance(c) ? c : null;
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) if (found == null) found = find(k, type);
        return found;
    }

    @Test
    public void aUserOutsideTheMapsGetsTheMapAndIsToldSo() throws Exception {
        ServicesTestSupport c = new ServicesTestSupport(ServicesTestSupport.U + "far", new Location(24.0, 61.0));
        MapServiceController map = new MapServiceController();
        map.init("map", c.container);
        // Calls recorded during init are dropped, so the await below can only match what
        // showCurrentUser sends.
        c.asked.clear();
        map.showCurrentUser();
        assertEquals("showStatusText " + outside(), c.await("showStatusText " + outside()));
        // the panel paints with my location and no map shown yet
        find(map.getView(), MapImagePanel.class).paint(new BufferedImage(240, 233, BufferedImage.TYPE_INT_RGB).getGraphics());
        // contains is checked without waiting, so the empty status text must be sent during
        // navigateTo. The bare "showStatusText " means a status with empty text.
        c.asked.clear();
        map.navigateTo(IN);
        assertTrue(c.asked.contains("showStatusText "));
    }

    @Test
    public void aShelfAskedOfTheServletIsShownOnTheMap() throws Exception {
        Place p = new Place();
        p.setAttribute("/entity/category", "kirjasto");
        // The request below asks for this classID followed by " Bergman", and the test expects it
        // to resolve to this shelf.
        p.setAttribute("/entity/classID", "84.2 SVC " + ServicesTestSupport.U);
        p.setAttribute("/entity/ablimits", "A-K");
        String shelf = ServicesTestSupport.add(p, ServicesTestSupport.U + " shelf", IN);
        // The controller is only constructed and never kept, so the test relies on whatever its
        // constructor sets up with the entity manager bound over SOAP and the test sessions.
        new SmartLibraryManagerController((EntityManager) Registry.bind(SOAPUtil.getServerSOAPAddress("entitymanager"),
            EntityManager.class), TestServer.sessions);
        ServicesTestSupport c = new ServicesTestSupport(ServicesTestSupport.U + "lib", IN);
        MapServiceController map = new MapServiceController();
        map.init("map", c.container);
        String servlet = "http://127.0.0.1:" + c.properties.getProperty("localsoapport") + "/smartlibrary/mapservice?kokoelma=";
        HttpURLConnection h = null;
        // Retries up to 100 times, 100 ms apart (about 10 s), while the connection fails or
        // answers 404, since the servlet on the client's port may not be serving yet. The sleep
        // sits in the update clause, so it runs only after a failed attempt.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            try {
                h = (HttpURLConnection) new URL(servlet + URLEncoder.encode("84.2 SVC " + ServicesTestSupport.U
                    + " Bergman", "UTF-8")).openConnection();
                // Redirects are not followed, so the 302 and its Location header can be read here.
                h.setInstanceFollowRedirects(false);
                h.setRequestProperty("Referer", "http://127.0.0.1/catalogue");
                if (h.getResponseCode() != 404) break;
            } catch (java.io.IOException notYet) {
            }
        }
        assertEquals(302, h.getResponseCode());
        assertEquals("http://127.0.0.1/catalogue", h.getHeaderField("Location"));
        assertEquals("switchToService map", c.await("switchToService"));
        assertTrue(map.containsEntity(shelf));

        // The plus signs stand for encoded spaces; no shelf has this classID, so the servlet
        // answers with a page rather than a redirect.
        h = (HttpURLConnection) new URL(servlet + "99.9+NO+SHELF+Bergman").openConnection();
        assertEquals(200, h.getResponseCode());
        try (InputStream in = h.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Kokoelma ei ole"));
        }
    }
}
