/*
 * Callback interface that FlyerManagerController implements and registers through
 * SIPUserManager.addUserChangeListener.
 */
package fi.talnemex.mediateam.rotuaari.server;

import fi.talnemex.mediateam.rotuaari.datamodel.User;

public interface UserChangeListener {
    public void userChanged(String userName, User user);    
    public void messageReceived(String userID, String message, String callID);
}
