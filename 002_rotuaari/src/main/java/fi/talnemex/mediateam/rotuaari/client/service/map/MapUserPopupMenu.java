/*
 * Builds the popup menu shown for a user on the map: it reuses the generic user popup, drops its
 * add-to-map and show-on-map items and adds one item that toggles the guidance of the given
 * UserMapView. Each call to show resets that item's label and action command from the view's
 * current guidance state, so the listener only has to read the command. Removal requests from the
 * popup come back through the PopupCaller callback and go to the map controller.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.PopupCaller;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.UserPopupMenu;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class MapUserPopupMenu extends UserPopupMenu implements PopupCaller {
	
	private MapServiceController mapController;
	private MenuItem guidanceItem;
	private UserMapView view;
	private String userID;
	
	public MapUserPopupMenu(MapServiceController c, UserMapView view, String userID) {
		super(c.getServiceContainer(),c, null);
		// Registering itself as the popup caller routes removeEntityCalledFromPopup back to this
		// class, which forwards it to the controller.
		setPopupCaller(this);
		mapController = c;
				
		this.view = view;
		this.userID = userID;
				
		// Starts with the "show" command; show() recomputes both command and label before every
		// display.
		guidanceItem = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Show_guidance"));
		guidanceItem.setActionCommand("show");
		guidanceItem.addActionListener(new PopupActionListener());
		
		add(guidanceItem);
			
		// Drops the inherited addToMap and showOnMap items from this menu.
		remove(addToMap);
		remove(showOnMap);
	}
		
	public void removeEntityCalledFromPopup(String ID) {
		mapController.removeUserFromMap(ID);		
	}
	
	public void popupDone() {}
	
	public void show(Component c, int x, int y) {
		// Reading the view here keeps the item in step even if guidance was toggled elsewhere;
		// visible guidance gives the "hide" command and the Hide_guidance label.
		if (view.isGuidanceVisible()) {
			guidanceItem.setActionCommand("hide");
			guidanceItem.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Hide_guidance"));
		} else {
			guidanceItem.setActionCommand("show");
			guidanceItem.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Show_guidance"));
		}		
		showFor(userID, c, x, y);
	}
	
	/**
	 * Shows or hides the user's guidance when the guidance menu item is chosen.
	 */
	private class PopupActionListener implements ActionListener {
		public void actionPerformed(ActionEvent actionEvent) {
			String ac = actionEvent.getActionCommand();
			// Any command other than "hide" or "show" leaves the view unchanged.
			if (ac.equals("hide")) {
				view.setGuidanceVisible(false);
			}
			if (ac.equals("show")) {
				view.setGuidanceVisible(true);
			}			
		}
		
	}
}
