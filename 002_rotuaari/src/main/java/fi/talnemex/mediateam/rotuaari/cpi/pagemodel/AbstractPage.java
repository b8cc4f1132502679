/*
 * Base for the CPI's HTML pages: subclasses fill heading and content, and toString renders either
 * a bare fragment of an h2 heading and a paragraph or, when the static isStandAlone flag is on, a
 * full document with head, a top bar with language links and a status bar with login state and
 * clock around that fragment. The servlet paths, staticPath, lang and isStandAlone are static and
 * shared by every page, so they must be set before rendering and a change affects all pages.
 * Labels come from the CPI resource bundle in pageLang, falling back to the static lang, and
 * setPageVariables fills the per-request fields from the HTTP session.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.CPITools;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class AbstractPage {
	protected Hashtable links = null;
	protected String title = "";
	protected String heading = "";
	protected String content;
	protected String loginName = null;
	protected String name;
	public String logicalPath;
	public String queryString;
	public static Locale lang = new Locale("fi", "FI");
	public static String menuServletPath;
	public static String flyerServletPath;
	public static String placeServletPath;
	public static String staticPath;
	private static String basePath;
	public static boolean isStandAlone;
	protected boolean admin = false;
	/**
	 * This page's own language: set by the constructors that build language-dependent rows, and
	 * from the session by setPageVariables. The static lang may be another session's.
	 */
	protected Locale pageLang = null;
	public static int debug = 4;
	
	public void addParagraphToContent(String paragraph) {
	  // Starting from an empty string avoids a leading "null" when no content was set; each call
	  // appends one paragraph.
	  if (content == null) content = "";
	  content += "<p>"+paragraph+"</p>";
	}
	
	private String getContent() {
		StringBuffer s = new StringBuffer();
		s.append("<h2>"+heading+"</h2>");
		s.append("<p>"+content+"</p>");
		return s.toString();
	}

	private String getHead() {
		// A per-page language wins over the static one, which another session's page may have
		// changed.
		Locale lang = pageLang != null ? pageLang : AbstractPage.lang;
		StringBuffer s = new StringBuffer();
		s.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
		s.append("<html>\n");
		s.append("<head>\n");
		s.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n");
		s.append("<meta http-equiv=\"Content-Language\" content=\"fi\">\n");
		s.append("<meta name=\"description\" content=\"Rotuaari STT\">\n");
		s.append("<meta name=\"generator\" content=\"R-CPI\">\n");
		s.append("<link rev=\"made\" href=\"mailto:webmaster@mail.example\">\n");
		s.append("<title>");
		s.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Title"));
		s.append("</title>\n");
		s.append("<link rel=\"stylesheet\" href=\""+staticPath);
		s.append("/includes/default.css\" media=\"screen\">\n");
		s.append("</head>\n");
		return s.toString();
	}

	private String getLeftBar() {
		Locale lang = pageLang != null ? pageLang : AbstractPage.lang;
		StringBuffer s = new StringBuffer();

		s.append("<br><h3 class=\"leftbar\">");
		s.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("MainMenu"));

		s.append("</h3>\n");
		s.append("<p>");
		s.append(
		   leftBarLink(
		     ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FrontPage"),
		     menuServletPath));
		s.append("<br>\n");
		s.append(
		   leftBarLink(
			 ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyerHandling"),
			 flyerServletPath));
		s.append("<br>\n");
		s.append(
		   leftBarLink(
			 ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PlaceEditing"),
			 placeServletPath));
		s.append("<br>\n");
		s.append("</p>\n");
		return s.toString();
	}

	private String getStatusBar() {
		Locale lang = pageLang != null ? pageLang : AbstractPage.lang;
		StringBuffer s = new StringBuffer();
		String logOutLink = "";
		// Defaults to the not-logged-in label; a non-null loginName switches to the account label,
		// the escaped login name, the display name in parentheses if set, and a logout link.
		String loginString = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("NotLoggedIn");

		if ( loginName != null) {
			loginString = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("LoggedInWithAccount");
			loginString += " <strong>"+escapeHtml(loginName);
			if (name != null) loginString += " ("+name+")";
			loginString += "</strong>";
			
			logOutLink = "<a href=\""+menuServletPath+"?action=logout\" class=\"menu\">";
			logOutLink += "<img src=\""+staticPath+"/images/r_arrow15.png\" alt=\"\" border=\"0\"/>";
			logOutLink += ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Logout");
			logOutLink += "</a>";
		}
		
		s.append("<table width=\"100%\" border=\"0\"><tr>\n");
		s.append("<td class=\"statusbar\" align=\"left\">");
		s.append("<div class=\"menu\">"+loginString+" "+logOutLink+"</div></td>\n");
		s.append("<td class=\"statusbar\" align=\"right\">");
		s.append("<div class=\"menu\"><strong>");
		// The right cell shows the current time formatted by CPITools for the page language.
		s.append(CPITools.getTimeString(System.currentTimeMillis(), lang));
		s.append("</strong></div></td>\n");
		s.append("</tr>\n");
		s.append("</table>\n");
		return s.toString();
	}

	/** Escapes the HTML special characters of a request-derived value */
	private static String escapeHtml(String text) {
		// Ampersand is replaced first so the entities added by the later replacements are not
		// escaped again: '<' becomes '&lt;', not '&amp;lt;'.
		return text.replace("&", "&amp;").replace("<", "&lt;")
			.replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String getTopBar() {
		StringBuffer s = new StringBuffer();

		// String.valueOf turns an unset path into the text null instead of letting escapeHtml
		// throw.
		String path = escapeHtml(String.valueOf(this.logicalPath));
		String query = escapeHtml(this.queryString == null ? "" : this.queryString);
		// The language parameter comes first and the escaped original query follows, so other
		// parameters survive a language switch: path /cpi/menu with query a=1&b=2 gives
		// /cpi/menu?lang=fi&amp;a=1&amp;b=2, and with no query the link ends in '&amp;'.
		String fiLink = "<a href=\"" + path + "?lang=fi&amp;" + query + "\">";
		String enLink = "<a href=\"" + path + "?lang=en&amp;" + query + "\">";

		s.append("<td>\n");
		s.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#336699\">\n");
		s.append("<tr bgcolor=\"#336699\">\n");
		s.append("<td class=\"general\" align=\"left\">\n");
		s.append("<img src=\""+staticPath+"/images/smartrotuaari.jpg\" alt=\"\" border=\"0\" />\n");
		s.append("</td>\n");
		s.append("<td class=\"general\" valign=\"bottom\" align=\"right\">\n");
		s.append(fiLink);
		s.append("<img src=\""+staticPath+"/images/fi.gif\" alt=\"suomi\" border=\"0\" /></a>\n");
		s.append(enLink);
		s.append("<img src=\""+staticPath+"/images/en.gif\" alt=\"English\" border=\"0\" /></a>\n");
		s.append("</td>\n");
		s.append("</table>\n");
		s.append("</td>\n");
		return s.toString();
	}

	public String leftBarLink(String text, String url) {
		StringBuffer s = new StringBuffer();
		// Prefixes the link with the arrow image from staticPath and styles it with the leftbar
		// class.
		s.append("<img src=\""+staticPath+"/images/r_arrow15.png\" border=\"0\">");
		s.append("<a href=\""+url+"\" class=\"leftbar\">");
		s.append(text);
		s.append("</a>");
		return s.toString();
	}

	public String link(String text, String url) {
		if (isStandAlone) {
			StringBuffer s = new StringBuffer();
			s.append("<img src=\""+staticPath+"/images/r_arrow15.png\" border=\"0\">");
			s.append("<a href=\""+url+"\">");
			s.append(text);
			s.append("</a>");
			return s.toString();
		}
		StringBuffer s = new StringBuffer();
		s.append("<img src=\""+staticPath+"/images/r_arrow15.png\" border=\"0\">");
		s.append("<a href=\""+url+"\">");
		s.append(text);
		s.append("</a>");
		return s.toString();
	}

	public String linkSmall(String text, String url) {
		if (isStandAlone) {
			return "";
		}
		return "";
	}
	public String plainLink(String text, String url) {
		StringBuffer s = new StringBuffer();
		s.append("<a href=\""+url+"\">");
		s.append(text);
		s.append("</a>");
		return s.toString();
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLinks(Hashtable links) {
		this.links = links;
	}

	public void setLogicalPath(String path) {
		logicalPath = path;
	}

	public void setLogicalPath(String path, String queryString) {
		System.out.println(
		  "AbstractPage.setLogicalPath(String path="+path+
		  ", String queryString="+queryString+")");
		logicalPath = path;
		this.queryString = queryString;
	}

	public void setLoginName(String loginName) {
		// A null argument keeps the earlier login name rather than clearing it.
		if (loginName == null) return;
		this.loginName = loginName;
	}

	public void setName(String name) {
		// Null is stored as an empty string, so the status bar's name != null check still adds
		// empty parentheses.
		if (name == null) this.name = "";
		else this.name = name;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setStandAlone(boolean value) {
		isStandAlone = value;
	}

	public void setPageVariables(HttpServletRequest request) {
		// request.getSession() creates a session if none exists, so the attribute reads below
		// return null rather than failing for a new visitor.
		HttpSession session = request.getSession();
		String username = (String)session.getAttribute("username");
		String name = (String)session.getAttribute("name");
		Boolean isAdmin = (Boolean)session.getAttribute("admin");
		pageLang = (Locale)session.getAttribute("lang");
		// The logical path is the context path plus the servlet path, which getTopBar uses as the
		// base of the language links.
		setLogicalPath(
			request.getContextPath() + request.getServletPath(),
			request.getQueryString());

		if (username != null) {
			setLoginName(username);
		} else {
			// Without a username in the session, the login name is taken from a session id: first
			// the sessionid request parameter, otherwise the sessionID session attribute.
			String param = request.getParameter("sessionid");
			// after the first page the portal's session id is kept in the session
			if (param == null) param = (String)session.getAttribute("sessionID");
			
			if (param != null) {
				// The login name lies between '!' and '@' in the session id
				try {
					// For an id such as abc!user@host, '!' is at 3 so index becomes 4, '@' is at
					// 8, and substring(4, 8) gives user. Without '!' the name starts at 0; without
					// '@' substring throws and the catch leaves the login name unset.
					int index = param.indexOf("!");
					index++;
					int index_end = param.indexOf("@");
					String end = param.substring(index,index_end);
					
					setLoginName(end);
				}catch(Exception ex) {	}
			} else {
				System.out.println("Not SESSIONID DEFINED !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
		}
		
		if (name != null) setName(name);
		// Without an admin attribute the flag keeps its previous value, false on a new page.
		if (isAdmin != null) this.admin = isAdmin.booleanValue();		
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		// Only stand-alone pages get the surrounding document; otherwise just the heading and
		// content fragment is returned for embedding.
		if (isStandAlone) {
			s.append(getHead());
			s.append("<body>\n");
			s.append("<table align=\"center\" width=\"950\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\" bgcolor=\"#336699\">\n");
			s.append("<tr><td>\n");
			s.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#336699\">\n");
			s.append("<tr>\n");
			s.append(getTopBar());
			s.append("</tr>\n");
			s.append("<tr class=\"statusbar\">\n");
			s.append(getStatusBar());
			s.append("</tr>\n");
			s.append("<tr><td width=\"100%\">\n");
			s.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n<tr>\n");
			s.append("<td class=\"content\">\n");
		}
		s.append(getContent());

		if (isStandAlone) {
			// These closing tags mirror the openings above in reverse: the content cell, row and
			// inner table, then the two outer cell, row and table levels.
			s.append("</td>\n");
			s.append("</tr>\n");
			s.append("</table>\n");
			s.append("</td></tr>\n</table>\n");
			s.append("</td></tr>\n</table>\n");
			s.append("</body>\n");
		}
		return s.toString();
	}
}
