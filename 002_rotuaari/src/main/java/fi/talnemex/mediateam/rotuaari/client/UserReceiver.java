/*
 * Callback interface through which UserPool hands a requested user, or a not-found notice, back.
 */
package fi.talnemex.mediateam.rotuaari.client;

import fi.talnemex.mediateam.rotuaari.datamodel.User;

public interface UserReceiver
{
	public void receivedUser(User user);
	public void requestedUser(String id);
	public void requestToWatchCalled(String username);
    public void requestedUserNotFound(String username);
}
