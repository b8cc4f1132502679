package fi.talnemex.mediateam.rotuaari.cpi;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.AbstractPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.AccountSelectionPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.ErrorPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.LocationChoosingPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.LoginPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.PlaceAllListIteratePage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.PlaceAllListPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.PlaceCommonAttributesPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.PlaceEditingPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.PlaceListPage;
import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.PlaceQueryResultsPage;
import fi.talnemex.mediateam.rotuaari.datamodel.AbstractEntity;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.server.map.CalibrationPoint;
import fi.talnemex.mediateam.rotuaari.server.map.MapGeneratorHelper;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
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
 * Servlet implementation for Place handling
 */
public class CPIPlaceServlet extends HttpServlet {

    private static boolean DEBUG = true;

    /**
     * Init method, which reads initial parameters from a property file.
     * Path to the file is given as the init parameter "propertyFile".
     * The "StandAlone" property selects which set of paths is used.
     */
    public void init( ServletConfig config ) throws ServletException {
        super.init( config );
        if( DEBUG ) System.out.println( "CPIPlaceServlet.init(ServletConfig config[not printed])" );
        //INTENT: Reads needed variables from the propertyfile

        CPIProperties.propertyFile = config.getInitParameter( "propertyFile" );
        String propertyFile = config.getInitParameter( "propertyFile" );
        // Any exception below, such as a missing file or a missing StandAlone key, is only logged.
        // init still completes, and the static paths keep whatever values they had.
        try {
            Properties properties = new Properties();
            InputStream f = new FileInputStream( propertyFile );
            try {
                properties.load( f );
            } finally {
                f.close();
            }

            String standAlone = (String)properties.get( "StandAlone" );
            // Compared ignoring case; any value other than "true" selects the keys without the SA_
            // prefix.
            if( standAlone.equalsIgnoreCase( "true" ) ) {
                AbstractPage.isStandAlone = true;
                AbstractPage.staticPath = (String)properties.get( "SA_StaticPath" );
                AbstractPage.placeServletPath = (String)properties.get( "SA_PlaceServletPath" );
                AbstractPage.menuServletPath = (String)properties.get( "SA_MenuServletPath" );
                AbstractPage.flyerServletPath = (String)properties.get( "SA_FlyerServletPath" );
            } else {
                AbstractPage.isStandAlone = false;
                AbstractPage.staticPath = (String)properties.get( "StaticPath" );
                AbstractPage.placeServletPath = (String)properties.get( "PlaceServletPath" );
                AbstractPage.menuServletPath = (String)properties.get( "MenuServletPath" );
                AbstractPage.flyerServletPath = (String)properties.get( "FlyerServletPath" );

            }

            // Read in both modes; convertCoordinates reads the XML path from here.
            LocationChoosingPage.xmlFilePath = (String)properties.get( "MapGeneratorXML" );
            LocationChoosingPage.mapPath = (String)properties.get( "MapURL" );

        } catch( Exception e ) {
            System.out.println( ">>> Couldn't load properties from property file \""
                                + propertyFile + "\"." );
            e.printStackTrace();
        }
    }

    public void doGet( HttpServletRequest request, HttpServletResponse response )
            throws ServletException, IOException {
        if( DEBUG ) System.out.println( "" );
        if( DEBUG ) System.out.println( "*** CPIPlaceServlet: ***" );
        if( DEBUG ) System.out.println(
                "doGet(HttpServletRequest request[not printed], HttpServletResponse response[not printed])" );
        // GET and POST are handled identically.
        handleRequest( request, response );
    }

    public void doPost( HttpServletRequest request, HttpServletResponse response )
            throws ServletException, IOException {
        if( DEBUG ) System.out.println( "" );
        if( DEBUG ) System.out.println( "*** CPIPlaceServlet: ***" );
        if( DEBUG ) System.out.println(
                "doGet(HttpServletRequest request[not printed], HttpServletResponse response[not printed])" );
        handleRequest( request, response );
    }

