/*
 * Starts the visualiser. It asks FileFetcher for a map configuration, a log and a map image,
 * builds coordinate-conversion Maps from the configuration, parses the log into a LogFile and
 * opens the main frame with a scripting console. init must run before showMap, because showMap
 * looks up the Map built for the chosen image. All of this happens in the constructor, and any
 * exception there is printed rather than passed on.
 */
package fi.talnemex.mediateam.rotuaari.logviz;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.util.JConsole;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

import fi.talnemex.mediateam.rotuaari.datamodel.Map;
import fi.talnemex.mediateam.rotuaari.server.map.CalibrationPoint;
import fi.talnemex.mediateam.rotuaari.server.map.MapGeneratorHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.prefs.Preferences;

/*
 * Visualiser for log files from
 * Rotuaari.
 *
 */


public class LogViz {

    /**
     * Default names passed to FileFetcher together with the package's preference node.
     */
    private static final String MAP_SOURCE = "ekahaulocationmanager.xml";
    private static final String LOG_SOURCE = "log";
    private static final String IMAGE_SOURCE = "./maps/map_new/keskusta.gif";

    /**
     * generated map files
     *
     */
    private Hashtable conversionMaps = new Hashtable();

    /** prefix for map image paths: the folder of the map images (system property logviz.basepath) */
    private String basepath = System.getProperty("logviz.basepath", "c:\\r\\originals\\");

    /**
     * Parsed log, set in the constructor and handed to the frame by showMap.
     */
    private LogFile _logFile;

    public LogViz() {
        try {
            Preferences prefs = Preferences.userNodeForPackage(LogViz.class);

            FileFetcher mapFileFetcher = new FileFetcher(prefs, MAP_SOURCE, "Map", true);
            mapFileFetcher.fetchFile();
            // The map and log fetchers' results are opened as URL streams, while the image
            // fetcher's result is used as a plain string key.
            InputStream mapInput = mapFileFetcher.getResultURL().openStream();

            FileFetcher logFileFetcher = new FileFetcher(prefs, LOG_SOURCE, "Log", true);
            logFileFetcher.fetchFile();
            InputStream logInput = logFileFetcher.getResultURL().openStream();

            FileFetcher imageFileFetcher = new FileFetcher(prefs, null, "Image", false);
            imageFileFetcher.fetchFile();
            String imageFile = imageFileFetcher.getResult();

            Document doc = new Document(mapInput);
            // The parsed map document is turned back into text and parsed again inside init.
            init(doc.toString());

            _logFile = new LogFile(logInput);
            showMap(imageFile);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMap(String imageURL) {
        System.out.println("Showing " + imageURL + " with basepath '" + basepath + "'");
        // imageURL must equal a zoomlevel imagename from the configuration; otherwise map is null
        // here and the next call throws. The stored image URL becomes basepath followed directly
        // by that name, so basepath needs its trailing separator.
        Map map = (Map) conversionMaps.get(imageURL);
        map.setImageURL(basepath + imageURL);

        JConsole console = new JConsole();

        Interpreter interpreter = new Interpreter(console.getIn(), console.getOut(), console.getErr(), true);
        try {
            // Binds this instance as 'logviz' so console scripts can call its methods, for example
            // showMap with another image.
            interpreter.set("logviz", this);
        } catch (EvalError e) {
            e.printStackTrace();
        }
        new LogVizFrame(_logFile, console, map);
        // The interpreter loop starts only after the frame holding its console has been built.
        interpreter.run();
    }

    private void init(String configXML) throws Exception {

        Document doc = new Document(configXML);
        Element locationManager = doc.getRoot();
        Elements zoomlevels = locationManager.getElement("zoomlevels").getElements("zoomlevel");

        while (zoomlevels.hasMoreElements()) {
            Element zoomlevel = zoomlevels.next();

            String zoomlevelName = zoomlevel.getAttribute("name");

            String imageName = zoomlevel.getTrimTextString("imagename");

            // A missing or non-numeric floor leaves floor at 0, while the raw text is still
            // printed as read.
            String floorS = zoomlevel.getTrimTextString("floor");
            int floor = 0;
            try {
                floor = new Integer(floorS).intValue();
            }
            catch (NumberFormatException nfe) {
            }

            System.out.println(imageName + " floor " + floorS);

            ArrayList pointsList = new ArrayList();

            Elements cbElements = zoomlevel.getElements("calibrationPoint");

            while (cbElements.hasMoreElements()) {
                pointsList.add(new CalibrationPoint(cbElements.next()));
            }

            // Fewer than three calibration points aborts the whole of init, and with it the
            // constructor.
            if (pointsList.size() < 3) {
                throw new RuntimeException("Error creating coordinate conversion data for map " + zoomlevelName + ", there should be at least 3 calibration points in xml");
            }

            CalibrationPoint[] points = new CalibrationPoint[pointsList.size()];
            points = (CalibrationPoint[]) pointsList.toArray(points);

            int[] origoPoint = {0, 0};

            Map map = new Map();
            map.ID = imageName;
            map.floor = floor;
            map.location2pixels = MapGeneratorHelper.generateLocation2Pixels(points);
            map.pixels2location = MapGeneratorHelper.generatePixels2Location(points);
            map.origoPoint = origoPoint;

            // Keyed by image name, so a later zoomlevel with the same imagename replaces the
            // earlier one.
            conversionMaps.put(imageName, map);
        }
    }

    public static void main(String[] args) {
        // All work runs in the constructor; the instance is not used afterwards.
        LogViz app = new LogViz();
    }

}
