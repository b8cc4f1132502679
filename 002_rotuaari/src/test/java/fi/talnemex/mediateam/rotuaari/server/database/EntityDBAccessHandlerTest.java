/*
 * Runs EntityDBAccessHandler against the database of database.properties. setUp adds three users
 * (owner, member in the group, and other in none), the group, and two places owned by owner: one
 * public and one visible only to the group. All of them are named with this run's prefix U. The
 * tests share these static ids and call the handler as different callers to check what each may
 * see or change; any test that changes a row puts it back. tearDown deletes the rows as ADMIN.
 */
package fi.talnemex.mediateam.rotuaari.server.database;

import static org.junit.Assert.*;

import fi.talnemex.mediateam.rotuaari.datamodel.*;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SQL rules of the server's database layer, on the local MariaDB (database.properties); rows are unique. */
public class EntityDBAccessHandlerTest {
    /** the seeded entity manager (RServer.SYSTEM_ID), in group admin */
    static final String ADMIN = "fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example";
    /**
     * A base-36 rendering of System.nanoTime, so a value of 36 gives "t10". Each run names its
     * rows afresh, and a query containing U matches only this run's rows.
     */
    static final String U = "t" + Long.toString(System.nanoTime(), 36);
    static EntityDBAccessHandler db;
    static String owner, member, other, group, publicPlace, groupPlace;

    /**
     * Builds a raw Vector in argument order, since the handler answers with Vectors and
     * assertEquals compares them element by element in order.
     */
    static Vector v(String... s) {
        Vector r = new Vector();
        for (String x : s) r.add(x);
        return r;
    }

    static String addUser(String name, Vector groups) throws Exception {
        User u = new User();
        u.setAttribute("/entity/name", name);
        if (groups != null) u.setAttribute("/entity/groups", groups);
        return db.addUser(name + "@sip.server.example", "pw", u);
    }

    /**
     * Every place is owned by owner, so only owner and ADMIN may change it. The visibility of
     * "/entity" is a one-element list, either PUBLIC or the group name.
     */
    static String addPlace(String name, String visibility, double lon, double lat) throws Exception {
        Place p = new Place();
        p.setAttribute("/entity/name", name);
        p.setAttribute("/entity/category", "kahvila");
        p.setLocation(new Location(lon, lat));
        p.setVisibility("/entity", v(visibility));
        return db.addEntity(p, owner);
    }

    @BeforeClass
    public static void setUp() throws Exception {
        db = new EntityDBAccessHandler();
        group = "g" + U;
        owner = addUser(U + "owner", null);
        // member lists the group in its profile before createGroup runs, yet the group query in
        // queriesOfEachKind still finds it.
        member = addUser(U + "member", v(group));
        other = addUser(U + "other", null);
        db.createGroup(group, owner, "Group " + U);
        // The two places lie 0.001° of longitude and 0.0001° of latitude apart, about 47 m at
        // latitude 65, which the location query in queriesOfEachKind tells apart.
        publicPlace = addPlace(U + " public cafe", "PUBLIC", 25.4700, 65.0130);
        groupPlace = addPlace(U + " group cafe", group, 25.4710, 65.0131);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // An id stays null if setUp failed before creating it. ADMIN removes each row whoever owns
        // it, and a GroupException from removing the group is swallowed so tearDown ends quietly.
        for (String id : new String[] {publicPlace, groupPlace, owner, member, other}) {
            if (id != null) db.removeEntity(id, ADMIN);
        }
        try { db.removeGroup(group, ADMIN); } catch (GroupException e) { }
    }

    Vector query(QueryDefinition q, String caller) {
        Vector r = db.query(q, caller);
        assertNotNull(r);
        return r;
    }

    @Test
    public void queriesSeeOnlyWhatTheCallerMay() {
        PlaceQueryDefinition q = new PlaceQueryDefinition();
        q.setStringQueryContaining("/entity/name", U);
        // other is in no group and sees only the public place; member sees the group place through
        // its membership, owner through ownership, and ADMIN sees both.
        assertEquals(v(publicPlace), query(q, other));
        assertEquals(2, query(q, member).size());
        assertEquals(2, query(q, owner).size());
        assertEquals(2, query(q, ADMIN).size());
    }

    @Test
    public void readingHidesPrivateAttributesFromOthers() throws Exception {
        // A user's name is hidden from another user: other reads owner with no /entity/name, while
        // owner itself and ADMIN do read it.
        Entity seen = db.getEntity(owner, other);
        assertNull(seen.getAttribute("/entity/name"));
        assertEquals(U + "owner", db.getEntity(owner, owner).getAttribute("/entity/name"));
        assertEquals(U + "owner", db.getEntity(owner, ADMIN).getAttribute("/entity/name"));
    }

