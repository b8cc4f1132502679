package fi.talnemex.mediateam.rotuaari.client.service;

/**
 * Services implementing this interface are capable of handling SmartServices bookmarks 
 */
public interface BookmarkService {
   
    /**
     * Adds the entity with this ID to the bookmarks.
     */
    public void addEntity(String EntityID);
    
    /**
     * Removes the entity with this ID.
     */
    public void removeEntity(String EntityID);
    
    
}
