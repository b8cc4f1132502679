package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

/**
 * The MapService is a service, which gives maps to the user and shows
 * the user position on the maps. MapService also lets other software
 * navigate the user to the required location.
 *
 * @experimental
 * @self 
 *  <b>service params example:</b><br>
 *  &lt;serviceParams 
 *    name="mapService"
 *    description="This service controls a map with your location"
 *    classname="fi.talnemex.mediateam.rotuaari.client.service.map.MapServiceController"
 *    iconurl="http://maps.example/map.gif"  
 *    mapmanagersoapurl="http://maps.example:8085/map/registration.xml"
 *    mapbaseurl="http://maps.example:8080"
 *    filecachepath="c:/FileCache/Maps"/&gt;
 */
public interface MapService 
{   
    /**
     * Navigates to given location.
     */
    public void navigateTo(Location location);
    
    /**
     * Shows the location corresponding to given user ID.
     */
    public void showUserOnMap(String userID);
    
    /**
     * Removes user from the map.
     */
    public void removeUserFromMap(String userID);
    
    /**
     * Shows the location corresponding to given place ID.
     */
    public void showPlaceOnMap(String placeID);
    
    /**
     * Removes place from the map.
     */
    public void removePlaceFromMap(String placeID);
    
    /**
     * Checks whether the given entity is visible on the map.
     */
    public boolean containsEntity(String ID);
}
