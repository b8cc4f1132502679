/*
 * Drives TimeMachineServiceController against the in-process client support that the class starts
 * once and removes after all tests. With a time machine URL set, launching asks the container to
 * show that URL with the user's position as x and y grid values and the user's id appended.
 * Without the URL, the view's first component is disabled and launching makes no showURL request
 * at all.
 */
package fi.talnemex.mediateam.rotuaari.client.service.timemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.util.GeographicLocation;

import java.awt.Container;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The time machine opens its URL with my location in Oulu grid coordinates, and is off without a URL. */
public class TimeMachineServiceTest {
    /**
     * The shared support is started once for the class; each test then builds its own client on a
     * user name of its own.
     */
    @BeforeClass
    public static void start() throws Exception {
        ServicesTestSupport.start();
    }

    @AfterClass
    public static void removeAll() {
        ServicesTestSupport.removeAll();
    }

    @Test
    public void launchOpensTheUrlOfMyLocation() throws Exception {
        // Location takes longitude first: 25.4615 E and 65.0620 N, which the asserts below compare
        // with getE and getN after the round trip.
        ServicesTestSupport c = new ServicesTestSupport(ServicesTestSupport.U + "tm", new Location(25.4615, 65.0620));
        c.properties.setProperty("timemachineurl", "http://127.0.0.1/timemachine?");
        TimeMachineServiceController tm = new TimeMachineServiceController();
        tm.init("timemachine", c.container);
        tm.launchTimeMachine();
        // await returns the container's request line, "showURL <url>", so the leading word and its
        // space are cut off to leave the bare URL.
        String url = c.await("showURL").substring("showURL ".length());
        String prefix = "http://127.0.0.1/timemachine?x=";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("&id=" + c.user.getID()));
        // The x and y values lie between the prefix and "&id="; converting them back to degrees
        // and matching the start position within 1e-4 shows that the URL carries this location.
        String[] xy = url.substring(prefix.length(), url.indexOf("&id=")).split("&y=");
        GeographicLocation back = new GeographicLocation(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 2);
        assertEquals(65.0620, back.getN(), 1e-4);
        assertEquals(25.4615, back.getE(), 1e-4);
    }

    @Test
    public void withoutUrlTheServiceIsNotAvailable() throws Exception {
        ServicesTestSupport c = new ServicesTestSupport(ServicesTestSupport.U + "tmoff", new Location(25.4615, 65.0620));
        // The property is removed before init, so the controller starts without a URL.
        c.properties.remove("timemachineurl");
        TimeMachineServiceController tm = new TimeMachineServiceController();
        tm.init("timemachine", c.container);
        assertFalse(((Container) tm.getView()).getComponent(0).isEnabled());
        tm.launchTimeMachine();
        // asked records the container requests, so no "showURL" in it means the launch opened
        // nothing.
        assertFalse(c.asked.toString().contains("showURL"));
    }
}
