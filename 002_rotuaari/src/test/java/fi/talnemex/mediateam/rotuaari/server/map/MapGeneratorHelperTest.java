/*
 * Tests MapGeneratorHelper. generateMarkusMaps reads a mapgenerator XML, cuts each zoom level's
 * image into 460x460 GIF tiles and returns one Map per tile. generateLocation2Pixels fits
 * calibration points into the transform that Map.convertMapCoordinates applies. Each test builds
 * its input inline, and the cutting test writes into a fresh temp directory.
 */
package fi.talnemex.mediateam.rotuaari.server.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Map tiles: a map image is loaded (JAI fileload), cut into 460x460 tiles and written as GIF files; the affine fits
 * of the calibration points as the tiles use them (Map.convertMapCoordinates). */
public class MapGeneratorHelperTest
{
    /**
     * One calibration point: its longitude and latitude, then the pixel x and y they fall on.
     */
    private static final String POINT = "<calibrationPoint><location><longitude>%s</longitude><latitude>%s</latitude>"
        + "</location><point><x>%d</x><y>%d</y></point></calibrationPoint>";

    @Test
    public void cutsImageIntoGifTiles() throws Exception
    {
        File dir = Files.createTempDirectory("tiles").toFile();
        // A 500x300 image, red up to x 459 and blue from x 460, so the 460-pixel cut falls exactly
        // on the colour edge.
        BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 460, 300);
        g.setColor(Color.blue);
        g.fillRect(460, 0, 40, 300);
        ImageIO.write(image, "png", new File(dir, "map.png"));

        // Three calibration points are the fewest accepted, as the last test shows.
        String xml = "<mapgenerator><mapxml>" + dir + "/maps.xml</mapxml><imagepath>" + dir + "/</imagepath>"
            + "<zoomlevels><zoomlevel name=\"z\"><level>1</level><floor>0</floor><imagename>map.png</imagename>"
            + String.format(POINT, "25.45", "65.065", 0, 0) + String.format(POINT, "25.474", "65.065", 800, 0)
            + String.format(POINT, "25.45", "65.06", 0, 400) + "</zoomlevel></zoomlevels></mapgenerator>";
        Hashtable maps = MapGeneratorHelper.generateMarkusMaps(xml);

        // A width of 500 gives two tile columns and a height of 300 one row. Tiles are keyed
        // column x row x image name, and files are named image@column x row x level .gif. The west
        // tile's EAST names the key of the next column.
        assertEquals(2, maps.size());
        assertEquals("1x0xmap.png", ((Map) maps.get("0x0xmap.png")).EAST);
        BufferedImage west = ImageIO.read(new File(dir, "map.png@0x0x1.gif"));
        BufferedImage east = ImageIO.read(new File(dir, "map.png@1x0x1.gif"));
        // The 40-pixel remainder is padded to a full tile: blue for x below 40, black beyond that
        // and below y 300.
        assertEquals(460, east.getWidth());
        assertEquals(460, east.getHeight());
        assertEquals(Color.red.getRGB(), west.getRGB(100, 100));
        assertEquals(Color.blue.getRGB(), east.getRGB(10, 10));
        assertEquals(Color.black.getRGB(), east.getRGB(100, 10));
        assertEquals(Color.black.getRGB(), east.getRGB(10, 400));
    }

    /**
     * A Map holding only the fitted transform, which is all convertMapCoordinates needs.
     */
    static Map fit(Location[] locations, Point[] points)
    {
        Map m = new Map();
        m.setLocation2Pixels(MapGeneratorHelper.generateLocation2Pixels(locations, points));
        return m;
    }

    @Test
    public void threePointsFitExactly()
    {
        // the calibration of zoom level 1 in mapgenerator.xml
        Location[] l = {new Location(25.4500, 65.0650), new Location(25.4740, 65.0650), new Location(25.4500, 65.0600)};
        Point[] p = {new Point(0, 0), new Point(800, 0), new Point(0, 400)};
        Map m = fit(l, p);
        for (int i = 0; i < 3; i++) assertEquals(p[i], m.convertMapCoordinates(l[i]));
        // 25.4620 is halfway from 25.45 to 25.474, and 65.0625 is halfway from 65.065 to 65.06, so
        // the point lands halfway along both axes at (400, 200).
        assertEquals(new Point(400, 200), m.convertMapCoordinates(new Location(25.4620, 65.0625)));
    }

    @Test
    public void fourPointsFitByLeastSquares()
    {
        Location[] l = {new Location(25.45, 65.065), new Location(25.474, 65.065), new Location(25.45, 65.06),
            new Location(25.474, 65.06)};
        // the fourth point is 4 pixels off the plane of the other three: each point is left 1 pixel off
        Point[] p = {new Point(0, 0), new Point(800, 0), new Point(0, 400), new Point(804, 400)};
        // Let u and w be the 0/1 longitude and latitude steps. The x values 0, 800, 0, 804 fit
        // best as x = -1 + 802u + 2w, giving -1, 801, 1, 803, while y fits exactly.
        Map m = fit(l, p);
        assertEquals(new Point(-1, 0), m.convertMapCoordinates(l[0]));
        assertEquals(new Point(801, 0), m.convertMapCoordinates(l[1]));
        assertEquals(new Point(1, 400), m.convertMapCoordinates(l[2]));
        assertEquals(new Point(803, 400), m.convertMapCoordinates(l[3]));
    }

    @Test
    public void fewerThanThreeCalibrationPointsGiveNoMaps()
    {
        String xml = "<mapgenerator><imagepath>target/classes/maps/</imagepath><zoomlevels><zoomlevel name=\"z\">"
            + "<level>1</level><floor>0</floor><imagename>oulu1.png</imagename>" + String.format(POINT, "25.45", "65.065", 0, 0)
            + "</zoomlevel></zoomlevels></mapgenerator>";
        // A single calibration point cannot fix the transform, so no maps are returned at all.
        assertNull(MapGeneratorHelper.generateMarkusMaps(xml));
    }
}
