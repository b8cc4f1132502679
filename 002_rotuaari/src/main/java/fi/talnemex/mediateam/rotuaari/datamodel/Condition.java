package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * 
 * A condition for the rotuaari categories.
 *
 */
public interface Condition {
   
    /**
     * Returs true if the user fulfills the condition.
     * @param user the user to compare with.
     * */
    public boolean isFulfilled(User user);
    
}
