package fi.talnemex.mediateam.rotuaari.client.service.query;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

/**
 * The QueryResult represents an object that shows in a query's result list
 * in the view.
 */

public abstract class QueryResult   {
		// ID is the unique identifier for this query result
		protected String ID;
		// the name is shown in the results view
		protected String name;
		// distance to this query result from querier
		protected double distance;
    
		/**
		 * The location of the result; never set in this class.
		 */
		protected Location location;
		protected String[] rowText;
    
    public QueryResult() {
    }

    public Location getLocation() {
      return location;
    }

    /**
     * Writes column 1, so rowText needs at least two entries. The int cast truncates: 1234.7
     * becomes "1234 m".
     */
    public void updateDistance(double newDist)
		{
			//update internal distance information
			distance = newDist;
			//update distance view, First to Int and to String
			rowText[1] = (new Integer((int)newDist)).toString() + " m";
    }
}
