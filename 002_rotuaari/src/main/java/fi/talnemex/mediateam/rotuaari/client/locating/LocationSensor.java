package fi.talnemex.mediateam.rotuaari.client.locating;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.io.IOException;

/**
 * LocationSensor interface.
 * description All location sensors must implement this interface.
 */

public interface LocationSensor {

    /**
     * begin location data transmission to the given listener
     */
    public void start(LocationSensorListener listener) throws IOException;
    /**
     * stop location data transmission
     */
    public void stop();
    /**
     * ask the current status of location sensor
     */
    public boolean isRunning();
    /**
     * return the last location available
     */
    public Location getLastLocation();

    /**
     * get the name of the location sensing implementation
     */
    public String getName();

}
