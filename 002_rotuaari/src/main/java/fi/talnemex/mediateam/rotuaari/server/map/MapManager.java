/*
 * Lookup contract for generated map tiles: fetch one by tile ID or by location at a zoom level
 * (optionally matched on floor), or list all tiles of one level.
 */
package fi.talnemex.mediateam.rotuaari.server.map;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;

import java.util.Hashtable;

public interface MapManager {

	public Map getMap(String sessionID, String mapID);
	
	public Map getMap(String sessionID, Location location, int zoomLevel);
	
	public Map getMap(String sessionID, Location location, int zoomLevel, boolean useFloor);

	public int getZoomLevels();
	
	public Hashtable getMaps(int zoomLevel);
	
}
