package fi.talnemex.mediateam.rotuaari.client.locating;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

/**
 * LocationSensorListener interface.
 * description A listener for location transmission.
 */

public interface LocationSensorListener {

    /**
     * Fired when the location sensor detects a new location
     * @param newLocation the new location
     */

    public void locationChanged(Location newLocation);



    /**
     * Fired when location sensor did not find location
     */

    public void locationNotFound();


    /**
     * Fired when location sensor stops locating
     */
    public void sensorStopped();

}