    @Test
    public void queriesOfEachKind() {
        PlaceQueryDefinition eq = new PlaceQueryDefinition();
        eq.setStringQueryEquals("/entity/name", U + " public cafe");
        assertEquals(v(publicPlace), query(eq, owner));

        UserQueryDefinition custom = new UserQueryDefinition();
        custom.setStringQueryCustom("/entity/username", U + "*@sip.server.*");
        // Both * wildcards match, so owner, member and other of this run make 3. The group test
        // removes its m2 in finally, so m2 does not raise the count.
        assertEquals(3, query(custom, ADMIN).size());

        PlaceQueryDefinition names = new PlaceQueryDefinition();
        // The third argument names the attribute to return, so the result holds place names rather
        // than ids, expected in alphabetical order.
        names.setStringQueryContaining("/entity/name", U, "/entity/name");
        assertEquals(v(U + " group cafe", U + " public cafe"), query(names, owner));

        PlaceQueryDefinition near = new PlaceQueryDefinition();
        near.setStringQueryContaining("/entity/name", U);
        // Centred on publicPlace with radius 20, so only publicPlace is expected; groupPlace,
        // about 47 m away, is not.
        near.setLocationQuery(new Location(25.4700, 65.0130), 20);
        assertEquals(v(publicPlace), query(near, owner));

        UserQueryDefinition members = new UserQueryDefinition();
        members.setGroupQuery(group);
        // Group membership is answered even to other, who is in no group.
        assertEquals(v(member), query(members, other));
    }

    @Test
    public void groupsAreRemovedOnlyByTheirOwnerWithTheirMemberships() throws Exception {
        String g2 = "h" + U;
        db.createGroup(g2, owner, "Second " + U);
        String m2 = addUser(U + "m2", v(g2));
        try {
            // other may neither write to g2 nor remove it, and the failed removal throws
            // GroupException. Once owner removes it, neither the group query nor m2's
            // /entity/groups names g2 any more.
            assertTrue(db.getGroups().contains(g2));
            assertFalse(db.groupWritableBy(g2, other));
            try {
                db.removeGroup(g2, other);
                fail();
            } catch (GroupException expected) {
            }
            db.removeGroup(g2, owner);
            assertFalse(db.getGroups().contains(g2));
            UserQueryDefinition members = new UserQueryDefinition();
            members.setGroupQuery(g2);
            assertEquals(0, query(members, owner).size());
            assertFalse(((Vector) db.getEntity(m2, m2).getAttribute("/entity/groups")).contains(g2));
        } finally {
            db.removeEntity(m2, ADMIN);
        }
    }

    @Test
    public void passwords() throws Exception {
        String name = U + "other@sip.server.example";
        // Login by username and password returns the user id, and a wrong password throws
        // InvalidPasswordException.
        assertEquals(other, db.getUserId(name, "pw"));
        try {
            db.getUserId(name, "wrong");
            fail();
        } catch (InvalidPasswordException expected) {
        }
        try {
            // member may not change other's password with a wrong old one. other may with the
            // right one, and ADMIN may even with a wrong old one. The last step restores "pw",
            // which setUp gave every user.
            db.changeUserPassword(other, "wrong", "pw2", member);
            fail();
        } catch (InvalidPasswordException expected) {
        }
        db.changeUserPassword(other, "pw", "pw2", other);
        assertEquals(other, db.getUserId(name, "pw2"));
        db.changeUserPassword(other, "wrong", "pw", ADMIN);
        assertEquals(other, db.getUserId(name, "pw"));
    }

    @Test
    public void usernamesAndWritesAreGuarded() throws Exception {
        try {
            // A second user with the same username throws InvalidUsernameException.
            addUser(U + "other", null);
            fail();
        } catch (InvalidUsernameException expected) {
        }
        Place p = (Place) db.getEntity(publicPlace, owner);
        p.setAttribute("/entity/name", U + " renamed");
        try {
            // other may not update owner's place (LockException), but owner may. The old name is
            // put back afterwards, since other tests find the place by it.
            db.updateEntity(p, publicPlace, other);
            fail();
        } catch (LockException expected) {
        }
        assertTrue(db.updateEntity(p, publicPlace, owner));
        assertEquals(U + " renamed", db.getEntity(publicPlace, owner).getAttribute("/entity/name"));
        p.setAttribute("/entity/name", U + " public cafe");
        db.updateEntity(p, publicPlace, owner);
    }
}
