/*
 * Offers a popup menu of actions on one user: details, adding to buddies or the map, requesting a
 * chat, showing on the map, and removal. showFor either takes a User directly or, given only an
 * ID, asks the service container for the user and lets ShowPopUp_UserReceiver pop the menu up once
 * the answer arrives. Before showing, checkAvailability sets the items from what the buddies and
 * map services hold and from the user's online flag. The action listener works on the stored user
 * and ID and reports each choice back through PopupCaller.popupDone.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import fi.talnemex.mediateam.rotuaari.client.UserReceiver;
import fi.talnemex.mediateam.rotuaari.client.service.Service;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapService;
import fi.talnemex.mediateam.rotuaari.client.service.messenger.MessengerService;
import fi.talnemex.mediateam.rotuaari.client.service.mybuddies.MyBuddiesController;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class UserPopupMenu extends PopupMenu
{
    public MenuItem remove;
    public MenuItem showOnMap;
    public MenuItem addToMap;
    public MenuItem showDetails;
    public MenuItem requestChat;
    public MenuItem addToBuddies;

    /**
     * User the menu is for; null while a lookup is pending or when it was not found.
     */
    private User user;
    /**
     * Kept apart from user so that actions by ID still work when only the ID is known.
     */
    private String userID;
    private Window userDetailsDialog;

    private DialogActionListener dialogActionListener;
    private ServiceContainer serviceContainer;
    private Service service;
    private PopupCaller popupCaller;

    public UserPopupMenu(ServiceContainer serviceContainer, Service service,
	PopupCaller popupCaller)
    {
	this.serviceContainer = serviceContainer;
	this.service = service;
	this.popupCaller = popupCaller;

	showDetails = new MenuItem(ResourceBundle
	    .getBundle("fi/talnemex/mediateam/rotuaari/client" +
	    "/guicomponents/GUIResources")
	    .getString("Show_Details"));
	showDetails.setActionCommand("showdetails");
	add(showDetails);

	addToBuddies = new MenuItem(ResourceBundle
	    .getBundle("fi/talnemex/mediateam/rotuaari/client" +
	    "/guicomponents/GUIResources")
	    .getString("Add_to_MyBuddies"));
	addToBuddies.setActionCommand("addtobuddies");
	add(addToBuddies);

	requestChat = new MenuItem(ResourceBundle
	    .getBundle("fi/talnemex/mediateam/rotuaari/client" +
	    "/guicomponents/GUIResources")
	    .getString("Request_Chat"));
	requestChat.setActionCommand("requestchat");
	add(requestChat);

	addToMap = new MenuItem(ResourceBundle
	    .getBundle("fi/talnemex/mediateam/rotuaari/client" +
	    "/guicomponents/GUIResources")
	    .getString("Add_to_Map"));
	addToMap.setActionCommand("addtomap");
	add(addToMap);

	showOnMap = new MenuItem(ResourceBundle
	    .getBundle("fi/talnemex/mediateam/rotuaari/client" +
	    "/guicomponents/GUIResources")
	    .getString("Show_on_Map"));
	showOnMap.setActionCommand("showonmap");
	add(showOnMap);

	remove = new MenuItem(ResourceBundle
	    .getBundle("fi/talnemex/mediateam/rotuaari/client" +
	    "/guicomponents/GUIResources")
	    .getString("Remove"));
	remove.setActionCommand("remove");
	add(remove);

	addActionListener(new PopupMenuActionListener(serviceContainer,
	    service));

	dialogActionListener = new DialogActionListener();
    }

    /**
     * For an online user already held by the buddies service, Add to MyBuddies is disabled while
     * Request Chat stays enabled; for an offline user the add, chat and show items are all
     * disabled. When the buddies or map service is missing, its add item keeps whatever state it
     * had.
     */
    private void checkAvailability(String userID)
    {
	MyBuddiesController myBuddies = (MyBuddiesController)
	    serviceContainer.getService("buddies");

	boolean entityOnline = isUserOnline();
	if (myBuddies != null) {
	    if (myBuddies.containsEntity(userID) || !entityOnline) {
		addToBuddies.setEnabled(false);
	    } else  {
		addToBuddies.setEnabled(true);
	    }
	}

	MapService mapService = (MapService) serviceContainer
	    .getService("map");

	if (mapService != null) {
	    if (((MapService)serviceContainer.getService("map")).
		    containsEntity(userID) || !entityOnline) {
		addToMap.setEnabled(false);
	    } else  {
		addToMap.setEnabled(true);
	    }
	}

	showOnMap.setEnabled(entityOnline);
	requestChat.setEnabled(entityOnline);
    }

    /**
     * Reads the held user and not the ID, so it returns false for a null user or a missing online
     * attribute.
     */
    private boolean isUserOnline()
    {
	if (user == null) return false;

	Boolean online = (Boolean)user.getAttribute("/entity/online");

	if (online == null) { return false; }

	return online.booleanValue(); 
    }

    public void setOnline(boolean online)
    {
    }

    public void setPopupCaller(PopupCaller popupCaller)
    {
	this.popupCaller = popupCaller;
    }

    public void showFor(String userID,
	Component origin,
	int x,
	int y)
    {
	// Stored before the lookup so that the receiver can run the availability check for the same
	// ID.
	this.userID = userID;

	// Availability is computed again in the receiver, once getUser has delivered the user of this
	// ID.
	checkAvailability(userID);

	// The popup appears only from the receiver's found or not-found callback, not directly from
	// here.
	serviceContainer.getUser(userID,
	    new ShowPopUp_UserReceiver(origin, x, y, this));
    }

    public void showFor(User user,
	Component origin,
	int x,
	int y)
    {
	this.user = user;
	userID = user == null ? null : user.getID();

	// No popup is shown when either is missing, though user and userID have already been
	// overwritten.
	if (user == null || userID == null) {
	    return;
	}

	checkAvailability(userID);

	showPopUp(origin, x, y);
    }

    public void showPopUp(Component c, int x, int y)
    {
	super.show(c, x, y);
    }

    private class DialogActionListener implements ActionListener
    {
	public void actionPerformed(ActionEvent actionEvent)
	{
	    String command = actionEvent.getActionCommand();

	    if (command.equals("close_userdetails")) {
		if (userDetailsDialog != null) {
		    userDetailsDialog.dispose();
		}
	    }
	}
    }

    public class PopupMenuActionListener implements ActionListener
    {
	private ServiceContainer serviceContainer;
	private Service service;

	public PopupMenuActionListener(ServiceContainer serviceContainer,
	    Service service)
	{
	    this.serviceContainer = serviceContainer;
	    this.service = service;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
	    String command = actionEvent.getActionCommand();

	    if (command.equals("showdetails")) {
		if (user != null) {

		    // Only one details window from this menu stays open, because the previous one is
		    // disposed first.
		    if (userDetailsDialog != null) {
			userDetailsDialog.dispose();
		    }

		    UserDetailsPanel detailsPanel =
			new UserDetailsPanel(user, serviceContainer);

		    Button closeButton = new Button(ResourceBundle
			.getBundle("fi/talnemex/mediateam/rotuaari/client" +
			"/guicomponents/GUIResources")
			.getString("Close"));

		    closeButton.setActionCommand("close_userdetails");
		    closeButton.addActionListener(new DialogActionListener());

		    Panel panel = new Panel(new BorderLayout());
		    panel.add(detailsPanel, BorderLayout.CENTER);
		    panel.add(closeButton, BorderLayout.SOUTH);

		    userDetailsDialog = serviceContainer.showLocalDialog(
			panel, service.getServiceID(), true);
		}
	    } else if (command.equals("remove")) {
		// Removal goes to the caller by ID, so it works even when the user lookup failed.
		popupCaller.removeEntityCalledFromPopup(userID);
	    } else if (command.equals("addtobuddies")) {
		MyBuddiesController myBuddies = (MyBuddiesController)
		    serviceContainer.getService("buddies");
		if (myBuddies != null) {
		    myBuddies.addEntity(userID);
		}
	    } else if (command.equals("addtomap")) {
		MapService mapService = (MapService)serviceContainer.
		    getService("map");
		if (mapService != null) {
		    mapService.showUserOnMap(userID);
		}
	    } else if (command.equals("requestchat")) {
		// Starts the chat before switching to the messenger service; nothing happens if that
		// service is missing.
		MessengerService ms = (MessengerService)
		    serviceContainer.getService("messenger");
		if (ms != null) {
		    ms.startNewChat(userID);
		    serviceContainer.switchToService("messenger");
		}
	    } else if (command.equals("showonmap")) {
		Location location = (Location)
		    user.getAttribute("/entity/location");

		MapService mapService = (MapService) serviceContainer.
		    getService("map");
		if (mapService != null) {
		    // Switches to the map first, then marks the user and moves the view to the user's
		    // location attribute.
		    serviceContainer.switchToService("map");
		    mapService.showUserOnMap(userID);
		    mapService.navigateTo(location);
		}
	    }
	    // Called after every command, unknown ones included, so popupCaller must be set before any
	    // item is chosen.
	    popupCaller.popupDone();
	}
    }

    /**
     * Carries the popup position from showFor(String) until the user lookup answers.
     */
    protected class ShowPopUp_UserReceiver implements UserReceiver
    {
	private int x;
	private int y;
	private Component origin;
	private UserPopupMenu userPopupMenu;

	public ShowPopUp_UserReceiver(Component origin,
	    int x,
	    int y,
	    UserPopupMenu userPopupMenu)
        {
	    this.origin = origin;
	    this.x = x;
	    this.y = y;
	    this.userPopupMenu = userPopupMenu;
	}

	/**
	 * Only the found and not-found callbacks matter here; these two are ignored.
	 */
	public void requestedUser(String userID) {}

	public void requestToWatchCalled(String userID) {}

	public void receivedUser(User user)
	{
	    // The user is stored before checkAvailability so that the delivered user's online flag
	    // decides the items.
	    userPopupMenu.user = user;
	    checkAvailability(userPopupMenu.userID);
	    userPopupMenu.showPopUp(origin, x, y);
	}

	public void requestedUserNotFound(String userID)
	{
	    // The popup is shown anyway, with no user held.
	    userPopupMenu.user = null;
	    // With no user, isUserOnline is false, so the add, chat and show items are disabled
	    // wherever their services exist, as for an offline user.
	    checkAvailability(userPopupMenu.userID);
	    userPopupMenu.showPopUp(origin, x, y);
	}
    }
}
