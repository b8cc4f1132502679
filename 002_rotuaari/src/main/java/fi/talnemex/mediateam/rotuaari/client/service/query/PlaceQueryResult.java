/*
 * Turns a Place into a result row with one column holding its name; without a name it uses the id
 * text between '!' and '@', so id "a!cafe@b" gives "cafe".
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import fi.talnemex.mediateam.rotuaari.datamodel.Place;

public class PlaceQueryResult extends QueryResult  {
    public PlaceQueryResult() {

    }

    public PlaceQueryResult(Place p, PlaceQuery pq)  {
       ID       = (String)p.getAttribute( "/entity/id" );
       name     = (String)p.getAttribute( "/entity/name" );

       // fall back to the part of the id between '!' and '@'
       if ( name == null )
        name = ID.substring( ID.indexOf( "!" ) + 1, ID.indexOf( "@" ) );
       
       // The row holds only the name column.
       rowText = new String [1];
       rowText[0] = name;
    }

}// PlaceQueryResult
