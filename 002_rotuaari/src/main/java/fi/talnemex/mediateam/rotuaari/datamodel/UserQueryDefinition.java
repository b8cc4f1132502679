package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * UserQueryDefinition is queryDefinition that can be used for quering Users from a database.
 *@see QueryDefinition
 */
public class UserQueryDefinition extends QueryDefinition {

    /**
     * Constructs a new User query .
     */
    public UserQueryDefinition() {
        super();
        setType("fi.talnemex.mediateam.rotuaari.datamodel.User");
    }

    /**
     * Constructs a new User query .
     */
    public UserQueryDefinition(String queryID) {
        super(queryID);
        setType("fi.talnemex.mediateam.rotuaari.datamodel.User");
    }

    /** Set the query to return the ids of the members of a group. The members are read from
     * the user_group table, which the database handler does not filter by visibility. */
    public void setGroupQuery(String groupID) {
        sqlFrom = "user_group";
        sqlSelect = "user_id";
        addCondition("(group_id = ?)", groupID);
    }
}
