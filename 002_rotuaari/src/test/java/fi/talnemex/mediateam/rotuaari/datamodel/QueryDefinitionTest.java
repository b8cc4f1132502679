package fi.talnemex.mediateam.rotuaari.datamodel;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The SQL parts the query definitions hand to EntityDBAccessHandler.query (each kind of query is
 * run on the database in server.database.EntityDBAccessHandlerTest and server.RServerTest). */
public class QueryDefinitionTest {

    /** A user query as the client's QueryController builds it: the conditions are ANDed and the
     * values are parameters, in order. */
    @Test
    public void userQuery() {
        QueryDefinition qd = new UserQueryDefinition("Query1");
        qd.setStringQueryCustom("/entity/username", "jo@*");
        qd.setStringQueryContaining("/entity/name", "Vir\"ta\\");
        qd.setLocationQuery(new Location(25.0, 60.0), 100);
        assertEquals("user", qd.getSQLFrom());
        assertEquals("(username like ?) AND (name like ?) AND (POW((latitude - ?) * ?, 2) + POW((longitude - ?) * ?, 2) <= ?)",
                qd.getSQLWhere());
        Vector values = qd.getSQLValues();
        assertEquals("jo@%", values.get(0));
        assertEquals("%Vir\"ta\\%", values.get(1));
        assertEquals(new Double(60.0), values.get(2));
        assertEquals(new Double(10000.0), values.get(6));
    }

    /** The flyer push for a user who has not been located finds nothing. */
    @Test
    public void flyerQueryWithoutLocation() {
        FlyerQueryDefinition qd = new FlyerQueryDefinition();
        Vector languages = new Vector();
        languages.add("fi");
        qd.setFlyerQuery(null, 250, languages);
        assertEquals("flyer", qd.getSQLFrom());
        assertTrue(qd.getSQLWhere(), qd.getSQLWhere().startsWith("(1 = 0) AND "));
    }
}
