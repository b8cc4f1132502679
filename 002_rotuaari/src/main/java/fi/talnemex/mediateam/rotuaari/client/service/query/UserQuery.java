/*
 * Keeps the results of a user search in a table keyed by user ID, shows each result as a row in a
 * UserQueryView and forwards user property changes to that view so rows can be recolored. The
 * query is passed to users as a property change listener, so removeListeners must be called once
 * it is deleted to detach it from every user still in results. storeData copies the search form
 * into the UserQueryData that getData returns.
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapService;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.Hashtable;

public class UserQuery extends Query
{
	public UserQueryData data;



    /**
     * Starts stopped, with an empty name and no results; the view is built here with this query as
     * its owner.
     */
    public UserQuery(QueryController controller, String queryID)
    {
    	this.controller = controller;
    	view = new UserQueryView(controller, this);
    	data = new UserQueryData();
    	results = new Hashtable();
    	this.queryID = queryID;
		queryName = new String("");
		setStatus(STOPPED);
		type = USER;
    }



	/**
	 * Reads name, radius and username straight from the form, so data only reflects the view at
	 * the moment this is called.
	 */
	public void storeData()
	{
		data.setName(view.getName());
		data.setRadius(view.getRadius());
		data.setUsername(((UserQueryView)view).getUsername());
	}



	public void addResult(QueryResult resultIn)
	{
		// The map update and the row insertion share the results lock so the map and the table
		// stay in step; a repeated ID replaces the stored result, yet the view still adds another
		// row.
		UserQueryResult result = (UserQueryResult)resultIn;
		synchronized (results)
		{
			results.put(result.ID, result);
			view.addResult(result.ID);	
		}
	}



	public void propertyChange(PropertyChangeEvent propertyChangeEvent)
	{
		((UserQueryView)view).propertyChanged(propertyChangeEvent);
	}


	private class ResultNotFoundException extends Exception
	{
		public ResultNotFoundException ()
		{
			super();
		}
		
		
		public ResultNotFoundException(String s)
		{
			super(s);
		}
	}



	/**
	 * Removes all remaining property change listeners for this query, executed after the query is deleted
	 */         
	public void removeListeners(ServiceContainer serviceContainer)
	{
		Enumeration enumeration;
		synchronized (results)
		{
			// Only fetching the keys is guarded; each key is a user ID that the container turns
			// back into the User holding this listener.
			enumeration = results.keys();				
		}
		while (enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			User user = serviceContainer.getUser(key);
			user.removePropertyChangeListener(this);    					
		}
	}



    public void showPopup(Point pos) 
    {
       	String ID;
        if ((ID = view.getSelectedID()) != null) 
        {	                            	
    		((UserQueryView)view).popup.showFor(ID, view.resultsTable, pos.x, pos.y);
    	}
    }



	/** Takes all results and adds them to the map */
	public void addAllToMap(MapService mapService)
	{
		Enumeration enumeration;
		synchronized (results)
		{
			enumeration = results.keys();				
		}
		while (enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			UserQueryResult tempResult = (UserQueryResult)results.get(key);
			mapService.showUserOnMap(tempResult.ID);
		}
		
	}




	public UserQueryData getData() 
	{
		return data;
	}



}
