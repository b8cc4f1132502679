/*
 * Uses a ServicesTestSupport with no database user: the test's own users and places go into its
 * entities table. reloaded copies a user through its XML to stand for the user of the next login.
 * Each test adds a bookmark through a controller and reads the first row of the view's table. It
 * then builds a new controller on the reloaded user to check that the bookmark survives, removes
 * it, and checks that the user's bookmark vector is empty after one more reload.
 */
package fi.talnemex.mediateam.rotuaari.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fi.talnemex.mediateam.rotuaari.client.service.mybuddies.MyBuddiesController;
import fi.talnemex.mediateam.rotuaari.client.service.myplaces.MyPlacesController;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.Test;

import tstuder.java.lib.component.table.SimpleTableRow;
import tstuder.java.lib.component.table.Table;

/** Bookmarks go into the user's attributes, come back from the user's XML (as the server keeps it), go. */
public class BookmarksTest {

    private static String[] row(Object service, int i) {
        // The bookmark table is the view's first child; row i's strings are its cells in column
        // order.
        Table t = (Table) ((java.awt.Container) ((Service) service).getView()).getComponent(0);
        return ((SimpleTableRow) t.getRows().elementAt(i)).getStrings();
    }

    /** The current user as the next login gets it back. */
    private static User reloaded(User u) {
        // Only what getXML writes survives into the copy.
        User copy = new User();
        copy.setXML(u.getXML());
        return copy;
    }

    @Test
    public void buddyBookmarkWithOnlineStateRoundTrip() throws Exception {
        ServicesTestSupport c = new ServicesTestSupport(null, null);
        User me = ServicesTestSupport.newUser("me"), bob = ServicesTestSupport.newUser("bob");
        // Putting bob in the entities table lets the container's getUser answer without the entity
        // manager.
        c.entities.put(bob.getID(), bob);
        c.user = me;
        MyBuddiesController buddies = new MyBuddiesController();
        buddies.init("buddies", c.container);
        buddies.addEntity(bob.getID());
        ResourceBundle text = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources");
        // Before any online attribute is set, the second cell shows the bundle's "Unknown" text.
        assertEquals("bob " + text.getString("Unknown"), String.join(" ", row(buddies, 0)));
        bob.setAttribute("/entity/online", Boolean.TRUE);
        // The row reflects a change to the same bob object without bob being added again.
        assertEquals(text.getString("Yes"), row(buddies, 0)[1]);

        c.user = reloaded(me);
        buddies = new MyBuddiesController();
        buddies.init("buddies", c.container);
        assertTrue(buddies.containsEntity(bob.getID()));
        // After the reload the bookmark is rebuilt from the user's XML and still shows bob's
        // current online state.
        assertEquals("bob " + text.getString("Yes"), String.join(" ", row(buddies, 0)));
        buddies.removeEntity(bob.getID());
        // The attribute stays an empty vector after removal, not null.
        assertEquals(0, ((Vector) reloaded(c.user).getAttribute("/entity/buddies")).size());
    }

    @Test
    public void placeBookmarkRoundTripAlsoWhenUnlocated() throws Exception {
        ServicesTestSupport c = new ServicesTestSupport(null, null);
        Place cafe = new Place();
        // Built in the same ID form as users; no location is set, which is the unlocated case.
        cafe.setID(Place.class.getName() + "!cafe@sip.server.example");
        cafe.setAttribute("/entity/name", "Kahvila Rotuaari");
        c.entities.put(cafe.getID(), cafe);
        c.user = ServicesTestSupport.newUser("me");
        MyPlacesController places = new MyPlacesController();
        places.init("places", c.container);
        places.addEntity(cafe.getID());
        assertEquals("Kahvila Rotuaari", row(places, 0)[0]);

        c.user = reloaded(c.user);
        places = new MyPlacesController();
        places.init("places", c.container);
        // The name still resolves to the place ID after the round trip.
        assertEquals(cafe.getID(), places.getPlaceIDfromName("Kahvila Rotuaari"));
        places.removeEntity(cafe.getID());
        assertFalse(places.containsEntity(cafe.getID()));
        assertEquals(0, ((Vector) reloaded(c.user).getAttribute("/entity/places")).size());
    }
}
