/*
 * Client-side SessionManager that forwards each call to a SOAP endpoint, whose address SOAPUtil
 * resolves for the name "sessionmanager" when the proxy is built. logout, getSessionUser and
 * getUserID pass the session ID as the only argument to Registry.invoke, while login binds a typed
 * SessionManager stub and delegates to it. On a WrappedException each method calls
 * SmartServices.getInstance().isOnline() and returns false or null, and an expired session in the
 * two lookups calls sessionExpired(). Errors become false or null, except that login rethrows
 * InvalidPasswordException and getSessionUser rethrows NoSuchEntityException.
 */
package fi.talnemex.mediateam.rotuaari.client;

import electric.registry.Registry;
import electric.util.WrappedException;

import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.io.IOException;

public class SessionManagerSOAPProxy implements SessionManager {

	private String url;
	
	public SessionManagerSOAPProxy() throws IOException {
		// An IOException from the address lookup escapes the constructor, so SessionController's
		// constructor fails with it.
		url = SOAPUtil.getServerSOAPAddress("sessionmanager");
	}
	
	public boolean logout(String sessionID) {
	
		try {
			Object args[] = new Object[] { sessionID };
			Registry.invoke(url, "logout", args);

			return true;
		} catch (WrappedException we) {
			SmartServices.getInstance().isOnline();
			return false;
		} catch (Throwable t) { 
			return false;
		}
	}

	public void logoutUser(String userID) {
		// Only prints a message; the client cannot end another user's session.
		System.out.println("SmartServices is not able to logout another user.");
	}
		
	public String login(String userName, String password) throws InvalidPasswordException {
		try {
			SessionManager sm = (SessionManager)Registry.bind(url, SessionManager.class);
			return sm.login(userName, password);
		} catch (WrappedException we) {
			SmartServices.getInstance().isOnline();
			return null;
		} catch (Throwable t) {
			// InvalidPasswordException is singled out inside the catch-all so that
			// SessionController.doLogin can show the wrong-password message; every other failure
			// yields null, which doLogin treats as a network error and answers by asking again.
			if (t instanceof InvalidPasswordException) {
				throw (InvalidPasswordException)t;
			}
			else {
				t.printStackTrace();
				return null;
			}
		}		
	}
	
	public User getSessionUser(String sessionID) throws NoSuchEntityException {

		boolean succeeded = false;
		User u = null;

		// After NoSessionException or WrappedException the loop ends and null is returned. Every
		// other outcome returns or throws.
		while (!succeeded) {			
			try {
				Object args[] = new Object[] { sessionID };
				u = (User)Registry.invoke(url, "getSessionUser", args);

				return u;
			} catch (NoSessionException nse) {
				SmartServices.getInstance().sessionExpired();
				succeeded = true;
			} catch (WrappedException we) {
				SmartServices.getInstance().isOnline();
				succeeded = true;
			} catch (Throwable t) { 
				if (t instanceof NoSuchEntityException) {
					throw (NoSuchEntityException)t;
				}
				else {
					t.printStackTrace();
					return null;
				}
			}
		}
		
		return u;
	}
	
	public String getUserID(String sessionID) {

		boolean succeeded = false;
		String uid = null;

		// Same rule as getSessionUser: after an expired session or a network failure the loop
		// ends and null is returned, otherwise return.
		while (!succeeded) {
			try {
				Object args[] = new Object[] { sessionID };
				uid = (String)Registry.invoke(url, "getUserID", args);

				return uid;
			} catch (NoSessionException nse) {
				SmartServices.getInstance().sessionExpired();
				succeeded = true;
			} catch (WrappedException we) {
				SmartServices.getInstance().isOnline();
				succeeded = true;
			} catch (Throwable t) { 
				t.printStackTrace();
				return null;
			}
		}

		return uid;
	}
}
