package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * This exception is used when locking something gives an expetion
 * This can also be  used when the target is already locked
 */

public class LockException extends Exception {

    /**
     *Constructs a new lock exception
     */
    public LockException() {
        super();
    }

    /**
     *Constructs a new lock exception with givevn message
     @param message exception message
     */
    public LockException(String message) {
        // Exception keeps the message, and getMessage returns it.
        super(message);
    }
}
