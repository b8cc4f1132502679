package fi.talnemex.mediateam.rotuaari.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** NMEA.parse as GPSLocationSensor uses it: GGA sentences into GPSInfo. */
public class NMEATest {

    @Test
    public void ggaFixIsRead() {
        GPSInfo info = new GPSInfo();
        assertTrue(NMEA.parse("$GPGGA,123519,6500.930,N,02528.200,E,1,08,0.9,15.4,M,19.6,M,,*76", info));
        assertEquals(1, info.quality);
        assertEquals(6500.930, info.latitude, 1e-9);
        assertEquals(2528.200, info.longitude, 1e-9);
        assertEquals(15.4, info.height, 1e-9);
    }

    @Test
    public void noFixAndBadSentences() {
        GPSInfo info = new GPSInfo();
        assertTrue(NMEA.parse("$GPGGA,123520,,,,,0,00,,,M,,M,,*61", info));
        assertEquals(0, info.quality);
        // a garbled line fails its checksum
        assertFalse(NMEA.parse("$GPGGA,123519,6500.930,N,02528.200,E,1,08,0.9,15.4,M,19.6,M,,*77", new GPSInfo()));
        assertFalse(NMEA.parse("GPGGA,123519", new GPSInfo()));
    }
}
