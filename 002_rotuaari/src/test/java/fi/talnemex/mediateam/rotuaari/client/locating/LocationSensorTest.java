/*
 * Collects the locations that a sensor reports into a queue through one shared listener. The dummy
 * sensor must not run before start and must stop on stop, and its first fix must be an exact
 * starting point. The SOAP sensor needs the test server, a fresh database user and a logged-in
 * session placed into the client before it is started. It must then run and deliver a fix within
 * 10 s.
 */
package fi.talnemex.mediateam.rotuaari.client.locating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fi.talnemex.mediateam.rotuaari.client.SessionController;
import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The dummy random walk and Ekahau over SOAP report the locations that the client gives its user. */
public class LocationSensorTest {
    /**
     * add throws once 100 fixes are waiting; each test reads only one.
     */
    private final BlockingQueue<Location> fixes = new ArrayBlockingQueue<>(100);
    private final LocationSensorListener listener = new LocationSensorListener() {
        public void locationChanged(Location l) { fixes.add(l); }
        public void locationNotFound() { }
        public void sensorStopped() { }
    };

    @Test
    public void dummyWalksFromTheCentreOfOuluOnlyOnceStarted() throws Exception {
        DummyLocationSensor sensor = new DummyLocationSensor();
        assertFalse(sensor.isRunning());
        sensor.start(listener);
        assertTrue(sensor.isRunning());
        // The tight 1e-9 tolerance holds only for the starting point, before the walk has moved.
        Location l = fixes.poll(5, TimeUnit.SECONDS);
        assertEquals(25.4832, l.longitude, 1e-9);
        assertEquals(65.0155, l.latitude, 1e-9);
        sensor.stop();
        assertFalse(sensor.isRunning());
    }

    /** SmartServices starts the chosen sensor a second time unless it runs: Ekahau runs from its start. */
    @Test
    public void ekahauRunsFromItsStart() throws Exception {
        TestServer.start();
        EntityDBAccess db = new EntityDBAccessHandler();
        // nanoTime makes a user name that earlier runs cannot have left behind.
        String name = "clienttest" + System.nanoTime() + "@" + TestServer.DOMAIN;
        String id = db.addUser(name, "pw", new User());
        SOAPLocationSensor sensor = new SOAPLocationSensor();
        try {
            SmartServices client = TestServer.client();
            SessionController session = new SessionController(client);
            session.doLogin("", name, "pw");
            // Puts the logged-in session into the client's sessionController field before the
            // sensor starts.
            TestServer.set(SmartServices.class, client, "sessionController", session);
            sensor.start(listener);
            assertTrue(sensor.isRunning());
            assertNotNull(fixes.poll(10, TimeUnit.SECONDS));
        } finally {
            // Runs even when an assertion fails, so the sensor stops and the user is deleted, with
            // its own ID as the caller.
            sensor.stop();
            db.removeEntity(id, id);
        }
        // Checked after the finally block, once stop has run.
        assertFalse(sensor.isRunning());
    }
}