    /**
     * Handles the request from the client
     * @param request
     * @param response
     */
    private void handleRequest( HttpServletRequest request, HttpServletResponse response )
            throws ServletException, IOException {
        //Disable caching
        if( response.containsHeader( "Cache-control" ) ) {
            // setHeader replaces an existing Cache-control value, and addHeader is used only when
            // none exists, so the response carries a single Cache-control header.
            response.setHeader( "Cache-control", "no-cache" );
        } else {
            response.addHeader( "Cache-control", "no-cache" );
        }

        HttpSession session = request.getSession();
        //To prevent null in if-sentences
        String page = request.getParameter( "page" );
        if( page == null ) page = "";
        String action = request.getParameter( "action" );
        if( action == null ) action = "";
        request.getParameter( "id" );
        String sessionID = request.getParameter( "sessionid" );

        response.setContentType( "text/html" );
        PrintWriter out = response.getWriter();

        //The language, used by AbstractPages to generate the gui
        String lang = request.getParameter( "lang" );
        // Only "fi" and "en" change the stored locale; any other value leaves it as it was,
        // possibly unset. Without a lang parameter, Finnish is stored only when no locale is
        // stored yet.
        if( ( lang != null ) && ( lang.equals( "fi" ) ) ) {
            session.setAttribute( "lang", new Locale( "fi", "FI" ) );
        } else if( ( lang != null ) && ( lang.equals( "en" ) ) ) {
            session.setAttribute( "lang", new Locale( "en", "GB" ) );
        } else if( ( lang == null ) && ( session.getAttribute( "lang" ) == null ) ) {
            session.setAttribute( "lang", new Locale( "fi", "FI" ) );
        }

        String group = (String)session.getAttribute( "activeAccount" ); //Which group is active
        // The session value replaces the sessionid request parameter read above, so only the
        // session decides whether the user is logged in.
        sessionID = (String)session.getAttribute( "sessionID" ); //Is the current user logged in
        Boolean isAdmin = (Boolean)session.getAttribute( "admin" ); //Is the user admin
        if( isAdmin == null ) isAdmin = new Boolean( false );

        //Update the Place which is on sesssion. So in the editing cases, all the changes wont be lost.
        updateSessionPlace( request );

        // Login is checked before account selection. A user must have a sessionID before an
        // activeAccount can be chosen, and both must be set before any action runs.
        if( session.getAttribute( "sessionID" ) == null ) { //Not logged in, don't have a session id
            LoginPage login = new LoginPage();
            out.println( login.toString() );
        } else if( session.getAttribute( "activeAccount" ) == null ) { //Which account we should use?
            out.println( showAccountSelection( request ) );
        } else if( action.equals( "" ) ) { //Default action, list the places
            Vector places = CPIManagerHandler.instance().loadPlacesForAccount( group, sessionID );
            // When the manager returns null, nothing is written and the client receives an empty
            // page.
            if( places != null ) {
                PlaceListPage placeList = new PlaceListPage( places, isAdmin
                        .booleanValue(), (Locale)session.getAttribute( "lang" ) );
                placeList.setPageVariables( request );
                out.println( placeList.toString() );
            }
        } else if( action.equals( "allplaces" ) ) { //Show all places
            Vector places = CPIManagerHandler.instance().getAllPlaceNames( sessionID );
            if( places != null ) {
                PlaceAllListPage placeList = new PlaceAllListPage( places, isAdmin, (Locale)session
                        .getAttribute( "lang" ) );
                placeList.setPageVariables( request );
                out.println( placeList.toString() );
            }
        } else if( action.equals( "editallplaces" ) ) { //Edit all places
            String editAllPlaceName = request.getParameter( "editallplacename" );
            Vector places = CPIManagerHandler.instance().getAllPlaces( editAllPlaceName, sessionID );
            // An empty result is handled like a failed load: no page body is written.
            if( places != null && places.size() > 0 ) {
                PlaceAllListIteratePage placeList = new PlaceAllListIteratePage( places, isAdmin,
                                                                                 (Locale)session
                                                                                         .getAttribute( "lang" ) );
                placeList.setPageVariables( request );
                out.println( placeList.toString() );
            }
        } else if( action.equals( "edit" ) ) { //A place is being edited
            System.out.println( "In " + this.getClass() + " Action == Edit " );
            Place place;
            // A placeid parameter reloads the place from the database, discarding unsaved edits in
            // tempPlace. Without it, the session copy keeps being edited.
            if( request.getParameter( "placeid" ) != null ) { //It exist in the database
                place = CPIManagerHandler.instance().loadPlace( request.getParameter( "placeid" ),
                                                                sessionID );
            } else {
                place = (Place)session
                        .getAttribute( "tempPlace" ); //It exists only in the session, so it just continues to exist only in the session
            }

            if( place != null ) { //Loading of place succeeded
                // Stored so that later save, common and location requests work on this place.
                session.setAttribute( "tempPlace", place );
                PlaceEditingPage edit = new PlaceEditingPage( place, isAdmin.booleanValue(), (Locale)session
                        .getAttribute( "lang" ) );
                edit.setPageVariables( request );
                out.println( edit.toString() );
            } else { //Loading the place failed
                if( DEBUG ) System.out.println( "Loading the place failed" );
                ErrorPage err = new ErrorPage( "Paikan lataaminen tietokannasta epäonnistui",
                                               "Paikan lataaminen epäonnistui. " +
                                               "Jos ongelma ei katoa, ota yhteyttä." );
                err.setPageVariables( request );
                out.println( err.toString() );
            }
        } else if( action.equals( "creation" ) ) { //A place is being created
            // Replaces any tempPlace with a fresh template. Unsaved edits are dropped, including
            // fields merged by updateSessionPlace earlier in this request.
            session.setAttribute( "tempPlace", getExamplePlace() );
            PlaceEditingPage creation = new PlaceEditingPage( (Place)session
                    .getAttribute( "tempPlace" ), isAdmin.booleanValue(), (Locale)session.getAttribute( "lang" ) );
            creation.setPageVariables( request );
            out.println( creation.toString() );
        } else if( action.equals( "save" ) ) { //Save a given place
            if( CPIManagerHandler.instance()
                    .savePlace( (Place)session.getAttribute( "tempPlace" ), sessionID ) ) {
                //Check what to show in response
                Vector places = null;
                places = CPIManagerHandler.instance().loadPlacesForAccount( group, sessionID );
                // Removed only after a successful save. On failure the edits stay in the session
                // so the save can be retried.
                session.removeAttribute( "tempPlace" ); //It's safe to remove the tempPlace from session
                PlaceListPage placeList = new PlaceListPage( places, isAdmin.booleanValue(),
                                                             (Locale)session
                                                                     .getAttribute( "lang" ) );
                placeList.setPageVariables( request );
                out.println( placeList.toString() );
            } else { //Saving to database failed
                ErrorPage err = new ErrorPage( "Paikan tallentaminen tietokantaan epäonnistui",
                                               "Paikan lataaminen epäonnistui. " +
                                               "Jos ongelma ei katoa, ota yhteyttä." );
                err.setPageVariables( request );
                out.println( err.toString() );
            }
        } else if( action.equals( "delete" ) ) { //Delete a given place
            if( CPIManagerHandler.instance().deletePlace( request.getParameter( "placeid" ),
                                                          sessionID ) ) {
                Vector places = null;

                //Check what to show in response
                places = CPIManagerHandler.instance().loadPlacesForAccount( group, sessionID );
                PlaceListPage placeList = new PlaceListPage( places, isAdmin.booleanValue(),
                                                             (Locale)session
                                                                     .getAttribute( "lang" ) );
                placeList.setPageVariables( request );
                out.println( placeList.toString() );
            } else { //Deletion from the database failed
                ErrorPage err = new ErrorPage( "Paikan poistaminen tietokannasta epäonnistui",
                                               "Paikan poistaminen epäonnistui. " +
                                               "Jos ongelma ei katoa, ota yhteyttä." );
                err.setPageVariables( request );
                out.println( err.toString() );
            }
        } else if( action.equals( "query" ) ) { //Send query to database from the top form
            String queryWord = request.getParameter( "query" );
            Vector resultSet = CPIManagerHandler.instance().queryForPlaces( queryWord, sessionID );
            PlaceQueryResultsPage results = new PlaceQueryResultsPage( resultSet );
            results.setPageVariables( request );
            out.println( results.toString() );
        } else if( action.equals( "common" ) ) { //Show the page of common attributes
            Place place = (Place)session.getAttribute( "tempPlace" );
            PlaceCommonAttributesPage common = new PlaceCommonAttributesPage( place,
                                                                              (Locale)session
                                                                                      .getAttribute( "lang" ) );
            common.setPageVariables( request );
            out.println( common.toString() );
        } else if( action.equals( "location" ) ) { //Launch the map navigator gui
            // Same default as in the locationSelected action; both are looked up by name in the
            // MapGeneratorXML file.
            String defaultZoomLevelName = "library1"; //First zoomlevel
            Place place;
            if( request.getParameter( "placeid" ) != null ) {
                place = CPIManagerHandler.instance()
                        .loadPlace( request.getParameter( "placeid" ), sessionID );
                // tempPlace is replaced only when the load succeeded. On failure the null place is
                // still handed to the page.
                if( place != null ) { //Loading from db succeeded, but we dont check if we got location or not
                    session.setAttribute( "tempPlace", place );
                }
            } else {//Place still exists only in session (not yet saved to db)
                place = (Place)session.getAttribute( "tempPlace" );
            }
            //return a page with two parts: on a top there is a link bar like in standard maps and
            //on the bottom is map inside an iframe
            //when someone has clicked location from map, get that coordinate data from xml and
            //return new map with that point

            LocationChoosingPage lPage = new LocationChoosingPage( defaultZoomLevelName, place );
            lPage.setPageVariables( request );
            out.println( lPage.toString() );

        } else if( action.equals( "locationSelected" ) ) { //Handle the response from map navigator gui
            // -1 marks a coordinate that was not sent, so a click at -1 counts as absent. A
            // location is set only when both x and y are present; otherwise the map page is shown
            // again at the same zoom level. A non-numeric value makes parseInt throw
            // NumberFormatException out of the handler.
            int x = -1;
            int y = -1;
            if( request.getParameter( "x" ) != null ) {
                x = Integer.parseInt( request.getParameter( "x" ) );
            }
            if( request.getParameter( "y" ) != null ) {
                y = Integer.parseInt( request.getParameter( "y" ) );
            }
            String zoomLevelName;
            if( request.getParameter( "zoomLevelName" ) == null ) {
                // Must match the name attribute of a zoomlevel element in the MapGeneratorXML
                // file, because convertCoordinates looks up the calibration points by this name.
                zoomLevelName = "library1"; //First zoomlevel
            } else {
                zoomLevelName = request.getParameter( "zoomLevelName" );
            }
            if( x != -1 && y != -1 ) {
                //handle situation when someone has clicked coordinate from the map

                Location location = convertCoordinates( x, y, zoomLevelName );

                //return to editpage with that location data
                Place paikka = (Place)session.getAttribute( "tempPlace" );
                // Expects a tempPlace in the session. updateSessionPlace stores one earlier in
                // every request.
                if( location != null ) {
                    paikka.setAttribute( "/entity/location", location );
                }
                session.setAttribute( "tempPlace", paikka );

                //open editpage

                PlaceEditingPage editpage = new PlaceEditingPage( paikka, isAdmin.booleanValue(), (Locale)session
                        .getAttribute( "lang" ) );
                editpage.setPageVariables( request );
                out.println( editpage.toString() );

            } else {
                //no coordinate available, make a return of map again
                Place place = (Place)session.getAttribute( "tempPlace" );
                LocationChoosingPage lrPage = new LocationChoosingPage( zoomLevelName, place );
                lrPage.setPageVariables( request );
                out.println( lrPage.toString() );
            }

        }


        // Every branch ends here. An unknown action writes nothing but still closes the writer.
        out.close();
    }

