/*
 * Writes one NMEA GGA sentence to a temporary file and points the system property of port COM5: at
 * it, so the sensor reads the file as its serial port. The first fix sent to the listener is
 * checked for latitude, longitude and altitude.
 */
package fi.talnemex.mediateam.rotuaari.client.locating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** GPS: NMEA sentences from the serial port (COM5:) become the user's location. */
public class GPSLocationSensorTest
{
    @Test
    public void reportsFixFromSerialPort() throws Exception
    {
        File nmea = File.createTempFile("gps", ".nmea");
        // Fields in order: time, latitude as ddmm.mmmm with N, longitude as dddmm.mmmm with E, fix
        // quality 1, 08 satellites, HDOP 0.9, altitude 12.5 M; 27.6/60 gives 0.46, so the
        // longitude is 25.46.
        Files.write(nmea.toPath(), "$GPGGA,120000,6503.7500,N,02527.6000,E,1,08,0.9,12.5,M,19.0,M,,*78\n".getBytes());
        System.setProperty("javax.comm.port.COM5:", nmea.getPath());
        final ArrayBlockingQueue fixes = new ArrayBlockingQueue(10);
        GPSLocationSensor sensor = new GPSLocationSensor();
        sensor.start(new LocationSensorListener()
        {
            public void locationChanged(Location l) { fixes.add(l); }
            public void locationNotFound() { }
            public void sensorStopped() { }
        });
        assertTrue(sensor.isRunning());
        // poll gives null after 10 s, and the field access below then fails the test.
        Location fix = (Location) fixes.poll(10, TimeUnit.SECONDS);
        sensor.stop();

        // 65 deg 03.75' N, 25 deg 27.6' E
        assertEquals(65.0625, fix.latitude, 1e-6);
        assertEquals(25.46, fix.longitude, 1e-6);
        assertEquals(12.5, fix.altitude, 1e-9);
    }
}
