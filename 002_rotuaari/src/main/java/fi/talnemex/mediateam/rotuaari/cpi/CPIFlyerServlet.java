package fi.talnemex.mediateam.rotuaari.cpi;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.AbstractPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.AccountSelectionPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.ErrorPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyerAgePage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyerCategoriesPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyerConfirmationPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyerListPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyerTargetGroupsMoodPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyerWeatherAttributesPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyersCommonAttributesPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyersPlaceAttributesPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyersTemplateChoosingPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyersTimeAttributesPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.FlyersUserAttributesPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.LocationChoosingPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.LoginPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.OneSidedPlainImageFlyerPresentationPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.SimpleFlyerPresentationPage;
import fi.talnemex.mediateam.rotuaari.datamodel.AgeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.CategoryCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.LocationCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.MoodCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.MultipleSidesFlyer;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer;
import fi.talnemex.mediateam.rotuaari.datamodel.TimeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.WeatherCondition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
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

/**
 * This is the main class chain for the 
 * CPI flyer editor handler module
 */
public class CPIFlyerServlet extends HttpServlet {
	
	private static String cpiManagerURL;

	private static String placeServletPath;
	private static String menuServletPath;
	private static String staticPath;
	private static String flyerServletPath;
	private static Locale activeLocale = new Locale("fi", "FI"); //kovakoodausta
	private static GregorianCalendar calendar = new GregorianCalendar();
	
	private final static boolean DEBUG = true; 

	/**
	 * Main method for HTTP GET
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException{
		System.out.println("");
		System.out.println("<<< HTTP GET request for CPIFlyerServlet >>>");
		System.out.println("doGet(HttpServletRequest request, HttpServletResponse response)");
	    handleRequest(request, response);
	}

	/**
	 * Main method for HTTP POST
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException{
		System.out.println("");
		System.out.println("<<< HTTP POST request for CPIFlyerServlet >>>");
		System.out.println("doPost(HttpServletRequest request, HttpServletResponse response)");
	    handleRequest(request, response);
	}
	
	/**
	 * This is application initialization
	 */ 
	public void init(ServletConfig config) throws ServletException {
		System.out.println("CPIFlyerServlet.init(ServletConfig config[not printed])");
		super.init(config);
		
		CPIProperties.propertyFile = config.getInitParameter("propertyFile");
		String propertyFile = config.getInitParameter("propertyFile");
		Properties properties = new Properties();
		try {
			properties = new Properties(); 
			InputStream input = new FileInputStream(propertyFile);
			try {
				properties.load(input);
			} finally {
				input.close();
			}
			
			String standAlone = (String)properties.get("StandAlone");
			if(standAlone.equalsIgnoreCase("true")){
				AbstractPage.isStandAlone = true;
				AbstractPage.staticPath = (String)properties.get("SA_StaticPath"); 
				AbstractPage.placeServletPath = (String)properties.get("SA_PlaceServletPath");
				AbstractPage.menuServletPath = (String)properties.get("SA_MenuServletPath");;
				AbstractPage.flyerServletPath = (String)properties.get("SA_FlyerServletPath");;	
			}
			else{				
				AbstractPage.isStandAlone = false;
				AbstractPage.staticPath = (String)properties.get("StaticPath");
				AbstractPage.placeServletPath = (String)properties.get("PlaceServletPath");;
				AbstractPage.menuServletPath = (String)properties.get("MenuServletPath");;
				AbstractPage.flyerServletPath = (String)properties.get("FlyerServletPath");;								
			}
			
			cpiManagerURL = (String)properties.get("CPIManagerURL");
			LocationChoosingPage.xmlFilePath = (String)properties.get("MapGeneratorXML");
			LocationChoosingPage.mapPath = (String)properties.get("MapURL");
		}
		catch(Exception e){
			System.err.println("*Couldn't load properties from property file \"" + propertyFile + "\".");
			e.printStackTrace();
			throw new ServletException("Couldn't load properties from property file \"" + propertyFile + "\".", e);
		}
		
		calendar.setTime(new Date());
		
	}
	
	/**
	 * This method handles the HTTP request 
	 * and arranges data responses back.
	 * Basically it just checks parameters from request
	 * and calls the right methods.
	 */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException, IOException {
		System.out.println("handleRequest(HttpServletRequest request[not printed], HttpServletResponse response[not printed])");
		
		/* Set the cache control headers */	
	    if(response.containsHeader("Cache-control")) {
	      response.setHeader("Cache-control", "no-cache");
	    } else {
	      response.addHeader("Cache-control", "no-cache");
	    }
	    System.out.println(request.getContentType());
		/* Get the session parameters  */
		HttpSession session = request.getSession();		

		String action = request.getParameter("action");
		if (action == null) {
			action = "";
		}
		String page = request.getParameter("page");
		String flyerID = request.getParameter("id");
		String sessionID = request.getParameter("sessionid");
		String saveString = request.getParameter("save");
		String deleteString = request.getParameter("delete");
		String lang = request.getParameter("lang");
		if(lang != null && lang.equals("fi"))
			session.setAttribute("lang", new Locale("fi", "FI"));
		else if(lang != null && lang.equals("en"))
			session.setAttribute("lang", new Locale("en", "GB"));
		else if(lang == null && session.getAttribute("lang")== null)
			session.setAttribute("lang", new Locale("fi", "FI"));
		if(page == null)
				page = "";

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();		

		String group = (String)session.getAttribute("activeAccount");
		sessionID = (String) session.getAttribute("sessionID");

		/* Show login page if user hasn't logged in */ 
		if(session.getAttribute("sessionID") == null) {
		    LoginPage login = new LoginPage();
			out.println(login.toString());		   
		}
		
		/* 
		 * Show account selection page if user has logged in but
		 * he hasn't selected the account.
		 */
		else if(session.getAttribute("activeAccount") == null) {
	        out.println(showAccountSelection(request));		  
		}
		/* 
		 * If everything is fine, show flyer list.
		 */
		else if (action.equals("") && request.getContentType() == null) {
			Vector flyerList = null;
			session.removeAttribute("tempFlyer");
			flyerList = CPIManagerHandler.instance().getFlyersForAccount(group, sessionID);
			if (flyerList != null) {
				Hashtable sortedList = sortUsingPlaceKeys(flyerList.iterator(), sessionID, group);
				Enumeration keys = sortedList.keys();
				Hashtable places = new Hashtable();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					Place place = CPIManagerHandler.instance().loadPlace(key, sessionID);
					if (key != null && place != null) {
						places.put(key, place);
					}
				}
				FlyerListPage list = new FlyerListPage(sortedList, places, (Locale)session.getAttribute("lang"));
				list.setPageVariables(request);
				out.println(list.toString());
			} else {
				ErrorPage err = new ErrorPage ("Lentolehtisten lataaminen tietokannasta epäonnistui",
				"Kirjaudu uudelleen sisään ja yritä uudelleen.");
				err.setPageVariables(request);
				out.println(err.toString());
			}
		} 

