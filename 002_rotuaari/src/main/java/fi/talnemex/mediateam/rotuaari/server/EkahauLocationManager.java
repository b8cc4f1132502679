/*
 * Publishes itself as a SOAP LocationManager and reads an XML configuration holding the
 * positioning server address and per-map calibration points. A background thread keeps
 * reconnecting to the Ekahau positioning engine. getLocation checks the session, finds or creates
 * a DeviceTracker for the IP address, and returns that tracker's last converted location. Each
 * tracker gets engine callbacks and turns engine coordinates into map locations through the map
 * named by the estimate's location context. A tracker removes itself when it is not asked for 30
 * seconds, or when it has had no fix for 60 seconds. The shared isConnected flag is cleared on
 * engine errors and set again by the connector thread.
 */
package fi.talnemex.mediateam.rotuaari.server;

import com.ekahau.sdk.Device;
import com.ekahau.sdk.EngineException;
import com.ekahau.sdk.LocationEstimate;
import com.ekahau.sdk.LocationEstimateListener;
import com.ekahau.sdk.LogicalArea;
import com.ekahau.sdk.LogicalAreaListener;
import com.ekahau.sdk.PositioningEngine;
import com.ekahau.sdk.Status;
import com.ekahau.sdk.StatusListener;
import com.ekahau.sdk.TrackedDevice;
import com.protomatter.syslog.Syslog;

import electric.registry.Registry;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;
import fi.talnemex.mediateam.rotuaari.server.map.CalibrationPoint;
import fi.talnemex.mediateam.rotuaari.server.map.MapGeneratorHelper;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

import java.awt.Point;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * EkahauLocationManager queries the location of the ekahau Software system for connected mobile devices
 * with ip.
 *  
 */
public class EkahauLocationManager implements LocationManager
{
    /** Session manager for validating sessions */
    private SessionManager sessionManager;

    /** Ekahau server address */
    private String serverAddress = "10.20.10.53";

    /**
     * Maps an IP address to its DeviceTracker. Trackers remove their own entries when they stop,
     * so a later request builds a fresh one.
     */
    Hashtable deviceTrackers;

    private DecimalFormat format = new DecimalFormat("###,#00.00");

    /**
     * Keyed by the configured imagename. handleLocationEstimate looks maps up by the engine's
     * location-context "name" property, so the two must match.
     */
    private Hashtable conversionMaps;

    /**
     * Volatile because the connector thread, the engine callbacks and request threads all read or
     * write it.
     */
    private volatile boolean isConnected = false;

    public EkahauLocationManager(SessionManager sessionManager)
    {
        this.sessionManager = sessionManager;
        deviceTrackers = new Hashtable();
        conversionMaps = new Hashtable();

        try
        {
            // A failure to publish is only logged, and construction goes on.
            Registry.publish("ekahaulocationmanager", this, LocationManager.class);
            Syslog.info(this, "SOAP interface published succesfully");
        }
        catch (Exception e)
        {
            Syslog.log(this, e);
        }

        try
        {
            // The configuration is read from the classpath. Any failure, such as a missing
            // resource, bad XML or too few calibration points, is logged here. Maps built before
            // the failure stay in conversionMaps.
            Document doc = new Document(ClassLoader.getSystemResourceAsStream("ekahaulocationmanager.xml"));
            init(doc.toString());
        }
        catch (Exception e)
        {
            Syslog.log(this, e);
        }
    }

    /**
     * Initialises from the configuration XML.
     * @param configXML
     */
    private void init(String configXML) throws Exception
    {
        Document doc = new Document(configXML);
        Element locationManager = doc.getRoot();

        // This replaces the default address before the connector thread starts, so the thread
        // connects to the configured server.
        serverAddress = locationManager.getTrimTextString("ekahauserver");

        //Start positioning engine service
        new Thread(new Connector(), "EkahauConnector").start();

        // Each zoomlevel becomes one Map keyed by its image name. A repeated image name overwrites
        // the earlier map.
        Elements zoomlevels = locationManager.getElement("zoomlevels").getElements(
                "zoomlevel");
        while (zoomlevels.hasMoreElements())
        { //Loop zoomLevels

            Element zoomlevel = zoomlevels.next();
            String zoomlevelName = zoomlevel.getAttribute("name");
            String imageName = zoomlevel.getTrimTextString("imagename");
            String floorS = zoomlevel.getTrimTextString("floor");
            // A floor value that does not parse as an integer leaves this default of 0.
            int floor = 0; //Default first floor
            try
            {
                floor = (new Integer(floorS)).intValue();
            }
            catch (NumberFormatException nfe)
            {
                //Just use default value
            }

            System.out.println(imageName + " floor " + floorS);

            ArrayList pointsList = new ArrayList();
            Elements cbElements = zoomlevel.getElements("calibrationPoint");
            while (cbElements.hasMoreElements())
            { //Loop calibration points
                pointsList.add(new CalibrationPoint(cbElements.next()));
            }

            // At least three calibration points are needed. Fewer throws, which ends init and
            // skips any remaining zoomlevels.
            if (pointsList.size() < 3)
            {
                throw new RuntimeException("Error creating coordinate conversion data " + "for map " + zoomlevelName + ", there should be at least 3 calibration points in xml");
            }

            CalibrationPoint[] points = (CalibrationPoint[]) pointsList.toArray(new CalibrationPoint[pointsList.size()]);

            // generate conversion data
            int[] origoPoint = new int[] {0,0};

            Map map = new Map();
            map.ID = imageName;
            map.floor = floor;
            // Both directions of the conversion are generated from the same calibration points.
            map.location2pixels = MapGeneratorHelper.generateLocation2Pixels(points);
            map.pixels2location = MapGeneratorHelper.generatePixels2Location(points);
            map.origoPoint = origoPoint;
            conversionMaps.put(imageName, map);
        }
        Syslog.debug(this, "Conversion maps "+ conversionMaps);
    }

