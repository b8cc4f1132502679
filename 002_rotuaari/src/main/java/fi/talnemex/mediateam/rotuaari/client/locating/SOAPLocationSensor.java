/*
 * Polls a server LocationManager over SOAP every three seconds for the location of this host and
 * forwards changes to a LocationSensorListener. The constructor binds the remote proxy, and start
 * launches a worker thread that executes run. stop sets the stop flag, interrupts that thread and
 * waits on sync until run clears running and notifies. Each request is keyed by the local IP
 * address and the SmartServices session ID, and a missing location, an expired session and a
 * connection failure are each reported as locationNotFound.
 */
package fi.talnemex.mediateam.rotuaari.client.locating;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.WrappedException;

import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.server.LocationManager;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * LocationSensor using a SOAP location manager.
 * description Polls the server's location manager for the location of this host.
 */

public class SOAPLocationSensor implements LocationSensor, Runnable {

    private LocationManager locationManager;
    private LocationSensorListener locationSensorListener;
    private boolean stop;
    private boolean running;
    private Object sync = new Object();
    private Thread sensorThread;
    private Location lastLocation;
    private String name = "Ekahau";
    private String locationManagerAddress = "ekahaulocationmanager";

    public SOAPLocationSensor() throws IOException {
        try {
            // A RegistryException from binding is rethrown as IOException, so no sensor is built
            // without a bound locationManager.
            String url = SOAPUtil.getServerSOAPAddress(locationManagerAddress);
            locationManager = (LocationManager) Registry.bind(url, LocationManager.class);
        } catch (RegistryException re) {
            throw new IOException(re+": "+re.getMessage());
        }
    }

    public void start(LocationSensorListener listener) throws IOException {
        this.locationSensorListener=listener;
        stop=false;
        running = true;
        sensorThread = new Thread(this,"SOAPLocationSensor thread");
        sensorThread.start();
    }

    public void stop() {

        stop = true;
        while (running){
            synchronized (sync){
                try{
                    sensorThread.interrupt();
                    // The 5000 ms limit makes the loop recheck running and interrupt again, which
                    // covers a notifyAll sent before this wait began.
                    sync.wait(5000);
                }catch(InterruptedException ie){
                }
            }
        }
        // Cleared only after running is false, so the worker's identity check at the end of run
        // still matches while it clears running.
        sensorThread = null;
    }


    public void run() {

        Location l;
        int errorCount = 0;
        int noLocationCount = 0;
        // The identity check ends a thread that start has since replaced; such a thread also skips
        // clearing running and calling sensorStopped below, leaving those to the current thread.
        while(!stop && Thread.currentThread().equals(sensorThread)) {
            try {
                String ip = null;
                String sessionID = "";
                try {
                    ip = InetAddress.getLocalHost().getHostAddress();
                    sessionID = SmartServices.getInstance().getSessionID();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    ip = null;
                }
                // When getSessionID returns null, no request is made and the loop just waits three
                // seconds.
                if (ip != null && sessionID != null) {
                    l = locationManager.getLocation(ip, sessionID);
                    errorCount = 0;
                    SmartServices.getInstance().isOnline();
                    if (l == null) {
                        // noLocationCount only limits logging: the message prints on the first
                        // empty answer of a run of them, while locationNotFound fires every time.
                        if (noLocationCount == 0) {
                            System.out.println("No location found from Ekahau Server");
                        }
                        noLocationCount++;
                        locationSensorListener.locationNotFound();
                    } else {
                        noLocationCount = 0;
                        // An answer equal to the last one is not forwarded; a new one gets error 3
                        // and the current time before becoming lastLocation.
                        if (!l.equals(lastLocation)) {
                            l.setError(3);
                            l.setMeasureTime(new Date());
                            System.out.print("*");
                            if (lastLocation!=null && l.floor!=lastLocation.floor) {
                                System.out.println("floor changed, new floor " + l.floor);
                            }
                            lastLocation = l;
                            locationSensorListener.locationChanged(lastLocation);
                        }
                    }
                }
                try {
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    if(stop) break;
                }
            } catch (NoSessionException se) {
                locationSensorListener.locationNotFound();
                SmartServices.getInstance().sessionExpired();
                pause();
            } catch (WrappedException we) {
                // errorCount works like noLocationCount: only the first failure after a success is
                // logged, and a successful request resets it.
                if (errorCount == 0) {
                    System.out.println("SOAPLocationSensor lost connection");
                }
                errorCount++;
                locationSensorListener.locationNotFound();
                SmartServices.getInstance().isOnline();
                pause();
            }
        }
        if (Thread.currentThread().equals(sensorThread)) {
            running=false;
            locationSensorListener.sensorStopped();
        }
        synchronized(sync){
            sync.notifyAll();
        }
    }

    private void pause() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isRunning() {
        return running;
    }


}
