package fi.talnemex.mediateam.rotuaari.datamodel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Map is an map or image that can be used in connection with locations.
 */
public class Map  {

    public String ID;

    public String imageURL;

    public int zoomLevel;

    public int floor = 0;

    public String EAST;

    public String WEST;

    public String NORTH;

    public String SOUTH;

    public String ZOOMIN;

    public String ZOOMOUT;

    /** North-west point of the map. Not serialized. */
    public transient Point northWestPoint = null;

    /** Offset from old (dirty) bitmap to new (clean) bitmap. This is added
     * to bitmap coordinates after transforming to compensate nicely
     * for bitmapping that was done to speed up the drawing process. */
    public int[] origoPoint = {0,0};

    /** -- Transformational array --
     * Transforms ( longitude, latitude, 1.0 ) into pixel coordinates ( x, y ).
     * The matrix has to be 3x3, stored column by column.
     */
    public double[] location2pixels = null;

    /**
     * Inverse of location2pixels. It turns (x, y, 1.0) pixel coordinates, after origoPoint has
     * been added, into (longitude, latitude). It is also 3x3 and stored column by column, as
     * matrixMultiply reads it.
     */
    public double[] pixels2location = null;

    /** Dimension of the map in pixels */
    public Dimension imageSize = null;

    /**
     * Directions are in degrees counterclockwise from east. createBackgroundMap accepts only these
     * four values.
     */
    public static final int DIRECTION_EAST = 0;

    public static final int DIRECTION_WEST = 180;

    public static final int DIRECTION_SOUTH = 270;

    public static final int DIRECTION_NORTH = 90;

    /** Gets the map image
     * @return the map image
     */
    public Image getMapImage() {
        Image mapImage = null;
        try {
            mapImage = Toolkit.getDefaultToolkit().getImage(getURL());
        } catch (Exception mal) {
            mal.printStackTrace();
        }
        return mapImage;
    }

