/*
 * Mutable record of one flyer dispatch, holding send time, recipient user ID and flyer ID;
 * FlyerHistory keeps these per user.
 */
package fi.talnemex.mediateam.rotuaari.server.flyer;

import java.util.Date;

/**
 * Stores information about a flyer sending event.
 *
 */
public class FlyerEvent {
    private Date sentDate;
    private String userID, flyerID;

    public FlyerEvent(Date sent, String userID, String flyerID) {
        setSentDate(sent);
        setUserID(userID);
        setFlyerID(flyerID);
    }

    /**
     * FlyerManagerController skips sending while now minus this time is under its 30000 ms
     * interval.
     */
    public Date getSentDate() {
        return sentDate;
    }
        
    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFlyerID() {
        return flyerID;
    }

    public void setFlyerID(String flyerID) {
        this.flyerID = flyerID;
    }
}
