package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * PlaceQueryDefinition is queryDefinition that can be used for quering Places from a database.
 *@see QueryDefinition
 */
public class PlaceQueryDefinition extends QueryDefinition {

    /**
     * Constructs a new Place query .
     */
    public PlaceQueryDefinition() {
        super();
        setType("fi.talnemex.mediateam.rotuaari.datamodel.Place");
    }

    /**
     * Constructs a new Place query .
     */
    public PlaceQueryDefinition(String queryID) {
        super(queryID);
        setType("fi.talnemex.mediateam.rotuaari.datamodel.Place");
    }

    /** Set the query to return only places that account
     * can write (the groups ao@account and cp@account, as for flyers)*/
    public void setAccountPlacesQuery(String account) {
        if (account != null) {
            if (account.equals("")) {
                addCondition("(writability = \"\")");
            } else {
                addCondition("((CONCAT(writability, ' ') like ?) OR (CONCAT(writability, ' ') like ?))", "% ao@" + account + " %");
                sqlValues.add("% cp@" + account + " %");
            }
        }
    }
}
