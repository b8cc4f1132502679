/*
 * Lays out a navigation bar above a map image panel and links both to the controller. Entity views
 * are added to the map panel and to the bar's choice list together, and coordinate conversion and
 * zoom calls go straight to the map panel. The map panel reaches the session ID, status line,
 * current user and locating mode through this class, which looks each up via the controller's
 * service container. When the map panel reports a position change, the controller is asked to
 * update the entity views for the new floor.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.server.map.MapManager;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.Point;

/**
 * GUI component for displaying the map and the navigation bar.
 * Passes map position changes to the MapServiceController.
 */
public class MapView extends Panel implements MapCoordinateConverter, ZoomListener, MapImagePanelListener {
	
	private MapServiceController controller;
	private MapManager mapManager;
	private MapImagePanel mapPanel;	
	private NavigationBar naviBar;
	
	public MapView(MapManager mapManager, MapServiceController controller) {
		this.mapManager = mapManager;
		this.controller = controller;
		
		setLayout(new BorderLayout());
		
		// The bar gets this view as its ZoomListener, so its zoom buttons come back here and are
		// passed on to the map panel.
		naviBar = new NavigationBar(this, controller);
		mapPanel = new MapImagePanel(mapManager, this);
		
		add(naviBar,BorderLayout.NORTH);
		add(mapPanel,BorderLayout.CENTER);	
		
		// The map panel listens to the current user's property changes; it is registered once,
		// when the view is built.
		controller.getServiceContainer().getCurrentUser().addPropertyChangeListener(mapPanel);
	}
	
	public void addEntityView(EntityMapView entityView) {
		mapPanel.add(entityView);
		naviBar.addEntityView(entityView);
	}
	
	public void removeEntityView(EntityMapView entityView) {
		mapPanel.remove(entityView);
		naviBar.removeEntityView(entityView);
	}

	public boolean showLocation(Location l) {
		boolean result = mapPanel.showLocation(l);
		// Repaints whether or not the location could be shown, and hands the panel's result back
		// to the caller.
		mapPanel.repaint();
		return result;
	}
		
	public void showToolbar(boolean show) {
		if (show) {
			// The isAncestorOf check stops the bar being added twice; validate lays the panel out
			// again after each change.
			if (!isAncestorOf(naviBar)) {
				add(naviBar,BorderLayout.NORTH);
				validate();
			} 
		} else {				
			remove(naviBar);
			validate();
		}
	}
	
	public void showRuler(boolean show) {
		mapPanel.showRuler(show);		
	}
	
	// ** MapCoordinateConverter interface
	
	public Location convertMapCoordinates(Point p) {
		return mapPanel.convertMapCoordinates(p);
	}
	
	public Point convertMapCoordinates(Location l) {
		return mapPanel.convertMapCoordinates(l);
	}
	
	// ZoomListener interface methods
	
	public void zoomIn(boolean forceCenter) {
		mapPanel.zoomIn(forceCenter);
	}
	
	public void zoomOut(boolean forceCenter) {
		mapPanel.zoomOut(forceCenter);
	}
	
	public void zoomChanged(int oldValue, int newValue, boolean forceCenter) {
		mapPanel.zoomChanged(oldValue, newValue, forceCenter);
	}

	public void followUser(boolean follow) {
		mapPanel.followUser(follow);
	}

	public void updateGUI() {
		super.repaint();
		mapPanel.repaint();		
	}
	
	public String getSessionID() {
		return controller.getServiceContainer().getSessionID();		
	}

	public void showStatusText(String text) {
		controller.getServiceContainer().showStatusText(text);
	}
	
	public void setUserLocation(Location loc) {
		controller.getServiceContainer().getCurrentUser().setLocation(loc);
	}

	public boolean isAutomaticLocating() {		
		return controller.getServiceContainer().isAutomaticLocating();
	}

	public Location getUserLocation() {
		return controller.getServiceContainer().getCurrentUser().getLocation();
	}	

	/**
	 * The floor is passed to the controller unchanged.
	 */
	public void mapPositionChanged(int floor) {
		controller.updateEntityViews(floor);		
	}
}
