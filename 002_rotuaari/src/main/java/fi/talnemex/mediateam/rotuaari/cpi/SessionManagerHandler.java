/*
 * Keeps one process-wide handle to the remote SessionManager, bound through the Registry at the
 * SessionManagerURL property, and forwards login, logout and session-user lookups to it. The stub
 * is bound in the constructor, bound again lazily by getManager if that bind failed, and replaced
 * by reBind when a call throws a RuntimeException. Each forwarding method then retries itself once
 * by recursion. The static retry flag is cleared for the nested call and restored in a finally
 * block, so a second failure gives up instead of looping.
 */
package fi.talnemex.mediateam.rotuaari.cpi;

import electric.registry.Registry;
import electric.registry.RegistryException;

import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

/**
 * SessionManagerHandler: <br/>
 * A class to bind to and communicate with the R-server
 */
public class SessionManagerHandler {

  /** The single and only instance */
  private static SessionManagerHandler singleton = null; 

  /** The remote session manager interface */
  private static SessionManager sessionManager = null; 

  /** The R-server URL to get the stub from */
  public static String sessionManagerURL = null;

  /** The debuglevel */
  public static int debug = 4;
  
  /** A flag to make the first reBind() */
  private static boolean retry = true; 

  private SessionManagerHandler() {
	  if (debug > 2)
		  System.out.println("SessionManagerHandler.SessionManagerHandler()");

	  // Read properties
	  sessionManagerURL = CPIProperties.instance().getProperty("SessionManagerURL");

	  // Bind to the session manager interface on server
	  if (debug > 2) System.out.println(">>> Binding to "+sessionManagerURL);
	  try {
		  // A failed bind is only printed; sessionManager stays null and getManager tries the bind
		  // again on first use.
		  sessionManager = (SessionManager) Registry.bind(sessionManagerURL,SessionManager.class);
	  } catch (RegistryException rex) {
		  rex.printStackTrace();
	  }		
  }
  
  /** Get the one and only instance */
  public static SessionManagerHandler instance() {
    if (debug > 2) System.out.println("<static>SessionManagerHandler.instance()");
    // The handler is created on the first call, which also reads SessionManagerURL; reBind and
    // getManager rely on that field being set.
    if (singleton == null) {
      System.out.println(">>> New (and only) instance of SessionManagerHandler created");
      singleton =  new SessionManagerHandler();
    }
    return singleton;
  }

  private SessionManager getManager() {
	  if (debug > 2) System.out.println("SessionManagerHandler.getManager()");
	  // Bind to the session manager interface on server
	  if (sessionManager == null) {
		  if (debug > 3) System.out.println(">>> Binding to sessionManager interface on R-server");
		  try {
			  sessionManager = (SessionManager) Registry.bind(sessionManagerURL,SessionManager.class);
		  } catch (electric.registry.RegistryException rex) {
			  if (debug > 2) System.out.println(">>> Binding failed! Cause: "+rex.getCause());
			  rex.printStackTrace();
		  }
	  }
	  return sessionManager;
  }

  /** Try to rebind to the server. Returns true if connection was obtained. */
  private boolean reBind() {
	  if (debug > 2) System.out.println("SessionManagerHandler.reBind()");
	  // Bind to the session manager interface on server
	  if (debug > 3) System.out.println(">>> Binding to sessionManager interface on R-server");
	  try {
		  // Unlike getManager, this always replaces the current stub, even a non-null one that has
		  // stopped answering.
		  sessionManager = (SessionManager) Registry.bind(sessionManagerURL,SessionManager.class);
		  return true;
	  } catch (electric.registry.RegistryException rex) {
		  if (debug > 2) System.out.println(">>> Binding failed! Cause: "+rex.getCause());
		  rex.printStackTrace();
		  return false;
	  }
  }

  public String login(String username, String password) {
	  if (debug > 2) System.out.println("SessionManagerHandler.login(username="+username+")");
	  String sessionID = null;
	  try {
		  // The server expects a full address: the user name, '@', then the sipDomain property or
		  // its built-in default, so user1 becomes user1@ followed by that domain.
		  sessionID = getManager().login(username+"@"+CPIProperties.instance().getProperty("sipDomain", "sip.example"),password);
	  } catch (InvalidPasswordException inva) {
		  // A wrong password and a lost connection both end in null, so callers cannot tell them
		  // apart.
		  System.out.println(inva.getMessage());
		  return null;
	  } catch (java.lang.RuntimeException connex) {
		  System.out.println(">>> Connection lost. Trying to rebind");
		  // Short-circuit order matters: inside the nested retry, retry is false, so reBind is not
		  // attempted again and at most one rebind happens per outermost call.
		  if (retry && reBind()) {
			  retry = false;
			  try {
				  return login(username,password);
			  } finally {
				  retry = true;
			  }
		  }
		  return null;
	  }

	  return sessionID;
  }

  public void logout(String sessionID) {
	  if (debug > 2) System.out.println("SessionManagerHandler.logout(sessionID="+sessionID+")");
	  try {
		  getManager().logout(sessionID);
	  } catch (java.lang.RuntimeException connex) {
		  System.out.println(">>> Connection lost. Trying to rebind");
		  if (retry && reBind()) {
			  retry = false;
			  try {
				  // If this retried call fails again, its own handler sees retry false and returns
				  // without rethrowing, so logout never reports failure.
				  logout(sessionID);
			  } finally {
				  retry = true;
			  }
		  }
	  }
  }
	  
	  public User getSessionUser(String sessionID) {
	  	  if (debug > 2) System.out.println("SessionManagerHandler.getSessionUser(newSessionID="+sessionID+")");
  		  User user = null;
		  try {
			  user = getManager().getSessionUser(sessionID);
		  } catch (NoSuchEntityException noen) {
			  System.out.println(">>> "+noen.getMessage());
			  return null;
		  } catch (NoSessionException nose) {
		  	  System.out.println(">>> "+nose.getMessage());
			  return null;
		  } catch (java.lang.RuntimeException connex) {
			  System.out.println(">>> Connection lost. Trying to rebind");
			  if (retry && reBind()) {
				  retry = false;
				  try {
					  return getSessionUser(sessionID);
				  } finally {
					  retry = true;
				  }
			  } else {
				  return null;
			  }
		  }
		  return user;
	  }
}
