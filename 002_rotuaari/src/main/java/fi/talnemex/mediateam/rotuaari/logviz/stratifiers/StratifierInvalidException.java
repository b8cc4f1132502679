package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

/**
 * An exception to be thrown when a given Stratifier is not usable in some way.
 * 
 */
public class StratifierInvalidException extends Exception {
    /** The name of the Stratifier. */
    private final String _stratifierName;
    
    /**
     * Creates a new StratifierInvalidException, with the given name and message.
     * 
     * @param stratifierName The name of the Stratifier that masses the message.
     * @param message The message to report to the user.
     */
    public StratifierInvalidException(String stratifierName, String message) {
        super(message);
        
        // The name is kept apart from the message so that callers can report which stratifier was
        // rejected as well as why.
        _stratifierName = stratifierName;
    }
    
    /**
     * Returns the name of the Stratifier that generated the exception.
     * 
     * @return The name of the Stratifier that genareted the exception.
     */
    public String getStratifierName() {
        return _stratifierName;
    }
}
