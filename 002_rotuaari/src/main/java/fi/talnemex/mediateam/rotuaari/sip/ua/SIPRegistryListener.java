package fi.talnemex.mediateam.rotuaari.sip.ua;

import fi.talnemex.mediateam.rotuaari.datamodel.User;

/**
 * Callbacks for registry outcomes: login and logout results, user-data send results, watch-request
 * traffic, received User data with an online flag, and peers that are not registered.
 * connectionFailed and serverBusy repeat SIPUAListener's signatures, so one method satisfies both.
 */
public interface SIPRegistryListener extends SIPUAListener {

	public void loggedOut();
	public void loginFailed();
	public void loginSucceeded();
	
	public void sendingUserDataSucceeded(String subject);
	public void sendingUserDataFailed(String subject);
	
	public void receivedRequestToWatch(String byWhichUser, String subject);
	public void requestToWatchAccepted(String acceptedBy);
	public void requestToWatchRejected(String rejectedBy);
	
	public void receivedUserData(String fromuserid, User data, String subject ,boolean online);
	public void userNotRegistered(String fromuserid,String callid);
  
  public int connectionFailed();
  public void serverBusy();
}
