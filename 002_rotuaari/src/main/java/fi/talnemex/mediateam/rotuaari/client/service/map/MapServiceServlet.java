package fi.talnemex.mediateam.rotuaari.client.service.map;

import electric.registry.Registry;

import fi.talnemex.mediateam.rotuaari.server.library.SmartLibraryManager;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Receives a collection name in the "kokoelma" parameter, asks the library manager for its shelf
 * IDs and shows each of them as a place on the map service.
 */
public class MapServiceServlet extends HttpServlet {
	
	private MapServiceExternal mapService;
	private SmartLibraryManager libraryManager;
	private String servletName;
    
	/** 
	 * Initializes the servlet.
	 */
	public void init(ServletConfig config) throws ServletException {
		// A failed bind is logged and init fails, so the servlet is not put into service.
		super.init(config);
		String mapServiceAddress = config.getInitParameter("soapAddress");
		String libManagerAddress = SOAPUtil.getServerSOAPAddress("smartlibrarymanager");
		servletName = config.getServletName();
		
		try {
			mapService = (MapServiceExternal)Registry.bind(mapServiceAddress, MapServiceExternal.class);
			libraryManager = (SmartLibraryManager)Registry.bind(libManagerAddress, SmartLibraryManager.class);
		} catch (Exception e) {
			System.out.println("Could not bind to " + mapServiceAddress + " or " + libManagerAddress);
			e.printStackTrace();
			throw new ServletException("Could not bind to " + mapServiceAddress + " or " + libManagerAddress, e);
		}
	} 
	
	/** 
	 * Destroys the servlet.
	 */
	public void destroy() {}
	
	/** 
	 * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
	 * methods.
	 * @param request servlet request
	 * @param response servlet response
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		
		response.setContentType("text/html");
				
		// Every exception, including a failed remote call, is printed and rethrown as a
		// ServletException, so the client gets an error response.
		try {
			String kokoelma = request.getParameter("kokoelma");
			String referer = request.getHeader("Referer");
			System.out.println("Referer: " + referer);
			
			// Without a "kokoelma" parameter nothing is written, which leaves an empty text/html
			// response.
			if (kokoelma != null) {
				Vector placeIDs = libraryManager.getShelfIDs(kokoelma);
			
				if (placeIDs.size() > 0) {
					for (int i = 0; i < placeIDs.size(); i++) {	
						mapService.showPlace((String)placeIDs.elementAt(i));
					}
					// The redirect happens only when the request carried a Referer; otherwise the
					// body stays empty.
					if (referer != null) {
						response.sendRedirect(referer);
					}
				} else {
					// The HTML message page is written only when no shelf IDs come back.
					PrintWriter out = response.getWriter();
					out.println("<html>");
					out.println("<head>");
					out.println("<title>Servlet</title>");
					out.println("</head>");
					out.println("<body>");
					out.println("Kokoelma ei ole kirjaston 1. eikä 2. kerroksissa");
					out.println("</body>");
					out.println("</html>");
					out.close();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	} 
	
	/** 
	 * Performs a doGet request and processes it.
	 * @param request servlet request
	 * @param response servlet response
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		processRequest(request, response);
	} 
	
	/** 
	 * Performs a doPost request and processes it.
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
}
