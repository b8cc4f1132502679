/*
 * Builds the place-search panel: a name field, a category choice and a radius choice above the
 * shared button bar and a one-column results table. The category choice starts with only the
 * localized "any" item. A background thread asks the server's resource manager for the locale's
 * place categories, appends their display names and then swaps in a name-to-id table that
 * getCategory reads. Mouse actions on the table's data area are dispatched to this view, which
 * passes the point to the query so it can open the PlacePopupMenu for the selected result.
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import electric.registry.Registry;
import electric.registry.RegistryException;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionDispatcher;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionListener;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.PlacePopupMenu;
import fi.talnemex.mediateam.rotuaari.server.resource.ResourceManager;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import tstuder.java.lib.component.table.ColumnDefinition;
import tstuder.java.lib.component.table.Table;

public class PlaceQueryView extends QueryView implements MouseActionListener {
	
	/**
	 * Created in createPlaceResultsPanel and opened directly by PlaceQuery.showPopup.
	 */
	protected PlacePopupMenu popup;
	// determines what type of places are searched
	private Choice categoryField;
	// mapping from category name to category id
	private Hashtable categories = new Hashtable();
    
	public PlaceQueryView(QueryController qc, Query pq){
		query = pq;
		controller = qc;
		// The order matters: createView makes the panels, gridbag and constraints that the other
		// steps use, and the panels are added top to bottom, so midPanel and resultPanel must
		// follow queryPanel.
		createView();
		createPlaceQueryPanel();
		createMidPanel();
		createPlaceResultsPanel();
		
	}
    
	private void createPlaceQueryPanel() {
    	
		queryPanel.setLayout(new java.awt.BorderLayout());
        
		Panel queryNamePanel = new Panel();
		Panel queryValuePanel = new Panel();
        
		queryPanel.add(queryNamePanel, "West");
		queryPanel.add(queryValuePanel, "Center");
        
		GridLayout queryNameGrid = new GridLayout(3, 1);
		queryNameGrid.setHgap(5);
		queryNamePanel.setLayout(queryNameGrid);
		GridLayout queryValueGrid = new GridLayout(3, 1);
		queryValueGrid.setHgap(5);
		queryValuePanel.setLayout(queryValueGrid);
        
		queryNamePanel.add(new java.awt.Label(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Name")));
        
		//Name field
		nameField = new TextField();
		queryValuePanel.add(nameField);
        
		//Category Field
		queryNamePanel.add(new java.awt.Label(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Category")));
		categoryField = new Choice();
		categoryField.addItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("any"));
		// Only "any" is present at first; the fetcher thread started next appends the rest, so the
		// panel is usable at once.
		queryValuePanel.add(categoryField);
		// fetch category list asynchronously
		new Thread(new CategoryFetcher(), "CategoryFetcher").start();
        
		//Radius
		queryNamePanel.add( new java.awt.Label(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Radius")) );
		radius                  = new Choice();
		radius.addItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("any"));
		// These texts must match the strings QueryView.getRadius compares against, or it returns
		// null.
		radius.addItem("10 m");
		radius.addItem("50 m");
		radius.addItem("100 m");
		radius.addItem("1000 m");
		radius.addItem("2000 m");
		queryValuePanel.add(radius);
        
		queryPanel.setBackground(Color.white);
        
		// Row 0, full width, stretched horizontally but not vertically; expandResults and restore
		// later rewrite these constraints.
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.fill       = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridx      = 0;
		c.gridy      = 0;
		c.weightx    = 1.0;
		c.weighty    = 0.0;
		gridbag.setConstraints(queryPanel, c);
        
		add(queryPanel);
	}
    
	private void createPlaceResultsPanel() {
		resultPanel.setBackground(Color.white);
		resultPanel.setLayout(new BorderLayout());
        
		columnTitles.addElement(new ColumnDefinition(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Name")));
        
		resultsTable = new Table(columnTitles, rows);
		resultsTable.setSelectionMode(0);
		resultsTable.setHorizontalScrollMode(1);
		resultsTable.setVerticalScrollMode(1);
        
		resultPanel.add(resultsTable, "Center");
		c.gridheight = 0;
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.fill       = GridBagConstraints.BOTH;
		c.gridx      = 0;
		c.gridy      = GridBagConstraints.RELATIVE;
		c.weightx    = 1.0;
		c.weighty    = 1.0;
		gridbag.setConstraints(resultPanel, c);
		add(resultPanel);
		
		// Mouse points arrive relative to the data area, and showPopupAsked shifts them down by
		// the title bar height before passing them on.
		MouseActionDispatcher mouseActionDispatcher = new MouseActionDispatcher(resultsTable.getDataArea(), true);
    mouseActionDispatcher.addMouseActionListener(this);
    
    popup = new PlacePopupMenu(controller.getServiceContainer(), controller, this);
    resultsTable.add(popup);
     
	}
    
  public void showPopupAsked(Point p) {
      
    // offset by the table's title bar height
    query.showPopup(new Point(p.x, p.y + resultsTable.getTitlebar().getSize().height) );
  }  
    
  public void mouseDragged(Point downPoint, Point upPoint) { }


	/**
	 * Maps the chosen display name to its category id. For "any", an unknown name, or before the
	 * fetch finishes, it gives "", which searches all categories.
	 */
	public String getCategory() {
	 	String retval = (String) categories.get(categoryField.getSelectedItem());
		if (retval == null)
			return "";
		return retval;
	}

	private class CategoryFetcher implements Runnable {
    public void run()  {
      try  {
				// Binds a SOAP proxy for the server's resource manager and requests the place
				// category table for the default locale's language and country.
				String url = SOAPUtil.getServerSOAPAddress("resourcemanager");
				ResourceManager rm = (ResourceManager) Registry.bind(
								url, 
								ResourceManager.class);
				Locale loc = Locale.getDefault();
				Hashtable fetched = rm.getResources(loc.getLanguage(), loc.getCountry(), "resources/place_categories");
				// invert the id -> name mapping while filling the choice
				Hashtable values = new Hashtable();
				for (Enumeration e = fetched.keys(); e.hasMoreElements();) {
				    Object key = e.nextElement();
				    Object nextElement = fetched.get(key);
							values.put(nextElement, key);
					categoryField.addItem((String) nextElement);
				}
				categoryField.invalidate();
				PlaceQueryView.this.invalidate();
				// Assigned last, after every item is added, so getCategory sees either the empty
				// table or the full one.
				categories = values;
      }  catch (RegistryException re)  {
        // On a registry failure only the trace is printed; the choice keeps just "any" and
        // getCategory keeps returning "".
        re.printStackTrace();
      } 
    }
  } 
}
