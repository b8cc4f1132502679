/*
 * Keeps the server's logged-in sessions in an in-memory map and serves them over SOAP under two
 * published names, plus an HTML listing servlet on an embedded web server. login checks the
 * credentials through the entity database, drops earlier sessions of that user (all but one exempt
 * user name), and stores a new sessionID mapped to the userID. logout, logoutUser, getUserID and
 * getSessionUser read or remove entries of that same map. Login and logout outcomes are also
 * written to RLogger. Multi-step scans lock on the map itself, and getSessions hands out a copy
 * made under that lock.
 */
package fi.talnemex.mediateam.rotuaari.server.session;

import com.protomatter.syslog.Syslog;

import electric.net.http.HTTPContext;
import electric.net.http.WebServer;
import electric.net.servlet.Config;
import electric.registry.Registry;
import electric.util.Context;

import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.server.logging.LoginEvent;
import fi.talnemex.mediateam.rotuaari.server.logging.LogoutEvent;
import fi.talnemex.mediateam.rotuaari.server.logging.RLogger;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.io.File;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This controller provides a SessionManager class
 * that provides methods to handle user's sessions.
 * These methods are published with soap as
 * "sessionmanager" and "sessionadmintool".
 */
public class SessionManagerController implements SessionAdminTool {
	/**
	 * Shared by all instances; supplies the random part of each sessionID.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A Hashtable, so single get, put and remove calls are synchronized, while iteration needs the
	 * explicit lock on this map.
	 */
	private Map sessions; //sessionID -> userID
	private EntityDBAccess entityDBAccess;

	/**
	 * Failures to publish or to start the web server are only logged, so construction still
	 * completes.
	 */
	public SessionManagerController(Properties properties) {
		entityDBAccess = new EntityDBAccessHandler();
		sessions = new Hashtable();

		try {
			Context context = Context.application();
			Registry.publish("sessionmanager", this, SessionManager.class, context);
			Registry.publish("sessionadmintool", this, SessionAdminTool.class, context);
		} catch (Exception e) {
			Syslog.log(this, e);
		}

		try {
			// soapport defaults to 80; soapserver is null if unset and is passed as is to build
			// the servlet's SOAP address.
			String port = properties.getProperty("soapport", "80");
			String soapserver = properties.getProperty("soapserver");

			// Create an instance of the server
			WebServer webServer = WebServer.startWebServer("http://localhost:" + port);
			// Resolved against the process working directory, so the path depends on where the
			// server is started.
			String docBase = new File("./fi/talnemex/mediateam/rotuaari/server/session").getAbsolutePath();
			Syslog.debug(this, docBase);
			HTTPContext con = new HTTPContext(docBase);
			Config servletConfig = new Config("SessionServlet", "fi.talnemex.mediateam.rotuaari.server.session.SessionServlet");
			// Load on startup runs the servlet's init, which binds to sessionadmintool, when the
			// context starts instead of on the first request.
			servletConfig.setLoadOnStartup(1);
			// The servlet reaches this controller through the published sessionadmintool SOAP
			// name, not through a direct reference.
			servletConfig.addInitParameter("soapAddress", SOAPUtil.getLocalSOAPAddress("sessionadmintool", soapserver));
			con.addConfig("/SessionServlet", servletConfig);
			webServer.addContext("/session", con);
		} catch (Exception e) {
			Syslog.log(this, e);
		}
	}

	/**
	 * Returns true if the given sessionID is successfully invalidated.
	 */
	public boolean logout(String sessionID) {
		Syslog.info(this, "logout - sessionID: " + sessionID);
		// remove returns the old userID or null, so one call both ends the session and tells
		// whether it existed.
		Object userID = sessions.remove(sessionID);

		// RLogger
		if (userID != null) {
			LogoutEvent ev = new LogoutEvent(userID.toString());
			RLogger.log(userID.toString(), this, ev);
		}
		// RLogger end

		return userID != null;
	}

	/**
	 * Logs out user with given userID
	 */
	public void logoutUser(String userID) {
		// Stops after the first matching session, so a user with several sessions loses only one
		// per call.
		boolean found = false;
		synchronized (sessions) {
			Iterator i = sessions.keySet().iterator();
			// The loop ends as soon as found is set, so the iterator is not advanced again after
			// sessions.remove has changed the map.
			while (i.hasNext() && !found) {
				String sessionID = (String)i.next();
				if (((String)sessions.get(sessionID)).equals(userID)) {
					sessions.remove(sessionID);
					found = true;
				}
			}
		}

		// RLogger
		if (found) {
			LogoutEvent ev = new LogoutEvent(userID);
			RLogger.log(userID, this, ev);
		}
		// RLogger end
	}

