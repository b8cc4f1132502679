/*
 * Reads NMEA sentences from a serial-port GPS receiver on a background thread and reports position
 * changes to one LocationSensorListener. start finds the named port, opens it at 4800 baud with 8
 * data bits, 1 stop bit and no parity, and launches the thread that executes run. run parses lines
 * with NMEA.parse, turns accepted GGA fixes into Location values and compares each with the last
 * reported one. stop and run share the running flag, the input stream and the port: stop clears
 * the flag and closes both, which ends the blocked read. main is a small test harness with a
 * window for adjusting the movement radius.
 */
package fi.talnemex.mediateam.rotuaari.client.locating;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.util.CopyOutputStream;
import fi.talnemex.mediateam.rotuaari.util.GPSInfo;
import fi.talnemex.mediateam.rotuaari.util.NMEA;

import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/**
  *description A wrapper class which is able to read location
  * data from a serial port to which a GPS device is connected.
  */

public class GPSLocationSensor implements LocationSensor, Runnable {

    private LocationSensorListener listener;
    private String portName="COM5:";
    private InputStream cis=null;
    private BufferedReader br = null;
    private SerialPort port=null;
    private volatile boolean running;
    private Location location = null;
    /**
     * Movement threshold: a fix is reported only when its getDistance from the last reported
     * location exceeds this, and the log prints that distance as metres. Package access lets
     * main's text field change it while the sensor runs.
     */
    int radius = 10;

    public GPSLocationSensor(String portName) {
        this.portName = portName;
    }


    public GPSLocationSensor() {
        portName = "COM5:";
    }

    /**
     *description Start reading the serial port for GPS signals.
     */
    public void start(LocationSensorListener listener) throws IOException{
        this.listener = listener;

        //get port given as parameter
        CommPortIdentifier cpi=null;
        try{

            // Ports are matched by exact name, so portName must be spelled just as the port list
            // gives it, e.g. the default "COM5:" with its colon.
            Enumeration e = CommPortIdentifier.getPortIdentifiers();
            while (e.hasMoreElements())  {
                CommPortIdentifier tmp=(CommPortIdentifier) e.nextElement();
                if(tmp.getName().equals(portName)){
                    cpi=tmp;
                    break;
                }
            }
            if(cpi==null){
                 throw new IOException("Unable to find " + portName);
            }
            System.out.println("found " + portName);

            // Opens the port under an owner name and waits up to 10000 ms if another application
            // holds it.
            this.port = (SerialPort)cpi.open("Kekkonen",10000);
            this.port.getOutputStream();

            cis = this.port.getInputStream();
            this.port.setSerialPortParams(4800,SerialPort.DATABITS_8,SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            br = new BufferedReader(new InputStreamReader(cis));

            System.out.println("port opened");
            // Seeding location with (0,0,0) means the first accepted fix is measured against that
            // point rather than taking the null branch in run.
            location=new Location(0,0,0);
            running = true;
            Thread gpsThread = new Thread(this);
            gpsThread.start();


        } catch(Throwable t) {
            // Any failure, including a missing port or rejected port settings, closes a port
            // already opened and comes back as an IOException carrying only the message.
            if (this.port != null) {
                this.port.close();
                this.port = null;
            }
            throw new IOException(t.getLocalizedMessage());
        }
    }

    /**
     *description Stop reading the serial port for GPS signals.
     */
    public void stop() {
        // Clearing running makes the read loop exit after its current line. Run calls stop
        // when its loop ends only if running is still set, so stop is not repeated from there.
        running = false;
        try{
            System.out.println("closing stream");
            if (cis != null) {
                cis.close();
            }
        }catch (IOException ex){
            System.out.println("failed to close stream");
        }
        System.out.println("closing port");

        if (port != null) {
            port.close();
        }
        System.out.println("closed");
        // The listener hears sensorStopped on each call, whether stop comes from an outside caller
        // or from run after a read error.
        listener.sensorStopped();
    }

    /**
     * return the last location measured
     */
    public Location getLastLocation() {
        return location;
    }

    /**
     * get the name of this location sensor implementation
     */
    public String getName() {
        return "GPS";
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Optional arguments "-log errfile logfile" copy everything written to System.err and
     * System.out into those files as well as the console; a -log without two following names
     * prints the usage line and exits.
     */
    public static void main(String[] args) {

        // handle command line arguments

        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {

        // see if user wants to print log messages to file
                if (args[i].equals("-log")) {

                    try {

        // set error and log files

                        File errFile = new File(args[i + 1]);
                        File logFile = new File(args[i + 2]);

        // start redirecting

                        FileOutputStream err = new FileOutputStream(errFile);
                        FileOutputStream out = new FileOutputStream(logFile);
                        OutputStream[] errstreams = { err, System.err };
                        OutputStream[] outstreams = { out, System.out };
            CopyOutputStream errcopier = new CopyOutputStream(errstreams);
            CopyOutputStream outcopier = new CopyOutputStream(outstreams);
                        System.setErr(new PrintStream(errcopier));
            System.setOut(new PrintStream(outcopier));
                    } catch (IOException io) {
                        io.printStackTrace();
                        System.exit(0);
                    } catch (ArrayIndexOutOfBoundsException arse) {
                        System.out.println("Usage: java GPSLocationSensor [-log errorfile logfile]");
                        System.exit(0);
                    }
                }
            }
        }

        try {
            final GPSLocationSensor sensor = new GPSLocationSensor();
            Frame frame = new Frame("GSPSensor");
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    sensor.stop();
                    System.exit(0);
                }
            });

