/*
 * Wraps a remote MapManager reached over SOAP with an in-memory cache of Map objects and an
 * optional disk cache of map images. Each lookup first searches the local maps table; on a miss it
 * asks SmartServices whether the client is online, calls the remote manager, stores the result by
 * its ID and, when a cache folder is configured, starts a low-priority FileFetchThread that
 * downloads the map image into that folder. Remote failures arrive as WrappedException, are
 * printed, and trigger a fresh online check. If binding fails in the constructor, mapManager stays
 * null and remote calls are skipped.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.WrappedException;

import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;
import fi.talnemex.mediateam.rotuaari.server.map.MapManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * SOAP proxy to the Map Manager. Caches map data in memory and map images
 * in the file system. Web Service locator is configurable.
 *
 * <br><b>Algorithms</b><br>
 * <i>getMap</i><br>
 * First checks whether we have map in our local data store. If not, we use
 * the web service to get one, store it in cache and return to the caller.
 */
public class MapManagerSOAPProxy implements MapManager 
{  
    /**
     * Remote stub created by Registry.bind; it stays null when binding fails, which checkOnline,
     * getMaps and getZoomLevels test before any remote call.
     */
    private MapManager mapManager;
    /**
     * Maps fetched from the server keyed by their ID; nothing here removes entries.
     */
    private Hashtable maps = new Hashtable();
    /**
     * -1 marks that the zoom level count has not yet been fetched from the server.
     */
    private int zoomlevels = -1;
    
    /** Map file cache location.
     */
    private String fileCachePath;
    /**
     * Prefix joined with each map's imageURL to form the image download address.
     */
    private String mapBaseURL;
    
    private boolean online;
           