    /**
     * Returns the URL of the image
     * @return the image URL from the class path, or from the base URL in map.properties
     */
    public URL getURL() {
        // imageURL is first looked up as a class path resource. Only if that fails is it appended
        // to mapbaseurl from map.properties. The two are joined as plain strings, so mapbaseurl
        // must end with its own separator.
        URL urli = ClassLoader.getSystemResource(imageURL);
        if (urli == null) {
            try {
                Properties mapProperties = new Properties();
                InputStream in = ClassLoader.getSystemResourceAsStream("map.properties");
                try {
                    mapProperties.load(in);
                } finally {
                    if (in != null) in.close();
                }
                urli = new URL(mapProperties.getProperty("mapbaseurl") + imageURL);
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        return urli;
    }

    /**
     * @return imageURL
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     *Sets image filename
     */
    public void setImageURL(String url) {
        imageURL = url;
    }


    /**
     * Converts from geography coordinates into pixels.
     * @param location longitude and latitude to convert
     */
    public Point convertMapCoordinates(Location location) {
        double[] vector = { location.getLongitude(),
                            location.getLatitude(),
                            1.0 };
        double[] result;
        result = matrixMultiply(location2pixels, vector);
        // The pixel coordinates are rounded to the nearest integer, then shifted by -origoPoint
        // into the coordinates of the drawn bitmap.
        Point p = new Point( (int) Math.round(result[0]), (int) Math.round(result[1]));

        p.translate( -origoPoint[0], -origoPoint[1] );
        return p;
    }

    /**
     * Converts from pixels into geography coordinates. Just an opposite method
     * to the first one.
     */
    public Location convertMapCoordinates( Point point ) {
        /** First, translate from dirty bitmap coordinates to clean bitmap coordinates. */
        Point p = new Point( point );
        // Reverses the shift made in convertMapCoordinates(Location) before the inverse matrix is
        // applied.
        p.translate( origoPoint[0], origoPoint[1] );

        double[] vector = { p.x, p.y, 1.0 };
        double[] result;
        result = matrixMultiply(pixels2location, vector);
        return new Location( result[0], result[1], 0.0 );
    }


    /** Multiplies matrix m with v. The matrix is assumed to have
     * v.length^2 cells.
     */
    public double[] matrixMultiply(double[] m, double[] v) {
        // m is read column by column: m[i * n + i2] is row i2, column i. With n = 3, result[0] =
        // m[0]*v[0] + m[3]*v[1] + m[6]*v[2].
        double[] result = new double[v.length];

        for (int i2 = 0; i2 < result.length; i2++) {
            for (int i = 0; i < result.length; i++) {
                result[i2] += m[i * result.length + i2] * v[i];
            }
        }
        return result;
    }

    /** Test if image contains location. */
    public boolean contains(Location location) {
        Point p = convertMapCoordinates(location);
        if( p.x < 0 ) return false;
        if( p.y < 0 ) return false;
        // The bounds are inclusive, so x == width still counts as inside. imageSize and
        // location2pixels must be set first.
        if( p.x > imageSize.width ) return false;
        if( p.y > imageSize.height ) return false;

        return true;
    }

    public String toString() {
        return "Map ID: "+ID;
    }

    /**
     * @see #location2pixels
     * @param location2pixels vector containing translation parameters, exactly 9 elements
     */
    public void setLocation2Pixels(double[] location2pixels) {
        // Any length other than 9 is rejected. The caller's array is stored as is, so later
        // changes to it affect this map.
        if( location2pixels.length != 9 )
            throw new ArrayIndexOutOfBoundsException( "Transformation matrix should have 9 cells (3x3)" );
        this.location2pixels = location2pixels;
    }

    /**
     * @see #pixels2location
     * @param pixels2location vector containing translation parameters, exactly 9 elements
     */
    public void setPixels2Location(double[] pixels2location) {
        if( pixels2location.length != 9 )
            throw new ArrayIndexOutOfBoundsException( "Transformation matrix should have 9 cells (3x3)" );
        this.pixels2location = pixels2location;
    }

    /**
     * Creates a map that can be used as background of another neighbour map that
     * lies at the given direction.
     * @param neighbourMap map that the created map should be an background
     * @param direction direction of the map that this map should becreated
     * @see Map#DIRECTION_EAST
     */
    public static Map createBackgroundMap(Map neighbourMap, int direction) {
        Map map = new Map();
        // For example, neighbour "m1" with DIRECTION_EAST gives the ID "m1->0".
        map.ID  = neighbourMap.ID + "->" + direction;
        map.imageSize = neighbourMap.imageSize;
        map.imageURL = "background.gif";
        map.zoomLevel = neighbourMap.zoomLevel;
        // A fresh array, so shifting it leaves the neighbour's origoPoint untouched.
        map.origoPoint = new int[2];
        // Background maps tile the same pixel space. East shifts origoPoint x by +width and west
        // by -width. South shifts y by +height and north by -height.
        switch ( direction) {
            case DIRECTION_EAST:
                map.origoPoint[0] = neighbourMap.origoPoint[0] + neighbourMap.imageSize.width;
                map.origoPoint[1] = neighbourMap.origoPoint[1];
                break;
            case DIRECTION_WEST:
                map.origoPoint[0] = neighbourMap.origoPoint[0] - neighbourMap.imageSize.width;
                map.origoPoint[1] = neighbourMap.origoPoint[1];
                break;
            case DIRECTION_SOUTH:
                map.origoPoint[0] = neighbourMap.origoPoint[0];
                map.origoPoint[1] = neighbourMap.origoPoint[1] + neighbourMap.imageSize.height;
                break;
            case DIRECTION_NORTH:
                map.origoPoint[0] = neighbourMap.origoPoint[0];
                map.origoPoint[1] = neighbourMap.origoPoint[1] - neighbourMap.imageSize.height;
                break;
            default:
                throw new IllegalArgumentException( "Direction must be one of defined directions! (e.g. Map.DIRECTION_WEST)");
        }

        // The arrays are shared with the neighbour rather than copied, so both maps convert
        // coordinates identically, and editing a cell affects both maps.
        map.location2pixels = neighbourMap.location2pixels;
        map.pixels2location = neighbourMap.pixels2location;

        return map;
    }
    public int getFloor() {
        return floor;
    }

    public void setFloor(int i) {
        floor = i;
    }

}
