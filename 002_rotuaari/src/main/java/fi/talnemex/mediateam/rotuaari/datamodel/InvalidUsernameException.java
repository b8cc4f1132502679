package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * Invalid username has been detected.
 */
public class InvalidUsernameException extends Exception {

    /**
     *Constructs a new invalid username exception
     */
    public InvalidUsernameException() {
        super();
    }

    /**
     *Constructs a new invalid username exception with givevn message
     @param message exception message
     */
    public InvalidUsernameException(String message) {
        // Exception keeps the message, and getMessage returns it.
        super(message);
    }
}