    /** 
     * Gets the location for ip.
     * 
     * @param ipAddress
     * 				is the ip address of the device
     * @param sessionID
     * 				is the session id of the device owner
     * @return
     * 				the location for ip
     */
    public Location getLocation(String ipAddress, String sessionID) throws NoSessionException
    {
        // While disconnected this returns null before the session is checked, so no
        // NoSessionException can come from it.
        if (!isConnected)
            return null;

        // Validates the session
        sessionManager.getUserID(sessionID);

        try
        {
            // A cached tracker is reused, so the engine lookup runs only when no tracker exists
            // for the IP.
            DeviceTracker dt = (DeviceTracker) deviceTrackers.get(ipAddress);

            if (dt == null)
            {
                // If several devices share the IP, the first one found is tracked.
                Device[] devices = PositioningEngine.findDevice("IPADDRESS", ipAddress);

                if (devices.length == 0)
                {
                    Syslog.debug(this, "No devices with ip " + ipAddress + " found.");
                    if (dt != null)
                    {
                        dt = (DeviceTracker) deviceTrackers.remove(ipAddress);
                        dt = null;
                    }

                    return null;
                }
                //Create a new tracking device
                dt = new DeviceTracker(new TrackedDevice(devices[0]), ipAddress);
                deviceTrackers.put(ipAddress,dt);
            }

            // This may be null until the first location estimate arrives.
            return dt.getLocation();
        }
        catch (EngineException eng)
        {
            // Clearing the flag makes the connector thread retry within about 10 seconds. Until
            // then getLocation returns null.
            isConnected = false;
            Syslog.log(this, eng);
            return null;
        }
    }

    private void stopTracking(String ipAddress)
    {
        // This only switches tracking off. The tracker stays in the table with its listeners
        // attached, and the next getLocation switches tracking back on.
        DeviceTracker dt = (DeviceTracker)deviceTrackers.get(ipAddress);
        if(dt != null)
            dt.setTracking(false);
    }

    /**
     * The session check runs first, so an invalid session throws before tracking is touched.
     */
    public void stopTracking(String sessionID, String ipAddress) throws NoSessionException
    {
        // Validates the session
        sessionManager.getUserID(sessionID);
        stopTracking(ipAddress);
    }

    /**
     * Owns one tracked device and one Timer. Its synchronized methods and its timeout task lock
     * the same tracker, so a teardown cannot interleave with a request.
     */
    class DeviceTracker implements LocationEstimateListener, LogicalAreaListener, StatusListener
    {
        private Location lastLocation;
        private Location accurateLocation;
        private TrackedDevice trackedDevice;
        String ip;
        private TimerTask trackingTask;
        private Timer trackTimer;
        /**
         * Starts at creation time, so the 60-second no-fix rule counts from when tracking began.
         */
        private Date lastLocationDate = new Date();

        public DeviceTracker(TrackedDevice trackedDevice, String ip)
        {
            this.trackedDevice = trackedDevice;
            this.ip = ip;
            trackTimer = new Timer();

            trackedDevice.addLocationEstimateListener(this);
            trackedDevice.addLogicalAreaListener(this);
            trackedDevice.addStatusListener(this);

            Syslog.debug(this, "Start tracking " + ip);
        }

        public synchronized void setTracking(boolean tracking)
        {
            trackedDevice.setTracking(tracking);
        }

        public synchronized boolean isTracking()
        {
            return trackedDevice.getTracking();
        }

