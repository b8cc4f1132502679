package fi.talnemex.mediateam.rotuaari.datamodel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The subscriptions of one SIP user: the users it watches, each with the status of the
 * subscription (an Integer, stored in the status column of sip_subscriptions).
 */
public class SIPSubscriber {

    public String username = null;

    /** Watched user -> status. */
    public Hashtable watchedUsers = new Hashtable();

    /** Constuct new SIPSubscriber.*/
    public SIPSubscriber() {
    }

    public String getUsername() {
        return username;
    }

    /** Returns the names of the watched users (Strings). */
    public Enumeration getWatchedUsers() {
        return watchedUsers.keys();
    }

    /** Returns the status of the subscription to a watched user, or null. */
    public Object getStatus(String watchedUser) {
        return watchedUsers.get(watchedUser);
    }
}
