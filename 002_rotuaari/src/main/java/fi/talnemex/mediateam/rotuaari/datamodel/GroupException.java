package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * Used to send errors in member group objects.
 */
public class GroupException extends Exception {

    /**
     *Constructs a new group exception
     */
    public GroupException() {
        super();
    }

    /**
     *Constructs a new group exception with givevn message
     @param message exception message
     */
    public GroupException(String message) {
        // Exception keeps the message, and getMessage returns it.
        super(message);
    }
}
