package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.awt.Point;

/**
 * Interface for converting map pixels to locations and locations to map pixels.
 */
public interface MapCoordinateConverter {

    /**
     * The overloads convert in opposite directions: pixel point to location and back.
     */
    Location convertMapCoordinates(Point point);

    Point convertMapCoordinates(Location location);
}
