package fi.talnemex.mediateam.rotuaari.server.logging;

import java.util.Properties;

/**
 * A class which implements the LogEvent interface with some
 * default implementations.
 */
public abstract class AbstractLogEvent implements LogEvent {
    Properties pro = null;
    String logVersion = "";

    /**
     * Default implementation
     *
     * @return  the implementation class and its version enclosed in classname
     *          and blank space (" "). For example: fi.talnemex.mediateam.rotuaari.server.logging.LoginEvent 0.1
     */
    public String getVersion() {
        // The version string is the runtime class name plus " 0.1", so subclasses inherit a
        // correct class name without overriding this.
        return getClass().getName() + " 0.1";
    }

    // Default: no source id
    public String getSourceId() {
        // Empty string rather than null, so the sourceid element always gets a value.
        return ("");
    }

    // Default: no caller
    public String getCaller() {
        return ("");
    }


    /*
     * Logs this LogEvent.
     */
    public void log() {
        // The arguments map in order to the entityid, sourceid and versionid elements, followed by
        // the body element.
        RLogger.log(getCaller(), getSourceId(), getVersion(), getBody());
    }

    public String toString() {
        // getClass() prints with a "class " prefix, unlike getVersion(), which uses getName().
        return (getClass()
                + " " + getCaller()
                + " " + getSourceId()
                + " " + getVersion()
                + " " + getBody());
    }
}
