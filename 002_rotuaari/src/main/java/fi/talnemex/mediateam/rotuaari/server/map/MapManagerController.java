/*
 * Serves map tiles from a Hashtable that MapGenerator builds once when the controller is
 * constructed. The constructor also publishes the instance under the name "mapmanager" through the
 * electric registry with the MapManager interface, so remote callers see only those methods.
 * Location lookups are linear scans of the table, and Hashtable enumeration order is unspecified,
 * so when several tiles contain a location the one returned is not fixed.
 */
package fi.talnemex.mediateam.rotuaari.server.map;

import com.protomatter.syslog.Syslog;

import electric.registry.Registry;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;

import java.util.Enumeration;
import java.util.Hashtable;

public class MapManagerController implements MapManager {

	/**
	 * Shared by every lookup; nothing in this class changes it after construction.
	 */
	public Hashtable maps;
	
	public MapManagerController() {
		MapGenerator generator = new MapGenerator();
		maps = generator.generateMaps();
        
		Syslog.debug(this, "map hashtable size: " + maps.keySet().size());

        try {
        	// A publish failure is only logged, and local callers can still use the controller;
        	// loadClass throws an Error rather than an Exception, so a missing interface class is
        	// not caught here.
        	Registry.publish("mapmanager", this, loadClass("fi.talnemex.mediateam.rotuaari.server.map.MapManager"));
        	Syslog.info(this, "SOAP interface published succesfully");
        } catch (Exception e) {
        	Syslog.log(this, e);
        }
	}
	
	/**
	 * With useFloor the zoom level is ignored, and a location whose floor is 0 matches tiles on
	 * any floor; without it, a tile at the requested level is preferred, then one at any level.
	 * Returns null when no tile contains the location.
	 */
	public Map getMap(String sessionID, Location location, int zoomlevel, boolean useFloor) {
		Enumeration e = maps.elements();
		if (useFloor) {
			while (e.hasMoreElements()) {
				Map m = (Map) e.nextElement();
				if ((location.floor == 0 || m.floor == location.floor) && m.contains(location)) {
	        		return m;
	        	}
			}
		}
		else {
			e = maps.elements();
			while (e.hasMoreElements()) {
				Map m = (Map) e.nextElement();
	        	if (m.zoomLevel == zoomlevel && m.contains(location)) {
	        		return m;
	        	}
			}
			e = maps.elements();
			while (e.hasMoreElements()) {
				Map m = (Map) e.nextElement();
	        	if (m.contains(location)) {
	        		return m;
	        	}
			}
		}
		return null;
	}

	/**
	 * sessionID is only logged; the second scan returns a tile of any level, so a level with no
	 * coverage at this location still yields a map.
	 */
	public Map getMap(String sessionID, Location location, int zoomLevel) {
		Syslog.debug(this, "getMap("+sessionID+", "+location+", "+zoomLevel+")");
		Map m = new Map();
		location.getLongitude();
		location.getLatitude();
		
		Location locationTemp = location;
		Enumeration e = maps.elements();
		while (e.hasMoreElements()) {
			m = (Map) e.nextElement();
        	if (m.zoomLevel == zoomLevel && m.contains(locationTemp)) {
        		Syslog.debug(this, "getMap(String sessionID, Location location, int zoomLevel): return " + m);
        		return m;
        	}
		}
		// fall back to any zoom level containing the location
		e = maps.elements();
		while (e.hasMoreElements()) {
			m = (Map) e.nextElement();
        	if (m.contains(locationTemp)) {
        		return m;
        	}
		}
		Syslog.debug(this, "getMap(String sessionID, Location location, int zoomLevel): return null");
		return null;
	}
	
	public Map getMap(String sessionID, Location location, boolean useFloor) {
		return null;
	}

	public Map getMap(String sessionID, String mapID) {
		Syslog.debug(this, "getMap("+sessionID+", "+mapID+")");
		// Null when no tile has this ID.
		Map m = (Map) maps.get(mapID);
		Syslog.debug(this, "getMap(String sessionID, String mapID): return " + m);
		return m;
	}

	public int getZoomLevels() {
		// Fixed count, not derived from the tiles in the table.
		return 5;
	}

	/**
	 * Builds a new table holding the same keys and Map objects for one level; no matches yield an
	 * empty table.
	 */
	public Hashtable getMaps(int zoomLevel) {
		Hashtable result = new Hashtable();
		Enumeration k = maps.keys();
		while (k.hasMoreElements()) {
			Object key = k.nextElement();
			Map m = (Map) maps.get(key);
			if (m.zoomLevel == zoomLevel) {
				result.put(key, m);
			}
		}
		return result;
	}
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
     * throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	
}