    /**
     * Sets the access rules for an entity
     *
     * @param e     Entity
     * @param group Group whose members may write the entity
     */
    private void setAccess( AbstractEntity e, String group ) {
        if( DEBUG )
            System.out.println( "setAccess(AbstractEntity e[not printed], group=" + group + ")" );
        // Every attribute, and the entity itself, becomes visible to "PUBLIC" and writable by two
        // group IDs. For group "shop" these are "ao@shop" and "cp@shop"; a null group gives
        // "ao@null" and "cp@null".
        Vector visible = new Vector();
        visible.add( "PUBLIC" );
        Vector writable = new Vector();
        writable.add( "ao@" + group );
        writable.add( "cp@" + group );
        // Only attributes present at this moment receive rules, which is why updateSessionPlace
        // reapplies them after each merge.
        Vector an = e.getAttributeNames();
        Iterator list = an.iterator();
        while( list.hasNext() ) {
            String attributeName = (String)list.next();
            e.setVisibility( attributeName, visible );
            e.setWritability( attributeName, writable );
        }
        e.setVisibility( "/entity", visible );
        e.setWritability( "/entity", writable );
    }

    /**
     * Helpfunction to create an example template place with fixed Finnish texts
     */
    private Place getExamplePlace() {
        System.out.println( "getExamplePlace()" );
        // Each call builds a new Place, so sessions never share the template. The texts are
        // placeholders shown in the editing form.
        Place p = new Place();
        p.setAttribute( "/entity/name", "Nimi" );
        p.setAttribute( "/entity/location", new Location( 25.0102, 65.0243, 30d ) );
        p.setAttribute( "/entity/description", "Kuvaus" );
        p.setAttribute( "/entity/imageurl", "Kuvan URL" );
        p.setAttribute( "/entity/logourl", "Logon URL" );
        p.setAttribute( "/entity/address", "Osoite" );
        p.setAttribute( "/entity/url", "URL" );
        p.setAttribute( "/entity/category", "Palvelun tyyppi" );
        p.setAttribute( "/entity/keywords", "Avainsanat" );
        return p;
    }

