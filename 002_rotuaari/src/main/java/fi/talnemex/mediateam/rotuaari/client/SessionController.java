package fi.talnemex.mediateam.rotuaari.client;

import com.sun.net.ssl.internal.ssl.Provider;

import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.security.Security;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * SessionController controls authentication and has a session manager proxy running in the background.
 * The session manager proxy is used for information shared by all Services. 
 * Authentication is done with SessionManagerSOAPProxy.
 */
public class SessionController {

	private SessionManager sessionManager;
	
	private String username = null;
	private String password = null;
	private String sessionID = null;
	private String userID = null;
	
	private SmartServices smartServices;
	
	/**
	 * The login state decides which message the dialog shows on the next pass of the doLogin loop.
	 */
	private final int LOGIN_STATE_INITIAL = 10;
	private final int LOGIN_STATE_INVALID_PASSWORD = 11;
	private final int LOGIN_STATE_NETWORK_ERROR = 12;
	private final int LOGIN_STATE_LOGGED_IN = 13;
	
	private boolean httpsInitialized;

	/**
	 * Creates the SessionController and initializes the session manager proxy.
	 * 
	 * @throws IOException if the address of the soap server can't be found
	 */
	public SessionController(SmartServices smartServices) throws IOException {
		this.smartServices = smartServices;
		sessionManager = new SessionManagerSOAPProxy();
	}
	
	
	/**
	 * Returns the session ID. The ID was received at login. 
	 * 
	 * @return session ID
	 */
	public String getSessionID(){
		return sessionID;
	}
	
	
	/**
	 * Returns the user ID. The ID was received at login. 
	 * 
	 * @return user ID
	 */
	public String getUserID(){
		return userID;
	}
	

	/**
	 * Returns the username used at login.
	 * 
	 * @return username
	 */
	public String getUsername(){
		return username;
	}
	

