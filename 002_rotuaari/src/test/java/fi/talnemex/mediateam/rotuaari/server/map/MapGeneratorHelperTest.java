package fi.talnemex.mediateam.rotuaari.server.map;

import static org.junit.Assert.assertEquals;

import fi.talnemex.mediateam.rotuaari.datamodel.Map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Map tiles: a map image is loaded (JAI fileload), cut into 460x460 tiles and written as GIF files. */
public class MapGeneratorHelperTest
{
    private static final String POINT = "<calibrationPoint><location><longitude>%s</longitude><latitude>%s</latitude>"
        + "</location><point><x>%d</x><y>%d</y></point></calibrationPoint>";

    @Test
    public void cutsImageIntoGifTiles() throws Exception
    {
        File dir = Files.createTempDirectory("tiles").toFile();
        BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 460, 300);
        g.setColor(Color.blue);
        g.fillRect(460, 0, 40, 300);
        ImageIO.write(image, "png", new File(dir, "map.png"));

        String xml = "<mapgenerator><mapxml>" + dir + "/maps.xml</mapxml><imagepath>" + dir + "/</imagepath>"
            + "<zoomlevels><zoomlevel name=\"z\"><level>1</level><floor>0</floor><imagename>map.png</imagename>"
            + String.format(POINT, "25.45", "65.065", 0, 0) + String.format(POINT, "25.474", "65.065", 800, 0)
            + String.format(POINT, "25.45", "65.06", 0, 400) + "</zoomlevel></zoomlevels></mapgenerator>";
        Hashtable maps = MapGeneratorHelper.generateMarkusMaps(xml);

        assertEquals(2, maps.size());
        assertEquals("1x0xmap.png", ((Map) maps.get("0x0xmap.png")).EAST);
        BufferedImage west = ImageIO.read(new File(dir, "map.png@0x0x1.gif"));
        BufferedImage east = ImageIO.read(new File(dir, "map.png@1x0x1.gif"));
        assertEquals(460, east.getWidth());
        assertEquals(460, east.getHeight());
        assertEquals(Color.red.getRGB(), west.getRGB(100, 100));
        assertEquals(Color.blue.getRGB(), east.getRGB(10, 10));
        assertEquals(Color.black.getRGB(), east.getRGB(100, 10));
        assertEquals(Color.black.getRGB(), east.getRGB(10, 400));
    }
}
