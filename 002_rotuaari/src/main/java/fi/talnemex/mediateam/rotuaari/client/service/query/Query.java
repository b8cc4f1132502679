/*
 * Holds what every search shares: a table of QueryResult objects keyed by ID, the QueryView
 * showing them, the controller, an id, a name, a type (USER or PLACE) and a status. A result goes
 * into the table first and then into the view, which looks it up by ID. Removal goes through the
 * view's selection. Access to the results table is synchronized on the table itself, while status
 * uses the Query's own lock.
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapService;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

/**
 * Used in the view and in the QueryController to store information about the the queries currently started ...
 *
 */
public abstract class Query implements PropertyChangeListener {
    
	// hashtable of QueryResult objectsS
	protected Hashtable results;
	protected QueryView view;
	protected QueryController controller;
	// current query id
	protected String queryID;
	protected String queryName;
	protected int type;
	public static final int USER=0;
	public static final int PLACE=1;

    public void removeID(String id)
		{
				synchronized(results)  
				{  
						results.remove(id);
				} 
		}

		public QueryResult getResultFromID (String id)  
		{  
				QueryResult retval = null;
				synchronized(results)  
				{  
						retval = (QueryResult)results.get(id);  
				} 
				return retval;
		}

    
		public void addResult(QueryResult qr)
		{ 
				synchronized(results)
				{  
						results.put(qr.ID, qr); 
				}
				// Must follow the put, because the view builds its row by looking this ID up in
				// results.
				view.addResult(qr.ID);
		}

    	private int status;  
		// constant used for status
		public static final int STOPPED=0;  
		public static final int STARTED=1;  
		public static final int WAIT=2;  
		public static final int RESUME=3;
    
    /**
     * Synchronized on this object, not on results, so status changes never wait for result
     * operations.
     */
    synchronized public void setStatus(int st)
		{  
				status=st;  
		}
    
		synchronized public int getStatus()
		{ 
				return status;  
		}
    
	public abstract void removeListeners(ServiceContainer container);
	public abstract void storeData();
	public abstract void propertyChange(PropertyChangeEvent event);
	
	public void removeAllResults()  
	{
		// Any exception from the view or the table is swallowed with a message; if the view throws
		// first, results stays uncleared.
		try  
		{  
			view.removeAllRows();  
			synchronized(results)
			{
				results.clear();  
			}
		}
		catch(Exception e)  
		{ 
			System.out.println("All Results not properly removed.");  
		}
	}
    
	public void removeSelectedResult()  
	{
        String key;
            // The results lock is held across the lookup and both removals, so no result is added
            // or read in between; the view takes its own lock on rows inside this one.
            synchronized(results)
            {
                try
                {
                    key = getSelectedID();
                    view.remove(key);
                    results.remove(key);
                }
                catch(Exception e)
                    {
                        e.printStackTrace();
                        System.out.println("Result not properly removed.");
                    }
        }
  }
    
  public void removeRowSelection() {
    view.removeSelection();
  }
    
	public abstract void showPopup(Point p);
    public abstract void addAllToMap(MapService mservice);
	
	protected void updateQueryName(String qin)  
	{  
		queryName=qin;  
	}
    
	public String getQueryName() 
	{  
		return queryName;
	}  

	public String getID()  
	{ 
		return queryID;
	}  


	public QueryView getView() 
	{  
		return view;
	}  
    
	public String getSelectedID() 
	{  
		return view.getSelectedID();
	}
    
	public boolean validate() 
	{  
		boolean valid = true;  
		Integer radiusInt = view.getRadius();  
		// Gives false only for a USER query with radius 0 and an empty name and username, so a
		// PLACE query always passes. The cast runs only once type is known to be USER.
		if(radiusInt.equals(new Integer(0)) && view.getName().equals("") && type == USER && ((UserQueryView)view).getUsername().equals(""))  
		{ 
			valid = false;  
		}  
		return valid;
	}
    
	private class ResultNotProperlyRemovedException extends Exception  
	{  
		public ResultNotProperlyRemovedException()  
		{  
		}  
		public ResultNotProperlyRemovedException(String msg)  
		{  
			super(msg);  
		}
	}
}
