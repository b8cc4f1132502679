package fi.talnemex.mediateam.rotuaari.client.service.query;

import java.util.Vector;

/**
 *
 * Interface to catch Query events
 */

public interface QueryListener {

  // tell QueryListener we've got new results
   void newResultsFound(Vector v, String queryID);    

   /**
    * Single-result variant of newResultsFound; v holds one value, not a Vector.
    */
   void newResultFound(String v, String queryID);    

  // tell Query Listener we're done with the job
   void queryDone();
}