	/**
	 * Shows a login dialog to the user's screen. Then uses SessionManagerSOAPProxy to authenticate the user. 
	 * 
	 * @param hostName
	 * @param username_ to be used in authentication (if doLogin is used after logout)
	 * @param password_ to be used in authentication (if doLogin is used after logout)
	 * 
	 * @return SessionID received at successful authentication
	 */	
	public String doLogin(String hostName, String username_, String password_) {
		
		// When both stored credentials are non-null, a pass uses them without showing the dialog;
		// once they are refused or the server cannot be reached, the next pass asks.
		this.username = username_;
		this.password = password_;
		
		boolean cancelPressed = false;
		// These locals shadow the fields. The fields are written only after the loop ends.
		String sessionID = null;
		String username = null;
		String password = null;
		
		int loginState = LOGIN_STATE_INITIAL;
		
		do {

			// Set message to the dialog. User has not yet been asked to write username and password.
			String message = "";
			if (loginState == LOGIN_STATE_INITIAL){
				message = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Give_username_and_password");
			}
			// Wrong password
			if (loginState == LOGIN_STATE_INVALID_PASSWORD) {
				message = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Wrong_username_or_password");
			}
			// Network error
			if (loginState == LOGIN_STATE_NETWORK_ERROR) {
				message = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Could_not_contact_server");
				message += ". " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Check_network_settings");
				message += ".";
			}

			// A new dialog is built on every pass, so its message reflects the state left by the
			// previous attempt.
			LoginView loginView = new LoginView(new Frame(), hostName, message);
			
			// Ask users name and password
			boolean fullScreen = false;
			
			// If the authentication data has been inserted in the constructor in the past, 
			// it is used to try to connect
			if ( this.username != null && this.password != null ) {
				
				boolean useSIP = true;

				// Authentication information has been read from command line arguments
				
				if (this.username != null && this.password != null) {
					username = this.username;
					password = this.password;
				}
				
			} 
			else { 
				/**
				 * A user has not yet logged in or log out has been executed
				 * Ask for username and password by using the login dialog.
				 */
				
				Dimension dialogSize = loginView.getSize(); // username & pass dialog size
				Dimension viewSize = smartServices.getView().getSize();
				Point viewPosition = smartServices.getView().getLocation();
				
				// Centres the dialog on the view. For example, a view at x 0 with width 240 and a
				// dialog 200 wide gives x = 20.
				int x = viewPosition.x + (viewSize.width - dialogSize.width) / 2;
				int y = viewPosition.y + (viewSize.height - dialogSize.height) / 2;
				loginView.setLocation(new Point(x, y));
				loginView.addWindowListener(new LoginDialogWindowListener());
				loginView.setResizable(false);
				loginView.setVisible(true);
				loginView.getOwner().dispose();
				
				// Show the login dialog and store user name and password
				username = loginView.getUsername();
				password = loginView.getPassword();
				boolean useSIP = loginView.isUseSIP();
				
				if( loginView.languageChange() )
					smartServices.localeSelected(loginView.getLocale(), true);
				
				// Cancel calls exit. The loop condition also ends on cancelPressed.
				cancelPressed = loginView.cancelPressed();
				if( cancelPressed ){
					
					smartServices.exit();
				}
				
				if( username.indexOf('@') == -1 ) {
					username = username + "@" + smartServices.getProperties().getProperty("sipDomain", "calls.smartservices.example");
				}
			} 
			
			// Check if Network auth is needed.
			if (!smartServices.isOnline()) {

				// HTTPS setup is tried only while the flag is false. A failure is printed and the
				// flag stays false, so the next pass tries again.
				if (!httpsInitialized) {
					// Setup java support for https
					try {
						initializeHTTPS();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				if (httpsInitialized) {
					try {
						String urls = smartServices.getProperties().getProperty("webauthenticationurl", "https://10.20.1.2");
						URL url = new URL(urls);
						System.out.println("web authentication done");
					} catch (IOException io) {
						System.out.println("web authentication failed");
						io.printStackTrace();
					}
				}

				// Online status is checked again. If still offline, this pass skips authentication
				// and the next pass reports a network error.
				if (! smartServices.isOnline()) {
					loginState = LOGIN_STATE_NETWORK_ERROR;
					// Stored credentials are not retried offline: the next pass asks.
					this.password = null;
					continue;
				}
				
			}
			
			// Start user authentication
			try {
				
				sessionID = authenticateUser(username, password);
				// A null ID with no exception means the proxy could not reach the server.
				if (sessionID == null) {
					loginState = LOGIN_STATE_NETWORK_ERROR;
					this.password = null;
				} 
				else {
					loginState = LOGIN_STATE_LOGGED_IN;
				}
				
			} catch (InvalidPasswordException ipe) {
				loginState = LOGIN_STATE_INVALID_PASSWORD;
				// Stored credentials that were refused are not tried again: the next pass asks.
				this.password = null;
			}
			
		// Re-ask user data if not successful
		} while (sessionID == null && !cancelPressed);
		
		// The fields take the values from the last attempt.
		this.username = username;
		this.password = password;
		this.sessionID = sessionID;
		// userID is built from the final username. For example, "user@host" gives
		// "fi.talnemex.mediateam.rotuaari.datamodel.User!user@host".
		this.userID = "fi.talnemex.mediateam.rotuaari.datamodel.User!" + username;
		
		return sessionID;
	}

	
	/**
	 * Authentication method that uses the network proxy (SessionManagerSOAPProxy in this case)
	 * 
	 * @param userName
	 * @param password
	 * @throws InvalidPasswordException
	 * 
	 * @return SessionID if successful
	 */
	private String authenticateUser(String userName, String password) throws InvalidPasswordException {
		debug(" calling login()");
		// Returns null on network failure. InvalidPasswordException propagates to doLogin, which
		// sets the invalid-password state.
		return sessionManager.login(userName, password);
	}
	
	
	/**
	 * Called usually by the main application.
	 * 
	 * @return true if logout succeeded, false otherwise
	 */
	public boolean logout() {
	
		// Any exception becomes a false return instead of being thrown.
		try{
			
			return sessionManager.logout(sessionID);
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Sets Properties sysPros that are needed for https authentication
	 * 
	 * @throws Throwable No need to know what may go wrong  
	 */
	private void initializeHTTPS() throws Throwable {
		// Registers the SSL provider and the protocol handler package for https URLs. The flag is
		// set only if both steps complete without throwing.
		Security.addProvider(new Provider());
		Properties sysPros = System.getProperties();
		sysPros.put("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		System.setProperties(sysPros);
		httpsInitialized = true;
	}
	
	/**
	 * Debug output hook; currently does nothing.
	 * 
	 * @param text
	 */
	private void debug(String text) {
	}
	
	
	// DialogWindowListener is used to bring dialogs back to front
	class LoginDialogWindowListener extends WindowAdapter {
		
		/**
		 * Set once the dialog is closing, so that deactivation stops pulling it back to the front.
		 */
		private boolean closing = false;
		
		/**
		 * Keeps the login dialog in front of other windows until it is closed.
		 */
		public void windowDeactivated(WindowEvent we) {
			if (!closing) {
				we.getWindow().toFront();
			}
		}
		
		public void windowClosing(WindowEvent we) {
			((Window)we.getComponent()).dispose();
			closing = true;
		}
	}
}