    public MapManagerSOAPProxy(String soapURL, Properties mapProperties)
    {
        try
        {
            mapManager = (MapManager)Registry.bind(
                soapURL,
                MapManager.class
            );
            maps = new Hashtable();
            fileCachePath = mapProperties.getProperty("filecachepath");
            // A configured folder that does not exist disables the image cache by nulling the
            // path, so no download thread is started later.
            if (fileCachePath != null) {
                File cacheFolder = new File(fileCachePath);
                if (!cacheFolder.exists())
                {
                    System.out.println(
                        fileCachePath +
                        ResourceBundle.getBundle(
                            "fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                            getString("_does_not_exist")
                    );
                    fileCachePath = null;
                }
            }
            mapBaseURL = mapProperties.getProperty("mapbaseurl");
            // online becomes true only when binding succeeded; otherwise it keeps its default of
            // false.
            online = true;
        }
        catch(RegistryException re)
        {
            System.out.println(
                ResourceBundle.getBundle(
                    "fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                    getString("Could_not_contact_MapManager")
            );
            re.printStackTrace();
        }
    }
    private void setOnline(boolean online)
    {
        this.online = online;
    }
    private boolean checkOnline()
    {
        // Without a bound stub no remote call is possible, so the proxy reports offline. If
        // SmartServices cannot be queried at all, it assumes online and lets the remote call
        // itself fail.
        if (mapManager == null) return false;
        try
        {
            setOnline(
                SmartServices.getInstance().isOnline()
            );
            return online;
        }
        catch (Throwable t)
        {
            return true;
        }       
    }
    
    public Map getMap(String sessionID, Location location, 
        int zoomlevel, boolean useFloor)
    {
        Enumeration e = maps.elements();
        if (useFloor)
        {
            Map m = null;
            while (e.hasMoreElements()) {
                m = (Map)e.nextElement();
                // A location floor of 0 matches cached maps on any floor; otherwise the floor must
                // be equal.
                if (location.floor == 0 || m.floor == location.floor)
                if (m.contains(location))
                    return m;
            }

            // Cache miss: the server is consulted only when the client is online.
            if (!checkOnline()) return null;
            
            try {
                m = mapManager.getMap(sessionID, location, 
                        zoomlevel, useFloor);
            }
            catch (electric.util.WrappedException we)
            {
                m = null;
                System.out.println("MapManagerSOAPProxy: " + we);
                checkOnline();
            }
            if (m != null) {
                // Storing by ID also makes later getMap(sessionID, mapID) calls for this map
                // local.
                maps.put(m.ID, m);
                if (fileCachePath != null) {
                    // The image download runs in its own thread, named after the map ID and at
                    // minimum priority, so the caller gets the map without waiting for the file.
                    Thread fthread = new FileFetchThread(m);
                    fthread.setName(m.ID);
                    fthread.setPriority(Thread.MIN_PRIORITY);
                    fthread.start();
                }
            }
            return m;
        }
            /* If the floor doesn't matter, look the map up by zoom level */
        else
            return getMap(sessionID, location, zoomlevel);
    }    
    
    public Map getMap(String sessionID, Location location, int zoomlevel)
    {
        Enumeration e = maps.elements();
        Map m = null;
        while (e.hasMoreElements()) {
            m = (Map)e.nextElement();
            if (m.zoomLevel == zoomlevel)
            if (m.contains(location))
                return m;
            // Resetting m after each non-matching map ensures that, if the remote call below
            // throws, the last map scanned from the cache is not returned by mistake.
            m = null;
        }
        if (!checkOnline()) return null;
        try {
            m = mapManager.getMap(sessionID, location, zoomlevel);
        }
        catch (electric.util.WrappedException we)
        {
            System.out.println("MapManagerSOAPProxy: " + we);
            checkOnline();
        }
        if (m != null) {
            maps.put(m.ID, m);
            if (fileCachePath != null) {
                Thread fthread = new FileFetchThread(m);
                fthread.setName(m.ID);
                fthread.setPriority(Thread.MIN_PRIORITY);
                fthread.start();
            }
        }
        return m;
    }    
   
    public Map getMap(String sessionID, String mapID)
    {
        // An ID lookup is answered straight from the cache when the map was fetched before by any
        // getMap variant.
        Map map = (Map)maps.get(mapID);
        if (map != null) return map;
        if (!checkOnline()) return null;
        try {
        map = mapManager.getMap(sessionID, mapID);
        }
        catch (electric.util.WrappedException we)
        {
            System.out.println("MapManagerSOAPProxy: " + we);
            checkOnline();
        }
        if (map != null) {
            maps.put(map.ID, map);
            if (fileCachePath != null) {
                Thread fthread = new FileFetchThread(map);
                fthread.setName(map.ID);
                fthread.setPriority(Thread.MIN_PRIORITY);
                fthread.start();
            }
        }
        return map;
    }
   
    public Hashtable getMaps(int zoomLevel)
    {
        // These results are never cached: every call goes to the server and returns null when it
        // fails, without first calling checkOnline.
        if (mapManager == null) return null;
        try {
            return mapManager.getMaps(zoomLevel);
        }
        catch (electric.util.WrappedException we)
        {
            System.out.println("MapManagerSOAPProxy: " + we);
            checkOnline();
        }
        return null;
    }

    /** Only caches the result after it has fetched the result from
     ** the server. 
     */
    public int getZoomLevels() {
        // A failed remote call leaves zoomlevels at -1, so the next call retries, and -1 is
        // returned meanwhile.
        if (zoomlevels < 0 && mapManager != null) 
            try {
                zoomlevels = mapManager.getZoomLevels();
            }
            catch (electric.util.WrappedException we)
            {
                System.out.println(we);
                checkOnline();
            }
        return zoomlevels;   
    }

    /**
     * Canonical paths resolve .. segments and links, so a file named from imageURL counts as
     * inside only if it really lies under the cache folder; the added separator stops a sibling
     * folder such as Maps2 from matching the prefix Maps.
     */
    private boolean isInCacheFolder(File file) throws IOException
    {
        String base = new File(fileCachePath).getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Downloads one map image from mapBaseURL plus imageURL to fileCachePath plus imageURL,
     * skipping images already on disk.
     */
    private class FileFetchThread extends Thread
    {
        private String url;
        private Map map;
        
        public FileFetchThread(Map map)
        {
            this.map = map;
            this.url = mapBaseURL + map.imageURL;
        }
        
        public void run()
        {
            try
            {
                File file = new File (fileCachePath + map.imageURL);
                // Paths that resolve outside the cache folder are skipped without any message.
                if (!isInCacheFolder(file))
                {
                    return;
                }
                if (!file.exists())
                {
                    URL urli = null;
                    try
                    {
                        urli = new URL(url);
                    }
                    catch (MalformedURLException mue)
                    {
                        System.out.println(mue.getMessage());
                        return;
                    }
                    HttpURLConnection conn = 
                        (HttpURLConnection)urli.openConnection();
                    InputStream netIn = null;
                    OutputStream fout = null;
                    // The image is written under a name with an underscore appended and renamed
                    // only after the stream is fully read, so the exists check above never takes a
                    // partial download for a cached image.
                    File tempFile = new File(fileCachePath + map.imageURL + "_");
                    try
                    {
                        conn.connect();

                        netIn = new BufferedInputStream(
                            conn.getInputStream());
                        fout = new BufferedOutputStream(
                            new FileOutputStream(tempFile));
                        // Copies one byte at a time until read returns -1 at end of stream; the
                        // buffered streams keep this from becoming one system call per byte.
                        int b = netIn.read();
                        while (b != -1) {
                            fout.write(b);
                            b = netIn.read();
                        }
                    }
                    finally
                    {
                        // Nested finally blocks close the input, then the output, then disconnect,
                        // each running even if the one before it throws.
                        try { if (netIn != null) netIn.close(); }
                        finally
                        {
                            try { if (fout != null) fout.close(); }
                            finally { conn.disconnect(); }
                        }
                    }
                    tempFile.renameTo(
                        new File(fileCachePath + map.imageURL)
                    );
                }
            }
            catch (Exception e)
            {
                // Failures are only printed; the final file is not created, so a later thread for
                // the same map downloads it again.
                e.printStackTrace();
            }
        }
    }
}
