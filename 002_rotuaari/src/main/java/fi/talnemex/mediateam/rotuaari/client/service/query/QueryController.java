/*
 * Runs the query service's screen: a menu of saved user and place searches, a delete button, and a
 * card panel with one view per query. Button and menu commands go to actionPerformed, which moves
 * a query between start, stop, continue and new search. A start turns the current query's data
 * into a user or place query definition and sends it to the remote EntityManager. The returned ID
 * list goes to newResultsFound, which hands it to a NewResultsThread that fetches each user or
 * place into the query; the thread pauses while the status is WAIT and ends on STOPPED, woken by
 * notifyAll from the controller. Requests from the places, buddies or map services swap
 * activeQueries to a separate list of own queries named "findplace" or "finduser". init must run
 * before selectedNotify or initQuery, because it builds the components they use.
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.WrappedException;

import fi.talnemex.mediateam.rotuaari.client.UserReceiver;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MessageDialog;
import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.BookmarkService;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapService;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.PlaceQueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.QueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.datamodel.UserQueryDefinition;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

//------------------------------------------------------------------------------
// QUERY SERVICE's QUERYCONTROLLER
public class QueryController extends AbstractService implements ActionListener, QueryListener {

	/**
	 * Vector to hold the service's pop-up menu components.
	 */
	private java.util.Vector menuComponents = new java.util.Vector();
	/**
	 * The back button returns to the service held in lastService; selectedNotify shows it only
	 * while own queries are active.
	 */
	private LabelButton menuPlaceButton, menuUserButton, menuBackButton;
	private java.awt.Label topLabel;
	private LabelButton deleteButton;
	private LabelButton newSearchButton;
	
	Color color1 = new Color(250, 200, 80);
	private PopupMenu popup;
	
	private Panel base;
	private Panel topPanel;
	protected Panel shufflePanel;
	/**
	 * The list that the menu, name and ID lookups, and delete all work on; in own-query mode it
	 * points at ownQueries.
	 */
	private Vector activeQueries = new Vector();
	/**
	 * Holds the general list while activeQueries points at ownQueries, so that leaving own-query
	 * mode can restore it.
	 */
	private Vector rememberActiveQueries;
	private Vector ownQueries = new Vector(); 
	private Choice queryMenu;
	private TextField queryNameField;
	/**
	 * Each dialog is kept so that a new dialog of the same kind first disposes the previous one,
	 * and selectedNotify closes all but the save dialog on entry.
	 */
	private Window saveDialog, invalidDialog, tooManyResultsDialog, noResultsDialog;
	/**
	 * The query whose card is shown; the handlers and the result thread read it, and it becomes
	 * null after the last query is deleted.
	 */
	private Query currentQuery;
	private String newQueryType;
	private String lastService; // needed when invoking own (user/place) queries
	/**
	 * The thread's own monitor is what it waits on while paused, so continue and new search call
	 * notifyAll on this object to wake it.
	 */
	private NewResultsThread resultAddThread; // thread used to add query results
	/**
	 * When true, save() keeps the name the system gave (findplace or finduser) instead of building
	 * one from the query data.
	 */
	private boolean ownName = false; // if user/place queries have special names, they are shown non-modiable in the comboBox interface.
	/**
	 * Set by startNewQuery and newResultsFound; actionPerformed reads it right after startNewQuery
	 * to decide between the Stop label and resetting to Find.
	 */
	boolean queryError = false;

	private EntityManager entityManager;
	/**
	 * Static so that the static getCurrentUser() can return it; set in init, and every new query
	 * registers on this user as a property change listener.
	 */
	private static User currentUser;
	
	/**
	 * Queries can utilize other services as well, for example map service.
	 * These services are storen as instance variables to avoid hassle.
	 * We've got map service...
	 */
	private MapService mapService;
	/**
	 * And also bookmark service
	 */
	private BookmarkService bookmarkService;

	

	//--------------------------------------------------------------------------
	// METHODS start
	//--------------------------------------------------------------------------
	/**
	Create the Query service
	*/
	public QueryController() {
		// The display name comes from the query resource bundle; the description is a fixed
		// English text.
		name = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Query");
		description = "the interface for defining and executing queries, seeing and manipulating results";

		// and the look of this guy
		icon = null;//null image for now
		selectedIcon = null;//null image for now
		bigIcon = null; //null for now
		visibility = false; // set to be invisible..
	}

	//--------------------------------------------------------------------------
	// INIT ------------------------------------------------------------------------------------------------------
	public void selectedNotify () {
		// Dialogs left over from an earlier visit are closed before the view changes.
		if (null != invalidDialog) invalidDialog.dispose(); 
		if (null != noResultsDialog) noResultsDialog.dispose();
		if (null != tooManyResultsDialog) tooManyResultsDialog.dispose();
		lastService = serviceContainer.getLastServiceID(); // ask from container..
		// Entering from places, buddies or map switches to own-query mode with the back button and
		// the type label; any other source restores the general menu.
		if (lastService.equals("places") || lastService.equals("buddies") || lastService.equals("map")) {
			ownName = true;
			// a place query request...
			menuBackButton.setVisible(true);
			queryMenu.setVisible(false);
			deleteButton.setVisible(false);
			topLabel.setVisible(true);
			// The general list is saved only when it is not already ownQueries, so repeated
			// own-mode entries do not overwrite the saved list with ownQueries itself.
			if (activeQueries != ownQueries) rememberActiveQueries = activeQueries;
			activeQueries = ownQueries;
			// Procedures for new query here..
			String message = "", queryName = "";
			if (lastService.equals("map")) {
				// manipulate the message... as well as activeQueries
				message = (serviceContainer.getService(lastService).getCommunicationMessages())[0];
				if (message.equals("finduser")) queryName = "finduser";
				else if (message.equals("findplace")) queryName = "findplace";
			} else if (lastService.equals("places")) {
				queryName = "findplace";
			} else if (lastService.equals("buddies")) {
				queryName = "finduser";
			}
			// An existing own query is reused by its fixed name, and setting newQueryType to that
			// name makes initQuery take its menu branch. On a first visit from buddies, no
			// "finduser" query exists, so a new user query is created and renamed "finduser";
			// later visits find and show that same query.
			try {
				getQueryFromName(queryName);
				newQueryType = queryName;
				// If we found, show it..
				initQuery();
			}
			catch (QueryNotFoundException qe) {
				// If we did not, create it and show it
				if (queryName.equals("findplace")) newQueryType = "newplacequery";
				else if (queryName.equals("finduser")) newQueryType = "newuserquery";
				initQuery();
				currentQuery.updateQueryName(queryName); // name with name given by the system
			}
		} // if lastService = buddies/places/map
		else {
			// A NORMAL SERVICE REQUEST...
			// restore the full+ queries vector... and update the current
			ownName = false;
			// Restores the general list saved on the last entry into own-query mode.
			if (null != rememberActiveQueries) activeQueries = rememberActiveQueries;
			// Save changes to the current query (when pressing buddies etc), clean the empty (with name="") query, if one exists...
			if ((null != currentQuery) && (currentQuery.queryName.equals(""))) { // if currentQuery is empty
				removeCurrentQuery();
			}
			// Restore the GUI
			if (null != menuPlaceButton) menuPlaceButton.setVisible(true);
			if (null != menuUserButton) menuUserButton.setVisible(true);
			queryMenu.setVisible(true);
			deleteButton.setVisible(true);
			menuBackButton.setVisible(false);

			topLabel.setVisible(false);
			updateQueryMenu();
		}
	} // selectedNotify()
	
	/**
	* Initialize the Query service.
	*/
  public void init(String serviceID, ServiceContainer container) {
		// Builds the whole component tree; selectedNotify, initQuery and the handlers all assume
		// these fields are set.
		topPanel = new Panel();
		topPanel.setLayout(new FlowLayout());
		topPanel.setBackground(color1);
		// On a fresh controller activeQueries is empty, so the menu starts with just the blank
		// placeholder entry.
		createQueryMenu();
		topPanel.add(queryMenu);
		// add the delete Button..
		deleteButton = new LabelButton(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Delete"));
		deleteButton.addActionListener(this);
		deleteButton.setActionCommand("delete");
		topPanel.add(deleteButton);
		// add the label
		topLabel = new java.awt.Label("");
		topLabel.setFont(new Font("SanSerif", Font.BOLD | Font.ITALIC, 12));
		topPanel.add(topLabel);
		
		// One card per query view, keyed by the query ID, plus the "empty" card shown after the
		// last query is deleted.
		shufflePanel = new Panel();
  	shufflePanel.setSize(240,240);
		shufflePanel.setBackground(Color.white);
		CardLayout cards = new CardLayout(0,0);
		shufflePanel.setLayout(cards);

		base = new Panel();
		base.setLayout(new BorderLayout());
		base.setBackground(Color.yellow);
		// when nothing is visible
		Panel empty = new Panel();
		empty.setLayout(new BorderLayout());
		shufflePanel.add(empty, "empty");
		
		newSearchButton = new LabelButton(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("New_Search"));
		newSearchButton.addActionListener(this);
		newSearchButton.setActionCommand("newsearch");
		
		menuBackButton = new LabelButton(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Back"));
		menuBackButton.setActionCommand("back");
		menuBackButton.addActionListener(this);
		
		// The two menu items lead to actionPerformed's find_user and find_place commands, which
		// create a new query of that type.
		popup = new PopupMenu();
		MenuItem newUQ = new MenuItem(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Find_user"));
		newUQ.setActionCommand("find_user");
		newUQ.addActionListener(this);
		popup.add(newUQ);
		MenuItem newPQ = new MenuItem(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Find_place"));
		newPQ.setActionCommand("find_place");
		newPQ.addActionListener(this);
		popup.add(newPQ);
		
		// Handed to the container through getMenuComponents.
		menuComponents.addElement(newSearchButton);
		menuComponents.addElement(menuBackButton);
		base.add(topPanel, BorderLayout.NORTH);
		base.add(shufflePanel, BorderLayout.CENTER);
    
    super.init(serviceID, container);
		try {
			// If binding fails, entityManager stays null and startNewQuery tries the binding again
			// before each query.
			String entityManagerAddress = SOAPUtil.getServerSOAPAddress("entitymanager");
			entityManager = (EntityManager) Registry.bind(entityManagerAddress, EntityManager.class);
		}
		catch (RegistryException re) {
			re.printStackTrace();
		}

		currentUser = container.getCurrentUser();
  } // init()

	//--------------------------------------------------------------------------
	
	public java.awt.Component getOptionsView () {
		return null;
	}
	public ServiceContainer getServiceContainer () {
		return serviceContainer;
	}

	/**
	Get the vector that holds the pop-up menu components.
	*/
  public Vector getMenuComponents() {
  	return menuComponents;
  }

	//--------------------------------------------------------------------------
	public void destroy() {}
  public void goOffline() {}
  public void goOnline() {}
  // returns the view of this service
  public Component getView() {
  	return base; // at the moment just what to see
  }
	
  //--------------------------------------------------------------------------
	// Do what you do when initing an own (place/user)query or invoking a new query from the comboBox
	public void initQuery () {

	  // create new query only when the type is "newXXXquery".
		if (newQueryType.equals("newuserquery")) {
  		// New query path: a random ID becomes the card key, and a blank menu entry stands for the
  		// query until save() gives it a name.
  		String newQID = getNewQueryID();
			queryMenu.add("              ");
			queryMenu.select("              ");
 			currentQuery = new UserQuery(this, newQID);
 			activeQueries.addElement(currentQuery);
			// The query listens to the current user so it can follow changes such as the user's
			// location.
			getCurrentUser().addPropertyChangeListener(currentQuery);
  		shufflePanel.add(currentQuery.getView(), newQID);
  	} else if (newQueryType.equals("newplacequery")) {	
	  	String newQID = getNewQueryID();
			queryMenu.add("              ");
			queryMenu.select("              ");
 			currentQuery = new PlaceQuery(this, newQID);
 			activeQueries.addElement(currentQuery);
			getCurrentUser().addPropertyChangeListener(currentQuery);
  		shufflePanel.add(currentQuery.getView(), newQID);
		} // if newuserquery
		else { 
			// query from comboBox or findx
			updateQueryMenu();
			queryMenu.select(newQueryType);
			try {
				currentQuery = getQueryFromName(newQueryType);
			}
			catch (QueryNotFoundException e) {
				System.out.println("Exception: " + e.getMessage());
				e.printStackTrace();
			}
  	}

		// What to do when we went, or went into, place/user
		if (currentQuery instanceof PlaceQuery) {
			// The label names the search type; selectedNotify makes it visible only in own-query
			// mode.
			String label = java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Find_place");
			topLabel.invalidate();
			topLabel.setText(label);
			topPanel.validate();
		} // if placequery
		else if (currentQuery instanceof UserQuery) {
			String label = java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Find_user");
			topLabel.invalidate();
			topLabel.setText(label);
			topPanel.validate();
		} // if userquery
		
		// Validating before show lays out any card just added, so the card switch shows a sized
		// view.
		shufflePanel.validate();
		base.validate();
		// show the current query's card
		CardLayout cards = (CardLayout)shufflePanel.getLayout();
		cards.show(shufflePanel, currentQuery.queryID);
		
	} // initQuery()
	
	//--------------------------------------------------------------------------
	// Generate new QueryID, using a random generator...
 	private String getNewQueryID () {
 		// Built from one random int, which can be negative: nextInt() returning -42 gives
 		// "Query-42".
 		Random rand = new Random();
 		int id = rand.nextInt();
 		return "Query" + id;
 	}; // getNewQueryID()
 	//--------------------------------------------------------------------------
 	// Create a new server-side query
  private void startNewQuery (String queryID) {
		// We start a query and call server method
 		Location userLocation = (Location)getCurrentUser().getAttribute("/entity/location");
 		QueryDefinition qd = null;
 		// Only fields the user filled in become conditions. For a user query with username "abc",
 		// name "" and radius 500, the definition gets a custom match "abc@*" on /entity/username
 		// and a location query of 500 around the user, but no name condition.
 		if (currentQuery.type == Query.USER) {
			//create a reference to userQuery type
			qd = new UserQueryDefinition(queryID);
			UserQuery userQuery = (UserQuery)currentQuery;
			String username = userQuery.getData().getUsername();
			if (!username.equals(""))
				qd.setStringQueryCustom("/entity/username", username + "@*");
			String name = userQuery.getData().getName();
			if (!name.equals(""))
				qd.setStringQueryContaining("/entity/name", name);
			Integer radius = userQuery.getData().getRadius();
			if (!radius.equals(new Integer(0)))
				qd.setLocationQuery(userLocation, radius.intValue());

		}
		else {
			// A place query adds a containing match on name and category and the same radius rule;
			// a radius of 0 means no location condition.
			qd = new PlaceQueryDefinition(queryID);
			PlaceQuery placeQuery = (PlaceQuery)currentQuery;
			String name = placeQuery.getData().getName();
      if (!name.equals(""))
        qd.setStringQueryContaining("/entity/name", name);
      Integer radius = placeQuery.getData().getRadius();
      if (!radius.equals(new Integer(0))) 
        qd.setLocationQuery(userLocation, radius.intValue());
      String category = placeQuery.getData().getCategory();
      if (!category.equals(""))
        qd.setStringQueryContaining("/entity/category", category);
			
		}
		Vector ids;
		boolean error = true;
		// Retries the binding that init may have failed to make; if it fails again, queryError is
		// set and nothing is sent, so the caller resets the buttons to Find.
		if (entityManager == null) {
			try {
				entityManager = (EntityManager) Registry.bind(SOAPUtil.getServerSOAPAddress("entitymanager"), EntityManager.class);
			}
			catch (RegistryException re) {
				re.printStackTrace();
				queryError = true;
				return;
			}
		}
		// Rule for repeating queries until he succeeds or tries the second time

		for (int k=1 ; ((k<=2) && error) ; k++) {
			try {
				ids = entityManager.query(qd, serviceContainer.getSessionID());
				// queryError is cleared before newResultsFound, because that method sets it again
				// when nothing usable was found; an empty list thus ends the loop and still leaves
				// queryError true.
				queryError = false;
				currentQuery.setStatus(Query.STARTED);
				newResultsFound(ids, queryID);
				error = false;
			}
			catch (NoSessionException nse) {
				queryError = true;
				serviceContainer.sessionExpired();
			}
			catch (WrappedException we) {
				System.out.println("QueryController: " + we);
				queryError = true;
				serviceContainer.isOnline();
			}
		} // for k
		
 	} // startNewQuery()


	//------------------------------------------------------------------------------
	
	private void createQueryMenu() {
		queryMenu = new Choice();
		for (int i=0; i<activeQueries.size(); i++) {
			Query temp = (Query)activeQueries.elementAt(i);
			queryMenu.add(temp.getQueryName());
		}
		queryMenu.add("              ");
		// Menu selections go to DropDownListener, which opens the selected query.
		queryMenu.addItemListener(new DropDownListener(serviceContainer, serviceID));
	}

	/**
	 * Drops the current query: it no longer follows my user's changes, leaves the active queries
	 * and its card leaves the view.
	 */
	private void removeCurrentQuery() {
		// Unlike the delete command, this neither calls removeListeners nor picks a new current
		// query; currentQuery still refers to the removed query until the caller replaces it.
		getCurrentUser().removePropertyChangeListener(currentQuery);
		activeQueries.removeElement(currentQuery);
		CardLayout cards = (CardLayout)shufflePanel.getLayout();
		cards.removeLayoutComponent(currentQuery.getView());
		shufflePanel.remove(currentQuery.getView());
	}

	public void updateQueryMenu () {
        // Rebuilds the entries from activeQueries in list order; the blank placeholder is not
        // added back here.
        queryMenu.removeAll();
        for (int i=0; i<activeQueries.size(); i++) {
	    Query temp = (Query)activeQueries.elementAt(i);
	    queryMenu.add(temp.queryName);
	}
    }
	
	private Query getQueryFromName (String name) throws QueryNotFoundException {
		// A linear search where the first match wins, so with duplicate names the earliest query
		// in the list is returned.
		boolean nameFound = false;
		Query query = null;
		for (int i=0; (!nameFound && (i<activeQueries.size())); i++) {
			query = (Query)activeQueries.elementAt(i);
			if (query.queryName.equals(name)) nameFound = true;
		}
		if (!nameFound) throw new QueryNotFoundException("No queries exist with queryName " + name);
		return query;
	}
	
	private Query getQueryFromID (String id) throws QueryNotFoundException {
		// The same first-match search, keyed by the random query ID instead of the name.
		boolean idFound = false;
		Query query = null;
		for (int i=0; (!idFound && (i<activeQueries.size())); i++) {
			query = (Query)activeQueries.elementAt(i);
			if (query.queryID.equals(id)) idFound = true;
		}
		if (!idFound) throw new QueryNotFoundException("No queries exist with queryID " + id);
		return query;
	}

	/**
	 * Returns true only when no active query has the name, and in that case also gives the name to
	 * currentQuery; save() depends on this side effect.
	 */
	private boolean validName (String name) {
		boolean nameFound = false;
		Query temp;
		if (!name.equals(null)) {
  		for (int i=0; (i<activeQueries.size() && !nameFound); i++) {
  			temp = (Query)activeQueries.elementAt(i);
  			if (temp.queryName.equals(name)) {
  				nameFound = true;
  			}
  		} // for
  		if (!nameFound) {
				currentQuery.updateQueryName(name); // set the name to current query
			}
  		return !nameFound;
  	} return false;
	} 
	
	/**
	 * Static access to the user stored by init; it is null before init runs.
	 */
	public static User getCurrentUser () {
 		return currentUser;
 	} // getCurrentUser()


	//------------------------------------------------------------------------------
	// Methods implementing QueryListener
	
	public void newResultsFound (java.util.Vector results, String queryID) {
		// Three outcomes: an empty list or a list holding only the current user shows a no-results
		// dialog and sets queryError; anything else is loaded by a new result thread.
		int limit = 35;
		if (results.size() > limit) {
		}
		if (results.size() == 0) {
			// If nothing is found..
			if (noResultsDialog != null) {
				noResultsDialog.dispose();
			}
			String[] text = new String[2];
			queryError = true;
			text[0] = java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("No_results_found");
			text[1] = java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Please_refine_your_query");
			String[] buttons = new String[1];
			String[] buttonCommands = new String[1];
			buttons[0] = "OK";
			buttonCommands[0] = "ok_results";
			// The dialog's OK button sends "ok_results" to DialogActionListener, which closes it
			// and runs newSearchAsked.
			MessageDialog noResultsPanel = new MessageDialog("text", text, buttons, buttonCommands, null, new DialogActionListener(serviceContainer, serviceID));
      noResultsDialog = serviceContainer.showLocalDialog(noResultsPanel, "find", false);
		}
		else if ((results.size() == 1) && (((String)results.elementAt(0)).equals((serviceContainer.getCurrentUser()).getID()))) {
			// The only result is the current user
			if (noResultsDialog != null) {
				noResultsDialog.dispose();
			}
			queryError = true;
			String[] text = new String[2];
			text[0] = java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("No_results_found");
			text[1] = java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Please_refine_your_query");
			String[] buttons = new String[1];
			String[] buttonCommands = new String[1];
			buttons[0] = "OK";
			buttonCommands[0] = "ok_results";
			MessageDialog noResultsPanel = new MessageDialog("text", text, buttons, buttonCommands, null, new DialogActionListener(serviceContainer, serviceID));
      noResultsDialog = serviceContainer.showLocalDialog(noResultsPanel, "find", false);
		}
		else {
			// OK, our query did not fail, do something..
		  // starting a new thread to read query results..
			resultAddThread = new NewResultsThread(results, queryID);
			if (results.size() > 1)
				resultAddThread.setName("QueryController.NewResultsThread#" + queryID);
			resultAddThread.start(); // thread set to run so it is done in a separate thread to improve performance
			queryError = false;
		}
	} // newResultsFound()

	public void queryDone () {
		// Called by the result thread once every result has been handled: it hides the
		// Stop/Continue button and shows the right-hand button.
		currentQuery.getView().getLeftButton().invalidate();
		currentQuery.getView().getLeftButton().setVisible(false);
		currentQuery.getView().getLeftButton().validate();
		currentQuery.getView().getRightButton().setVisible(true);
		currentQuery.getView().midPanel.validate();
		currentQuery.getView().expandResults();
	} // queryDone()
	
	public void save () {
		// The data comes from the concrete query type; storeData runs before naming, so the name
		// is built from what was just stored.
		QueryData data = null;
		switch (currentQuery.type) {
			case Query.USER:
				UserQuery userQuery = (UserQuery)currentQuery;
				data = userQuery.getData();
				break;
			case Query.PLACE:
				PlaceQuery placeQuery = (PlaceQuery)currentQuery;
				data = placeQuery.getData();
				break;
		}
		currentQuery.storeData();
		
		if (!ownName) {
  		// Constructing a new name for the query
  		String name;
  		// The name is the first five characters of the name text, '@' and the radius: "Cathedral"
  		// with radius 500 gives "Cathe@500", and "Bar" with radius 0 gives "Bar@0".
  		if (data.getName().length() > 5)
  			name = (data.getName().substring(0,5)) + '@' + data.getRadius();
 			else name = data.getName() + '@' + data.getRadius();
  		// An unchanged name is kept as is; otherwise validName both checks the name and assigns it
  		// when it is free.
  		if (name.equals(currentQuery.queryName) || this.validName(name)) {
  			currentQuery.queryName = name;
  		} else {
  			// On a clash it tries "Cathe@500(2)", "Cathe@500(3)" and so on; validName itself
  			// assigns the first free candidate to the query. A candidate the query has already is kept.
  			for (int i=2; !((name + "(" + i + ")").equals(currentQuery.queryName) || this.validName(name + "(" + i + ")")); i++) {
  				// Inside the loop the query briefly holds a name already in use; the final name
  				// comes from validName once a free candidate is found.
  				currentQuery.queryName = name + "(" + i + ")";
  			}
  		}
  	} // !ownName
  		
		// The rebuilt menu drops the blank placeholder, and selecting the new name shows the saved
		// query.
		updateQueryMenu();
		queryMenu.select(currentQuery.queryName);
	} // save()
	
	public void promptInvalidData () {
		// Marks the start as failed and shows a one-button dialog whose "ok_invaliddata" command
		// DialogActionListener handles by closing it.
		queryError = true;
		if (null != invalidDialog) {invalidDialog.dispose();} 
		String[] text = new String[1];
		text[0] = java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Please_specify_some_query_parameters");
		String[] buttons = new String[1];
		String[] buttonCommands = new String[1];
		buttons[0] = "OK";
		buttonCommands[0] = "ok_invaliddata";
		MessageDialog invalidDataPanel = new MessageDialog("text", text, buttons, buttonCommands, null, new DialogActionListener(serviceContainer, serviceID));
    invalidDialog = serviceContainer.showLocalDialog(invalidDataPanel, "find", false);
	} // promptInvalidData()
	
	public void newSearchAsked () {
		// STOPPED is set before notifyAll, so a thread paused in WAIT wakes, sees STOPPED and
		// exits without the done message. Only then are the results and buttons reset.
		currentQuery.setStatus(Query.STOPPED);
		try {
			if (resultAddThread != null) {
				synchronized(resultAddThread) {
					resultAddThread.notifyAll();
				}
			}
		} catch (IllegalMonitorStateException e) {
			e.printStackTrace();
		}

		currentQuery.removeAllResults();
		currentQuery.getView().restore();
		currentQuery.getView().midPanel.invalidate();
		currentQuery.getView().getLeftButton().invalidate();
		currentQuery.getView().getLeftButton().setLabel(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Find"));
		currentQuery.getView().getLeftButton().setVisible(true);
		currentQuery.getView().getLeftButton().setActionCommand("start");
		currentQuery.getView().getRightButton().setVisible(false);
		currentQuery.getView().midPanel.validate();
		serviceContainer.showStatusText("");
	} // newSearchAsked()
	
	
	/**
	 * Commands come from the query views' buttons, the delete, new search and back buttons, and
	 * the popup items; most branches assume currentQuery is set.
	 */
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		if (command == "start") {
			// The query is saved, and so named in the menu, before it is sent, so a failed start
			// still keeps the saved name.
			currentQuery.getView().getRightButton().setVisible(false);
			if (currentQuery.validate()) {
				this.save();
				currentQuery.getView().setCursor(new Cursor(Cursor.WAIT_CURSOR));
  			serviceContainer.showStatusText(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Processing_query"));
  			try {
  				// query functionality starts..
  				this.startNewQuery(currentQuery.queryID);
	  			// queryError false means the result thread is running, so the left button becomes
	  			// Stop; otherwise the view goes back to Find/start.
	  			if (!queryError) {
						currentQuery.getView().getLeftButton().setLabel(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Stop"));
						currentQuery.getView().midPanel.invalidate();
						currentQuery.getView().getLeftButton().invalidate();
						currentQuery.getView().getLeftButton().setActionCommand("stop");
						currentQuery.getView().midPanel.validate();
						currentQuery.getView().expandResults();
					} // if query started
					else {
						// Query not started, prompt option to try again..
						currentQuery.getView().restore();
						currentQuery.getView().midPanel.invalidate();
						currentQuery.getView().getLeftButton().invalidate();
						currentQuery.getView().getLeftButton().setLabel(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Find"));
						currentQuery.getView().getLeftButton().setVisible(true);
						currentQuery.getView().getLeftButton().setActionCommand("start");
						currentQuery.getView().getRightButton().setVisible(false);
						currentQuery.getView().midPanel.validate();
						serviceContainer.showStatusText("");
					}
  			}
  			catch (Exception ie) {
  				ie.printStackTrace();
  			}
  				
				currentQuery.getView().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} // if valid entity
			else {
				this.promptInvalidData();
			} 
		} // if start
		else if (command == "continue") {
			currentQuery.getView().getLeftButton().setLabel(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Stop"));
			currentQuery.getView().midPanel.invalidate();
			currentQuery.getView().getLeftButton().invalidate();
			currentQuery.getView().getLeftButton().setActionCommand("stop");
			currentQuery.getView().getRightButton().setVisible(false);
			currentQuery.getView().midPanel.validate();
			currentQuery.getView().expandResults();
			serviceContainer.showStatusText(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Processing_query"));
			// RESUME is set before notifyAll, so the woken thread leaves its wait loop and carries
			// on with the next result.
			currentQuery.setStatus(Query.RESUME);
			try {
				synchronized(resultAddThread) {
					resultAddThread.notifyAll();
				}
			} catch (IllegalMonitorStateException e) {
				e.printStackTrace();
			}
		} else if (command == "newsearch") {
            newSearchAsked();

		} else if (command == "stop") {
			currentQuery.getView().restore();
			currentQuery.getView().getLeftButton().setLabel(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Continue"));
			currentQuery.getView().midPanel.invalidate();
			currentQuery.getView().getLeftButton().invalidate();
			currentQuery.getView().getLeftButton().setActionCommand("continue");
			currentQuery.getView().getRightButton().setVisible(true);
			currentQuery.getView().midPanel.validate();
			serviceContainer.showStatusText(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Query_Stopped"));
			// The thread checks the status at the start of each result, so the result in progress
			// finishes before it pauses.
			currentQuery.setStatus(Query.WAIT);
    } else if (command == "back") {
        // Back...
		serviceContainer.switchToService(lastService);
    } else if (command == "delete") {
	    // Unlike removeCurrentQuery, this also calls removeListeners with the container and then
	    // picks the first remaining query as current.
	    if (activeQueries.size() != 0) {
	    	// Remove listeners when deleting queries...
				getCurrentUser().removePropertyChangeListener(currentQuery);
				currentQuery.removeListeners(serviceContainer);
				activeQueries.removeElement(currentQuery);
				CardLayout cards = (CardLayout)shufflePanel.getLayout();
				cards.removeLayoutComponent(currentQuery.getView());
				shufflePanel.remove(currentQuery.getView());
				updateQueryMenu();
  			if (!activeQueries.isEmpty()) {
  				currentQuery = (Query)activeQueries.elementAt(0);
					cards.show(shufflePanel, currentQuery.queryID);
  				shufflePanel.validate();
  				base.validate();
  				queryMenu.select(0);
  			}
  			else {
  				currentQuery = null;
  				// With no queries left, an empty entry is inserted so that the menu has something
  				// to select, and the "empty" card is shown.
  				queryMenu.insert("",0);
  				queryMenu.select(0);
					cards.show(shufflePanel, "empty");
  				shufflePanel.validate();
  				base.validate();
  			}
			} // if not empty
    } else if (command == "addalltomap") {
	//Let the user add all the found results to the map...
		mapService = (MapService) serviceContainer.getService("map");
		currentQuery.addAllToMap(mapService);
    } else if (command == "find_user") {
	    // An unsaved query is dropped first so that at most one nameless query exists when the new
	    // one is added.
	    if ((null != currentQuery) && (currentQuery.queryName.equals(""))) { // if currentQuery is empty
	    	removeCurrentQuery();
	    }
	    updateQueryMenu();
	    newQueryType="newuserquery";
	    initQuery();
	} else if (command == "find_place") {
	    if ((null != currentQuery) && (currentQuery.queryName.equals(""))) { // if currentQuery is empty
	    	removeCurrentQuery();
	    }
	    updateQueryMenu();
		newQueryType="newplacequery";
		initQuery();
  }
} //actionPerformed

	/**
	 * Results arrive as one list through newResultsFound; this per-result callback does nothing.
	 */
	public void newResultFound (String resultID, String queryID) {}


	//--------------------------------------------------------------------------------
	// Thread that fetches the query results one by one and adds them to the query.
	protected class NewResultsThread extends Thread {
		Vector results;
		String queryID;

		public NewResultsThread (Vector results, String queryID) {
			this.results = results;
			this.queryID = queryID;
		}

		/**
		 * run is synchronized on the thread object, which makes wait() legal here and matches the
		 * notifyAll blocks in the controller.
		 */
		public synchronized void run() {
			boolean stopped = false;
			int successCount = 0; // for total status message
			try {
				// The query is looked up by ID because currentQuery may change while the thread
				// runs; the pause and stop checks below still read currentQuery.
				Query updatee = getQueryFromID(queryID);
				int i=0;
				if (updatee.type == Query.USER) {
					// Get the user
					String id;
					boolean removeMe = false;
					int removeMeIndex = 0;
					// A STOPPED status at the loop head ends the loop without setting stopped, so
					// the done message and queryDone still follow.
					for (i=0; ((i<results.size()) && (currentQuery.getStatus() != Query.STOPPED)); i++) {
						
						if (currentQuery.getStatus() == Query.WAIT) {
							// wait until the query is resumed or cancelled
							while (currentQuery.getStatus() == Query.WAIT) {
								try {
									wait();
								} catch (InterruptedException ie) {
									ie.printStackTrace();
								}
							}
							if (currentQuery.getStatus() != Query.RESUME)
								if (currentQuery.getStatus() == Query.STOPPED) {
									stopped=true;
									break;
								}
						}
						id = (String)results.elementAt(i);
   						// The current user's own ID is skipped and its index noted; it is removed
   						// after the loop so that the indices used during the loop stay valid.
   						if (id.equals((getServiceContainer().getCurrentUser()).getID())) {
   							// Getting rid of current user in the results!
   							removeMe = true;
   							removeMeIndex = i;
   						} else {
							try {
								// The status text shows progress as the position in the list: the
								// third of twelve IDs gives "3/12".
								successCount=i+1;
								serviceContainer.showStatusText(successCount + "/" + results.size());
								// The fetched user is handed to a receiver bound to updatee, which
								// adds it as a result; a failure for one ID is ignored and the
								// loop goes on.
								getServiceContainer().getUser(id, new NewUserFound_UserReceiver(updatee));
  							} catch (Exception e) {
  								// failures of single results are ignored
							}
						}
					} // for results
					if (removeMe) results.removeElementAt(removeMeIndex);
				} // if userquery
				else if (updatee.type == Query.PLACE) {
					for (i=0; ((i<results.size()) && (currentQuery.getStatus() != Query.STOPPED)); i++) {
						
						serviceContainer.showStatusText((i+1) + "/" + results.size());
						if (currentQuery.getStatus() == Query.WAIT) {
							// wait until the query is resumed or cancelled
							while (currentQuery.getStatus() == Query.WAIT) {
								try {
									wait();
								} catch (InterruptedException ie) {
									ie.printStackTrace();
								}
							}
							if (currentQuery.getStatus() != Query.RESUME)
								if ((currentQuery.getStatus() == Query.STOPPED)) {
									stopped=true;
									break;
								}
						}
						String id = (String)results.elementAt(i);
						// A null place is logged and skipped without advancing successCount, so
						// the done message can report fewer successes than IDs.
						Place place = (getServiceContainer()).getPlace(id);
						if (place != null) {
    					updatee.addResult(new PlaceQueryResult(place, (PlaceQuery)updatee));
    					successCount=(i+1);
							serviceContainer.showStatusText(successCount + "/" + results.size());
  					} else System.out.println("Getting place did not succeed!");
					} // for results
				} // if place query
			} catch (QueryNotFoundException e) {
					System.out.println("Exception: " + e.getMessage());
					e.printStackTrace();
			}
			// The done message and queryDone are skipped only when the thread broke out of a pause
			// on STOPPED.
			if (!stopped) {
				serviceContainer.showStatusText(java.util.ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Query_done") + " (" + successCount + "/" + results.size() + ")");
				queryDone();
			}
		} // run()
	} // NewResultsThread

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	
	protected class NewUserFound_UserReceiver implements UserReceiver {
		UserQuery query;
		Object waitSync = new Object();
		boolean requestToWatch = false, wait = false;

		public NewUserFound_UserReceiver (Query query) {
			// Bound to one query, so results land in the query that started the fetch even if
			// currentQuery changes.
			this.query = (UserQuery)query;
		}

		public void requestToWatchCalled(String userID) {
		}

		public void receivedUser (User user) {
			UserQueryResult result;
			UserQuery query = this.query;
			result = new UserQueryResult(user, query);
			// The query also listens to each found user so that later changes to that user reach
			// it.
			user.addPropertyChangeListener(query);
			query.addResult(result);
		}

		public void requestedUser (String userID) {
		}
		public void requestedUserNotFound (String userID) {
		}
	} // NewUserFound_UserReceiver
	
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------

	private class QueryNotFoundException extends Exception {

		public QueryNotFoundException() {}
		public QueryNotFoundException(String s) {
			super(s);
		}

	}
	
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	// --- subclass DropDownListener -------------------------------------
	
	protected class DropDownListener implements ItemListener {

    private ServiceContainer serviceContainer;
    private String serviceID;

    public DropDownListener (ServiceContainer serviceContainer,
                          String serviceID) {

      this.serviceContainer = serviceContainer;
      this.serviceID = serviceID;
    }

    public void itemStateChanged(ItemEvent ie) {
	    String item = (String)ie.getItem();
			// Deselection events and the blank placeholder entry are ignored, so picking the
			// placeholder does nothing.
			if (ie.getStateChange() == ItemEvent.SELECTED
	    		// empty/default
	    		&& !ie.getItem().equals("              ")) {
		   	if ((null != currentQuery) && (currentQuery.queryName.equals(""))) { // if currentQuery is empty
		   		removeCurrentQuery();
				}
						// The chosen entry is a query name, so initQuery takes its lookup branch
						// and shows that query's card.
						newQueryType=item;
						initQuery();
				} // if selected
    } // itemStateChanged()

  } // DropDownListener

	//--------------------------------------------------------------------------------
	protected class TableListener implements ItemListener {

    private ServiceContainer serviceContainer;
    private String serviceID;

    public TableListener (ServiceContainer serviceContainer,
                          String serviceID) {

      this.serviceContainer = serviceContainer;
      this.serviceID = serviceID;
    }

    public void itemStateChanged(ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.SELECTED) {
			}
		}

  } // TableListener


	//--------------------------------------------------------------------------------
	protected class DialogActionListener implements ActionListener {
    private ServiceContainer serviceContainer;
    private String serviceID;

    public DialogActionListener (ServiceContainer serviceContainer,
		                           String serviceID) {
      this.serviceContainer = serviceContainer;
      this.serviceID = serviceID;
    }

    public void actionPerformed (ActionEvent actionEvent) {
    	String command = actionEvent.getActionCommand();
     	// "ok_invaliddata" closes the invalid-data prompt; "ok_results" closes the result dialogs
     	// and resets the query through newSearchAsked.
     	if (command.equals("ok_invaliddata")) invalidDialog.dispose();
     	else if (command.equals("ok_results")) {
     		if (noResultsDialog != null) {
     			noResultsDialog.dispose(); }
     		if (tooManyResultsDialog != null) {
     			tooManyResultsDialog.dispose(); }
     		QueryController.this.newSearchAsked();
      } else if (command.equals("discard")) {	
					// "discard" stops a running query, drops it and reruns initQuery with the
					// current newQueryType before closing the save dialog.
					if (currentQuery.getStatus() == Query.STARTED)
						try {
							currentQuery.setStatus(Query.STOPPED);
						} catch (Exception ie) {
							ie.printStackTrace();
						}
					removeCurrentQuery();
					QueryController.this.initQuery();
	    		saveDialog.dispose();
      }
    } // actionPerformed()

	} // DialogActionListener

	
} // QueryController
