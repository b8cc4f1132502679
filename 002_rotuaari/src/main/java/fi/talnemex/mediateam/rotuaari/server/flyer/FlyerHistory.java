package fi.talnemex.mediateam.rotuaari.server.flyer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Keeps track of flyer sending history.
 *
 */
public class FlyerHistory {
    /**
     * This Hashtable maps each user's ID to a Vector. Each Vector
     * contains all the FlyerEvents that have occurred with that
     * user. FlyerEvents are appended to the end of the Vector, so
     * the last one is always the newest.
     */
    private Hashtable userLists;

    /**
     * Private, so histories come only from getInstance, which returns a new empty history on each
     * call; histories are never shared.
     */
    private FlyerHistory() {
        userLists = new Hashtable();
    }

    /**
     * Adds an event to the history set.
     *
     * @param fe the FlyerEvent to be added
     */
    public void addEvent(FlyerEvent fe) {
        String uid = fe.getUserID();
        Vector userEvents = (Vector)userLists.get(uid);

        // A user's list is created on their first event, so every stored list holds at least one
        // event.
        if(userEvents == null) {
            userEvents = new Vector();
            userLists.put(uid, userEvents);
        }
        userEvents.add(fe);
    }

    /**
     * Gets a user's last flyer event object
     *
     * @param userID the ID of the source user whose last flyer event
     * is returned
     * @return the last FlyerEvent belonging to userID 
     * or null if no flyer events exist for the specified user
     */
    public FlyerEvent getLastFlyerEvent(String userID) {
        Vector userEvents = (Vector)userLists.get(userID);
        FlyerEvent fe = null;

        if(userEvents != null) {
            try {
                fe = (FlyerEvent)userEvents.lastElement();
            } catch(NoSuchElementException nsee) {
                return null;
            }
        }

        return fe;
    }

    /**
     * Retrieves an iterator of all FlyerEvents belonging to a certain
     * user.
     */
    public Iterator getEventsForUser(String userID) {
        Vector userList = (Vector)userLists.get(userID);
        // Throws NullPointerException for a user with no recorded events, because no list exists
        // for them.
        return userList.iterator();
    }

    public static FlyerHistory getInstance() {
        return new FlyerHistory();
    }

}
