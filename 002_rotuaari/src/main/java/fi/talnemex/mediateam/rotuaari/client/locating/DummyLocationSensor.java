package fi.talnemex.mediateam.rotuaari.client.locating;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.io.IOException;
import java.util.Random;

/**
 * LocationSensor for testing.
 * description A dummy location sensor.
 */

public class DummyLocationSensor implements LocationSensor, Runnable {


    private LocationSensorListener locationSensorListener;
    private volatile boolean stop = true;
    private Thread sensorThread;
    private Location l = null;
    private Object sync = new Object();
    private volatile boolean running = false;



    /**
     * Each call starts a new thread. The listener must be set before then, because run reports to
     * it at once.
     */
    public void start(LocationSensorListener listener) throws IOException {
        this.locationSensorListener=listener;
        stop=false;
        sensorThread = new Thread(this);
        sensorThread.start();
    }

    /**
     * Blocks until run clears running. The interrupt cuts the 7 s sleep short. If the thread has
     * not yet set running, this returns at once, and the thread ends at its next loop check.
     */
    public void stop() {

        stop = true;
        synchronized (sync){
            while (running){
                try{
                    sensorThread.interrupt();
                    sync.wait();
                }catch(InterruptedException ie){
                }
            }
        }
    }


    public void run() {

        running = true;
        //initial ekahau "measurement"
        Random random = new Random();

        l = new Location(25.4832,65.0155,0);
        locationSensorListener.locationChanged(l);

        while(!stop) {
            try {
                Thread.currentThread().sleep(7000);
            } catch(Exception ex) {
                if(stop) break;
            }
            // nextInt(3) gives 0..2, so each axis moves by -0.0001, 0 or +0.0001 degrees per step.
            double xdelta = 0.0001 * (-1 + random.nextInt(3));
            double ydelta = 0.0001 * (-1 + random.nextInt(3));
            l = new Location(l.getLongitude() + xdelta, l.getLatitude() + ydelta, 0);
            l.setError(3);
            //do not stop after first measurement!
            locationSensorListener.locationChanged(l);
        }
        running=false;

        synchronized(sync){
            sync.notifyAll();
        }
    }

    public Location getLastLocation() {
        return l;
    }

    /**
     * get the name of this location sensor implementation
     */
    public String getName() {
        return "Random";
    }

    /**
     * This follows the stop flag, not running: false before the first start and after stop, true
     * from start on, already before the thread runs.
     */
    public boolean isRunning() {
        return !stop;
    }

}
