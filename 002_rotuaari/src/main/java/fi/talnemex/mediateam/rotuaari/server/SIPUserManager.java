/*
 * Runs the server's own SIP user agent and turns its asynchronous callbacks into blocking calls or
 * listener fan-out. The constructor reads SIP settings from rserver.properties, creates the agent
 * and registers this object on its registry and messenger. start() sends a login and blocks up to
 * 20 seconds on loginWaitSync until loginSucceeded, loginFailed or loggedOut sets loginState and
 * notifies. updateUser pushes user data to a SIP user as a third party. Incoming user data, merged
 * into the stored entity first, and incoming messages are relayed to every registered
 * UserChangeListener.
 */
package fi.talnemex.mediateam.rotuaari.server;

import com.protomatter.syslog.Syslog;

import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.sip.SIPApp;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessenger;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessengerListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistry;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistryListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Registers its own SIP account for other users
 *
 */
public class SIPUserManager implements SIPRegistryListener,
		SIPMessengerListener
{
	private SIPMessenger messenger;
	private SIPRegistry sipRegistry;
	private SIPUA sipUA;
	/**
	 * Login outcome shared between start(), isStarted() and the login callbacks: 0 means not
	 * logged in or no answer yet, 1 means succeeded, 2 means failed. It is written under
	 * loginWaitSync.
	 */
	private int loginState = 0;
	private Object loginWaitSync = new Object();
	/**
	 * The watch-request callbacks set this to REQUEST_REJECTED or REQUEST_USER_NOT_REGISTERED
	 * under requestWaitSync.
	 */
	private int requestState = 0;
	private Object requestWaitSync = new Object();
	/**
	 * Holds the id reported by the most recent user-data send callback, whether it succeeded or
	 * failed.
	 */
	private String sendState = "";
	private Object sendWaitSync = new Object();
	private static final int REQUEST_REJECTED = 2;
	private static final int REQUEST_USER_NOT_REGISTERED = 3;
	/**
	 * The identity this agent logs in as, also passed as the sender of third-party user data.
	 */
	private String currentUserID;

	// registered UserChangeListeners
	private Vector listeners;
	private EntityDBAccess entityDBAccess = new EntityDBAccessHandler();

	/**
	 * Constructor for SIPUserManager.
	 */
	public SIPUserManager(String currentUserID)
	{
		this.currentUserID = currentUserID;
		Syslog.debug(this, " Creating SIP Application...");
		SIPApp sipApp = new SIPApp(false, 100);

		Syslog.debug(this, " Creating SIP UA...");

		try
		{
			Properties properties = new Properties();
			InputStream in = ClassLoader.getSystemResourceAsStream ("rserver.properties");
			try
			{
				// A missing properties file makes load throw. That error is rethrown below as a
				// RuntimeException, so construction fails instead of leaving the agent unset.
				properties.load(in);
			}
			finally
			{
				if (in != null) in.close();
			}
			// The SIP port, domain and SIP server have defaults, but soapserver does not, and the
			// transport is fixed to TCP.
			boolean useTCP = true;
			sipUA = sipApp.createNewSIPUA(Integer.parseInt (properties.getProperty("sipUAport", "2010")), currentUserID, properties.getProperty("sipDomain", "sip.server.example"),
					properties.getProperty ("soapserver"), properties.getProperty ("sipserver", "sip-host.example"), useTCP);			
			System.out.println ("SIP CONFIG:");
			System.out.println ("sipUAport : " + properties.getProperty("sipUAport", "2010"));
			System.out.println ("soapserver : " + properties.getProperty ("soapserver"));
			System.out.println ("sipserver : " + properties.getProperty ("sipserver", "sip-host.example"));
			sipRegistry = sipUA.getSIPRegistry();
			messenger = sipUA.getSIPMessenger();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Could not create SIP UA");
			throw new RuntimeException("Could not create SIP UA", e);
		}
		// Listeners are attached before start() can be called, so the login callbacks reach this
		// object.
		sipRegistry.addSIPRegistryListener(this);
		messenger.addSIPMessengerListener(this);

		listeners = new Vector();
	}

	public void sendMessage(String userID, String subject, String message)
	{
		// The message is sent without waiting for a result, since the send-result callbacks below
		// do nothing.
		messenger.sendMessage(userID, null, subject, message);
	}

	public void addUserChangeListener(UserChangeListener listener)
	{
		// Listeners are kept in a Vector and notified in registration order. A listener added
		// twice is notified twice.
		listeners.add(listener);
	}

	public void removeUserChangeListener(UserChangeListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Sends the given user data to the SIP user denoted by
	 * <code>userID</code>.
	 * @param userID Id of the user to update.
	 * @param u User object used for updating.
	 */
	public void updateUser(String userID, User u)
	{
		// This holds sendWaitSync, the lock the send-result callbacks use, so only one third-party
		// send is issued at a time.
		synchronized (sendWaitSync)
		{
			// strip the class prefix up to '!'
			String sipUID = userID.substring(userID.lastIndexOf('!') + 1);
			Syslog.debug(this, "***********sipRegistry.thirdPartySendUserData("
					+ sipUID + ",u)");
			// For example, SYSTEM_ID reduces to the bare SIP id after its last '!'. An id without
			// '!' gives lastIndexOf -1, so the whole string is used.
			sipRegistry.thirdPartySendUserData(sipUID, u, currentUserID);
		}
	}

	/**
	 * 
	 * @return whether start() has been successfully called before.
	 */
	public boolean isStarted()
	{
		// Returns true only while loginState is 1, that is after loginSucceeded and before
		// loggedOut or a new start().
		if (this.loginState == 1)
		{
			return true;
		}
		return false;
	}

	public boolean start()
	{
		synchronized (loginWaitSync)
		{
			// The state is reset before the login so that a result from an earlier attempt cannot
			// be read as this one.
			loginState = 0;
			// try login
			Syslog.debug(this, "SIP log in");
			sipRegistry.login(new Integer(Integer.MAX_VALUE));
			long timeout = 20 * 1000;
			try
			{
				// The lock is held from login until this wait. A callback that arrives early
				// blocks until wait releases the lock, so its notification is not lost.
				loginWaitSync.wait(timeout);
			}
			catch (Exception e)
			{
				// An interrupted wait counts as a failed start.
				return false;
			}
			// After waking, 2 means loginFailed, and 0 means no answer within 20 seconds or a
			// logout. Only 1 reaches the final return true.
			if (loginState == 2)
			{
				return false;
			}
			else if (loginState == 0)
			{
				Syslog.debug(this, "SIP login timeout (" + timeout / 1000
						+ " s)");
				return false;
			}
		}
		return true;
	}

	public boolean stop()
	{
		// Registry callbacks are detached before logging out. The messenger listener stays
		// registered.
		sipRegistry.removeSIPRegistryListener(this);
		sipRegistry.logout();
		return true;
	}

	public void loggedOut()
	{
		synchronized (loginWaitSync)
		{
			// A logout during start() wakes it with state 0, which start() treats the same as a
			// timeout.
			loginState = 0;
			loginWaitSync.notifyAll();
		}
	}

	public void loginFailed()
	{
		Syslog.debug(this, "SIP loginFailed ");
		synchronized (loginWaitSync)
		{
			loginState = 2;
			loginWaitSync.notifyAll();
		}
	}

	public void loginSucceeded()
	{
		Syslog.debug(this, "SIP loginSucceeded ");
		synchronized (loginWaitSync)
		{
			loginState = 1;
			loginWaitSync.notifyAll();
		}
	}

	public void sendingUserDataSucceeded(String sendDataid)
	{
		Syslog.debug(this, "SIP sendingUserDataSucceeded ");
		synchronized (sendWaitSync)
		{
			sendState = sendDataid;
			sendWaitSync.notifyAll();
		}
	}

	public void sendingUserDataFailed(String sendDataid)
	{
		Syslog.debug(this, "SIP sendingUserDataFailed ");
		synchronized (sendWaitSync)
		{
			sendState = sendDataid;
			sendWaitSync.notifyAll();
		}
	}

	/**
	 * Automatically accepts a request to watch user's status from SIP server
	 * received from <code>userid</code>
	 * @param userid
	 * @param subject
	 */
	public void receivedRequestToWatch(String userid, String subject)
	{
		Syslog.debug(this, "SIP receivedRequestToWatch " + userid
				+ " -- subject: " + subject);
		// Every watch request is accepted without checking the requester.
		sipRegistry.acceptRequestToWatch(userid);
	}

	public void requestToWatchRejected(String userid)
	{
		Syslog.debug(this, "SIP requestToWatchRejected " + userid);
		synchronized (requestWaitSync)
		{
			requestState = REQUEST_REJECTED;
			requestWaitSync.notifyAll();
		}
	}

	public void userNotRegistered(String userID, String callID)
	{
		Syslog.debug(this, "SIP userNotRegistered " + userID);
		synchronized (requestWaitSync)
		{
			requestState = REQUEST_USER_NOT_REGISTERED;
			requestWaitSync.notifyAll();
		}
	}

	/**
	 * Acceptance needs no action. Only rejection and unregistered-user outcomes are recorded in
	 * requestState.
	 */
	public void requestToWatchAccepted(String userid)
	{
	}

	public void receivedUserData(String userName, User user, String subject,
			boolean online)
	{
		Syslog.debug(this, "SIP receivedUserData " + userName
				+ " -- subject: " + subject);
		// A null user is dropped and listeners are not told.
		if (user == null) return;
		User fullUser = null;
		try
		{
			// The stored user is loaded with the system identity and the received fields are laid
			// over it, so listeners see the full record. If no stored user exists, the received
			// object is passed on unchanged.
			fullUser = (User) entityDBAccess.getEntity(user.getID(),
					RServer.SYSTEM_ID);
			fullUser.update(user);
		}
		catch (NoSuchEntityException nsee)
		{
			fullUser = user;
		}
		Iterator l = listeners.iterator();
		while (l.hasNext())
		{
			UserChangeListener listener = (UserChangeListener) l.next();
			listener.userChanged(userName, fullUser);
		}
	}

	public int connectionFailed()
	{
		return 0;
	}

	public void remoteUserDataReceived(User data, String userid, String callid)
	{

	}

	/**
	 * Forwards a received SIP message to all registered listeners.
	 */
	public void messageReceived(String message, String subject, String userid,
			String callid)
	{
		Syslog.debug(this, "SIP messageReceived " + userid);
		Iterator l = listeners.iterator();
		while (l.hasNext())
		{
			UserChangeListener listener = (UserChangeListener) l.next();
			// Listeners take the user id first, then the message and call id, unlike this
			// callback's message-first order.
			listener.messageReceived(userid, message, callid);
		}
	}

	public void serverBusy()
	{
	}

	public void remoteUserDataReceived(String data, String userid,
			String callid)
	{
	}

	public void callEnded(String callid, String reason)
	{
	}

	public void remoteUserLeft(String userid, String callid, String subject)
	{
	}

	public void sendMessageFailed(String subject, String userid, String callid)
	{
	}

	public void sendMesssageSucceeded(String subject, String userid,
			String callid)
	{
	}

	public void inviteReceived(String userid, String callid, String subject)
	{
	}

	public void inviteFailed(String callid)
	{
	}

	public void callActive(String callid)
	{
	}
}
