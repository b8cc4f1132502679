/*
 * Holds a point on the earth as decimal-degree longitude and latitude plus altitude, along with a
 * measurement error, a measurement time in epoch milliseconds and a floor number. Distance between
 * two points is left to Coords. getLocationAtDistance builds on that distance by walking outward
 * from this point until the target distance is reached. equals compares coordinates and time only,
 * so locations that differ only in floor or error count as equal.
 */
package fi.talnemex.mediateam.rotuaari.datamodel;

import fi.talnemex.mediateam.rotuaari.util.Coords;

import java.util.Date;

/**
 Location class consists of coordinates in the earth.
 */

public class Location  {

    public double longitude;
    public double latitude;
    public double altitude;

    public double error;
    /**
     * Milliseconds since the epoch, read by getMeasureTime and written by setMeasureTime; it stays
     * 0 until set.
     */
    public long   time;
    public int    floor = 0;

    public Location() {
        this(25.470097911153122, 65.01162839541547);
    }

    /**
     * Creates a new location with the given coordinates.
     */
    public Location(double longitude, double latitude, double altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.error = 0.0;
    }

    /**
     * Creates a new location with the given coordinates.
     */
    public Location(double longitude, double latitude) {
        this(longitude, latitude, 0);
    }

    /**
     * Creates a new location with the given coordinates.
     */
    public Location(int longDeg, int longMin, int longSec, int latDeg, int latMin, int latSec) {
        // Minutes and seconds are divided by 60.0 and 3600.0 so the division is floating point;
        // for example 25, 28, 12 gives 25 + 0.4667 + 0.0033, about 25.47. Integer division would
        // drop both parts to 0.
        this(longDeg + longMin / 60.0 + longSec / 3600.0,
             latDeg + latMin / 60.0 + latSec / 3600.0, 0);
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns a string representation of this location.
     * @return a string representation
     */
    public String toString() {
        return "longitude:" + longitude + " latitude:" + latitude + " altitude:" + altitude +" floor: "+ floor;
    }

    public double getDistance(Location location) {
        // Coords.distance takes latitude before longitude, the reverse of the order this class's
        // constructors use.
        return new Coords().distance(getLatitude(), getLongitude(),
                                location.getLatitude(), location.getLongitude());
    }

    public Location getLocationAtDistance(double distance, double angleInRads) {
        double radius;
        Coords coords = new Coords();

        // Each step moves 1e-6 along the given angle, measured from east: an angle of 0 changes
        // only longitude, and pi/2 changes only latitude.
        radius = 1e-6;
        Location loc = new Location(longitude, latitude);

        double yUnity = Math.sin(angleInRads);
        double xUnity = Math.cos(angleInRads);


        int count = 0;
        while( true ) {
            loc.longitude += radius*xUnity;
            loc.latitude += radius*yUnity;
            count++;
            // The loop stops on the first step whose distance reaches the target, so the result
            // overshoots by at most one step. The number of rounds grows with the distance asked
            // for.
            if( this.getDistance( loc ) >= distance ) break;
        }
        System.out.println("Needed "+count+" rounds to get result");

        return loc;
    }

    public boolean equals( Object obj ) {
        if( obj == null ) return false;
        Location loc = null;
        try {
            // A non-Location argument makes the cast throw, and that is turned into false.
            loc = (Location) obj;
        } catch( ClassCastException cce ) {
            return false;
        }
        if( loc.latitude != latitude ) return false;
        if( loc.longitude != longitude ) return false;
        if( loc.altitude != altitude ) return false;
        // floor and error are left out of the comparison.
        if( loc.time != time ) return false;

        return true;
    }

    /** Simple test.*/
    public static void main (String[] args) {
        Location trueYlkkari = new Location(25.46832443096253, 65.0576500658541);
        Location calculated = new Location(25.468291638102276, 65.05765115331664 );
        System.out.println("Distance: "+trueYlkkari.getDistance(calculated) );

    }

    public double getError() {
        return error;
    }

    public void setError(double error) {
        this.error = error;
    }

    public Date getMeasureTime() {
        // Returns the epoch instant when time was never set.
        return new Date (time);
    }

    public void setMeasureTime(Date measureTime) {
        // measureTime must be non-null.
        this.time = measureTime.getTime();
    }

    /**
     * @return Returns the floor.
     */
    public int getFloor() {
        return floor;
    }
    /**
     * @param floor The floor to set.
     */
    public void setFloor(int floor) {
        this.floor = floor;
    }
}
