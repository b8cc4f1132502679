package fi.talnemex.mediateam.rotuaari.server.map;

import static org.junit.Assert.*;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;

import java.awt.Point;

import org.junit.Test;

/** T2: the affine fits of MapGeneratorHelper as the map tiles use them (Map.convertMapCoordinates). */
public class MapGeneratorHelperTest {

    static Map fit(Location[] locations, Point[] points) {
        Map m = new Map();
        m.setLocation2Pixels(MapGeneratorHelper.generateLocation2Pixels(locations, points));
        m.setPixels2Location(MapGeneratorHelper.generatePixels2Location(locations, points));
        return m;
    }

    @Test
    public void threePointsFitExactlyBothWays() {
        // the calibration of zoom level 1 in mapgenerator.xml
        Location[] l = {new Location(25.4500, 65.0650), new Location(25.4740, 65.0650), new Location(25.4500, 65.0600)};
        Point[] p = {new Point(0, 0), new Point(800, 0), new Point(0, 400)};
        Map m = fit(l, p);
        for (int i = 0; i < 3; i++) assertEquals(p[i], m.convertMapCoordinates(l[i]));
        assertEquals(new Point(400, 200), m.convertMapCoordinates(new Location(25.4620, 65.0625)));
        Location back = m.convertMapCoordinates(new Point(400, 200));
        assertEquals(25.4620, back.getLongitude(), 1e-9);
        assertEquals(65.0625, back.getLatitude(), 1e-9);
    }

    @Test
    public void fourPointsFitByLeastSquares() {
        Location[] l = {new Location(25.45, 65.065), new Location(25.474, 65.065), new Location(25.45, 65.06),
            new Location(25.474, 65.06)};
        // the fourth point is 4 pixels off the plane of the other three: each point is left 1 pixel off
        Point[] p = {new Point(0, 0), new Point(800, 0), new Point(0, 400), new Point(804, 400)};
        Map m = fit(l, p);
        assertEquals(new Point(-1, 0), m.convertMapCoordinates(l[0]));
        assertEquals(new Point(801, 0), m.convertMapCoordinates(l[1]));
        assertEquals(new Point(1, 400), m.convertMapCoordinates(l[2]));
        assertEquals(new Point(803, 400), m.convertMapCoordinates(l[3]));
    }

    @Test
    public void fewerThanThreeCalibrationPointsGiveNoMaps() {
        String xml = "<mapgenerator><imagepath>target/classes/maps/</imagepath><zoomlevels><zoomlevel name=\"z\">"
            + "<level>1</level><floor>0</floor><imagename>oulu1.png</imagename>"
            + "<calibrationPoint><location><longitude>25.45</longitude><latitude>65.065</latitude></location>"
            + "<point><x>0</x><y>0</y></point></calibrationPoint></zoomlevel></zoomlevels></mapgenerator>";
        assertNull(MapGeneratorHelper.generateMarkusMaps(xml));
    }
}
