package fi.talnemex.mediateam.rotuaari.datamodel;

import java.util.Vector;

/**
 * 
 * A condition for user mood. Compares the users mood to condition value.
 *
 */
public class MoodCondition implements Condition {

    private String path = "/entity/conditions";

    private String userMoodPath = "/entity/mood";

    private String compareString = null;

    public Vector triggeringMoods = null;

    /** Constuct new MoodCondition.*/
    public MoodCondition(){

    }

    /**
     * Constuct new MoodCondition.
     * @param triggeringMoods
     * */
    public MoodCondition(Vector triggeringMoods) {
        this.triggeringMoods = triggeringMoods;
    }

    /**
     * Set the mood to trigged
     * @param triggeringMoods
     * */
    public void setTriggeringMoods(Vector triggeringMoods) {
        this.triggeringMoods = triggeringMoods;
    }

    /** Return true if the users mood is one of the triggering moods.*/
    public boolean isFulfilled(User user) {
        // The mood is compared with equals through Vector.contains, so a String match is exact and
        // case-sensitive. triggeringMoods must be set before this is called.
        String usersMood = (String) user.getAttribute(userMoodPath);
        if (triggeringMoods.contains(usersMood))
            return true;
        else
            return false;
    }
    
}