    /**
     * Shows account selection page.
     *
     * @param request HttpServletRequest
     * @return account selection
     */
    private String showAccountSelection( HttpServletRequest request ) {
        if( DEBUG ) System.out.println( "showAccountSelection(HttpServletRequest request)" );
        HttpSession session = request.getSession();
        String sessionID = (String)session.getAttribute( "sessionID" );
        Boolean isAdmin = (Boolean)session.getAttribute( "admin" ); //Is the user admin
        if( isAdmin == null ) isAdmin = new Boolean( false );
        Hashtable groups = new Hashtable();
        Vector groupIDs = new Vector();

        AccountSelectionPage accountPage;
        // Admins may pick any group known to the manager. Other users are limited to the groups
        // stored in their session.
        if( isAdmin ) { //Is our current user cpi admin
            groupIDs = CPIManagerHandler.instance().getGroups( sessionID );

            if( groupIDs == null ) { //Something went very wrong
                ErrorPage err = new ErrorPage( "Ryhmien lataaminen tietokannasta epäonnistui",
                                               "Kirjaudu uudelleen sisään ja " +
                                               "yritä uudelleen hetken kuluttua." );
                err.setPageVariables( request );
                return err.toString();
            }
            //Create a list with correct group id's (drop off u@cpi etc..)
            Iterator it = groupIDs.iterator();
            Vector singles = new Vector();
            while( it.hasNext() ) {
                String nextGroup = (String)it.next();

                // Keeps only the part after the first '@'. "ao@shop" and "cp@shop" both give
                // "shop", which is added once. IDs without '@' or with nothing after it yield
                // fewer than two tokens and are dropped; for "a@b@c" only "b" is kept.
                StringTokenizer tokenizer = new StringTokenizer( nextGroup, "@" );
                if( tokenizer.countTokens() > 1 ) {
                    tokenizer.nextToken();
                    String token = tokenizer.nextToken();

                    if( !singles.contains( token ) ) {
                        singles.add( token );
                    }
                }
            }

            Iterator i = singles.iterator();
            //putting the groups into a table for the model
            while( i.hasNext() ) {
                String key = (String)i.next();
                // Hashtable rejects null values, so getGroupName must return a name for every key.
                groups.put( key, CPIManagerHandler.instance().getGroupName( key ) );
            }

            accountPage = new AccountSelectionPage( groups, (Locale)session
                    .getAttribute( "lang" ) );

        } else { //Not admin, use the groups stored in the session
            // Expects the session attribute "groups" to hold a Vector of group ID strings for
            // non-admin users.
            groupIDs = (Vector)request.getSession().getAttribute( "groups" );
            if( groupIDs == null ) groupIDs = new Vector();
            Iterator i = groupIDs.iterator();
            while( i.hasNext() ) {
                String key = (String)i.next();
                // Assumes every entry starts with a three-character prefix such as "ao@", so
                // "ao@shop" becomes "shop". An entry shorter than three characters throws
                // StringIndexOutOfBoundsException.
                key = key.substring( 3 ); //remove the three-character prefix from key
                groups.put( key, CPIManagerHandler.instance().getGroupName( key ) );
            }

            accountPage = new AccountSelectionPage( groups, (Locale)session
                    .getAttribute( "lang" ) );

        }
        accountPage.setPageVariables( request );
        return ( accountPage.toString() );
    }

