/*
 * Draws a strip with zoom in and zoom out buttons on the left and a choice list of entities
 * filling the rest. The buttons call zoomIn or zoomOut on the ZoomListener with forceCenter set to
 * true. The list is backed by a Hashtable from displayed name to entity ID, with the current user
 * stored under the key "me". Picking an entry looks up its ID, fetches a user or place from the
 * service container depending on which class name the ID contains, and asks the controller to
 * navigate to its location. addEntityView and removeEntityView keep list and table in step.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonLightweight;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * <code>NavigationBar</code> class provides controls for navigating
 * map with zoom control and entity choice list.
 */
public class NavigationBar extends Panel {
	
	/**
	 * Receives the zoom button actions; set once in the constructor.
	 */
	private ZoomListener _zoomListener;
	private MapServiceController _mapService;
	
	private ImageButtonLightweight zoomInButton;
	private ImageButtonLightweight zoomOutButton;
		
	private Choice entityViewsChoice;
	/**
	 * Maps a displayed name to an entity ID; the current user sits under "me" whatever the
	 * localized label reads.
	 */
	private Hashtable entityViews;
	
	private Panel zoomPanel;
	
		
		
	public NavigationBar(ZoomListener zoomListener, MapServiceController mapService) {

		_zoomListener = zoomListener;
		_mapService = mapService;

		setLayout(new BorderLayout(1, 1));
		zoomPanel = new Panel();
				
		Image zoominImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/zoomin.gif"));
		Image zoomoutImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/zoomout.gif"));
		
		zoomInButton = new ImageButtonLightweight("+",zoominImage, zoominImage, new Dimension(23,23));
		zoomOutButton = new ImageButtonLightweight("+",zoomoutImage, zoomoutImage, new Dimension(23,23));
		
		// The shared listener tells the buttons apart only by these commands, not by their labels.
		zoomInButton.setActionCommand("+");
		zoomOutButton.setActionCommand("-");
		
		ActionListener zoomActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (ae.getActionCommand().equals("+")) _zoomListener.zoomIn(true);
				if (ae.getActionCommand().equals("-")) _zoomListener.zoomOut(true);							
			}
		};
		
		zoomInButton.addActionListener(zoomActionListener);
		zoomOutButton.addActionListener(zoomActionListener);
				
		zoomPanel.add(zoomInButton);
		zoomPanel.add(zoomOutButton);
		add(zoomPanel,BorderLayout.WEST);		
						
		
		entityViews = new Hashtable();
		entityViewsChoice = new EntityChoice();
		
		entityViewsChoice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				String name = entityViewsChoice.getSelectedItem();
				// Index 0 holds the localized "me" label, whose text may differ from the key "me",
				// so the lookup is redirected to that key.
				if (entityViewsChoice.getSelectedIndex() == 0) {					
					name = "me";
				}
				String id = (String)entityViews.get(name);
				// The entity type is read from the ID text: an ID containing the User class name
				// is resolved as a user, one containing the Place class name as a place.
				if (id.indexOf(User.class.getName()) != -1) {
					User u = _mapService.getServiceContainer().getUser(id);
					Location loc = u.getLocation();					
					_mapService.navigateTo(loc);
				}
				if (id.indexOf(Place.class.getName()) != -1) {
					Place p = _mapService.getServiceContainer().getPlace(id);
					Location loc = p.getLocation();
					_mapService.navigateTo(loc);
				}
			}
		});
		
		// If reading the current user throws, the trace is printed and the list starts without the
		// "me" entry.
		try {
			User currentUser = _mapService.getServiceContainer().getCurrentUser();
			String name = (String)currentUser.getAttribute("/entity/name");
			String ID = currentUser.getID();
			entityViews.put("me", ID);
			
			entityViewsChoice.add(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("me"));
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		add(entityViewsChoice,BorderLayout.CENTER);		

	}
	
	/**
	 * The one-pixel inset leaves room for the border drawn in paint.
	 */
	public Insets getInsets() {
		return new Insets(1, 1, 1, 1);
	}
	
	public void addEntityView(EntityMapView view) {
		
		String name = view.getEntityName();		
		// Views without a name are not listed, so they cannot be picked from the bar.
		if (name != null) {
			// Two entities with the same name share one key: the later ID replaces the earlier,
			// while the list shows both entries.
			entityViews.put(name, view.getEntity().getID());
			entityViewsChoice.addItem(name);			
		}
	}
	
	public void removeEntityView(EntityMapView view) {
		String name = view.getEntityName();
		if (name != null) {
			int matches = 0;
			// Counts list entries with this name; for two entries named "Cafe" matches is 2, so
			// the key is kept and one entry is removed.
			for (int i = 0; i < entityViewsChoice.getItemCount(); i++) {
				if (name.equals(entityViewsChoice.getItem(i))) matches++;
			}
			// The key stays while another list entry with the same name remains.
			if (matches <= 1) {
				entityViews.remove(name);
			}
			// Choice.remove(String) removes only the first item with that text.
			entityViewsChoice.remove(name);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.black);		
		// Using width-1 and height-1 keeps the rectangle's right and bottom edges inside the
		// panel.
		g.drawRect(0, 0, getSize().width-1, getSize().height-1);
	}
	
	/**
	 * Button fixed at 12x12 for minimum, maximum and preferred size; when laid out larger it
	 * offsets the icon, e.g. 20 pixels wide gives startx 10 - 6 = 4.
	 */
	private class NaviButton extends Button {

		private Image icon;
		private Dimension size;
	
		public NaviButton(Image icon) {
			this.icon = icon;		
			size = new Dimension(12,12);
		}
	
		public Dimension getMinimumSize() {
			return size;
		}
		
		public Dimension getMaximumSize() {
			return size;
		}
		
		public Dimension getPreferredSize() {
			return size;
		}
		
		public void paint(Graphics g) {
			
			super.paint(g);			
			Dimension currentSize = getSize();
			int startx = 0;
			int starty = 0;
			
			if (currentSize.width != size.width) {
				startx = (currentSize.width/2 - size.width/2);
			}
			if (currentSize.height != size.height) {
				starty = (currentSize.height/2 - size.height/2);				
			}
			g.drawImage(icon,startx,starty,size.width,size.width,this);
		}
	}
	
	/**
	 * Sized to the parent's size minus the zoom panel's minimum layout size, with one more pixel
	 * off the width, so it needs a parent when asked; a 200x30 parent and a 50x25 zoom panel give
	 * 149x5. Minimum, preferred and maximum sizes all return this value.
	 */
	private class EntityChoice extends Choice {
		
		public EntityChoice() {
			super();
		}
		
		public Dimension getMaximumSize() {
			Dimension size = new Dimension(getParent().getSize());
			Dimension zoomPanelSize = zoomPanel.getLayout().minimumLayoutSize(zoomPanel);			
			size.height -= zoomPanelSize.height;
			size.width -= zoomPanelSize.width + 1;
			
			return size;
		}
		
		public Dimension getMinimumSize() {
			return getMaximumSize();
		}
		
		public Dimension getPreferredSize() {
			return getMaximumSize();
		}
	}
}
