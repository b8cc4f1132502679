package fi.talnemex.mediateam.rotuaari.datamodel;

import java.util.Vector;

/**
 * QueryDefinition holds the parts of an SQL query for entities. The database handler builds
 * "SELECT <select, or id if none> FROM <from> WHERE <where>" from them and adds the caller's
 * visibility constraints. An attribute path names the column by its last part, so
 * "/entity/name" is the column name. Each set...Query call adds one condition, ANDed with the
 * earlier ones. Values are SQL parameters ("?"), kept in order in sqlValues.
 * All state is in fields, so the definition can be sent over SOAP.
 */
public class QueryDefinition {

    protected String queryID = null;

    protected String type = null;

    /** Column to return instead of the id, or null. */
    protected String sqlSelect = null;

    /** Table to query. */
    protected String sqlFrom = null;

    /** Where clause, null until the first condition is set. */
    protected String sqlWhere = null;

    /** Values of the parameters of the where clause, in order. */
    protected Vector sqlValues = new Vector();

    /**
     * Constructs a new query.
     */
    public QueryDefinition() {
    }

    /**
     * Constructs a new query.
     * @param queryID id the caller uses for this query
     */
    public QueryDefinition(String queryID) {
        this.queryID = queryID;
    }

    public String getQueryID() {
        return queryID;
    }

    public String getType() {
        return type;
    }

    public String getSQLSelect() {
        return sqlSelect;
    }

    public String getSQLFrom() {
        return sqlFrom;
    }

    /** The where clause; a query with no condition matches every row. */
    public String getSQLWhere() {
        return (sqlWhere == null) ? "(1 = 1)" : sqlWhere;
    }

    public Vector getSQLValues() {
        return sqlValues;
    }

    /**
     * Sets the type of the entities queried. The table is the lower-cased simple class name,
     * e.g. "fi.talnemex.mediateam.rotuaari.datamodel.Place" gives "place".
     */
    public void setType(String type) {
        this.type = type;
        sqlFrom = type.substring(type.lastIndexOf(".") + 1).toLowerCase();
    }

    /** Set the query to return entities whose attribute equals the value. */
    public void setStringQueryEquals(String path, String value) {
        addCondition("(" + getColumn(path) + " = ?)", value);
    }

    /** Set the query to return entities whose attribute contains the value, where "*" stands for any characters. */
    public void setStringQueryContaining(String path, String value) {
        addCondition("(" + getColumn(path) + " like ?)", "%" + value.replace('*', '%') + "%");
    }

    /**
     * Set the query to return entities whose attribute contains the value. The query returns
     * the values of the attribute selectPath instead of the ids.
     */
    public void setStringQueryContaining(String path, String value, String selectPath) {
        setStringQueryContaining(path, value);
        sqlSelect = getColumn(selectPath);
    }

    /**
     * Set the query to return entities whose attribute matches the pattern, where "*" stands
     * for any characters, e.g. "jo*" or "user@*".
     */
    public void setStringQueryCustom(String path, String pattern) {
        addCondition("(" + getColumn(path) + " like ?)", pattern.replace('*', '%'));
    }

    /**
     * Set the query to return entities within range metres of the location. The distance is
     * measured on a plane touching the earth at the location, which is close enough for some
     * kilometres. Nothing is within range of an unknown (null) location.
     */
    public void setLocationQuery(Location location, double range) {
        if (location == null) {
            addCondition("(1 = 0)");
            return;
        }
        // metres per degree north, and per degree east at this latitude
        double north = 111120;
        double east = north * Math.cos(Math.toRadians(location.getLatitude()));
        addCondition("(POW((latitude - ?) * ?, 2) + POW((longitude - ?) * ?, 2) <= ?)");
        sqlValues.add(new Double(location.getLatitude()));
        sqlValues.add(new Double(north));
        sqlValues.add(new Double(location.getLongitude()));
        sqlValues.add(new Double(east));
        sqlValues.add(new Double(range * range));
    }

    /** ANDs a condition with one parameter to the where clause. */
    protected void addCondition(String condition, Object value) {
        addCondition(condition);
        sqlValues.add(value);
    }

    /** ANDs a condition to the where clause. */
    protected void addCondition(String condition) {
        if (sqlWhere == null) {
            sqlWhere = condition;
        } else {
            sqlWhere = sqlWhere + " AND " + condition;
        }
    }

    /** Column of an attribute path: its last part. */
    protected static String getColumn(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

}
