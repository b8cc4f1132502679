package fi.talnemex.mediateam.rotuaari.server.logging;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

/**
 * LogTransport which posts the log entries via HTTP POST to an URL.
 * It is possible to use a load balancer as a recipient.
 */
public class HTTPLogTransport implements Runnable, LogTransport {
    /**
     * Guarded by listLock. New events go in at index 0 and are taken from the end, so they are
     * sent oldest first. The queue has no size limit.
     */
    private Vector events = null;
    private Object listLock = new Object();
    private String host =  "http://logs.example/python/rlogger/log";
    private String paramName = "data";    // parameter name in HTTP POST

    /**
     * Creates the transport; run() must be started in a thread to send events.
     */
    public HTTPLogTransport() {
    	events = new Vector();
    	try {
    		Properties properties = new Properties();
    		try (InputStream in = HTTPLogTransport.class.getResourceAsStream("/rserver.properties")) {
    			properties.load(in);
    		}
    		host = properties.getProperty("logserver", host);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }


    /**
     * Sends one event per POST. Any failure is printed and that event is dropped, with no retry.
     */
    private void sendPOST (String event) {
		try {
			long start = System.currentTimeMillis();
			//
			// setup the httpmessage
			URL url = new URL(host);
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			conn.setDoOutput(true);

			// write the postdata into temporary ByteArrayOutputStream
			ByteArrayOutputStream byteos = new ByteArrayOutputStream(512);
			// The body is built in memory first so its byte length is known for Content-Length.
			PrintWriter pw = new PrintWriter(byteos,true);
			// The parameter name is written literally here. The single-argument URLEncoder.encode
			// uses the platform default charset.
			String postdata = "data=" + URLEncoder.encode(event);
			pw.print (postdata); pw.flush();

			String lengthString =
				String.valueOf(byteos.size());

			// set content length and type
			conn.setRequestProperty ("Content-Length", lengthString);
			conn.setRequestProperty
				("Content-Type", "application/x-www-form-urlencoded");



			// transmit the message
			OutputStream os = conn.getOutputStream();
			byteos.writeTo(os);

			// read until EOF (will wait for the server to respond)
			BufferedReader bat = new BufferedReader
				(new InputStreamReader (conn.getInputStream()));	
			String line;
			// Reads the response to EOF and discards it. This waits for the server, so events go
			// out strictly one at a time.
			while (null!=(line = bat.readLine())) {
			}

			long end = System.currentTimeMillis();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

    /**
     * Start this LogTransport as a thread.
     */
    public void run() {
        try {
        	System.out.println("HTTPLogTransport to "+host+" started");
        	while(true) {
        		// sleep until there's more events
        		synchronized (listLock) {
        			// The emptiness check is repeated because wait() can return on its 10 second
        			// timeout or spuriously.
        			while(events.isEmpty()) { 
        				try {
        					listLock.wait(10*1000);
        				} catch (InterruptedException ie) {
        					ie.printStackTrace();
        				}
        			}
        		}
        		// cut the last event from the list and log it
        		try {
        			String event = null;
        			synchronized (listLock) {
        				// The lock is held only while taking the event, so deliverLog() is not
        				// blocked during the HTTP request.
        				event = (String)events.lastElement();
        				// removeElement drops the first equal string. With duplicates this removes
        				// an identical copy, so what gets sent is unchanged.
        				events.removeElement(event);
        			}

        			sendPOST(event);        			

        		} catch (Exception e) {
        			// A failure on one event does not stop the loop.
        			e.printStackTrace();
        		}
        	}
          } catch (Throwable t) {
        	  // Reached only by a Throwable outside the per-event handler. After it, this thread
        	  // sends nothing more.
        	  System.out.println("HTTPLogTransport thread stopped!");
              t.printStackTrace();
        }
    }

    /** Add the logEvent to the list of events to be transmitted. */
    public void deliverLog(String logevent) {
    	synchronized (listLock) {
    		// Does not wait for sending and blocks only on the lock, as LogTransport requires.
    		events.insertElementAt(logevent, 0);
    		// Only the run() thread waits on listLock, so a single notify is enough.
    		listLock.notify();
    	}
    }
}
