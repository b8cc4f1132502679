package fi.talnemex.mediateam.rotuaari.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;

/** A device's position by IP address: the positioning engine reports map pixels, the manager gives WGS84. */
public class EkahauLocationManagerTest
{
    @Test
    public void locatesDeviceByIp() throws Exception
    {
        File devices = File.createTempFile("ekahau", ".txt");
        Files.write(devices.toPath(), "127.0.0.1 oulu1.png 400 200\n".getBytes());
        System.setProperty("ekahau.devices", devices.getPath());
        SessionManager sessions = (SessionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {SessionManager.class}, (proxy, method, args) -> "user");

        EkahauLocationManager manager = new EkahauLocationManager(sessions);
        Location location = null;
        for (int i = 0; i < 50 && location == null; i++, Thread.sleep(100))
            location = manager.getLocation("127.0.0.1", "session");

        // ekahaulocationmanager.xml: oulu1.png pixel (0,0) = 25.45 E 65.065 N, (800,0) = 25.474 E, (0,400) = 65.06 N
        assertEquals(25.462, location.longitude, 1e-6);
        assertEquals(65.0625, location.latitude, 1e-6);
        assertEquals(0, location.floor);
        assertNull(manager.getLocation("127.0.0.2", "session"));
        manager.stopTracking("session", "127.0.0.1");
    }
}