		/* If "delete" is requested, delete the specified flyer
		 * and show the flyer list.
		 */		
		else if (action.equals("delete")) {
			if (deleteFlyer(request.getParameter("id"), sessionID)) {				
			Vector flyerList = null;
			flyerList = CPIManagerHandler.instance().getFlyersForAccount(group, sessionID);				
				if (flyerList == null) {
					ErrorPage err = new ErrorPage("Lentolehtisten lataaminen tietokannasta epäonnistui",
					"Kirjaudu uudelleen sisään ja yritä uudelleen.");
					err.setPageVariables(request);
					out.println(err.toString());
					out.close();
					return;
				}
				Hashtable sortedList = sortUsingPlaceKeys(flyerList.iterator(), sessionID, group);
				Enumeration keys = sortedList.keys();
				Hashtable places = new Hashtable();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					Place place = CPIManagerHandler.instance().loadPlace(key, sessionID);
					if (key != null && place != null) {
						places.put(key, place);
					}
				}
				FlyerListPage list = new FlyerListPage(sortedList, places, (Locale)session.getAttribute("lang"));
				list.setPageVariables(request);
				out.println(list.toString());
			} else {
				ErrorPage err = new ErrorPage("Paikan poistaminen tietokannasta epäonnistui",
				"Paikan poistaminen epäonnistui. Jos ongelma ei katoa, ota yhteyttä.");
				err.setPageVariables(request);
				out.println(err.toString());
			}
		} 
		
		/* If "show" is requested, load the selected flyer
		 * and show it on the confirmation page.
		 */						
		else if (action.equals("show")) {
			Flyer flyer;
			if (request.getParameter("id") != null) {
				flyer = loadFlyer(request.getParameter("id"), sessionID);
			}
			else {
				Flyer temp = (Flyer)session.getAttribute("tempFlyer");
				flyer = (temp == null) ? null : loadFlyer(temp.getID(), sessionID);
			}
			session.setAttribute("tempFlyer", flyer);
			updateSessionFlyer(request);
			if (flyer != null) {
				System.out.println("Showing flyer");
				FlyerConfirmationPage edit = new FlyerConfirmationPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"));
				edit.setPageVariables(request);
				out.println(edit.toString());

			} else {
				ErrorPage err = new ErrorPage("Lentolehtisen lataaminen tietokannasta epäonnistui",
				"Kirjaudu uudelleen sisään ja yritä uudelleen.");
				err.setPageVariables(request);
				out.println(err.toString());
			}
		} 
		
		/* If "create" is requested, show the 1st flyer add page.
		 */								
		else if (action.equals("create")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			session.removeAttribute("tempFlyer");
			Flyer f = null;
			updateSessionFlyer(request);
			FlyersCommonAttributesPage common = new FlyersCommonAttributesPage(f, (Locale)session.getAttribute("lang"), isReview);
			common.setPageVariables(request);
			out.println(common.toString());			
		}
		
		/* If "common" is requested, show the 1st flyer add page
		 * with the current flyer.
		 */								
		else if (action.equals("common")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			Flyer f = (Flyer)session.getAttribute("tempFlyer");
			updateSessionFlyer(request);
			FlyersCommonAttributesPage common = new FlyersCommonAttributesPage(f, (Locale)session.getAttribute("lang"), isReview);
			common.setPageVariables(request);
			out.println(common.toString());			
		}
		
		/* If "create2" is requested, save the 1st flyer data
		 and show 2nd flyer add page.
		*/	
		else if (action.equals("create2")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			updateSessionFlyer(request);
			Vector placeList = null;
			placeList = CPIManagerHandler.instance().loadPlacesForAccount(group, sessionID);
			FlyersPlaceAttributesPage placeAttr = new FlyersPlaceAttributesPage(request, placeList, (Locale)session.getAttribute("lang"), isReview);
			placeAttr.setPageVariables(request);
			out.println(placeAttr.toString());			
		}
		
		/* If "create3" is requested, save the 2nd flyer data
		 and show 3rd flyer add page.
		 */									
		else if (action.equals("create3")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			updateSessionFlyer(request);
			FlyersTimeAttributesPage timeAttr = new FlyersTimeAttributesPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"), isReview);
			timeAttr.setPageVariables(request);
			out.println(timeAttr.toString());						
		}
		
		/* If "create4" is requested, save the 3rd flyer data
		 and show 4th flyer add page.
		 */									
		else if (action.equals("create4")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			updateSessionFlyer(request);
			FlyersUserAttributesPage mood = new FlyersUserAttributesPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang") , isReview);
			mood.setPageVariables(request);
			out.println(mood.toString());									
		}	
		
		/* If "age" is requested, save the ageatributes
		 and show ageataribtes page.
		 */										
		else if (action.equals("age")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			String update = updateSessionFlyer(request);	
			if(update != null)
				out.print(update);
		    else{
		        FlyerAgePage age = new FlyerAgePage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"), isReview);
			    age.setPageVariables(request);
		    	out.println(age.toString());
			}												
		}
		
		/* If "mood" is requested, save the 4th flyer data
		 and show 5th flyer add page.
		 */							
		else if (action.equals("mood")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			String update = updateSessionFlyer(request);
			if(update != null)
				out.print(update);
			else{
			FlyerTargetGroupsMoodPage mood = new FlyerTargetGroupsMoodPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"), isReview);
			mood.setPageVariables(request);
			out.println(mood.toString());						
			}
		}	

		/* If "categories" is requested, save the moodattributes
		 and show categories page.
		 */								
		else if (action.equals("categories")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			updateSessionFlyer(request);
			FlyerCategoriesPage cat = new FlyerCategoriesPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"), isReview);
			cat.setPageVariables(request);
			out.println(cat.toString());							
		}
		
		/* If "weather" is requested, save the categories
		 and show weather page.
		 */										
		else if (action.equals("weather")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			updateSessionFlyer(request);
			FlyerWeatherAttributesPage weather = new FlyerWeatherAttributesPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"), isReview);
			weather.setPageVariables(request);
			out.println(weather.toString());									
		}
							
		/* If "create5" is requested, save the 5th flyer data
		 and show 6th flyer add page.
		 */								
		else if (action.equals("create5")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			updateSessionFlyer(request);
			FlyersTemplateChoosingPage template = new FlyersTemplateChoosingPage((Locale)session.getAttribute("lang"));
			template.setPageVariables(request);
			out.println(template.toString());						
		}
		
		/* If "createSimpleFlyer" is requested, show simple flyer 
		 * presentation page.
		 */								
		else if (action.equals("createSimpleFlyer")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			updateSessionFlyer(request);
			SimpleFlyerPresentationPage simple = new SimpleFlyerPresentationPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"));
			simple.setPageVariables(request);
			out.println(simple.toString());						
		}
		
		/* If "createPlainImageFlyer" is requested,
		 * create one sided plain image flyer from the uploaded
		 * image and show the presentation page. Basically, this
		 * page just shows one side of one sided flyer
		 */	
		else if (action.equals("createPlainImageFlyer")) {
			boolean isReview = false;
			if(request.getParameter("review") != null)
				isReview = true;
			updateSessionFlyer(request);			
			OneSidedPlainImageFlyerPresentationPage one = new OneSidedPlainImageFlyerPresentationPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"));
			one.setPageVariables(request);
			out.println(one.toString());									
		}
		
		/* If "removePicture" is requested, remove the picture
		 * from tempFlyer attributes. Basically, this is done in 
		 * page OneSidedPlainImageFlyerPresentationPage.
		 */										
		else if (action.equals("removePicture")) {
			Flyer f = (Flyer)session.getAttribute("tempFlyer");
			f.removeAttribute("/entity/sides/s1/image/url");
			session.setAttribute("tempFlyer", f);
			OneSidedPlainImageFlyerPresentationPage one = new OneSidedPlainImageFlyerPresentationPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"));
			one.setPageVariables(request);
			out.println(one.toString());												
		}
		
		/* This is called after every upload of new picture to one sided
		 * flyer presentation page.
		 */
		else if (request.getContentType() != null &&
		request.getContentType().indexOf("multipart") != -1){
			if (!this.processUpload(request)) {
				ErrorPage err = new ErrorPage("Kuvan lähettäminen epäonnistui",
				"Kuvan tallentaminen epäonnistui. Yritä uudelleen.");
				err.setPageVariables(request);
				out.println(err.toString());
				out.close();
				return;
			}
			OneSidedPlainImageFlyerPresentationPage one = new OneSidedPlainImageFlyerPresentationPage((Flyer)session.getAttribute("tempFlyer"), (Locale)session.getAttribute("lang"));
			one.setPageVariables(request);
			out.println(one.toString());			
		}
				
		/* "createTwoSidedPlainImageFlyer" is not implemented;
		 * nothing is written for it.
		 */
		else if (action.equals("createTwoSidedPlainImageFlyer")) {
		}
		
		/* If "confirmation" is requested, save the flyer data
		 and show the confirmation page.
		 */								
		else if (action.equals("confirmation")) {
			String update = updateSessionFlyer(request);
			if(update != null)
				out.print(update);
			else{		
			FlyerConfirmationPage confirm = new FlyerConfirmationPage((Flyer)session.getAttribute("tempFlyer"),  (Locale)session.getAttribute("lang"));
			confirm.setPageVariables(request);
			out.println(confirm.toString());
			}																					
		}
		
		/* If "save" is requested, save the attributes (added flyer)
		 * and show the flyer list.
		 */							
		else if (action.equals("save")) {
			 			
			Flyer f = (Flyer)session.getAttribute("tempFlyer");
			boolean saved;
			if (f.getID() == null) {
			    saved = addFlyer(f, sessionID);
			} else {
			   saved = setFlyer(f, sessionID);
			}
			if (!saved) {
			    ErrorPage err = new ErrorPage("Lentolehtisen tallentaminen tietokantaan epäonnistui",
			    "Kirjaudu uudelleen sisään ja yritä uudelleen.");
			    err.setPageVariables(request);
			    out.println(err.toString());
			    out.close();
			    return;
			}
			Vector flyerList = null;
			flyerList = CPIManagerHandler.instance().getFlyersForAccount(group, sessionID);
			if (flyerList != null) {
			    Hashtable sortedList = sortUsingPlaceKeys(flyerList.iterator(), sessionID, group);
                Enumeration keys = sortedList.keys();
                Hashtable places = new Hashtable();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    Place place = CPIManagerHandler.instance().loadPlace(key, sessionID);
                    if (key != null && place != null) {
                        places.put(key, place);
                    }
                }
			    FlyerListPage list = new FlyerListPage(sortedList, places, (Locale)session.getAttribute("lang"));
			    list.setPageVariables(request);
				out.println(list.toString());								
			} else {
				ErrorPage err = new ErrorPage("Lentolehtisten lataaminen tietokannasta epäonnistui",
				"Kirjaudu uudelleen sisään ja yritä uudelleen.");
				err.setPageVariables(request);
				out.println(err.toString());
			}
		    						
		}
							
		out.close();
	}
	
	/**
	 * Deletes the flyer from CPIManager database
	 * @param id ID of the flyer to be deleted
	 * @param sessionID Session ID needed for database access
	 * @return True, if deletion was successful, False otherwise
	 */
	private boolean deleteFlyer(String id, String sessionID) {
		boolean success = false;	
		System.out.println("deleteFlyer(id="+ id + ", sessionID=" + sessionID + ")");
		success = CPIManagerHandler.instance().removeFlyer(id, sessionID);
		return success;
	}
	
	/**
	 * This method sets the attributes visibility and writability
	 * for flyer f. Members of the given group are allowed to
	 * modify those attributes.
	 * @param f The Flyer object which attributes visibilities and
	 * writabilities are set
	 */
	private void setAccess(Flyer f, String group){
		System.out.println("setAccess(Flyer f,group=" + group + ")");
				
		Vector visible = new Vector();
		visible.add("PUBLIC"); 		
		Vector writable = new Vector();
		writable.add("ao@" + group);
		writable.add("cp@" + group);
		
		/* Change the attribetu visibilities and writabilities */
		Vector attributeNames = f.getAttributeNames();
		Iterator attributeIterator = attributeNames.iterator();
		while(attributeIterator.hasNext()){
			String attributeName = (String)attributeIterator.next();
			f.setVisibility(attributeName, visible);
			f.setWritability(attributeName, writable);
		}
		f.setVisibility("/entity", visible);
		f.setWritability("/entity", writable);		
	}
	
	/**
	 * This loads the attributes of specified flyer.
	 * @param id ID of the specified flyer
	 * @param sessionID SessionID needed for database access
	 */
	private Flyer loadFlyer(String id, String sessionID) {
		Flyer f = null;
		System.out.println("loadFlyer(id="+ id + ", sessionID=" + sessionID + ")");
        f = CPIManagerHandler.instance().getFlyer(id, sessionID);
        return f;
    }
	
	/**
	 * This method sorts the flyers in a Hashtable using place IDs
	 * as keys. Thus all flyers belonging to one place are in the same
	 * Vector object. This vector is added to the Hashtable using the
	 * corresponding place ID.
	 * This hashtable is used to show the collections of the flyers
	 * belonging to their places. Thus places are represented only
	 * once in the flyer list.
	 * @param iterator Iterator object containing desired Flyer objects
	 * @param sessionID SessionID needed for database access
	 * @param group The name of the current group which flyers we
	 * want to show
	 * @return Hashtable containing sorted flyers (gruped by their
	 * places)
	 */
	private Hashtable sortUsingPlaceKeys(Iterator iterator, String sessionID, String group) {
		System.out.println("sortUsingPlaceKeys(Iterator iter[not printed], sessionID=" + sessionID + ", group=" + group + ")");
		Hashtable table = new Hashtable();
		while (iterator != null && iterator.hasNext()) {
			Flyer flyer = (Flyer) iterator.next();
			
			String placeID = null;
			try{
				placeID = (String)flyer.getAttribute("/entity" + "/place");
			} catch (NullPointerException np) {
				placeID = null;
			}
			if (placeID == null && flyer != null) {
				Vector flyersOfThePlace;
				if (table.containsKey("None")) {
					flyersOfThePlace = (Vector) table.get("None");			        
			    } else {
					flyersOfThePlace = new Vector();			        
			    }
				flyersOfThePlace.add(flyer);
				table.put("None", flyersOfThePlace);
			} else if (flyer != null) {
				Vector flyersOfThePlace;
				if (table.containsKey(placeID)) {
					flyersOfThePlace = (Vector) table.get(placeID);			        
			    } else {
					flyersOfThePlace = new Vector();			        
			    }
				flyersOfThePlace.add(flyer);
				table.put(placeID, flyersOfThePlace);
			}
		}
		return table;
	}
	
	/**
	 * Prints out the contents of the session variables
	 * ONLY used in debugging.
	 * @param session The HttpSession object that contains 
	 * the session variables you wish to print out
	 */
	private void debugSessionVariables(HttpSession session) {
		// just iterate session variables and print out their names and values
		Enumeration attributeNames = session.getAttributeNames();
		System.out.print("Session variables at the moment are ");
		while (attributeNames.hasMoreElements()) {
			String attribute = (String) attributeNames.nextElement();
			System.out.print(attribute + "=" + session.getAttribute(attribute));
		      if (attributeNames.hasMoreElements()) {
		      System.out.print(", ");
		      }
		}
	    System.out.println(".");
	}
	
	/**
	 * This method is called to create the first screen of
	 * the editor. This is the page where user chooses the
	 * account which flyers and places he wishes to edit.
	 * @param request HttpServletRequest which is used to get
	 * the session attributes etc.
	 * @return String containing the HTML page
	 */
	private String showAccountSelection(HttpServletRequest request) {
		System.out.println("showAccountSelection(HttpServletRequest request)");
		HttpSession session = request.getSession();
		String sessionID = (String) session.getAttribute("sessionID");
		
		/* Decide which data is used, depending on user's
		 * status (admin or not).
		 */ 
		Boolean isAdmin = (Boolean) session.getAttribute("admin");
		if (isAdmin == null) {
		    isAdmin = new Boolean(false);
		}
		Hashtable groups = new Hashtable();
		Vector groupIDs = new Vector();
		if (isAdmin.booleanValue()) {
		    groupIDs = CPIManagerHandler.instance().getGroups(sessionID);
		    if (groupIDs == null) {
		        ErrorPage err = new ErrorPage("Ryhmien lataaminen tietokannasta epäonnistui",
		                "Kirjaudu uudelleen sisään ja yritä uudelleen hetken kuluttua.");
		        err.setPageVariables(request);
		        return err.toString();
		    } 
		    Iterator it = groupIDs.iterator();
		    Vector singles = new Vector();	    			    
		    while (it.hasNext()) {
			    String nextGroup = (String)it.next();
			    StringTokenizer tokenizer = new StringTokenizer(nextGroup, "@");
			    if (tokenizer.countTokens() > 1) {
					tokenizer.nextToken();	// skip the first part
					String token = tokenizer.nextToken();
					if (!singles.contains(token)) {
					    singles.add(token);   
					}
			    }
		    }   
		    Iterator i = singles.iterator();
		    while (i.hasNext()) {
			    String key = (String) i.next();
			    groups.put(key, CPIManagerHandler.instance().getGroupName(key));
		    } 
			AccountSelectionPage accountPage = new AccountSelectionPage(groups, (Locale)session.getAttribute("lang"));	
		    accountPage.setPageVariables(request);
			return accountPage.toString();
		} else {
           debugSessionVariables(request.getSession());
		    groupIDs = (Vector)request.getSession().getAttribute("groups");
		    if (groupIDs == null) groupIDs = new Vector();
		    Iterator i = groupIDs.iterator();
		    while (i.hasNext()) {
			   String key = (String) i.next();
			   key = key.substring(3);
			   groups.put(key, CPIManagerHandler.instance().getGroupName(key));
		    } 
            AccountSelectionPage accountPage = new AccountSelectionPage(groups,  (Locale)session.getAttribute("lang"));	
	        accountPage.setPageVariables(request);
		    return accountPage.toString();			 
		}
	}
	
	/**
	 * This method updates the attributes of a TempFlyer (HttpSession variable).
	 * Basically it just checks all the possible attributes and then updates
	 * those attributes whose parameter in the HttpServletRequest is not null.
	 * After updates it calls the setAccess method to set the accesses right.
	 * @param request The HttpServletRequest object containing the form input
	 * fields which values are used to update the Flyer attributes
	 */
	private String updateSessionFlyer(HttpServletRequest request){
		System.out.println("updateSessionFlyer(HttpServletRequest request[not printed]");
		HttpSession session = request.getSession();
		String sessionID = (String)session.getAttribute("sessionID");

		/* Check if tempFlyer exits. */
	    Flyer f = (Flyer)session.getAttribute("tempFlyer"); 
		if (f == null)
			f = new Flyer();
			
		Vector conditions;
		 if (f.getAttribute("/entity/conditions") == null)
		     conditions = new Vector(); 
		 else
		     conditions = (Vector)f.getAttribute("/entity/conditions");
			
		/* Update the desired attributes. */
		if (request.getParameter("language") != null)
			f.setAttribute("/entity"+"/language", request.getParameter("language"));
		if (request.getParameter("flyerName") != null)
			f.setAttribute("/entity"+"/name", request.getParameter("flyerName"));
		if (request.getParameter("flyerURL") != null)
			f.setAttribute("/entity"+"/url", request.getParameter("flyerURL"));
		if (request.getParameter("keywords") != null)
			f.setAttribute("/entity"+"/keywords", request.getParameter("keywords"));				
		Place place = null; 
		String placeID = request.getParameter("placeid");
		if (placeID != null) {
			place = CPIManagerHandler.instance().loadPlace(placeID, sessionID);
		}
		if (place != null) {
		    f.setAttribute("/entity"+"/place", placeID);
		    f.setAttribute("/entity"+"/placename", place.getAttribute("/entity/name"));
		    f.setAttribute("/entity"+"/location", place.getLocation());						    		    
		}
		if (request.getParameter("range") != null) {
			f.setAttribute("/entity"+"/range", request.getParameter("range"));   
        }
        if (place != null && request.getParameter("range") != null) {	
           Iterator it = conditions.iterator();
           LocationCondition locCond = new LocationCondition();
           while (it.hasNext()) {
               Object o = it.next();
               if (o instanceof LocationCondition) {
                   locCond = (LocationCondition)o;
                   System.out.println("LocationCondition found");
                   conditions.remove(o);
                   break;
               }
           }
           locCond.setTargetLocation(place.getLocation());	               
           locCond.setRange(Double.valueOf(request.getParameter("range")));
           conditions.add(locCond);
        }                                
                  
      	Integer time = null;
      	Integer startDay = null;
      	Integer startMonth = null;
      	Integer startYear = null;
      	Integer startHour = null;
      	Integer startMinute = null;
      	
      		Integer endDay = null;
      	Integer endMonth = null;
      	Integer endYear = null;
      	Integer endHour = null;
      	Integer endMinute = null;
		if (request.getParameter("useTime") != null) {		
			try {
				String startDayString = request.getParameter("startDay");
				startDay = new Integer( startDayString );
				String startMonthString = request.getParameter("startMonth");		
				startMonth = new Integer (startMonthString);
				String startYearString = request.getParameter("startYear");
				startYear = new Integer(startYearString);
				String startHourString = request.getParameter("startHour");
				startHour = new Integer(startHourString);		
				String startMinuteString = request.getParameter("startMinute");
				startMinute = new Integer(startMinuteString);
								
				String endDayString = request.getParameter("endDay");
				endDay = new Integer( endDayString );
				String endMonthString = request.getParameter("endMonth");		
				endMonth = new Integer (endMonthString);
				String endYearString = request.getParameter("endYear");
				endYear = new Integer(endYearString);
				String endHourString = request.getParameter("endHour");
				endHour = new Integer(endHourString);		
				String endMinuteString = request.getParameter("endMinute");
				endMinute = new Integer(endMinuteString);
			} catch (NumberFormatException nfex) {
				System.out.println(">>> NumberFormatException: " + nfex.getMessage());
				nfex.printStackTrace();
				ErrorPage invalid = new ErrorPage("Virhe", "Aikaväli on väärin määritelty.");
				invalid.setPageVariables(request);
				return invalid.toString();
			}
			GregorianCalendar calendar = new GregorianCalendar();
			
			calendar.set(startYear.intValue(), startMonth.intValue(), startDay.intValue(), startHour.intValue(), startMinute.intValue());		
			long startTimeInMillis = calendar.getTime().getTime();			
			calendar.set(endYear.intValue(), endMonth.intValue(), endDay.intValue(), endHour.intValue(), endMinute.intValue());		
			long endTimeInMillis = calendar.getTime().getTime();
			if( startTimeInMillis >= endTimeInMillis){
				String message = "Aikaväli on väärin määritelty.";
				ErrorPage invalid = new ErrorPage("Virhe", message);
				invalid.setPageVariables(request);
				return invalid.toString();				
			}
				    			    	
			TimeCondition timeCondition = new TimeCondition();
			Iterator it = conditions.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof TimeCondition) {
					timeCondition = (TimeCondition)o;
					System.out.println("TimeCondition found");
					conditions.remove(o);
					break;
				}
			}	    
        	timeCondition.setConditionTime(startTimeInMillis, endTimeInMillis);
        	conditions.add(timeCondition);					
		} else if (request.getParameter("pageID") != null && request.getParameter("pageID").equals("time")) {
		    System.out.println(">>> removing time condition");
		    Iterator it = conditions.iterator();    
		    while (it.hasNext()) {
		        Object o = it.next();
		        if (o instanceof TimeCondition) {
		            System.out.println(">>> TimeCondition found");
		            conditions.remove(o);
		            System.out.println(">>> >>> removed");
		            break;
		        }
		    }									    		    
		}
		if (request.getParameter("useMood") != null) {
			Vector v = new Vector();
			if (request.getParameter("normal") != null) {
				v.add("normal");
			}
			if (request.getParameter("shopping") != null) {
				v.add("shopping");
			}
			if (request.getParameter("hungry") != null) {
				v.add("hungry");
			}
			if (request.getParameter("business") != null) {
				v.add("business");
			}
			if (request.getParameter("party") != null) {
				v.add("party");
			}
			if (request.getParameter("lonely") != null) {
				v.add("lonely");
			}
			if (request.getParameter("sightseeing") != null) {
				v.add("sightseeing");
			}
			
			/* If anything was checked from the form (which are saved in the previous vector),
			 * set the values to flyer and remove possible old values
			 */
			if (v.size() > 0) {
			    f.setAttribute("/entity"+"/moods", v);
    	        MoodCondition moodCondition = new MoodCondition();
		        Iterator it = conditions.iterator();
		        while (it.hasNext()) {
			        Object o = it.next();
			            if (o instanceof MoodCondition) {
				            moodCondition = (MoodCondition)o;
				            System.out.println("MoodCondition found");
				            conditions.remove(o);
				            break;
			            }
			        }	    
		            moodCondition.setTriggeringMoods(v);
		            conditions.add(moodCondition);
			    } 
			} else if (request.getParameter("pageID") != null && request.getParameter("pageID").equals("mood")) {
			    System.out.println(">>> removing mood conditions");
		    Iterator it = conditions.iterator();    
		    while (it.hasNext()) {
		        Object o = it.next();
		        if (o instanceof MoodCondition) {
		            System.out.println(">>> MoodCondition found");
		            conditions.remove(o);
		            System.out.println(">>> >>> removed");
		            break;
		        }
		    }
	        	    		    
		}							
				
		//============AGE===============
		if (request.getParameter("useAge") != null) {
			String ageGroup = request.getParameter("ageGroup");
			if (ageGroup != null) {
			    AgeCondition ageCondition = new AgeCondition();
			    Iterator it = conditions.iterator();
			    while (it.hasNext()) {
				    Object o = it.next();
				    if (o instanceof AgeCondition) {
				        ageCondition = (AgeCondition)o;
					    System.out.println("AgeCondition found");
					    conditions.remove(o);
				        break;
				    }
				}

				AgeCondition newAge = null;
				
				if ("Custom".equals(ageGroup)) {
					int start = -1;
					int end = -1;
					try {
						start = Integer.parseInt(request.getParameter("customAgeStart"));
						end = Integer.parseInt(request.getParameter("customAgeEnd"));
						newAge = new AgeCondition(start, end);
					} catch (Exception ignored) {
						ErrorPage invalid = new ErrorPage("Virhe", "Ikäväli on väärin määritelty.");
						invalid.setPageVariables(request);
						return invalid.toString();
					}
				} else {
					newAge = ResourceContainer.getAgeFor(ageGroup);	    
				}
				if (newAge != null) {
					conditions.add(newAge);
				}
			}
		} else if (request.getParameter("pageID") != null && request.getParameter("pageID").equals("age")) {
    System.out.println(">>> removing age condition");
	Iterator it = conditions.iterator();    
	while (it.hasNext()) {
	    Object o = it.next();
	    if (o instanceof AgeCondition) {
	        System.out.println(">>> AgeCondition found");
	        conditions.remove(o);
	        System.out.println(">>> >>> removed");
	        break;
	    }
	}  		
		}
		
		String tempH = request.getParameter("tempHigh");
		String tempL = request.getParameter("tempLow");
		String windH = request.getParameter("windHigh");
		String windL = request.getParameter("windLow");
					
		if (request.getParameter("useTemperature") != null || request.getParameter("useWindSpeed") != null) {		    		    
		    String useTemp = request.getParameter("useTemperature");
		    String tempOption = request.getParameter("temperature");
		    String useWind = request.getParameter("useWindSpeed");
		    String windOption = request.getParameter("wind");		        
		    WeatherCondition weatherCondition = new WeatherCondition();
		    Iterator it = conditions.iterator();
		    while (it.hasNext()) {
		        Object o = it.next();
		        if (o instanceof WeatherCondition) {
		            weatherCondition = (WeatherCondition)o;
		            System.out.println("WeatherCondition found");
		            conditions.remove(o);
		            break;
		        }
		    }
		    WeatherCondition w = null;		        
		    if (useTemp != null && useWind != null) {
		        w = ResourceContainer.getWeatherCondition(tempOption, windOption);
		    } else if (useTemp != null) {
		        w = ResourceContainer.getWeatherCondition(tempOption, null);
		    } else if (useWind != null) {
		        w = ResourceContainer.getWeatherCondition(null, windOption);
		    }
		    if (w != null) {
		        conditions.add(w);
		    }
		} else if (request.getParameter("pageID") != null && request.getParameter("pageID").equals("weather")) {
		    System.out.println(">>> removing weather condition");
		    Iterator it = conditions.iterator();
		    while (it.hasNext()) {
		        Object o = it.next();
		        if (o instanceof WeatherCondition) {
		            System.out.println(">>> WeatherCondition found");
		            conditions.remove(o);
		            System.out.println(">>> >>> removed");
		            break;
		        }
		    }		       		    
		}				 
	
		/* Category conditions */
		if (request.getParameter("useCategories") != null &&
		    request.getParameter("phase") != null &&
		    request.getParameter("phase").equals("categories")) {
		    Locale langu = (Locale) request.getSession().getAttribute("lang");
		    Hashtable categ = ResourceManagerHandler.instance().getCategories(langu.getLanguage(), langu.getCountry());
		    CategoryCondition categoryCondition = new CategoryCondition();
		    Iterator it = conditions.iterator();
		    while (it.hasNext()) {
			    Object o = it.next();
			    if (o instanceof CategoryCondition) {
				    categoryCondition = (CategoryCondition)o;
				    System.out.println("CategoryCondition found");
				    conditions.remove(o);
				    break;
			    }
		    }
		    Vector selectedCats = new Vector();
		    Enumeration keys = categ.keys();
		    while (keys.hasMoreElements()) {
		        String key = keys.nextElement().toString();
		        if (request.getParameter(key) != null) {
		            selectedCats.add(key);
		        }
		    }	
		    CategoryCondition catCond = new CategoryCondition();
		    catCond.setCategories(selectedCats);
		    conditions.add(catCond);
		    
		} else if (request.getParameter("pageID") != null && request.getParameter("pageID").equals("category")) {
            System.out.println(">>> removing category conditions");
            Iterator it = conditions.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof CategoryCondition) {
                    System.out.println(">>> CategoryCondition found");
                    conditions.remove(o);
                    System.out.println(">>> >>> removed");
                    break;
                }
            }            
        }

		/* If simple flyer is requested, convert Flyer to SimpleFlyer and make
		 * updates to SimpleFlyer specific fields.
		 */
		if (request.getParameter("presentationType") != null &&
			request.getParameter("presentationType").equals("simpleFlyer")) {
			SimpleFlyer sf = new SimpleFlyer(f);
			f = sf;
			/* Set simple flyer specific variables */
			if (request.getParameter("title") != null)
				f.setAttribute("/entity"+"/titletext", request.getParameter("title"));
			if (request.getParameter("imageURL") != null)
				f.setAttribute("/entity"+"/imageurl", request.getParameter("imageURL"));
			if (request.getParameter("lead") != null)
				f.setAttribute("/entity"+"/leadtext", request.getParameter("lead"));		
			if (request.getParameter("bodyText") != null)
				f.setAttribute("/entity"+"/bodytext", request.getParameter("bodyText"));		
			if (request.getParameter("logoURL") != null)
				f.setAttribute("/entity"+"/logourl", request.getParameter("logoURL"));				
			if (request.getParameter("infoText") != null)
				f.setAttribute("/entity"+"/infotext", request.getParameter("infoText"));
				
		/* If one sided plain image flyer is requested, convert Flyer to 
		 * MultipleSidesFlyer and make updated to MultipleSidesFlyer specific
		 * fields. 
		 */										
		} else if (request.getParameter("presentationType") != null &&
			   request.getParameter("presentationType").equals("oneSidedPlainImageFlyer")) {
			
			MultipleSidesFlyer mf = new MultipleSidesFlyer(f);
			f = mf;
			/* Set one sided plain image flyer specific variables */	
			if (request.getParameter("imageURL")!=null 
				&& !request.getParameter("imageURL").equals("")) {
			f.setAttribute("/entity/sides/s1/sidetype", "image");
			f.setAttribute("/entity/sides/s1/image/url", request.getParameter("imageURL"));
			f.setAttribute("/entity/sides/s1/image/width", "240");
			f.setAttribute("/entity/sides/s1/image/height", "207");
			}									
		}
		
		f.setAttribute("/entity"+"/conditions", conditions);	    		   
		setAccess(f , (String)session.getAttribute("activeAccount"));
			
		session.setAttribute("tempFlyer", f);
		return null;
	}

	/**
	 * This method adds a new flyer in the CPIManager database.
	 * @param f Flyer object which is used to access the flyer
	 * attributes etc.
	 * @param sessionID SessionID needed to access database 
	 * @return True if the new flyer added to the database, 
	 * False otherwise 
	 */
	private boolean addFlyer(Flyer f, String sessionID){
		System.out.println("addFlyer(Flyer f[not printed], sessionID=" + sessionID + ")");
		
		String placeID = (String)f.getAttribute("/entity"+"/place");
		Place place = null;
		place = CPIManagerHandler.instance().loadPlace(placeID, sessionID);
		if (placeID != null && place != null) {
			f.setAttribute("/entity"+"/place", placeID);
			f.setAttribute("/entity"+"/location", place.getLocation());						    		    
		}
		System.out.println("Flyer is new; Trying to add it to database:");
		String newID = null;
		newID = CPIManagerHandler.instance().addFlyer(f, sessionID);
		if(newID==null)
			return false;
		else
			return true;
	}

	/**
	 * This method saves the existing flyer attributes to
	 * the database. It uses flyers ID to locate the 
	 * flyer attributes.
	 * @param f Flyer object which is used to access the 
	 * different flyer attributes etc.
	 * @param sessionID SessionID needed to access database
	 * @return True if the flyer was saved to the database,
	 * False otherwise
	 */
	private boolean setFlyer(Flyer f, String sessionID){
		Place place = null;
	    String placeID = (String)f.getAttribute("/entity"+"/place");
	    String id = f.getID();		
		place = CPIManagerHandler.instance().loadPlace(placeID, sessionID);
	    if (placeID != null && place != null) {
		    f.setAttribute("/entity"+"/place", placeID);
		    f.setAttribute("/entity"+"/location", place.getLocation());						    		    
		}
		return CPIManagerHandler.instance().setFlyer(f, id, sessionID);
	}
	
	/**
	 * This method processes the upload of one sided plain image flyer.
	 * Adds the source of uploaded picture to the flyer attributes.
	 * @param request HttpServletRequest object which is used to 
	 * get session attributes etc.
	 * @return True if file was successfully uploaded and added to the
	 * flyer attributes, False otherwise 
	 */
	private boolean processUpload(HttpServletRequest request) {
		System.out.println("processUpload(HttpServletRequest request[not printed])");
		
		HttpSession session = request.getSession();
		String group = (String) session.getAttribute("activeAccount");

		MultipartParser parser;
		try {
			int maxFileSize = 5 * 1024 * 1024;	// max upload file size 5Mb
			String uploadDir = (String) CPIProperties.instance().get("UploadDirectory");
			String downloadDir = (String) CPIProperties.instance().get("DownloadDirectory");

			Part p = null;
			String fileName = null;
			parser = new MultipartParser(request, maxFileSize);
			long numBytes = 0;

			/** read all frames we have in the multipart - in this version we just need one */
			File file = new File(uploadDir + group);
			if (!file.exists()) {
				file.mkdirs();	
			} 
			while ((p = parser.readNextPart()) != null) {
				if (p.isParam()) {
					ParamPart pp = (ParamPart) p;
				} else if (p.isFile()) {
					FilePart fp = (FilePart) p;
					if (p.getName().equals("file")) {
						// Only an image the flyer can show (GIF, JPEG or PNG) goes to the served folder.
						if (fp.getFileName() != null && !fp.getFileName().toLowerCase().matches(".*\\.(gif|jpe?g|png)")) return false;
						numBytes = fp.writeTo(file);
						fileName = fp.getFileName();						
					}
				}
			}
			
			/* Set new attributes to flyer */
			Flyer f = (Flyer)session.getAttribute("tempFlyer");
			if (f == null) {
				f = new MultipleSidesFlyer();
			} else {
				f = new MultipleSidesFlyer(f);
			}
			f.setAttribute("/entity/sides/s1/sidetype", "image");
			f.setAttribute("/entity/sides/s1/image/url", downloadDir + group + "/" + fileName);
			f.setAttribute("/entity/sides/s1/image/width", "240");
			f.setAttribute("/entity/sides/s1/image/height", "207");
			session.setAttribute("tempFlyer", f);    
		} catch (IOException ioex) {    
			System.out.println(">>> IOException");
			ioex.printStackTrace();
			return false;
		}	
		return true;
	}
}