    /**
     * *
     * converts xy coordinates from map-gui to latitude and longitude
     *
     * @param x             pixel x-coordinate
     * @param y             pixel y-coordinate
     * @param zoomLevelName a name of used zoomlevel for reading rigth data from mapgenerator.xml
     * @return location in Location (of out datamodel) class
     */
    private Location convertCoordinates( int x, int y, String zoomLevelName ) {
        System.out.println( "convertCoordinates(int x=" + x + ",int y=" + y +
                            ", String zoomLevelName=" + zoomLevelName + ")" );

        Document doc = null;
        String xmlFilePath = LocationChoosingPage.xmlFilePath;

        // Holds every calibration point of the zoomlevel; more than three give a least-squares
        // fit. With fewer, the remaining entries stay null when passed to MapGeneratorHelper.
        ArrayList cPointList = new ArrayList();
        int floor = 0;

        try {
            // The file is parsed again on every call; nothing is cached between requests.
            doc = new Document( new File( xmlFilePath ) );
            Element root = doc.getRoot();
            Element zoomLevelsRoot = root.getElement( "zoomlevels" );
            if( zoomLevelsRoot != null ) {

                Elements zoomLevels = zoomLevelsRoot.getElements( "zoomlevel" );
                // If several zoomlevel elements share the name, each match refills the calibration
                // points from index 0 and resets the floor, so the last match wins.
                while( zoomLevels.hasMoreElements() ) {
                    Element zoomLevel = zoomLevels.next();
                    if( zoomLevel.getAttribute( "name" ).equals( zoomLevelName ) ) {//found the sought zoomlevel
                        //read mapgenerator.xml for finding out needed variables
                        Elements cps = zoomLevel.getElements( "calibrationPoint" );
                        cPointList.clear();
                        while( cps.hasMoreElements() ) {
                            cPointList.add( new CalibrationPoint( cps.next() ) );
                        }
                        String floorS = zoomLevel.getTrimTextString( "floor" );
                        try {
                            // A missing or non-numeric floor element leaves the floor at 0.
                            floor = new Integer( floorS ).intValue();
                        } catch( Exception nfe ) {
                            System.out.println( "Reading floor from mapgenerator.xml didn't work" );
                        }

                    }
                }

            }
        } catch( ParseException pex ) {
            // Only a parse failure makes this return null, and the caller then keeps the place's
            // existing location.
            System.out.println( pex.getMessage() );
            pex.printStackTrace();
            return null;
        }

        CalibrationPoint[] cPoints = (CalibrationPoint[])cPointList.toArray( new CalibrationPoint[3] );
        double[] location2Pixels = MapGeneratorHelper.generateLocation2Pixels( cPoints );
        double[] pixels2Location = MapGeneratorHelper.generatePixels2Location( cPoints );

        Map map = new Map();
        map.setLocation2Pixels( location2Pixels );
        map.setPixels2Location( pixels2Location );
        int[] o = new int[2];
        o[0] = 0;
        o[1] = 0;
        // The origin is fixed at (0, 0) for every zoom level.
        map.origoPoint = o;
        Point point = new Point( x, y );

        // project used only y and x!!! (ie. [0],[1] in a point)
        Location location = map.convertMapCoordinates( point );
        // The floor comes from the zoomlevel element, not from the pixel conversion.
        location.setFloor( floor );
        return location;
    }

