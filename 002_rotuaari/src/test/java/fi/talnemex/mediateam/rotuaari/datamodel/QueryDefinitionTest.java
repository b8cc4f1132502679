package fi.talnemex.mediateam.rotuaari.datamodel;

import static org.junit.Assert.*;

import org.junit.Test;

/** The SQL parts the query definitions hand to EntityDBAccessHandler.query (run on the database
 * in QueryDefinitionDBTest). */
public class QueryDefinitionTest {

    /** A user query as the client's QueryController builds it: username pattern, name, radius. */
    @Test
    public void userQuery() {
        QueryDefinition qd = new UserQueryDefinition("Query1");
        qd.setStringQueryCustom("/entity/username", "jo@*");
        qd.setStringQueryContaining("/entity/name", "Vir\"ta");
        qd.setLocationQuery(new Location(25.0, 60.0), 100);
        assertEquals("user", qd.getSQLFrom());
        assertNull(qd.getSQLSelect());
        String where = qd.getSQLWhere();
        assertTrue(where, where.startsWith("(username like \"jo@%\") AND (name like \"%Vir\"\"ta%\") AND "
                + "(POW((latitude - 60.0) * 111120.0, 2) + POW((longitude - 25.0) * 55560.0"));
        assertTrue(where, where.endsWith(", 2) <= 10000.0)"));
    }

    /** The flyer push query: FlyerQueryDefinition appends languages to the radius condition. */
    @Test
    public void flyerQuery() {
        FlyerQueryDefinition qd = new FlyerQueryDefinition();
        java.util.Vector languages = new java.util.Vector();
        languages.add("fi");
        qd.setFlyerQuery(new Location(25.0, 60.0), 250, languages);
        assertEquals("flyer", qd.getSQLFrom());
        assertTrue(qd.getSQLWhere(), qd.getSQLWhere().matches("\\(POW\\(.* <= 62500.0\\) AND \\(  \\(language = \"fi\"\\) \\) "));
        // a user who has not been located gets no flyers
        FlyerQueryDefinition unlocated = new FlyerQueryDefinition();
        unlocated.setFlyerQuery(null, 250, languages);
        assertTrue(unlocated.getSQLWhere().startsWith("(1 = 0) AND "));
    }
}
