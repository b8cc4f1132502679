/*
 * AWT popup menu with a single Details item, shown at a point on a component; the Place overload
 * of showFor stores the place before showing. Menu selections go to PopupMenuActionListener.
 * DialogActionListener disposes the held details window on a close command, if one is held.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.PopupCaller;
import fi.talnemex.mediateam.rotuaari.client.service.Service;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LinkPopupMenu extends PopupMenu {
	
	public MenuItem showDetails;
	private Place place;
	private Window placeDetailsDialog;
	private DialogActionListener dialogActionListener;
	
	private ServiceContainer serviceContainer;
	private Service service;
	
	private PopupCaller popupCaller;

	public LinkPopupMenu(ServiceContainer serviceContainer, Service service, PopupCaller popupCaller){
		this.serviceContainer = serviceContainer;
		this.service = service;
		this.popupCaller = popupCaller;
		
    	showDetails = new MenuItem("Details");
    	showDetails.setActionCommand("showdetails");
    	add(showDetails);
    	
    	addActionListener(new PopupMenuActionListener(serviceContainer, service));
    	
    	dialogActionListener = new DialogActionListener();
	}
	
	private void checkAvailability(String placeID) {
	}

	public void showFor(String objectID, Component component, int x, int y){
		showPopUp(component, x, y);
	}
	
	public void setPopupCaller(PopupCaller popupCaller) {
		this.popupCaller = popupCaller;
	}
	
	/**
	 * place must be non-null, since place.getID() runs before the menu shows; the place stays
	 * stored after the menu closes.
	 */
	public void showFor(Place place, Component component, int x, int y){
		this.place = place;
		checkAvailability(place.getID());
		showPopUp(component, x, y);
	}
	
	/**
	 * x and y are relative to component; AWT requires this menu to be added to a showing ancestor
	 * of component, or show throws IllegalArgumentException.
	 */
	public void showPopUp(Component component, int x, int y){
		super.show(component, x, y);
	}
	
	public class PopupMenuActionListener implements ActionListener {
		
		private ServiceContainer serviceContainer;
		private Service service;
		
		public PopupMenuActionListener(ServiceContainer serviceContainer, Service service) {
			this.serviceContainer = serviceContainer;
			this.service = service;
		}
		
		public void actionPerformed(ActionEvent ev){
			ev.getActionCommand();
		}
    }
	
	private class DialogActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent ev) {
			String cmd = ev.getActionCommand();
			// The null check means a close command does nothing when no details window is held.
			if (cmd.equals("close_placedetails") && placeDetailsDialog != null) {
				placeDetailsDialog.dispose() ;
			}
		}
	}
	
}