    /**
     * Sets Place which is being edited from the POST/GET-parameters to the session
     * (to the attribute named "tempPlace").
     *
     * @param request HttpServletRequest
     */
    private void updateSessionPlace( HttpServletRequest request ) {
        if( DEBUG ) System.out.println( "updateSesssionPlace(HttpServletRequest request[not printed])" );
        HttpSession session = request.getSession();
        Place p = (Place)session.getAttribute( "tempPlace" );
        if( p == null ) p = new Place();

        String group = (String)session.getAttribute( "activeAccount" );
        String sessionID = (String)session.getAttribute( "sessionID" );
        request.getParameter( "action" );
        String newID = null;
        String id = request.getParameter( "id" );
        if( newID != null )
            id = newID;

        // A parameter overwrites its attribute only when present. Absent parameters keep earlier
        // values, while an empty value does overwrite.
        if( request.getParameter( "place_name" ) != null ) {
            p.setAttribute( "/entity/name", request.getParameter( "place_name" ) );
        }
        if( request.getParameter( "thetext" ) != null ) {
            p.setAttribute( "/entity/description", request.getParameter( "thetext" ) );
        }
        if( request.getParameter( "address" ) != null ) {
            p.setAttribute( "/entity/address", request.getParameter( "address" ) );
        }
        if( request.getParameter( "url" ) != null ) {
            p.setAttribute( "/entity/url", request.getParameter( "url" ) );
        }
        if( request.getParameter( "category" ) != null ) {
            p.setAttribute( "/entity/category", request.getParameter( "category" ) );
        }
        if( request.getParameter( "imageurl" ) != null ) {
            p.setAttribute( "/entity/imageurl", request.getParameter( "imageurl" ) );
        }
        if( request.getParameter( "logourl" ) != null ) {
            p.setAttribute( "/entity/logourl", request.getParameter( "logourl" ) );
        }
        if( request.getParameter( "keywords" ) != null ) {
            p.setAttribute( "/entity/keywords", request.getParameter( "keywords" ) );
        }
        // Always set, even before an account is chosen, when the group is null.
        p.setAttribute( "/entity/account", group );

        Location l = null;
        // Location edit from location page
        if( request.getParameter( "e" ) != null && request.getParameter( "n" ) != null ) {
            try {
                double lon = new Double( request.getParameter( "e" ) ).doubleValue();
                double lat = new Double( request.getParameter( "n" ) ).doubleValue();
                double alt = new Double( request.getParameter( "a" ) ).doubleValue();
                l = (Location)p.getAttribute( "/entity/location" );
                if( l == null ) {
                    l = new Location();
                }
                l.setLongitude( lon );
                l.setLatitude( lat );
                l.setAltitude( alt );

            } catch( Exception hups ) {
                hups.printStackTrace();
                l = null;
            }

        }
        if( l != null )
            p.setAttribute( "/entity/location", l );
        //Watch out the bluffers
        setAccess( p, group );
        session.setAttribute( "tempPlace", p );
    }


}