        public synchronized Location getLocation()
        {
            Syslog.debug(this, ip + " asks for location");
            // The timeout may have removed this tracker after the caller fetched it from the
            // table. Such a stale tracker answers null.
            if (deviceTrackers.get(ip) != this)
                return null; // stopped (timer cancelled) after the caller looked it up

            // For example, a tracker created at time t that gets no estimate, and is then asked at
            // t+61s, tears itself down and returns null. The caller's next request creates a new
            // tracker.
            if(lastLocation == null && lastLocationDate != null)
            {
                long time = System.currentTimeMillis()-lastLocationDate.getTime();
                if(time > 60000)
                {
                    if(trackingTask != null)
                        trackingTask.cancel();
                    setTracking(false);
                    deviceTrackers.remove(ip);
                    removeListeners();
                    trackTimer.cancel();
                    Syslog.debug(this, "Location not found in last 60 sec. - stop tracking "+ip);
                    return null;
                }
            }

            // Each request cancels the pending 30-second task and schedules a new one. Tracking
            // therefore continues only while requests keep arriving within 30 seconds of each
            // other.
            if(trackingTask != null)
                trackingTask.cancel();

            // Turns tracking back on after stopTracking has switched it off.
            if(!isTracking())
                setTracking(true);

            trackingTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    synchronized (DeviceTracker.this)
                    {
                        setTracking(false);
                        deviceTrackers.remove(ip);
                        removeListeners();
                        // Once cancelled, the Timer accepts no further tasks. This tracker is then
                        // finished, and a later request builds a new one.
                        trackTimer.cancel();
                    }
                    Syslog.debug(this, "Location not asked in last 30 sec. - stop tracking " + ip);
                }
            };
            trackTimer.schedule(trackingTask, 30 * 1000);

            // Returns the latest converted location, which status changes may have reset to null.
            return lastLocation;
        }

        public void removeListeners()
        {
            trackedDevice.removeLocationEstimateListener(this);
            trackedDevice.removeLogicalAreaListener(this);
            trackedDevice.removeStatusListener(this);
        }

        /**
         * A callback for receiving location estimated tracked device.
         */
        public void handleLocationEstimate(LocationEstimate le, TrackedDevice td)
        {
            try
            {
                com.ekahau.sdk.Location latest = le.getLatestLocation();
                le.getAccurateLocation();

                // The "name" property chooses the conversion map. If no map has that name,
                // lastLocation keeps its previous value.
                String mapName = latest.getLocationContext().getProperties().getProperty("name");

                Syslog.debug(this, ip + " - latest: " + latest.getLocationContext().getProperties());

                if(mapName != null)
                {
                    Map conversionMap = (Map)conversionMaps.get(mapName);
                    if(conversionMap != null)
                    {
                        // Engine coordinates are rounded to whole pixels before conversion. For
                        // example, 12.5 and 7.4 become the point 13,7.
                        lastLocation = conversionMap.convertMapCoordinates(
                            new Point((int)Math.round(latest.getX()),(int)Math.round(latest.getY())));
                        // The floor comes from the configured map, not from the engine.
                        lastLocation.floor = conversionMap.floor;
                        lastLocationDate = new Date();
                    }
                }
                else
                    Syslog.debug(this, "Could not find the name property from properties "+latest.getLocationContext().getProperties());
            }
            catch(Throwable t)
            {
                // Any failure is printed and swallowed, so the callback returns normally and the
                // previous location stays.
                t.printStackTrace();
            }
        }

        /**
         * A callback for receiving logical areas for tracked device.
         */
        public void handleLogicalAreas(LogicalArea[] logical, TrackedDevice td)
        {
        }

        /**
         * A callback for receiving status level changes for tracked device.
         */
        public void handleStatus(Status status, TrackedDevice td)
        {
            // Levels 1 and 3 clear the cached location. Level 3 also marks the engine
            // disconnected, so the connector reconnects. Level 0 and level 2 are only logged, and
            // any other level is ignored.
            switch (status.getLevel())
            {
                case 0:
                    Syslog.warning(this, "Device " + ip + " status: " + status);
                    break;
                case 1:
                    Syslog.info(this, "Device " + ip + " status: " + status);
                    lastLocation = null;
                    break;
                case 2:
                    Syslog.warning(this, "Device " + ip + " warning: " + status);
                    break;
                case 3:
                    Syslog.error(this, "Device " + ip + " error: " + status);
                    lastLocation = null;
                    isConnected = false;
                    break;
            }
        }
    }

    /**
     * Loops forever, trying to connect every 10 seconds while disconnected. An interrupted sleep
     * is logged and the loop goes on.
     */
    private class Connector implements Runnable
    {
        public void run()
        {
            while (true)
            {
                if (!isConnected)
                {
                    try
                    {
                        Syslog.debug(this, "Trying to connect positioning engine address: "+serverAddress);
                        PositioningEngine.connect(serverAddress);
                        isConnected = true;
                        Syslog.debug(this, "Connected to positioning engine");
                    }
                    catch (EngineException ee)
                    {
                        isConnected = false;
                        Syslog.log(this, ee);
                    }
                }

                try
                {
                    Thread.currentThread().sleep(10000);
                }
                catch (InterruptedException ie)
                {
                    Syslog.log(this, ie);
                }
            }
        }
    }
}
