package fi.talnemex.mediateam.rotuaari.server.logging;

import electric.xml.Element;

/**
 * Very simple logging engine. 
 * 
 * All needed initialization is done beforehand in a static initalizer block.
 */
public class RLogger {
	/**
	 * Set only by the static initializer. It stays null if the HTTPLogTransport constructor
	 * throws.
	 */
	private static HTTPLogTransport transport;
    // The static initialiser block. 
    // NB: Make sure that *every* call to log() works even when there is an 
    // error during initialization.
    static {
        // Throwable is caught so that loading RLogger itself never fails.
        try {
			transport = new HTTPLogTransport();
			// should create a new thread
			(new Thread(transport)).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Log some text.
     *
     * @param entityID  The identifier of the entity that caused the log event (can 
     *                  also be null if it isn't known/important).
     * @param sourceID  The identifier of the source that is creating this 
     *                  logentry.
     * @param versionID The version of the log entry.
     * @param body      The text-data that is to be logged.
     */
    public static void log(String entityID, String sourceID, String versionID,String body) {
        // Plain text is wrapped in a body element so it shares the XML path with LogEvent bodies.
        Element bodyElement = new Element("body");
        bodyElement.setText(body);
        log(entityID,sourceID,versionID,bodyElement);
    }

    /**
     * Log some Xml.
     *
     * @param entityID  The identifier of the entity that caused the log event (can 
     *                  also be null if it isn't known/important).
     * @param sourceID  The identifier of the source that is creating this
     *                  logentry. For example "GPS".
     * @param versionID The version of the log entry.
     * @param xml       The xml data that is to be logged.
     */
    public static void log(String entityID, String sourceID, String versionID, Element xml) {
        // Child order is entityid, sourceid, versionid, then the supplied body element.
        Element logEventElement = new Element("logevent");
        Element entityIDElement = logEventElement.addElement("entityid"); 
        Element sourceIDElement = logEventElement.addElement("sourceid");
        Element versionIDElement = logEventElement.addElement("versionid");
        entityIDElement.setText(entityID);
        sourceIDElement.setText(sourceID);
        versionIDElement.setText(versionID);
        logEventElement.addElement(xml);
        deliverEventString(logEventElement.toString());
    }

    /**
     * Log some LogEvent.
     *
     * @param entityID  The identifier of the entity that caused the log event (can 
     *                  also be null if it isn't known/important).
     * @param sourceID  The identifier of the source that is creating this
     *                  logentry. For example "GPS".
     * @param logEvent  The event that is to be logged.
     */
    public static void log(String entityID, String sourceID, LogEvent logEvent) {
       // The LogEvent's own getCaller() and getSourceId() are ignored here; the arguments are used
       // instead.
       log(entityID,sourceID,logEvent.getVersion(),logEvent.getBody());
    }

    /**
     * Log some LogEvent.
     *
     * @param entityID  The identifier of the entity that caused the log event (can
     *                  also be null if it isn't known/important).
     * @param logger    The object creating this logentry; its class is used as
     *                  the source id.
     * @param logEvent  The event that is to be logged.
     */
    public static void log(String entityID, Object logger, LogEvent logEvent) {
   		// getClass().toString() yields "class " followed by the full name, e.g. "class
   		// java.lang.String".
   		log(entityID, logger.getClass().toString(), logEvent.getVersion(), logEvent.getBody());
    }


    /**
     * Only queues the string. The caller returns before any HTTP request is made.
     */
    private static void deliverEventString(String eventString) {
    	if (transport != null) {
    		transport.deliverLog(eventString);
    	}
    }
	
	/**
	 * Sends one entry with "foo" in every field. The transport thread is not marked daemon, so the
	 * process keeps running.
	 */
	public static void main(String[] a){
	final String test = "foo";
	RLogger.log(test,test,test,test);
	}


}
