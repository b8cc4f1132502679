package fi.talnemex.mediateam.rotuaari.client.service.myplaces;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.BookmarkService;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapService;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * implements the controller of the MyPlaces service
 * 
 **/
public class MyPlacesController extends AbstractService implements
	BookmarkService, PropertyChangeListener {

    /**
     * Holds only the Find button added in init; getMenuComponents returns this same Vector.
     */
    private Vector menuComponents = new Vector();

    private LabelButton menuButton;

    private LabelButton menuButton1;

    private MyPlacesView view;

    private Vector placeList = new Vector();

    private MapService mapService;

    private static int index = 0;

    /**
     * Name, description and icons come from the MyPlacesResources bundle and from images next to
     * this class. The icons load through the default toolkit.
     */
    public MyPlacesController() {

	name = ResourceBundle.getBundle(
		"fi/talnemex/mediateam/rotuaari/client/service/"
			+ "myplaces/MyPlacesResources").getString(
		"MyPlaces");
	description = ResourceBundle.getBundle(
		"fi/talnemex/mediateam/rotuaari/client/service/"
			+ "myplaces/MyPlacesResources").getString(
		"List_of_bookmarked_places");

	icon = Toolkit.getDefaultToolkit().getImage(
		this.getClass().getResource("images/myplaces_22_27.gif"));
	selectedIcon = Toolkit.getDefaultToolkit().getImage(
		this.getClass().getResource("images/myplaces_22_27_selected.gif"));
	bigIcon = Toolkit.getDefaultToolkit().getImage(
		this.getClass().getResource("images/myplaces_60_60.gif"));

    }

    /**
     * This service has no options view, so callers get null.
     */
    public Component getOptionsView() {
	return null;
    }

    public Vector getMenuComponents() {
	return menuComponents;
    }

    public void init(String serviceID, ServiceContainer container) {
	super.init(serviceID, container);

	serviceContainer.getCurrentUser()
		.addPropertyChangeListener(this);

	// The controller and the view keep this same Vector, so entries added or removed here are what
	// the view's placeList holds.
	placeList = (Vector) serviceContainer.getCurrentUser()
		.getAttribute("/entity/places");

	// A user with no saved places starts with an empty list, so the view is never given null from
	// here.
	if (placeList == null)
	    placeList = new Vector();

	view = new MyPlacesView(this, placeList);

	ActionListener actionListener = new MenuActionListener();

	menuButton1 = new LabelButton(ResourceBundle.getBundle(
		"fi/talnemex/mediateam/rotuaari/client/service/"
			+ "myplaces/MyPlacesResources").getString(
		"Find"));
	// The action command must match the "find" check in MenuActionListener.
	menuButton1.setActionCommand("find");
	menuButton1.addActionListener(actionListener);
	menuComponents.addElement(menuButton1);

    }

    public void destroy() {

    }

    public void goOffline() {

    }

    public void goOnline() {

    }

    public ServiceContainer getServiceContainer() {
	return serviceContainer;
    }

    /**
     * returns the view Component
     * 
     * @return the view(panel) containing the UI of the MyPlaces service
     */
    public Component getView() {

	return view;

    }

    /**
     * returns the ID of the place with this name
     * 
     * @param name
     *                Name of the place whose ID is wanted
     * @return ID
     */
    public String getPlaceIDfromName(String name) {
	// Names are matched against the first column. The loop stops at the first hit, so duplicate
	// names resolve to the earliest entry.
	synchronized (placeList) {
	    boolean found = false;
	    PlaceEntry temp = null;
	    for (int i = 0; i < placeList.size() && !found; i++) {
		temp = (PlaceEntry) placeList.elementAt(i);
		if (temp.rowText[0].equals(name))
		    found = true;
	    }
	    return found ? temp.ID : null;
	}
    }

    /**
     * returns the boolean value telling if the place with this ID exists in
     * myplaces list
     * 
     * @param ID
     *                ID of a place
     * @return boolean telling if place is in myplaces list
     */
    public boolean containsEntity(String ID) {
	// Locks the list so this scan cannot interleave with addEntity.
	synchronized (placeList) {
	    boolean found = false;
	    for (int i = 0; i < placeList.size() && !found; i++) {
		PlaceEntry temp = (PlaceEntry) placeList.elementAt(i);
		if (temp.ID.equals(ID))
		    found = true;
	    }
	    return found;
	}
    }

    /**
     * Adds a place in the MyPlaces list based on IDs
     * 
     * @param ID
     *                The ID of the requested place
     */
    public void addEntity(String ID) {
	// Adding an ID that is already present does nothing, so each place appears at most once.
	synchronized (placeList) {
	    boolean found = false;
	    for (int i = 0; i < placeList.size() && !found; i++) {
		PlaceEntry temp = (PlaceEntry) placeList.elementAt(i);
		if (temp.ID.equals(ID))
		    found = true;
	    }
	    if (!found) {

		Place place = serviceContainer.getPlace(ID);
		User currentUser = serviceContainer.getCurrentUser();

		Location selfLocation = currentUser.getLocation();
		// A user or place not yet located has no distance; the place is bookmarked all the same.
		if (selfLocation != null && place.getLocation() != null)
		    selfLocation.getDistance(place.getLocation());

		// Each row has one column, the place's name attribute, which matches the view's single
		// Place column.
		String[] rowText = { (String) place.getAttribute("/entity/name") };

		PlaceEntry newEntry = new PlaceEntry(
			ID, rowText);

		// The list is updated first, then the table row is added, then the list is written back to
		// the user's /entity/places attribute.
		placeList.addElement(newEntry);

		view.addRow(rowText);
		currentUser.setAttribute("/entity/places", placeList);
	    }
	}
    }

    /**
     * Removes the given place from myplaces list based on ID.
     * 
     * @param ID
     *                ID of the place which is wanted to be removed
     */
    public void removeEntity(String ID) {

	boolean found = false;

	// Only the first entry with this ID is removed. The loop stops once it is found, so removing
	// inside the loop skips nothing.
	for (int i = 0; i < placeList.size() && !found; i++) {
	    PlaceEntry temp = (PlaceEntry) placeList.elementAt(i);
	    if (temp.ID.equals(ID)) {
		found = true;
		placeList.removeElement(temp);

		// This passes the entry's own rowText array, because the view matches rows with array
		// equals, which compares identity.
		view.removeRow(temp.rowText);
		serviceContainer.getCurrentUser().setAttribute("/entity/places",
			placeList);
	    }
	}

    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    }

    private class MenuActionListener implements ActionListener {

	public void actionPerformed(ActionEvent actionEvent) {

	    String ac = actionEvent.getActionCommand();
	    // Only the find command is handled; it switches the container to the find service.
	    if (ac.equals("find"))
		MyPlacesController.this.getServiceContainer()
			.switchToService("find");

	}

    }

    /**
     * returns the ID of the place with the given table rowText
     * 
     * @param rowText
     *                rowText which will be searched for in the table
     * @return ID of the place if found, else null
     **/
    public String getIDfromRowText(String[] rowText) {
	// Array equals compares identity, so only the array stored in an entry matches, not an equal
	// copy. The loop does not stop early, so the last match wins; the result is null when nothing
	// matches.
	boolean found = false;
	String ID = null;

	for (int i = 0; i < placeList.size(); i++) {
	    PlaceEntry place = (PlaceEntry) placeList.elementAt(i);
	    if (rowText.equals(place.rowText)) {
		found = true;
		ID = place.ID;

	    }
	}

	return ID;
    }

}
