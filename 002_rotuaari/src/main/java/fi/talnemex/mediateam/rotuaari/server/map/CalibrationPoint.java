package fi.talnemex.mediateam.rotuaari.server.map;

import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.awt.Point;

/**
 * Defines a pair of (WGS84-Location, Pixel(x,y)) CalibrationPoint Is is typically
 * used for map calibration.
 * <P>
 * Is constructed from an xml-string in format (example)
 * <p>
 * 
 * <pre>
 * &lt;calibrationPoint&gt;
 *   &lt;!--CalibrationPoint, upper left--&gt;
 *   &lt;location&gt;
 *     &lt;longitude&gt;25.000000&lt;/longitude&gt;
 *     &lt;latitude&gt;64.000000&lt;/latitude&gt;
 *   &lt;/location&gt;
 *   &lt;point&gt;
 *     &lt;x&gt;0&lt;/x&gt;
 *     &lt;y&gt;0&lt;/y&gt;
 *   &lt;/point&gt;
 * &lt;/calibrationPoint&gt;
 * </pre>
 * 
 * </p>
 * <p>
 * Also similar xml representation can be requested, the location field is the WGS84
 * lat/long coordinate and the point is the corresponding point on the map.
 * </p>
 */
public class CalibrationPoint {
    /**
     * Both fields may be null after the two-argument constructor, but toString() dereferences
     * both.
     */
    private Location wgsLocation;

    private Point point;

    /**
     * Not set by any constructor. It is written only as an XML comment, so parsing that output
     * does not restore it.
     */
    private String name;

    /**
     * Constructor
     * 
     * @param l
     *            the corresponding Location
     * @param p
     *            the point on the map
     */
    public CalibrationPoint(Location l, Point p) {
        setWGSLocation(l);
        setPoint(p);
    }

    /**
     * Constructor
     * 
     * @param xml
     *            in the format described in class description
     * @throws ParseException
     */
    public CalibrationPoint(String xml) throws ParseException {
        // Only the location and point elements are read. Any comment is ignored.
        final Document doc = new Document(xml);
        final Element locationE = doc.getRoot().getElement("location");
        final Element pointE = doc.getRoot().getElement("point");

        // Location takes longitude first, then latitude; main passes (25.34, 65.67) as longitude
        // 25.34, latitude 65.67.
        setWGSLocation(new Location(locationE.getDouble("longitude"), locationE.getDouble("latitude")));
        // Pixel coordinates are integers, so x and y must parse as int.
        setPoint(new Point(pointE.getInt("x"), pointE.getInt("y")));
    }

    /**
     * Same lookups as the String constructor, but the document is already parsed, so no
     * ParseException is declared.
     */
    public CalibrationPoint (Document doc) {
        final Element locationE = doc.getRoot().getElement("location");
        final Element pointE = doc.getRoot().getElement("point");

        setWGSLocation(new Location(locationE.getDouble("longitude"), locationE.getDouble("latitude")));
        setPoint(new Point(pointE.getInt("x"), pointE.getInt("y")));
    }


    /**
     * Looks up location and point directly under the given element, e.g. a calibrationPoint
     * element inside a larger document.
     */
    public CalibrationPoint (Element element) {
        final Element locationE = element.getElement("location");
        final Element pointE = element.getElement("point");

        setWGSLocation(new Location(locationE.getDouble("longitude"), locationE.getDouble("latitude")));
        setPoint(new Point(pointE.getInt("x"), pointE.getInt("y")));
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public Location getWGSLocation() {
        return wgsLocation;
    }

    public void setWGSLocation(Location location) {
        this.wgsLocation = location;
    }

    /**
     * @return xml formatted String for the object. See class description for the
     *         format.
     */
    public String toString() {
        final Document doc = new Document();
        final Element cbE = new Element("calibrationPoint");
        doc.setRoot(cbE);
        // The comment is written only when a name is set, e.g. "CalibrationPoint, testipiste".
        if (name != null) {
            final Comment comment = new Comment("CalibrationPoint, " + getName());
            cbE.addChild(comment);
        }
        // Children are written in the order the parsing constructors read them: location with
        // longitude and latitude, then point with x and y.
        final Element locationE = cbE.setElement("location");
        final Element longitudeE = locationE.setElement("longitude");
        longitudeE.setDouble(getWGSLocation().getLongitude());
        final Element latitudeE = locationE.setElement("latitude");
        latitudeE.setDouble(getWGSLocation().getLatitude());

        final Element pointE = cbE.setElement("point");
        final Element xE = pointE.setElement("x");
        xE.setInt(getPoint().x);
        final Element yE = pointE.setElement("y");
        yE.setInt(getPoint().y);
        return doc.toString();
    }

    public static void main(String[] args) {
        final CalibrationPoint cb = new CalibrationPoint(new Location(25.34, 65.67), new Point(12, 23));
        cb.setName("testipiste");
        System.out.println(cb);
    }

    /**
     * A mutable, optional field which may be used for debugging.
     * 
     * @return name of the calibration point, or null
     */
    public String getName() {
        return name;
    }

    /**
     * A mutable, optional field which may be used for debugging.
     * 
     * @param name
     *            the name
     */
    public void setName(String name) {
        this.name = name;
    }

}
