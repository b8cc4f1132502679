/*
 * Offers a popup menu of actions on one place: showing its details, adding it to the user's places
 * or to the map, showing it on the map, or removing it. A caller opens it through showFor, which
 * stores the place, sets the add items by what the places and map services already hold, and then
 * pops the menu up. The inner action listener reads that stored place when an item is chosen and
 * calls the service container, the map or places service, or the PopupCaller. A details window
 * opened from the menu is kept so that a later request or its close button can dispose it.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import fi.talnemex.mediateam.rotuaari.client.service.Service;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapService;
import fi.talnemex.mediateam.rotuaari.client.service.myplaces.MyPlacesController;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;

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

public class PlacePopupMenu extends PopupMenu
{
    public MenuItem remove;
    public MenuItem showOnMap;
    public MenuItem addToMap;
    public MenuItem showDetails;
    public MenuItem addToPlaces;

    /**
     * The place the menu was last shown for; every menu action works on it, so showFor must set it
     * before an item is chosen.
     */
    private Place place;
    /**
     * Details window last opened from this menu, or null; it is disposed before a new one opens
     * and by its close button.
     */
    private Window placeDetailsDialog;

    private DialogActionListener dialogActionListener;
    private ServiceContainer serviceContainer;
    private Service service;
    private PopupCaller popupCaller;

    public PlacePopupMenu(ServiceContainer serviceContainer, Service service,
	PopupCaller popupCaller)
    {
	this.serviceContainer = serviceContainer;
	this.service = service;
	this.popupCaller = popupCaller;

	showDetails = new MenuItem(ResourceBundle
	    .getBundle("fi/talnemex/mediateam/rotuaari/client" +
	    "/guicomponents/GUIResources")
	    .getString("Show_Details"));
	// Each action command set here must match a string tested in PopupMenuActionListener, which
	// dispatches on the command and not on the item.
	showDetails.setActionCommand("showdetails");
	add(showDetails);

	addToPlaces = new MenuItem(ResourceBundle
	    .getBundle("fi/talnemex/mediateam/rotuaari/client" +
	    "/guicomponents/GUIResources")
	    .getString("Add_to_MyPlaces"));
	addToPlaces.setActionCommand("addtoplaces");
	add(addToPlaces);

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

	// One listener, given the same container and service as the menu, handles all the items added
	// above.
	addActionListener(new PopupMenuActionListener(serviceContainer,
		service));

	// Shared by the close buttons of the details windows opened from this menu.
	dialogActionListener = new DialogActionListener();

    }

    /**
     * An add item is enabled only when its service exists and does not already hold the ID: with a
     * places service that contains the ID, Add to MyPlaces is greyed out, and with no map service
     * Add to Map is greyed out. The other items are not changed here.
     */
    private void checkAvailability(String placeID)
    {
	MyPlacesController myPlaces = (MyPlacesController)
		serviceContainer.getService("places");
	if (myPlaces != null) {
	    if (myPlaces.containsEntity(placeID)) {
		addToPlaces.setEnabled(false);
	    } else  {
		addToPlaces.setEnabled(true);
	    }
	} else {
	    addToPlaces.setEnabled(false);
	}

	MapService mapService = (MapService) serviceContainer
		.getService("map");

	if (mapService != null) {
	    if (mapService.containsEntity(placeID)) {
		addToMap.setEnabled(false);
	    } else {
		addToMap.setEnabled(true);
	    }
	} else {
	    // There is no map service available, disable the menuitem
	    addToMap.setEnabled(false);
	}
    }

    public void showFor(String placeID,
	Component origin,
	int x,
	int y)
    {
	// The place is looked up before the check and the popup, so the listener acts on the place the
	// menu was shown for.
	place = serviceContainer.getPlace(placeID);
	checkAvailability(placeID);
	showPopUp(origin, x, y);
    }
    public void setPopupCaller(PopupCaller popupCaller)
    {
	this.popupCaller = popupCaller;
    }

    public void showFor(Place place,
	Component origin,
	int x,
	int y)
    {
	this.place = place;

	// The place must be non-null, since its ID drives the availability check.
	checkAvailability(place.getID());

	showPopUp(origin, x, y);
    }

    public void showPopUp(Component c,
	int x,
	int y)
    {
      // The coordinates are relative to the origin component c.
      super.show(c, x, y);
    }

    private class DialogActionListener implements ActionListener
	{
	public void actionPerformed(ActionEvent actionEvent)
	    {
	    String command = actionEvent.getActionCommand();

	    if (command.equals("close_placedetails")) {
		if (placeDetailsDialog != null) {
		    placeDetailsDialog.dispose();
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
		if (place != null) {

		    // Only one details window from this menu stays open, because the previous one is
		    // disposed before the next is built.
		    if (placeDetailsDialog != null) {
			placeDetailsDialog.dispose();
		    }

		    PlaceDetailsPanel detailsPanel =
			new PlaceDetailsPanel(place, serviceContainer);

		    Button closeButton = new Button(ResourceBundle
			.getBundle("fi/talnemex/mediateam/rotuaari/client" +
			"/guicomponents/GUIResources")
			.getString("Close"));

		    closeButton.setActionCommand("close_placedetails");
		    closeButton.addActionListener(dialogActionListener);

		    Panel panel = new Panel(new BorderLayout());
		    panel.add(detailsPanel, BorderLayout.CENTER);
		    panel.add(closeButton, BorderLayout.SOUTH);

		    // The returned window is kept so that the close button's listener can dispose it.
		    placeDetailsDialog = serviceContainer.showLocalDialog(
			panel, service.getServiceID(), true);
		}
	    } else if (command.equals("remove")) {
		popupCaller.removeEntityCalledFromPopup(place.getID());
	    } else if (command.equals("addtoplaces")) {
		((MyPlacesController)serviceContainer.getService("places"))
		    .addEntity(place.getID());
	    } else if (command.equals("addtomap")) {
		// Unlike showonmap, this marks the place on the map without switching to the map service
		// or moving the view.
		MapService mapService = (MapService)serviceContainer.
		    getService("map");
		mapService.showPlaceOnMap(place.getID());
	    } else if (command.equals("showonmap")) {
		Location location = (Location)
		    place.getAttribute("/entity/location");

		MapService mapService = (MapService) serviceContainer.
		    getService("map");
		if (mapService != null) {
		    // Switches to the map first, then marks the place and moves the view to its location
		    // attribute; with no map service nothing happens.
		    serviceContainer.switchToService("map");
		    mapService.showPlaceOnMap(place.getID());
		    mapService.navigateTo(location);
		}
	    }
	}
    }
}
