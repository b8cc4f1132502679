/*
 * Serves the CPI menu web interface: every GET and POST goes to handleRequest, which reads the
 * session state and the action, sessionid, account and lang parameters and chooses exactly one
 * page to render. init must run first, because it loads a properties file into static paths on
 * AbstractPage and LocationChoosingPage that the page classes use. Login goes through
 * SessionManagerHandler, which returns a session ID and a user whose groups decide admin rights.
 * CPIManagerHandler supplies group lists and display names. Session attributes such as
 * "sessionID", "activeAccount", "lang", "groups" and "admin" carry state between requests and
 * steer which branch runs next time.
 */
package fi.talnemex.mediateam.rotuaari.cpi;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.AbstractPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.AccountSelectionPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.ErrorPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.LocationChoosingPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.LoginPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.MainMenuPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.TestPage;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CPIMenuServlet extends HttpServlet {
	/**
	 * Gates console tracing: above 0 prints entry into doGet, doPost and init; above 2 prints each
	 * handler method's name; above 3 also dumps the request and session contents.
	 */
	private static int debug = 4; //Useful debugging level: 4
	private static boolean DEBUG = true;
	/** Switches between standalone and integrated version.<BR>
		*	Default value is true. */
	private static boolean STANDALONE = true;

	/** Doesn't really do anything important, but just calls handleRequest. */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if(debug>0) {
			System.out.println("");
			System.out.println("<<< CPIMenuServlet >>>");
			System.out.println("doGet(HttpServletRequest request[not printed], HttpServletResponse response[not printed])");
		}
		handleRequest(request, response);
	}
	
	/** Doesn't really do anything important, but just calls handleRequest. */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if(debug>0) {
			System.out.println("");
			System.out.println("<<< CPIMenuServlet >>>");
			System.out.println("doPost(HttpServletRequest request[not printed], HttpServletResponse response[not printed])");
		}
		handleRequest(request, response);
	}

	/** Loads properties from the properties file specified: 
		*	the AbstractPage paths and the LocationChoosingPage map settings. */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		if(debug>0) System.out.println("CPIMenuServlet.init(ServletConfig config[not printed])");
		
		// The path is also kept on CPIProperties so other classes can read the same file.
		CPIProperties.propertyFile = config.getInitParameter("propertyFile");
		
		String propertyFile = config.getInitParameter("propertyFile");
		Properties properties = new Properties();
		try {
			properties = new Properties();
			InputStream f = new FileInputStream(propertyFile);
			try {
				properties.load(f);
			} finally {
				f.close();
			}
			// Eka määräyksen saadut arvot ovat stringejä.

			String standAlone = (String)properties.get("StandAlone");
			// If the StandAlone key is missing, standAlone is null and this call throws; the catch
			// below only logs it, so every static path stays unset.
			if(standAlone.equalsIgnoreCase("true")) {
				AbstractPage.isStandAlone = true;
				AbstractPage.staticPath = (String)properties.get("SA_StaticPath");
				AbstractPage.placeServletPath = (String)properties.get("SA_PlaceServletPath");
				AbstractPage.menuServletPath = (String)properties.get("SA_MenuServletPath");
				AbstractPage.flyerServletPath = (String)properties.get("SA_FlyerServletPath");
			} else {
				AbstractPage.isStandAlone = false;
				AbstractPage.staticPath = (String)properties.get("StaticPath");
				AbstractPage.placeServletPath = (String)properties.get("PlaceServletPath");
				AbstractPage.menuServletPath = (String)properties.get("MenuServletPath");
				AbstractPage.flyerServletPath = (String)properties.get("FlyerServletPath");
			}
			// The map settings are read from the same keys in both modes.
			LocationChoosingPage.xmlFilePath = (String)properties.get("MapGeneratorXML");
			LocationChoosingPage.mapPath = (String)properties.get("MapURL");
		}
		catch(Exception e) {
			// Any failure here, such as a missing init parameter, an unreadable file or a missing
			// key, is only logged, so the servlet still starts with whatever static values were
			// set before the failure.
			System.err.println("*Couldn't load properties from property file \"" + propertyFile + "\".");
			e.printStackTrace();
		}
	}

	/** Function the checks the right course of action and calls proper functions through operation<BR>
		* (login, logout, loginOperation...). */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		boolean newSession = false;
		if(debug>2) System.out.println("handleRequest(HttpServletRequest request, HttpServletResponse response)");

		// Replaces an existing header rather than adding a second one, so that pages that depend
		// on session state are not cached.
		if(response.containsHeader("Cache-control")) response.setHeader("Cache-control", "no-cache");
		else response.addHeader("Cache-control", "no-cache");

		// Creates a session when none exists; newSession is used only for the debug output below.
		HttpSession session = request.getSession(true);
		if(session.isNew()) newSession = true;
			
		if(debug>3) {
			debugRequest(request);
			if(newSession) System.out.println("New session created; ID=" + session.getId());
		}

		Boolean logged = (Boolean)(session.getAttribute("logged"));
		String action = request.getParameter("action");
		if(action==null) action = "";

		//If sessionid is given, the session is provided by the portal
		String portalSessionID = request.getParameter("sessionid");
		String account = request.getParameter("account");
		String lang = request.getParameter("lang");
		// "fi" and "en" override the stored locale, while any other non-null value leaves it
		// unchanged. Without a lang parameter, Finnish is set only if the session has no locale
		// yet. For example, lang=sv on a new session leaves "lang" unset.
		if(lang!=null&&lang.equals("fi")) session.setAttribute("lang", new Locale("fi", "FI"));
		else if(lang!=null&&lang.equals("en")) session.setAttribute("lang", new Locale("en", "GB"));
		else if(lang==null&&session.getAttribute("lang")==null) session.setAttribute("lang", new Locale("fi", "FI"));

		// Runs before the action check, so action=change clears the account even when an account
		// parameter comes in the same request; the account selection page then shows.
		if(account!=null) session.setAttribute("activeAccount", account);
		if(action.equals("change")) session.removeAttribute("activeAccount");

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		StringBuffer sb = new StringBuffer();
		System.out.println(request.getContentType());
		// Branch order matters. The test page comes first, then an upload for sessions that
		// already hold a sessionID, then the login page for unauthenticated requests. Next are the
		// menu pages for a normal or logout request, and finally a login attempt.
		if(action.equals("test")) {
			TestPage age = new TestPage();
			age.setPageVariables(request);
			out.println(age.toString());
		}
		else if(request.getContentType()!=null&&request.getContentType().indexOf("multipart")!=-1&&session.getAttribute("sessionID")!=null) {

			// 5 * 1024 * 1024 = 5,242,880 bytes, the request size limit passed to MultipartParser.
			int maxFileSize = 5 * 1024 * 1024;
			String uploadDir = "C:\\Tomcat 4.0\\webapps\\cpi\\images\\";
			MultipartParser parser = new MultipartParser(request, maxFileSize);

			Part p = null;
			long numBytes = 0;

			// Parts are read in stream order. Parameter parts are passed over, and this branch
			// appends nothing to sb, so the response body is just a blank line.
			while((p = parser.readNextPart()) != null) {
				if(p.isParam()) {
					ParamPart pp = (ParamPart)p;
				}
				else if(p.isFile()) {
					FilePart fp = (FilePart) p;

					// Only a file part named "file" whose declared content type starts with
					// "image/" is written; writeTo returns the number of bytes written.
					if(p.getName().equals("file")&&fp.getContentType()!=null&&fp.getContentType().startsWith("image/")) numBytes = fp.writeTo(new File(uploadDir));
				}
			}
		}
		else if(session.getAttribute("sessionID")==null&&!action.equals("login")&&portalSessionID==null&&!action.equals("logout")) {
			// Reached when the session has no sessionID and the request is not a login, a logout
			// or a portal handoff with a sessionid.
			sb.append(showLoginPage(request));
		}
		else if(!action.equals("login")&&(portalSessionID==null||session.getAttribute("sessionID")!=null)) {
			// Reached for a non-login request that either has no portal sessionid or already has a
			// sessionID. An authenticated session that gets a portal sessionid therefore does not
			// log in again.
			if(action.equals("logout")) {
				logOutOperation(request);
				sb.append(showLoginPage(request));
			}
			else if(session.getAttribute("activeAccount")==null) sb.append(showAccountSelection(request));
			else sb.append(showMainMenu(request));
		}
		else {
			// Reached for action=login, or for a portal sessionid on a session without one; 0
			// means the login succeeded.
			if(loginOperation(request)==0) {
				sb.append(showAccountSelection(request));
			}
			else sb.append(showInvalidLoginPage(request));
		}
		// The whole page is built in sb and written in one call before the writer is closed.
		out.println(sb.toString());
		out.close();
	}

	/** Handles action=login by checking given information from the Session Management System. */
	private int loginOperation(HttpServletRequest request) {
		// Returns 0 on success and 1 when no session ID is obtained or no user is found for it.
		if(debug>2) System.out.println("loginOperation(HttpServletRequest request)");
		HttpSession session = request.getSession();
		String username = request.getParameter("username");
		String password = request.getParameter("password");
		String portalSessionID = request.getParameter("sessionid");
		String newSessionID;
		// Without a portal ID the credentials go to SessionManagerHandler.login. With one, the
		// portal's ID is taken as given and checked only by whether getSessionUser finds a user.
		if(portalSessionID==null) {
			newSessionID = SessionManagerHandler.instance().login(username, password);
			if(debug>3) System.out.println("SessionID for the new session is " + newSessionID);
			if(newSessionID!=null) session.setAttribute("sessionID", newSessionID);
			if(debug>3) System.out.println("Value of sessionID in session is " + session.getAttribute("sessionID"));
		}
		else {
			System.out.println("Portal provided sessionID=" + portalSessionID);
			newSessionID = portalSessionID;
		}
		if(newSessionID==null) return 1;
		User user = SessionManagerHandler.instance().getSessionUser(newSessionID);
		if(user==null) return 1;
		// Stores the ID only after the user lookup succeeds, so the portal path leaves no
		// sessionID behind on failure.
		session.setAttribute("sessionID", newSessionID);
		if(user!=null) {
			session.setAttribute("name", (String)user.getAttribute("/entity/name"));
			session.setAttribute("groups", (Vector)user.getAttribute("/entity/groups"));
		}
		// A group named "admin" in any letter case sets the admin flag, which makes
		// showAccountSelection list every group rather than only the user's own.
		Vector groups = (Vector)user.getAttribute("/entity/groups");
		if(groups==null) groups = new Vector();
		Iterator accounts = groups.iterator();
		String test;
		while(accounts.hasNext()) {
			test = (String)accounts.next();
			if(test.equalsIgnoreCase("admin")) session.setAttribute("admin", new Boolean(true));
		}
		// Sets a 900-second (15 * 60) inactivity timeout and the logged flag, and stores the
		// credentials and any portal sessionid.
		updateSessionForLogin(request);
		if(debug>3) debugSessionVariables(session);
		return 0;
	}

	/** Logs the user out of the Session Management System if a sessionID is stored, then invalidates the current session. */
	private boolean logOutOperation(HttpServletRequest request) {
		if(debug>2) System.out.println("logOutOperation(HttpServletRequest request)");
		HttpSession session = request.getSession();
		// The session manager is told to log out only when an ID is stored. The session is
		// invalidated afterwards because its attributes cannot be read once it is invalid.
		if(session.getAttribute("sessionID")!=null) SessionManagerHandler.instance().logout((String)session.getAttribute("sessionID"));
		System.out.println("Invalidating session with ID=" + session.getId());
		// The login page that handleRequest shows next calls getSession() again, which creates a
		// fresh session with no "lang", so that page falls back to Finnish.
		session.invalidate();
		return true;
	}

	/** Shows page informing user that the login information was invalid. */
	private String showInvalidLoginPage(HttpServletRequest request) {
		if(debug>2) System.out.println("showInvalidLoginPage(HttpServletRequest request)");
		ErrorPage invalid = new ErrorPage("Sisäänkirjautuminen epäonnistui", "Tarkista, että kirjoitit tunnuksesi ja salasanasi oikein.");
		invalid.setPageVariables(request);
		return invalid.toString();
	}

	/** Shows the login page in the session's language. */
	private String showLoginPage(HttpServletRequest request) {
		if(debug>2) System.out.println("showLoginPage(HttpServletRequest request)");

		Locale lang;
		HttpSession session = request.getSession();
		// Falls back to Finnish when the session has no locale, which is the case right after
		// logout.
		if(session.getAttribute("lang")!=null) lang = (Locale)(session.getAttribute("lang"));
		else lang = new Locale("fi", "FI");

		LoginPage loginPage = new LoginPage(lang);
		loginPage.setPageVariables(request);
		return loginPage.toString();
	}

	/** Shows the account selection page. */
	private String showAccountSelection(HttpServletRequest request) {
		if(debug>2) System.out.println("showAccountSelection(HttpServletRequest request)");
		HttpSession session = request.getSession();
		String sessionID = (String)session.getAttribute("sessionID");
		Boolean isAdmin = (Boolean)session.getAttribute("admin");
		if(isAdmin==null) isAdmin = new Boolean(false);
		Hashtable groups = new Hashtable();
		Vector groupIDs = new Vector();
		AccountSelectionPage accountPage;
		// Admins get every group ID from CPIManagerHandler, and each ID is split on "@" with its
		// second token kept without duplicates. For example, "x@a" and "y@a" give the single key
		// "a", while an ID without "@" is skipped.
		if(isAdmin) {
			groupIDs = CPIManagerHandler.instance().getGroups(sessionID);
			// A null list means the groups could not be loaded, so an error page is returned
			// instead of the selection page.
			if(groupIDs==null) {
				ErrorPage err = new ErrorPage("Ryhmien lataaminen tietokannasta epäonnistui", "Kirjaudu uudelleen sisään ja yritä uudelleen hetken kuluttua.");
				err.setPageVariables(request);
				return err.toString();
			}///if
			Iterator it = groupIDs.iterator();
			String nextGroup;
			StringTokenizer tokenizer;
			String token;
			Vector singles = new Vector();
			while(it.hasNext()) {
				nextGroup = (String)it.next();
				tokenizer = new StringTokenizer(nextGroup, "@");
				if(tokenizer.countTokens()>1) {
					tokenizer.nextToken();
					token = tokenizer.nextToken();
					if(!singles.contains(token)) singles.add(token);
				}///if
			}///while

			Iterator i = singles.iterator();
			Object o;
			String key;
			while(i.hasNext()) {
				key = (String)(i.next());
				// Uses the group's display name, or the key itself when no name is found.
				o = CPIManagerHandler.instance().getGroupName(key);
				if(o==null) o = key;
				if(key!=null&&o!=null) groups.put(key, o);
			}///while
			accountPage = new AccountSelectionPage(groups, (Locale)(session.getAttribute("lang")));
		}///if
		else {
			debugSessionVariables(request.getSession());
			// Non-admins see only the groups stored at login.
			groupIDs = (Vector)(request.getSession().getAttribute("groups"));
			if(groupIDs==null) groupIDs = new Vector();
			Iterator i = groupIDs.iterator();
			String key;
			while(i.hasNext()) {
				key = (String)(i.next());
				// Poistetaan tunnistusten alusta "grp"
				key = key.substring(3);
				groups.put(key, CPIManagerHandler.instance().getGroupName(key));
			}///while
			accountPage = new AccountSelectionPage(groups, (Locale)(session.getAttribute("lang")));
		}///else
		accountPage.setPageVariables(request);
		return accountPage.toString();
	}///showAccountSelection

	/** Main menu page. */
	private String showMainMenu(HttpServletRequest request) {
		if(debug>2) System.out.println("showMainMenu(HttpServletRequest request[not printed])");
		// haetaan käytettävän ryhmän nimi, kutsutaan se accountName nimiseen Stringiin
		String accountName = "";
		// activeAccount holds the key chosen on the account selection page, and its display name
		// is looked up again on every request.
		accountName = CPIManagerHandler.instance().getGroupName((String)(request.getSession().getAttribute("activeAccount")));
		MainMenuPage menu = new MainMenuPage(accountName, (Locale)(request.getSession().getAttribute("lang")));
		menu.setPageVariables(request);
		return menu.toString();
	}
	
	/** Updates session variables for log in. */
	private void updateSessionForLogin(HttpServletRequest request) {
		if(debug>2) System.out.println("updateSessionForLogin(HttpServletRequest request)");
		HttpSession session = request.getSession();
		session.setMaxInactiveInterval(15*60);
		session.setAttribute("logged", new Boolean(true));
		String username = request.getParameter("username");
		String password = request.getParameter("password");
		String sessionID = request.getParameter("sessionid");
		session.setAttribute("username", username);
		session.setAttribute("password", password);
		if(sessionID!=null) session.setAttribute("sessionID", sessionID);
	} //updateSessionForLogin(HttpServletRequest request)

	/** Prints all the session attributes to the standard output.<BR>
		*	Also prints the session id. The password is masked. */
	private void debugSessionVariables(HttpSession session) {
		System.out.print("Session variables(session.getId()=" + session.getId() + " at the moment are ");
		Enumeration attributeNames = session.getAttributeNames();
		String attribute;
		while(attributeNames.hasMoreElements()) {
			attribute = (String)attributeNames.nextElement();
			// The value is masked only for an attribute named exactly "password".
			System.out.print(attribute+"="+("password".equals(attribute) ? "***" : session.getAttribute(attribute)));
			// Prints a separator only between entries, not after the last one.
			if(attributeNames.hasMoreElements()) System.out.print(", ");
		}
		System.out.println(".");
	} //debugSessionVariables()

	/** Prints all the request headers and parameters to the standard output. The password is masked. */
	private void debugRequest(HttpServletRequest request) {
		System.out.println("REQUEST:{");
		Enumeration headerNames = request.getHeaderNames();
		String name;
		System.out.println("  Headers: ");
		while(headerNames.hasMoreElements()) {
			name = (String)headerNames.nextElement();
			System.out.println("  "+name+": "+request.getHeader(name));
		}
		// Prints the HTTP method as a label, then all parameters on one line, each followed by ";
		// ".
		System.out.println("  "+request.getMethod()+": ");
		System.out.print("    ");
		Enumeration parameterNames = request.getParameterNames();
		String parName;
		while(parameterNames.hasMoreElements()) {
			parName = (String)parameterNames.nextElement();
			System.out.print(parName+"="+("password".equals(parName) ? "***" : request.getParameter(parName))+"; ");
		}
		System.out.println("");
		System.out.println("}");
		// The session dump follows, so a single request trace shows headers, parameters and
		// session state together.
		debugSessionVariables(request.getSession());
	} //debugRequest(HttpServletRequest request)
	


} // CPIMenuServlet
