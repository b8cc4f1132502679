package fi.talnemex.mediateam.rotuaari.datamodel;

import static org.junit.Assert.*;

import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;

import java.sql.DriverManager;
import java.util.Properties;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Test;

/** Each kind of query run by EntityDBAccessHandler.query on the rotuaari database (skipped when
 * the database is not there), on uniquely named rows that are removed afterwards. */
public class QueryDefinitionDBTest {

    @Test
    public void queriesOnTheDatabase() throws Exception {
        Properties p = new Properties();
        p.load(ClassLoader.getSystemResourceAsStream("database.properties"));
        try {
            DriverManager.getConnection(p.getProperty("jdbc_connect")).close();
        } catch (Exception e) {
            Assume.assumeNoException(e);
        }
        EntityDBAccessHandler db = new EntityDBAccessHandler();
        String tag = "qdt" + System.nanoTime();
        Vector ids = new Vector();
        try {
            String near = addPlace(db, ids, tag + " near", "ao@" + tag, 25.4700, 65.0120);
            String far = addPlace(db, ids, tag + " far", "other", 25.4700, 65.0220);  // 1.1 km north
            User u = new User();
            Vector groups = new Vector();
            groups.add(tag);
            u.setAttribute("/entity/groups", groups);
            String user = db.addUser(tag + "@sip.server.example", "pw", u);
            ids.add(user);

            PlaceQueryDefinition byName = new PlaceQueryDefinition();
            byName.setStringQueryContaining("/entity/name", tag);
            assertEquals(2, db.query(byName, RServer.SYSTEM_ID).size());
            QueryDefinition names = new PlaceQueryDefinition();
            names.setStringQueryContaining("/entity/name", tag, "/entity/name");
            Vector expected = single(tag + " far");
            expected.add(tag + " near");
            assertEquals(expected, db.query(names, RServer.SYSTEM_ID));
            QueryDefinition byCategory = new PlaceQueryDefinition();
            byCategory.setStringQueryEquals("/entity/category", tag);
            byCategory.setLocationQuery(new Location(25.4710, 65.0125), 500);
            assertEquals(single(near), db.query(byCategory, RServer.SYSTEM_ID));
            PlaceQueryDefinition byAccount = new PlaceQueryDefinition();
            byAccount.setAccountPlacesQuery(tag);
            assertEquals(single(near), db.query(byAccount, RServer.SYSTEM_ID));

            QueryDefinition byUsername = new UserQueryDefinition("q");
            byUsername.setStringQueryCustom("/entity/username", tag + "@*");
            assertEquals(single(user), db.query(byUsername, RServer.SYSTEM_ID));
            UserQueryDefinition byGroup = new UserQueryDefinition();
            byGroup.setGroupQuery(tag);
            assertEquals(single(user), db.query(byGroup, RServer.SYSTEM_ID));
        } finally {
            for (int i = 0; i < ids.size(); i++) {
                db.removeEntity((String) ids.get(i), RServer.SYSTEM_ID);
            }
        }
    }

    private static String addPlace(EntityDBAccessHandler db, Vector ids, String name, String account,
            double longitude, double latitude) throws Exception {
        Place place = new Place();
        place.setAttribute("/entity/name", name);
        place.setAttribute("/entity/category", name.substring(0, name.indexOf(' ')));
        place.setLocation(new Location(longitude, latitude));
        Vector writers = new Vector();
        writers.add(account);
        place.setWritability("/entity", writers);
        String id = db.addEntity(place, RServer.SYSTEM_ID);
        ids.add(id);
        return id;
    }

    private static Vector single(String id) {
        Vector v = new Vector();
        v.add(id);
        return v;
    }
}
