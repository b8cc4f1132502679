package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * Invalid password has been detected*/

public class InvalidPasswordException extends Exception {

    /**
     *Constructs a new invalid password exception
     */
    public InvalidPasswordException() {
        super();
    }

    /**
     *Constructs a new invalid password exception with givevn message
     @param message exception message
     */
    public InvalidPasswordException(String message) {
        // Exception keeps the message, and getMessage returns it.
        super(message);
    }
}
