package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionDispatcher;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionListener;
import fi.talnemex.mediateam.rotuaari.datamodel.Entity;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * GUI component that displays a place icon at the place's location
 * on the map and handles mouse actions on it.
 */
public class PlaceMapView extends EntityMapView implements PropertyChangeListener, MouseActionListener {

	private MapCoordinateConverter converter;
	private Place place;
	private Image placeImage;

	/**
	 * Creates a new <code>PlaceMapView</code> instance.
	 *
	 * @param place a <code>Place</code> value
	 * @param converter a <code>MapCoordinateConverter</code> value
	 */
	public PlaceMapView(Place place, MapCoordinateConverter converter) {

		this.place = place;
		this.converter = converter;

		MouseActionDispatcher dispatcher = new MouseActionDispatcher(this, true);
		dispatcher.addMouseActionListener(this);

		// A missing logourl gives the bundled house icon, and a malformed one gives the same icon
		// after a log line. Every icon is scaled to size - 2 so it fits inside the frame drawn at
		// offset 1.
		String logourl = (String)place.getAttribute("/entity/logourl");

		try {
			if (logourl == null) {
				placeImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/icon_house.gif")).getScaledInstance(size - 2, size - 2, java.awt.Image.SCALE_DEFAULT);
			} else {
				placeImage = Toolkit.getDefaultToolkit().getImage(new URL(logourl)).getScaledInstance(size - 2, size - 2, java.awt.Image.SCALE_DEFAULT);
			}
		} catch (MalformedURLException e) {
			System.out.println("PlaceMapView.init(): logourl " + logourl + " is not valid");
			placeImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/icon_house.gif")).getScaledInstance(size - 2, size - 2, java.awt.Image.SCALE_DEFAULT);
		}

		// Set the name of the place for displaying on the map
		try {
			// If reading the name throws, "XX" is shown instead.
			setEntityName((String)place.getAttribute("/entity/name"));
		} catch (Exception e) {
			e.printStackTrace();
			setEntityName("XX");
		}

		// Guidance starts visible, and the view is placed at once so it sits at the place's point
		// before any later update.
		setGuidanceVisible(true);
		updateLocation();
	}

	/**
	 * Method from PropertyChangeListener-interface.
	 */
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
	}

	/**
	 * Updates the place icon's location on the map.
	 */
	public void updateLocation() {
		try {
			// Offsetting by half the size puts the icon's centre on the place's point, e.g. size
			// 20 and point (100, 50) give a top-left of (90, 40).
			Location newLocation = place.getLocation();
			Point newPoint = converter.convertMapCoordinates(newLocation);
			newPoint.translate(-size / 2, -size / 2);
			setLocation(newPoint);
		} catch (NullPointerException npe) {
			System.out.println("Could not get location of place - may be no location information or not allowed to see.");
		}
	}

	/**
	 * Draws the place icon according to its current state
	 */
	public void paint(Graphics g) {

		// Paint place icon
		Color c = Color.black;
		g.setColor(c);

		Location placeLocation = place.getLocation();
		int placeFloor = placeLocation == null ? 0 : placeLocation.getFloor();

		// Floor 0 or the shown floor gets a flat frame. A place below the shown floor gets a
		// sunken frame, and one above gets a raised frame.
		if (placeFloor == 0 || placeFloor == visibleFloor) {
			g.drawImage(placeImage, 1, 1, this);
			g.drawRect(1, 1, size - 2, size - 2);
		} else if (placeFloor < visibleFloor) {
			g.drawImage(placeImage, 1, 1, this);
			g.draw3DRect(1, 1, size - 2, size - 2, false);
		} else {
			g.drawImage(placeImage, 1, 1, this);
			g.draw3DRect(1, 1, size - 2, size - 2, true);
		}

		// The name goes to the right of the icon on a white box as wide as the text; drawing at
		// the ascent puts the top of the text at y 0.
		if (nameVisible) {
			g.setColor(Color.white);
			Font f = g.getFont();
			FontMetrics metrics = g.getFontMetrics();
			g.fillRect(size, 0, metrics.stringWidth(entityName), metrics.getHeight());

			g.setColor(Color.black);
			g.drawString(entityName, size, metrics.getAscent());
		}
	}

	/**
	 * Called by the <code>MouseActionDispatcher</code> when a popup is requested.
	 *
	 * @param p a <code>Point</code> value
	 */
	public void showPopupAsked(Point p) {
		popup.show(this, p.x, p.y);
	}

	/**
	 * Called by the <code>MouseActionDispatcher</code> when the mouse is dragged.
	 *
	 * @param downPoint a <code>Point</code> value
	 * @param upPoint a <code>Point</code> value
	 */
	public void mouseDragged(Point downPoint, Point upPoint) {}

	public Entity getEntity() {
		return place;
	}
}
