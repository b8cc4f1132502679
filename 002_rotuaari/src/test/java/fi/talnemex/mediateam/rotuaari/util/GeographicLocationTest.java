package fi.talnemex.mediateam.rotuaari.util;

import static org.junit.Assert.*;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import org.junit.Test;

/** GeographicLocation between its four coordinate systems, and the distances of Location and Coords, on
 * points in Oulu. */
public class GeographicLocationTest {

    @Test
    public void convertsBetweenTheFourSystems() {
        GeographicLocation centre = new GeographicLocation(65.0124, 25.4713);
        // Gauss-Krüger on WGS-84, central meridian 27°, easting + 3500000 (worked out apart with Krüger's series)
        assertEquals(7213593.2499, centre.getXwgs(), 0.01);
        assertEquals(3427921.6968, centre.getYwgs(), 0.01);
        // back to degrees from each of the square systems
        GeographicLocation[] back = {new GeographicLocation(centre.getXwgs(), centre.getYwgs(), 0),
            new GeographicLocation(centre.getXkkj(), centre.getYkkj(), 1),
            new GeographicLocation(centre.getXoulu(), centre.getYoulu(), 2)};
        for (GeographicLocation g : back) {
            assertEquals(65.0124, g.getN(), 1e-8);
            assertEquals(25.4713, g.getE(), 1e-8);
        }
    }

    @Test
    public void distancesBetweenKnownPoints() {
        // Rotuaari - Ouluhalli: 1326.859 m on the ellipsoid; Coords measures the chord 100 m above it
        assertEquals(1326.88, new Location(25.4713, 65.0124).getDistance(new Location(25.4978, 65.0084)), 0.05);
    }
}
