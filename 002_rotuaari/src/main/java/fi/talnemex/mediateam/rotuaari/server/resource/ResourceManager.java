package fi.talnemex.mediateam.rotuaari.server.resource;

import java.util.Hashtable;

/**
 * Interface for accessing resource information
 * of Rotuaari client applications.
 */
public interface ResourceManager {
    /**
     * Gets categories
     */
    public Hashtable getCategories(String language, String country);

    /**
     * Gets resources
     */
    public Hashtable getResources(String language, String country, String resource);
}
