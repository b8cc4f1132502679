package fi.talnemex.mediateam.rotuaari.server.logging;

import electric.xml.Element;

/**
 * Interface that classes representing log events should implement.
 * For further info see RLogger.
 */
public interface LogEvent {
    /**
     * Get the version of the log event. It is left to be decided
     * by the use. Currently the fully qualified classname and a version
     * separated by one blank space (" ") is preferred.
     */
    public String getVersion();

    /**
     * Gets that data for the log entry.
     *
     * @return   the body of the message representing this log event in xml format.
     */
    public Element getBody();

    /**
     * Gets the id of the source of the event
     */
    public String getSourceId();

    /**
     * Gets the entity that caused the event to be generated.
     */
    public String getCaller();

    
}
