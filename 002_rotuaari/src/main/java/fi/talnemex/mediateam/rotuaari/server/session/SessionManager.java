package fi.talnemex.mediateam.rotuaari.server.session;

import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

/**
 * Provides a session method set
 */
public interface SessionManager {
    /**
     * Gets an unique sessionID for login {userName, password}
     */
    public String login(String userName, String password)
                        throws InvalidPasswordException;

    /**
     * Returns true if the given sessionID is successfully invalidated.
     */
    public boolean logout(String  sessionID);

    /**
     * Logs out user with given userID
     */
    public void logoutUser(String userID);

    /**
     * Gets the user entity bond to the given session.
     */
    public User getSessionUser(String sessionID) throws NoSuchEntityException, NoSessionException;

    /**
     * Gets the userID bond to the given session.
     */
    public String getUserID(String sessionID) throws NoSessionException;

}
