package fi.talnemex.mediateam.rotuaari.datamodel;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The SQL parts the query definitions hand to EntityDBAccessHandler.query (each kind of query is
 * run on the database in server.database.EntityDBAccessHandlerTest, the flyer query by server.RServerTest's push). */
public class QueryDefinitionTest {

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
