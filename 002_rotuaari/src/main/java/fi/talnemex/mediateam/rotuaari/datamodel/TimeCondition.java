package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * 
 * A condition for time. Compares the current time to the time period set in this.
 *
 */
public class TimeCondition implements Condition {

    /** Start of the period, in milliseconds since 1970 (a flyer's activation time). */
    public long settingTime = 0;

    /** End of the period, in milliseconds since 1970 (a flyer's expiry time). */
    public long targetTime = 0;

    /** Constuct new TimeCondition.*/
    public TimeCondition(){

    }

    /**
     * Set the period to trigger. A reminder that has no end uses Long.MAX_VALUE as end.
     * @param settingTime start of the period
     * @param targetTime end of the period
     * */
    public void setConditionTime(long settingTime, long targetTime) {
        this.settingTime = settingTime;
        this.targetTime = targetTime;
    }

    /** Return true if the current time is within the period, both ends included.*/
    public boolean isFulfilled(User user) {
        long now = System.currentTimeMillis();
        return settingTime <= now && now <= targetTime;
    }
}
