/*
 * Runs a place search. It ties a PlaceQueryView to a PlaceQueryData holding the criteria last
 * stored, and to the results table it inherits from Query, which is keyed by result ID. storeData
 * copies the view's name, radius and category into data. showPopup reads the view's selection and
 * addAllToMap reads the result keys.
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapService;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.Hashtable;

public class PlaceQuery extends Query{

	public PlaceQueryData data;
	
  
	public PlaceQuery(QueryController qc, String id){
			
		// The controller must be set before the view is built, because the view's constructor
		// registers it as the button listener and asks it for the service container.
		controller             = qc;
		view                   = new PlaceQueryView(controller, this);
		data					 = new PlaceQueryData();
		results                = new Hashtable();
		queryID                = id;
		queryName              = new String("");
		
		//query created
		setStatus(STOPPED);
	
		type = PLACE;
	}

	public void storeData(){
		
		data.setName(view.getName());
		data.setRadius(view.getRadius());
		data.setCategory(view.getCategory());
	}
	
    public void propertyChange(PropertyChangeEvent pce)  {
       }



   public void removeListeners(ServiceContainer sc) {
    }

   
    public void showPopup(Point pos) {
    
    String ID;

      // No popup appears when no row is selected.
      if ( (ID = view.getSelectedID()) != null)
      ((PlaceQueryView)view).popup.showFor(ID, view.resultsTable, pos.x,pos.y);
    }
    
    
    
    public void addAllToMap(MapService mservice) {  
        Enumeration e;  
        synchronized(results)  {  
            e = results.keys();  
        }  
        while ( e.hasMoreElements() )  
        {  
            String key = (String)e.nextElement();  
            mservice.showPlaceOnMap(key);  
        }  
    }
    
    public PlaceQueryData getData(){
    	return data;
    }
}
