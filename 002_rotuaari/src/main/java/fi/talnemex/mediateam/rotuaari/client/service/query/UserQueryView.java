/*
 * Builds the user search panel, a form of name, username and radius above a one-column results
 * table, and keeps that table in step with its UserQuery. Rows are added by ID after the query has
 * stored the result, and a user's property change recolors that user's row green when online and
 * red when offline. Popup requests from the table's data area arrive through MouseActionDispatcher
 * in showPopupAsked and go back to the query, which opens the UserPopupMenu.
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionDispatcher;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionListener;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.UserPopupMenu;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import tstuder.java.lib.component.table.ColumnDefinition;
import tstuder.java.lib.component.table.Table;
import tstuder.java.lib.component.table.Titlebar;

public class UserQueryView extends QueryView implements MouseActionListener
{
	protected UserPopupMenu popup;
	
	private TextField usernameField;



	/**
	 * createView runs first; the form is then placed at grid row 0 and the results panel after it
	 * through RELATIVE, so the panels stack in the order they are built.
	 */
	public UserQueryView(QueryController controller, Query query)
    {
    	this.controller = controller;
        this.query = query;        
        createView();
        createUserQueryPanel();
		createMidPanel();
		createUserResultsPanel();	  
	}

	
	    
    public void addResult(String ID)
	{		
		// The result must already be in the query's map, since it is fetched twice by ID; its
		// rowText fills the single Name column.
		QueryResultTableRow row = new QueryResultTableRow(query.getResultFromID(ID), query.getResultFromID(ID).rowText);				 				       
		resultsTable.addRow(row);
		
	} 
	



	/**
	 * Finds the row by a linear scan comparing each row's result ID with the changed user's ID;
	 * when no row matches, or the online attribute is absent, nothing changes.
	 */
	public void propertyChanged(PropertyChangeEvent propertyChangeEvent)
	{
		User u = (User)propertyChangeEvent.getSource();
		String userID = u.getID();
		Vector rows = resultsTable.getRows();

		Enumeration e = rows.elements();
		QueryResultTableRow row = null;
		boolean found = false;
		while (e.hasMoreElements())
		{
			row = (QueryResultTableRow)e.nextElement();
			if (row.getQueryResult().ID.equals(userID))
			{
				found = true;	
				break;			
			}
		}	
		
		if (found)
		{
			Boolean online = (Boolean)u.getAttribute("/entity/online");
			if (online != null)
			{
				Color c;
				
				if (online.booleanValue()) c = Color.green;
				else c = Color.red;
			
				row.setForeground(c);
						
				resultsTable.repaint();
			}
		}
	}
		

    
    private void createUserQueryPanel()
    {
		// Three rows of two columns hold the label and field pairs for name, username and radius,
		// with 5 pixels between columns.
		GridLayout queryGrid = new GridLayout(3, 2);
		queryGrid.setHgap(5);
		queryPanel.setLayout(queryGrid);	
		queryPanel.add(new Label(ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Name")));
		nameField = new TextField();
		queryPanel.add(nameField);
		queryPanel.add(new Label(ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Username")));
		usernameField = new TextField();
		queryPanel.add(usernameField);
		queryPanel.add(new Label(ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Radius")));
		radius = new Choice();				
		// The first radius entry is the localized word for any distance, followed by fixed
		// distances in metres.
		radius.addItem(ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("any"));
		radius.addItem("10 m");
		radius.addItem("50 m");
		radius.addItem("100 m");
		radius.addItem("1000 m");		
		radius.addItem("2000 m");
		queryPanel.add(radius);		
				
		queryPanel.setBackground(Color.white);
		c.gridwidth = GridBagConstraints.REMAINDER;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.gridheight = 1;
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 1.0;
    	// Zero vertical weight keeps the form at its preferred height, so extra height goes to the
    	// results panel, which gets weight 1.0.
    	c.weighty = 0.0;
    	gridbag.setConstraints(queryPanel, c);
    	add(queryPanel);
		
    }
    
    
    
 	private void createUserResultsPanel()
 	{
  		 
		
		resultPanel.setBackground(Color.white);	
        resultPanel.setLayout(new BorderLayout());

		
    	
		columnTitles.addElement(new ColumnDefinition(ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Name") ));			  		  		 		
  		resultsTable =  new Table(columnTitles,rows);				
  		
        //The following calls are optional formatting calls for aesthetics purposes
        resultsTable.setSelectionMode(0);
        resultsTable.setHorizontalScrollMode(0);
        resultsTable.setVerticalScrollMode(1);                
        resultsTable.getTitlebar();
        
        
        Titlebar.setDefaultBackground(Color.gray);
        
		// The dispatcher listens on the data area rather than the whole table, which is why
		// showPopupAsked shifts points by the title bar height.
		MouseActionDispatcher mouseActionDispatcher = new MouseActionDispatcher(resultsTable.getDataArea(),true);
		mouseActionDispatcher.addMouseActionListener(this);
		
        popup = new UserPopupMenu(controller.getServiceContainer(),controller,this);
        resultsTable.add(popup);
                		       
    	resultPanel.add(resultsTable, BorderLayout.CENTER);
    	    	    	
       	c.gridheight = GridBagConstraints.REMAINDER;
       	c.gridwidth = GridBagConstraints.REMAINDER;
    	c.fill = GridBagConstraints.BOTH;
    	c.gridx = 0;
    	c.gridy = GridBagConstraints.RELATIVE;
    	c.weightx = 1.0;
    	c.weighty = 1.0;
    	gridbag.setConstraints(resultPanel, c);
    	add(resultPanel);
 	}






	public void showPopupAsked(Point p)
	{ 	
		// Turns a data-area point into a table point: with a 20-pixel title bar, a press at (40,
		// 15) opens the popup at (40, 35).
		query.showPopup(new Point(p.x, p.y + resultsTable.getTitlebar().getSize().height));				
	}
		
				

	public void mouseDragged(Point downPoint,Point upPoint)
	{			
	}
	
	
	
	public String getCategory() 
	{
		return null;
	}



	public String getUsername() 
	{
		return usernameField.getText();
	}

}