            final Label radiusLabel = new Label("Radius");
            final TextField radiusField = new TextField(10);
            // Each edit that parses as an integer becomes the new radius at once; an empty field
            // is ignored, and any other text is cleared, which leaves the radius at its last
            // value.
            radiusField.addTextListener(new TextListener() {
                public void textValueChanged(TextEvent e) {
                    String text = radiusField.getText();
                    if (!text.equals("")) {
                        try {
                            sensor.radius = new Integer(text).intValue();
                        } catch (NumberFormatException nfe) {
                            radiusField.setText("");
                        }
                    }
                }
            });
            frame.add(radiusLabel);
            frame.add(radiusField);
            frame.pack();
            frame.show();

            // Started on the default port after the window is shown; closing the window stops the
            // sensor before exiting.
            sensor.start(new LocationSensorListener() {
                int count = 0;

                public void locationChanged(Location newLocation) {
                    System.out.println("Location found:\n" + newLocation);
                    count++;
                }

                public void locationNotFound() {

                }

                public void sensorStopped() {
                    System.out.println("GPS stopped");
                }

            });

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Runs until stop clears running or until any exception. After an exception with running
     * still set, it ends by calling stop.
     */
    public void run() {
        try{
            // Initialised to the start time, so GGA fixes arriving in the first five seconds are
            // ignored.
            long lastReadTime = System.currentTimeMillis();
            while(running){

                // A null at end of stream throws here. That leaves the loop through the catch
                // below. A line shorter than seven characters is skipped.
                String line = br.readLine();
                if (line != null && line.length() < 7) {
                    continue;
                }
                // The first seven characters, e.g. "$GPGGA,", name the sentence; only those
                // containing GGA are used.
                String type = line.substring(0,7);
                GPSInfo info = new GPSInfo();
                boolean succeeded = NMEA.parse(line, info);
                if (succeeded) {
                    if (type.indexOf("GGA") >= 0) {
                        long time = System.currentTimeMillis();
                        // Fixes are throttled: after an accepted fix with nonzero quality, any GGA
                        // within the next 5000 ms is dropped, whether or not that fix was
                        // reported.
                        if (time - lastReadTime > 5000) {
                            if (info.quality != 0) {
                                // convert degrees and decimal minutes to decimal degrees
                                double longitude = info.longitude / 100.0;
                                double latitude = info.latitude / 100.0;
                                double floor = Math.floor(longitude);
                                longitude = (floor) + ((longitude - floor) * 1.6666666666666);
                                floor = Math.floor(latitude);
                                latitude = (floor) + ((latitude - floor) * 1.6666666666666);
                                Location newLocation = new Location(longitude, latitude, info.height);
                                if (location != null) {
                                    double distance = location.getDistance(newLocation);
                                    if (distance > radius) {
                                        System.out.println("moved " + distance + " m");
                                        listener.locationChanged(newLocation);
                                        location = newLocation;
                                    }
                                } else {
                                    listener.locationChanged(newLocation);
                                    location = newLocation;
                                }
                                lastReadTime = System.currentTimeMillis();
                            } else {
                                // A GGA with quality 0 has no fix; it is logged and lastReadTime
                                // is left alone, so the next fixed sentence is accepted right
                                // away.
                                System.out.println("Position not fixed");
                            }
                        }
                    }
                } else {
                    System.out.println("Failed " + type);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if (running) {
            stop();
        }
        System.out.println("out of read loop");
    }
}
