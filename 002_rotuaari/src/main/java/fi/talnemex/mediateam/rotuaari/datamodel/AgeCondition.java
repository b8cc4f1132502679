package fi.talnemex.mediateam.rotuaari.datamodel;

import java.util.GregorianCalendar;

/**
 * 
 * A condition for a users age. Compares the current time to age condition value.
 *
 */
public class AgeCondition implements Condition {

    public int   fromAge = 0;

    public int   tillAge = 0;

    /** Constuct new age condition.*/
    public AgeCondition(){

    }

    /**
     * Constuct new age condition.
     * @param fromAge
     * @param tillAge
     * */
    public AgeCondition(int fromAge, int tillAge) {
        this.fromAge = fromAge;
        this.tillAge = tillAge;
    }

    /**
     * Set the age to trigger
     * @param fromAge
     * @param tillAge
     * */
    public void setAge(int fromAge, int tillAge) {
        this.fromAge = fromAge;
        this.tillAge = tillAge;
    }

    /** Return true if the age of the user is between the limits, or if the birthday cannot be read.*/
    public boolean isFulfilled(User user) {
        boolean state = false;
        try {
            // All three birthday parts must be numeric strings; a missing or non-numeric one lands
            // in the catch below.
            int day = Integer.parseInt((String) user.getAttribute("/entity/birthday/day"));
            int month = Integer.parseInt((String) user.getAttribute("/entity/birthday/month"));
            int year = Integer.parseInt((String) user.getAttribute("/entity/birthday/year"));

            // Each bound is the date the user turns that age. Born 15 March 2000 with fromAge 18
            // gives 15 March 2018. GregorianCalendar months start at 0, hence month - 1.
            GregorianCalendar fromAgeCal = new GregorianCalendar(year + fromAge, month - 1, day);
            GregorianCalendar tillAgeCal = new GregorianCalendar(year + tillAge, month - 1, day);
            GregorianCalendar nowCal = new GregorianCalendar();
            // Both bounds are exclusive: the condition holds strictly after the fromAge birthday
            // and strictly before the tillAge birthday.
            state = nowCal.after(fromAgeCal) && nowCal.before(tillAgeCal);
        } catch (Exception ex) {
            state = true;
        }
        return state;
        
    }
}
