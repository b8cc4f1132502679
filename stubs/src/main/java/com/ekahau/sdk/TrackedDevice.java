/* Stand-in for the Ekahau positioning engine SDK (stubs/): while tracking, it reports the device's place in the
   device file (see PositioningEngine) to its location estimate listeners once a second. Logical areas and status
   changes are not reported. */
package com.ekahau.sdk;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TrackedDevice
{
    private final Device device;
    private final Vector estimateListeners = new Vector();
    private final Vector areaListeners = new Vector();
    private final Vector statusListeners = new Vector();
    private Timer timer;

    public TrackedDevice(Device device)
    {
        this.device = device;
    }

    public void addLocationEstimateListener(LocationEstimateListener l) { estimateListeners.addElement(l); }
    public void removeLocationEstimateListener(LocationEstimateListener l) { estimateListeners.removeElement(l); }
    public void addLogicalAreaListener(LogicalAreaListener l) { areaListeners.addElement(l); }
    public void removeLogicalAreaListener(LogicalAreaListener l) { areaListeners.removeElement(l); }
    public void addStatusListener(StatusListener l) { statusListeners.addElement(l); }
    public void removeStatusListener(StatusListener l) { statusListeners.removeElement(l); }

    public synchronized boolean getTracking()
    {
        return timer != null;
    }

    public synchronized void setTracking(boolean tracking)
    {
        if (tracking && timer == null)
        {
            timer = new Timer("Ekahau stand-in " + device.ipAddress, true);
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    report();
                }
            }, 0, 1000);
        }
        else if (!tracking && timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void report()
    {
        String[][] devices;
        try
        {
            // Each one-second tick rereads the device file rather than taking an estimate from the
            // positioning engine, and a tick where the file cannot be read passes with no report.
            devices = PositioningEngine.readDevices();
        }
        catch (EngineException e)
        {
            return;
        }
        for (int i = 0; i < devices.length; i++)
        {
            if (devices[i][0].equals(device.ipAddress))
            {
                Location location = new Location(devices[i][1], Double.parseDouble(devices[i][2]),
                    Double.parseDouble(devices[i][3]));
                LocationEstimate estimate = new LocationEstimate(location);
                Object[] listeners = estimateListeners.toArray();
                for (int j = 0; j < listeners.length; j++)
                    ((LocationEstimateListener) listeners[j]).handleLocationEstimate(estimate, this);
                return;
            }
        }
    }
}
