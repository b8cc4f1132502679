package fi.talnemex.mediateam.rotuaari.server.session;

import com.protomatter.syslog.Syslog;

import electric.registry.Registry;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for listing active sessions.
 * Uses SessionAdminTool -class.
 */

public class SessionServlet extends HttpServlet {
	private String soapAddress;
	private String servletName;
	private SessionAdminTool sessionManager;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		soapAddress = config.getInitParameter("soapAddress");
		servletName = config.getServletName();

		try {
			sessionManager = (SessionAdminTool)Registry.bind(soapAddress, SessionAdminTool.class);
		} catch (Exception e) {
			Syslog.log(this, e);
			Syslog.error(this, "Could not bind to " + soapAddress);
		}
	}

	/**
	* Destroys the servlet.
	*/
	public void destroy() {
	}

	/**
	* Processes requests for both HTTP <code>GET</code> and <code>POST</code>
	* methods.
	*
	* @param request servlet request
	* @param response servlet response
	*/
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
						throws ServletException, IOException {
		response.setContentType("text/html");

		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>Servlet</title>");
		out.println("</head>");
		out.println("<body>");

		// Print out session admin body html
		out.println("<h1>Session Admintool</h1>");

		if (sessionManager != null) {
			out.println("<p>Using SessionAdminTool at " + soapAddress + "</p>");
			out.println("<p>Active sessions: </p>");
			StringBuffer table = new StringBuffer("<table><tr><td>SessionID</td><td>UserID</td></tr>");
			Map sessions = sessionManager.getSessions();

			for (Iterator e = sessions.keySet().iterator(); e.hasNext(); ) {
				String sessionID = (String) e.next();
				String userID = (String) sessions.get(sessionID);
				table.append("<tr><td>" + sessionID + "</td><td>" + userID + "</td></tr>");
			}
			table.append("</table>");
			out.println(table.toString());
		} else {
			out.println("<p>Not connected to " + soapAddress + "</p>");
		}

		out.println("</body>");
		out.println("</html>");
		out.close();
	}

	// <editor-fold defaultstate="collapsed" desc=" Servlet methods ">
	/**
	* Handles the HTTP <code>GET</code> method.
	*
	* @param request servlet request
	* @param response servlet response
	*/
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
				throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	* Handles the HTTP <code>POST</code> method.
	*
	* @param request servlet request
	* @param response servlet response
	*/
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
				throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	* Returns a short description of the servlet.
	*/
	public String getServletInfo() {
		return "Short description";
	}
	// </editor-fold>
}
