/*
 * Implements every SIPRegistryListener callback, including the two inherited from SIPUAListener,
 * as a console print of the method name only; no argument is printed or kept, and connectionFailed
 * returns 0. A subclass can override just the callbacks it needs.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistryListener;

public class SIPRegistryAdapter implements SIPRegistryListener {

	public SIPRegistryAdapter() {
	}  
  
  public void serverBusy() {
    System.out.println("SIPRegistryAdapter.serverBusy()");
  }
  
	public void loggedOut() {
	    System.out.println("SIPRegistryAdapter.loggedOut()");
	}
	
	public void loginFailed() {
	    System.out.println("SIPRegistryAdapter.loginFailed()");
	}
	
	public void loginSucceeded() {
	    System.out.println("SIPRegistryAdapter.loginSucceeded()");
	}
	
	
	public void sendingUserDataSucceeded(String subject) {
    System.out.println("SIPRegistryAdapter.sendingUserDataSucceeded()");
	}
	
	public void sendingUserDataFailed(String subject) {
    System.out.println("SIPRegistryAdapter.sendingUserDataFailed()");
	}
	

	public void receivedRequestToWatch(String byWhichUser, String subject) {
    System.out.println("SIPRegistryAdapter.receivedRequestToWatch()");
	}
	
	public void requestToWatchAccepted(String acceptedBy) {
    System.out.println("SIPRegistryAdapter.requestToWatchAccepted()");
	}
	
	public void requestToWatchRejected(String rejectedBy) {
    System.out.println("SIPRegistryAdapter.requestToWatchRejected()");
	}
	
	/**
	 * The User, subject and online flag are ignored here; a subclass must override this method to
	 * use received data.
	 */
	public void receivedUserData(String fromuserid, User data, String subject, boolean online){
    System.out.println("SIPRegistryAdapter.receivedUserData()");
	}
  public void userNotRegistered(String fromuserid,String callid)
  {
    System.out.println("SIPRegistryAdapter.userNotRegistered()");
  }
  
  public int connectionFailed() {
    System.out.println("SIPRegistryAdapter.connectionFailed()");
    return 0;
  }
}
