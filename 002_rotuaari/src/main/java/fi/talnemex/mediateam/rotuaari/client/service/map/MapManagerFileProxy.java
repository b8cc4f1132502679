/*
 * Serves map lookups from a map database that is loaded once from the class path, behind the same
 * MapManager interface as the remote proxy. The constructor reads map.properties, opens the
 * resource named by its mapxml property, and decodes it through readMaps into the maps table;
 * every lookup afterwards only scans or indexes that table. The sessionID parameters are not used.
 * The main method loads the database and prints each map that contains one fixed coordinate.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import electric.xml.Document;
import electric.xml.io.IReader;
import electric.xml.io.encoded.EncodedReader;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;
import fi.talnemex.mediateam.rotuaari.server.map.MapManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

public class MapManagerFileProxy implements MapManager
{
    /**
     * Filled at construction from the XML database; the constructor fails if it cannot be read.
     */
    public Hashtable maps;
    
    public MapManagerFileProxy() throws IOException
    {
        Properties p = new Properties();
        // The properties file is looked up through the system class loader, so it must be on the
        // application class path; closing in finally releases the stream even when loading fails.
        InputStream ps = ClassLoader.getSystemResourceAsStream("map.properties");
        try
        {
            p.load(ps);
        }
        finally
        {
            if (ps != null) ps.close();
        }
        InputStream is = ClassLoader.getSystemResourceAsStream(
            p.getProperty("mapxml")
        );
        System.out.println(
            ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
            getString("Reading_map_database...")
        );
        try
        {
            maps = readMaps(is);
        }
        finally
        {
            if (is != null) is.close();
        }
        // readMaps reports failure as null instead of throwing, so this check turns a missing or
        // unreadable database into an IOException and leaves maps non-null for every lookup
        // method.
        if (maps == null) throw new IOException("map database " + p.getProperty("mapxml") + " could not be read");
        System.out.println(
            ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                getString("Map_database_read!") + " (" + maps.size() + ")"
        );
    }

    /**
     * Parses the whole stream as an XML document and decodes its element named maps as a
     * Hashtable; any exception is printed and turns into a null result.
     */
    public Hashtable readMaps(InputStream is)
    {
        try
        {
            Document doc = new Document(is);
            IReader r = new EncodedReader(doc);
            return (Hashtable) r.readObject("maps");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets map that contains the location in given zoom level if possible,
     * otherwise returns what it finds.
     */
    public Map getMap(String sessionID, Location location, int zoomLevel) 
    {   
        Map m = new Map();
        Enumeration e = maps.elements();
        // First pass accepts only maps at the requested zoom level that contain the location.
        // Hashtable enumeration order is unspecified, so when several maps qualify, which one
        // comes back is not defined.
        while (e.hasMoreElements()) {
            m = (Map)e.nextElement();
            if (m.zoomLevel == zoomLevel) {
                if (m.contains(location)) {
                    return m;
                }
            }
        }
        // The second pass runs only when no map at that zoom level fits and accepts any map
        // containing the location, so the result can have another zoom level; null means no map
        // contains it at all.
        e = maps.elements();
        while (e.hasMoreElements()) {
            m = (Map)e.nextElement();
            if (m.contains(location)) {
                    return m;
                }
        }
        return null;
    }
    
    /** If useFloor is enabled, the zoom level is ignored and the map must fit
     ** the location and the floor given in Location object. Otherwise a map
     ** of the given zoom level is preferred, falling back to any map that
     ** fits the location.
     */
    public Map getMap(String sessionID, Location location, int zoomlevel, boolean useFloor) 
    {   
        Map m = null;
        Enumeration e = maps.elements();
        if (useFloor) {
            
            while (e.hasMoreElements()) {
                m = (Map)e.nextElement();
                // A location floor of 0 matches maps on every floor, otherwise the floors must be
                // equal; the zoom level plays no part in this branch.
                if (location.floor == 0 || m.floor == location.floor)
                    if (m.contains(location)) {
                        return m;
                    }
            }
        }
        else
        {
            e = maps.elements();
            while (e.hasMoreElements())
            {
                m = (Map)e.nextElement();
                if (m.zoomLevel == zoomlevel)
                    if (m.contains(location)) {
                        return m;
                    }
            }
            e = maps.elements();
            while (e.hasMoreElements()) {
                m = (Map)e.nextElement();
                if (m.contains(location)) {
                    return m;
                }
            }
        }
        return null;
    }
    
    public Map getMap(String sessionID, String mapID)
    {
        return (Map)maps.get(mapID);
    }
    
    public int getZoomLevels() {
        // The count is fixed here, not derived from the zoom levels of the loaded maps.
        return 8;
    }
    
        /** Returns the maps of the given zoom level.
         */
    public Hashtable getMaps(int zoomLevel) {
        // Builds a new table of the key and Map pairs whose zoomLevel equals the argument, so
        // adding or removing entries in the result leaves maps unchanged.
        Hashtable result = new Hashtable();
        Enumeration e = maps.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            if (((Map)maps.get(key)).zoomLevel == zoomLevel)
                result.put(key, maps.get(key));
        }
        return result;
    }
    
    // for testing
    public static void main(String[] args)
    {
        try
        {
            MapManagerFileProxy manager = new MapManagerFileProxy();
            Location location = new Location(25.5044, 65.0274);
            Enumeration e = manager.maps.elements();
            Map m;
            while (e.hasMoreElements()) {
                m = (Map)e.nextElement();
                if (m.contains(location)) {
                    System.out.println(m);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }     
}
