package fi.talnemex.mediateam.rotuaari.datamodel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * FlyerQueryDefinition is queryDefinition that can be used for quering Flyers from a database. 
 *@see QueryDefinition
 */

public class FlyerQueryDefinition extends QueryDefinition {

    /**
     * Constructs a new Flyer query .
     */
    public FlyerQueryDefinition() {
        super();
        setType("fi.talnemex.mediateam.rotuaari.datamodel.Flyer");
    }

    /**
     * Constructs a new Flyer query .
     */
    public FlyerQueryDefinition(String queryID) {
        super(queryID);
        setType("fi.talnemex.mediateam.rotuaari.datamodel.Flyer");
    }

    /** Escapes a value for use inside a double-quoted SQL string literal. */
    private static String escapeSqlString(String value) {
        if (value == null) {
            return null;
        }
        // Null is returned unchanged. Example: a"b\c becomes a""b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\"\"");
    }

    /** Set the query to return only flyers that account
     * can write*/

    public void setAccountFlyersQuery(String account) {
        if (account != null) {
            // An empty account matches only rows whose writability is the empty string.
            if (account.equals("")) {
                if (sqlWhere == null) {
                    sqlWhere = "( (writability =\"\") )";
                } else {
                    sqlWhere = sqlWhere + " AND ( (writability =\"\") )";
                }
            } else if (sqlWhere == null) {
                // Matches the whole group name ao@account or cp@account among the
                // space-separated groups of writability.
                sqlWhere = "( (CONCAT(writability, ' ') like \"% ao@"+escapeSqlString(account)+" %\") OR (CONCAT(writability, ' ') like \"% cp@"+escapeSqlString(account)+" %\") )";
            } else {
                sqlWhere = sqlWhere + " AND ( (CONCAT(writability, ' ') like \"% ao@"+escapeSqlString(account)+" %\") OR (CONCAT(writability, ' ') like \"% cp@"+escapeSqlString(account)+" %\") )";
            }
        }
    }

    /** Set the query to return only flyers that are in certain location and are of certain languages
     * @param location */

    public void setFlyerQuery(Location location, double range, Vector languages) {

        // The language clause is appended after whatever setLocationQuery leaves in sqlWhere.
        setLocationQuery(location, range);
        // A null language list is treated like an empty one, which adds no language clause.
        if (languages == null) {
            languages = new Vector();
        }
        if (languages.size() > 0) {
            sqlWhere = sqlWhere + " AND ( ";
            Enumeration e = languages.elements();
            while (e.hasMoreElements()) {
                sqlWhere = sqlWhere + " (language = \"" + escapeSqlString((String) e.nextElement()) + "\") OR";
            }
            // Drops the trailing OR. Languages fi and en give " AND (  (language = "fi") OR
            // (language = "en") ) ".
            sqlWhere = sqlWhere.substring(0, sqlWhere.length() - 2);
            sqlWhere = sqlWhere + ") ";
        }

    }
}