	/**
	 * Gets an unique sessionID for login {userName, password}
	 */
	public String login(String userName, String password) throws InvalidPasswordException {
		try {
			String userID = "";
			Syslog.info(this, "login1 - userName: " + userName + " userID: " + userID);
			try {
				userID = entityDBAccess.getUserId(userName, password);
			} catch (InvalidPasswordException e) {
				Syslog.log(this, e);
				// RLogger
				LoginEvent ev = new LoginEvent(userName, null, false);
				// A failed attempt has no userID, so it is logged under the literal "null" and the
				// exception is rethrown to the caller.
				RLogger.log("null", this, ev);
				throw e;
			}

			Syslog.info(this, "login2 - userName: " + userName + " userID: " + userID);

			try {
				User u = (User)entityDBAccess.getEntity(userID, userID);
			} catch (NoSuchEntityException e) {
				// A missing user entity is only logged; login still continues and returns a
				// session.
				Syslog.log(this, e);
			}

			// The sessionID is the userID followed by 40 hex digits; for example, userID "u7"
			// gives "u7" plus 40 characters.
			String sessionID = userID + randomToken();
			synchronized (sessions) {
			// All users except the one name checked here keep at most one session. Earlier
			// sessions with the same userID are removed through the iterator before the new one is
			// added, and the scan and the put happen under one lock, so two concurrent logins of
			// one user cannot both keep their sessions.
			if (!userName.equals("admin@portal.example")) {
				// Let's check if this user is already logged in
				// If so, delete the old session and create a new one
				Iterator users = sessions.values().iterator();

				while (users.hasNext()) {
					String uid = (String)users.next();

					if (uid.equals(userID)) {
						Syslog.debug(this, "User " + userID + " was already logged in: replacing session");
						users.remove();
					}
				}

			}
			// Added after the scan so the new session is not removed by it.
			sessions.put(sessionID, userID);
			}
			Syslog.debug(this, "Giving sessionID: " + sessionID);

			// RLogger
			LoginEvent e = new LoginEvent(userName, null, true);
			RLogger.log(userID, this, e);
			// RLogger end

			return sessionID;
		} catch (RuntimeException e) {
			Syslog.log(this, e);
			throw e;
		}
	}

	/**
	 * Gets the userID bond to the given session.
	 */
	public String getUserID(String sessionID) throws NoSessionException {
		// An unknown sessionID maps to null, which becomes NoSessionException.
		Object id = sessions.get(sessionID);

		if (id == null) {
			throw new NoSessionException("No session bind to sessionID " + sessionID);
		}

		return (String)id;
	}

	/**
	 * Gets the user bond to the given session.
	 */
	public User getSessionUser(String sessionID) throws NoSuchEntityException, NoSessionException {
		// Passes the session's userID as both arguments of getEntity.
		String userID = getUserID(sessionID);
		return (User)entityDBAccess.getEntity(userID, userID);
	}

	public static void main(String args[]) {
		try {
			System.out.println("dddd");
			Class c = Class.forName("fi.talnemex.mediateam.rotuaari.server.session.SessionManager");
			// Binds to the remote sessionmanager service and prints the proxy, which shows whether
			// the service can be reached.
			SessionManager sm = (SessionManager)Registry.bind(SOAPUtil.getServerSOAPAddress("sessionmanager"), c);

			System.out.println(sm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Map getSessions() {
		synchronized (sessions) {
			// Copied under the map lock so a caller such as SessionServlet can iterate without
			// holding the lock and without seeing later changes.
			return new Hashtable(sessions);
		}
	}

	/**
	 * Builds 40 lowercase hex characters from 20 secure random bytes.
	 */
	private static String randomToken() {
		byte[] bytes = new byte[20];
		RANDOM.nextBytes(bytes);
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff turns the signed byte into 0–255: byte -1 becomes 255 and prints
			// as ff instead of ffffffff.
			String hex = Integer.toHexString(bytes[i] & 0xff);
			// Values below 16 give one digit, for example 10 gives a, which is padded to 0a so
			// each byte adds exactly two characters.
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
