package fi.talnemex.mediateam.rotuaari.server.logging;

/**
 * LogTransports are used to transfer the log messages to
 * their intended recipients.
 */
public interface LogTransport {
    /**
     * Deliver the log message. <strong>Should not block nor throw any
     * exceptions.</strong>
     */
    public void deliverLog(final String logevent);

}
