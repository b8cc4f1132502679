package fi.talnemex.mediateam.rotuaari.client;

import fi.talnemex.mediateam.rotuaari.client.service.Service;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;
import java.util.Vector;

/**
 * Graphical user interface for SmartServices.
 * 
 * Is controlled by SmartServices
 *
 */
public class SmartServicesView extends Panel implements StatusPanelListener, TitlePanelListener {

	/**
	 * Used to look up services by name and to forward user actions from both panels.
	 */
	private SmartServices smartServices;
	
	private StatusPanel statusPanel;
	private TitlePanel titlePanel;
	private Panel serviceViewPanel; 
	
	/**
	 * Service views are cards in serviceViewPanel, keyed by the serviceKeyName given to
	 * addService. showService and refreshServiceView use the same key.
	 */
	private CardLayout serviceViews;	
	
	public SmartServicesView(SmartServices smartServices) {

		// Init view's data
		this.smartServices = smartServices;
		statusPanel = new StatusPanel(this);
		titlePanel = new TitlePanel(this);
		
		serviceViewPanel = new Panel(); // panel where service views are shown

		// Set panel layout
		setBackground(Color.white);
		setLayout(new BorderLayout());
		
		// Update statusPanel
		statusPanel.setNetworkStatus(smartServices.isOnline());		
		// Remove serviceViewPanel's components
		serviceViewPanel.removeAll();
		// Add components to view
		add(statusPanel, BorderLayout.SOUTH);
		add(titlePanel, BorderLayout.NORTH);
		add(serviceViewPanel, BorderLayout.CENTER);
		validate();
		// Add cardLayout to serviceViewPanel
		serviceViews = new CardLayout();
		serviceViewPanel.setLayout(serviceViews);
	}
	

	/**
	 * Used at startup to add a service to smart services.
	 * A button is added to smartservices view (to a titlepanel).
	 * 
	 * @param service
	 * @param serviceKeyName
	 */
	public void addService(Service service, String serviceKeyName) {

		/*
		 *  Button is added to smartservices view (to a titlepanel).
		 *  Button layout/funcionality is maintanined in TitlePanel class.
		 */		
		titlePanel.addService(serviceKeyName, service);
		
		/*
		 * View of the service is added
		 */
		serviceViewPanel.add(service.getView(), serviceKeyName);
	}
	
	
	/**
	 * Shows the given mood in the status bar.
	 * 
	 * @param mood Current servicemood to be shown in stausbar
	 */
	public void setMood(String mood) {
		statusPanel.setMood(mood);
	}
	
	
	/** 
	 * Shows the given string in status bar 
	 * 
	 * @param text
	 */
	public void showStatusText(String text){
		statusPanel.setStatusText(text);
		return;	
	}
	
	
	/**
	 * Highlights a service in titlebar to get user's attention.
	 * 
	 * @param serviceName Service to be highlighted
	 */
	public void highlightService(String serviceName) {
		titlePanel.setFlashing(serviceName, true);
		return;
	}


	/**
	 * Refresh service view 
	 * @param serviceName Service name
	 */
	public void refreshServiceView(String serviceName) {
		// The named service must exist, since it is used without a null check.
		Service service = smartServices.getService(serviceName);
		
		// Remove current menu elements (i.e. service related buttons) from statuspanel
		statusPanel.removeAllMenuComponents();
		Vector vector = service.getMenuComponents();
		// A null menu vector leaves the status panel with no menu components.
		if(vector != null){
			for(int i=0; i<vector.size(); i++){
				statusPanel.addMenuComponent((Component)vector.elementAt(i));
			}
		}
		statusPanel.validate();
			
		return;
	}
	
	
	/**
	 * Update network status in the status panel.
	 * 
	 * @param status
	 */
	public void setNetworkStatus(boolean status)
	{
		statusPanel.setNetworkStatus(status);
		return;
	}
	
	
	/**
	 * Update positioning status in the status panel.
	 * 
	 * @param status
	 */
	public void setPositioningStatus(boolean status)
	{
		statusPanel.setPositioningStatus(status);
		return;
	}
	
		
	public void showService(String serviceName)
	{
		// CardLayout.show ignores unknown names, but the service lookup below still needs the
		// service to exist.
		serviceViews.show(serviceViewPanel,serviceName);
		// Update menucomponents of statuspanel
		Service service = smartServices.getService(serviceName);
		
		// Set service title flashing off
		titlePanel.setFlashing(serviceName, false);
		titlePanel.setSelected(serviceName);
		titlePanel.setTitleText(service.getName());
		
		// Remove current menu elements (i.e. service related buttons) from statuspanel
		statusPanel.removeAllMenuComponents();
		// Menu components are replaced rather than merged, so only the shown service's buttons
		// remain.
		Vector vector = service.getMenuComponents();
		if (vector != null) {
			for (int i=0; i<vector.size(); i++) {
				statusPanel.addMenuComponent((Component)vector.elementAt(i));
			}
		}
		statusPanel.validate();
		return;
	}

	
	
	/*
	 * From StatusPanelListener interface
	 */
	
	public void moodButtonPressed() {
		smartServices.changeMoodAsked();		
		return;
	}

	
	public void statusButtonPressed(int index, boolean status){
		smartServices.statusButtonPressed(index, status);
		return;
	}
	
	
	/*
	 * From TitlePanelListener interface
	 */
	
	public void serviceSelected(String serviceName) {
		// Title bar selection is passed to SmartServices instead of calling showService directly.
		smartServices.switchToService(serviceName);
	}

	public void exitAsked() {
		smartServices.exitAsked();
	}
}
