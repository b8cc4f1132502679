package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * Thrown when an entity with the given id is not found.
 */
public class NoSuchEntityException extends Exception {

    /**
     *Constructs a new no such entity exception
     */
    public NoSuchEntityException() {
        super();
    }

    /**
     *Constructs a new no such entity exception with given message
     @param message exception message, usually the entity id
     */
    public NoSuchEntityException(String message) {
        super(message);
    }
}
