/*
 * Opens QueryController as if entered from another service, then fills the form and presses find.
 * It waits for the done status, reads the names from the results table, and starts a new search.
 * Places are found by name, category and radius, and users by name or username, with the searching
 * user never listed. The last step checks that laying out results does not wait on the table's row
 * lock.
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tstuder.java.lib.component.table.TableRow;

/** Place and user searches are built from the form, run through the entity manager's query and fill the
 * results table; "any" category searches them all. */
public class QueryServiceTest {
    static final String U = ServicesTestSupport.U;
    /**
     * The two points differ by 0.009 degrees of latitude, about 0.009 × 111 km ≈ 1 km north.
     */
    static final Location AT = new Location(25.4615, 65.0620), KM_AWAY = new Location(25.4615, 65.0710);

    @BeforeClass
    public static void start() throws Exception {
        ServicesTestSupport.start();
    }

    @AfterClass
    public static void removeAll() {
        ServicesTestSupport.removeAll();
    }

    private static String text(String key) {
        return ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString(key);
    }

    /**
     * Collects every component of that type, depth-first and parent before children.
     */
    private static void parts(Component c, Class type, Vector found) {
        if (type.isInstance(c)) found.add(c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) parts(child, type, found);
    }

    private static Component part(Component c, Class type, int i) {
        Vector found = new Vector();
        parts(c, type, found);
        return (Component) found.get(i);
    }

    /** The search the controller shows, as entered from the service (and the map's message). */
    private static QueryView open(ServicesTestSupport c, String from, String message) {
        // The calling service has no views, only the message the search reads from it;
        // lastServiceID makes it the service the user came from.
        AbstractService caller = new AbstractService() {
            public Component getView() {
                return null;
            }

            public Component getOptionsView() {
                return null;
            }
        };
        caller.messages = new String[] {message};
        c.services.put(from, caller);
        c.lastServiceID = from;
        QueryController q = new QueryController();
        q.init("find", c.container);
        // with peers, as in the client, so that each search lays out its results table while they come in
        new Frame().add(q.getView()).getParent().addNotify();
        // selectedNotify picks the search shown from the caller, and the visible QueryView card in
        // shufflePanel is returned.
        q.selectedNotify();
        for (Component card : q.shufflePanel.getComponents()) {
            if (card.isVisible() && card instanceof QueryView) return (QueryView) card;
        }
        throw new AssertionError("no search shown");
    }

    /** Find pressed: the names in the results table once the search is done. */
    private static TreeSet<String> find(ServicesTestSupport c, QueryView v) throws Exception {
        v.controller.actionPerformed(new ActionEvent(v, ActionEvent.ACTION_PERFORMED, "start"));
        // Waits for the done status before reading rows, since results arrive after the find is
        // sent.
        assertNotNull(c.await("showStatusText " + text("Query_done")));
        // A TreeSet sorts the names and drops duplicates, so the order rows arrive in does not
        // matter.
        TreeSet<String> names = new TreeSet<String>();
        for (Enumeration e = v.resultsTable.getRows().elements(); e.hasMoreElements(); ) {
            names.add(((TableRow) e.nextElement()).getStrings()[0]);
        }
        // "newsearch" is sent before returning, so the same view takes the next find.
        v.controller.actionPerformed(new ActionEvent(v, ActionEvent.ACTION_PERFORMED, "newsearch"));
        return names;
    }

    /**
     * Returns what ServicesTestSupport.add gives for the new Place of that category.
     */
    private static String place(String name, String category, Location l) throws Exception {
        Place p = new Place();
        p.setAttribute("/entity/category", category);
        return ServicesTestSupport.add(p, name, l);
    }

    @Test
    public void placesByNameCategoryAndRadius() throws Exception {
        place(U + " library", "kirjasto", AT);
        place(U + " restaurant", "ravintola", AT);
        place(U + " far restaurant", "ravintola", KM_AWAY);
        ServicesTestSupport c = new ServicesTestSupport(U + "pq", AT);
        QueryView v = open(c, "map", "findplace");
        assertTrue(v instanceof PlaceQueryView);
        v.nameField.setText(U);
        // All three names contain U, so they come back sorted, with " far" first.
        assertEquals("[" + U + " far restaurant, " + U + " library, " + U + " restaurant]", find(c, v).toString());

        Choice category = (Choice) part(v, Choice.class, 0);
        // The category list is filled after the view opens, so the test polls up to 10 s for at
        // least two items. It then selects by the label that place_categories gives for
        // "ravintola".
        for (int i = 0; i < 100 && category.getItemCount() < 2; i++) Thread.sleep(100);
        category.select(ResourceBundle.getBundle("resources/place_categories").getString("ravintola"));
        assertEquals("[" + U + " far restaurant, " + U + " restaurant]", find(c, v).toString());

        category.select(0);
        v.nameField.setText("");
        // An empty name with the first category may also match other places in the shared
        // services, so only inclusion is checked.
        assertTrue(find(c, v).containsAll(java.util.Arrays.asList(U + " far restaurant", U + " library", U + " restaurant")));

        v.nameField.setText(U);
        v.radius.select("100 m");
        // With a 100 m radius, the place about 1 km away drops out.
        assertEquals("[" + U + " library, " + U + " restaurant]", find(c, v).toString());

        // the results come in under the lock of the table's rows while the view lays itself out: no waiting for them
        Thread layout = new Thread(v::expandResults);
        // The rows' lock is held here while expandResults runs on another thread. It must end
        // within 5 s, so it may not take that lock.
        synchronized (v.resultsTable.getRows()) {
            layout.start();
            layout.join(5000);
            assertFalse(layout.isAlive());
        }
    }

    @Test
    public void usersByNameAndUsernameWithoutMe() throws Exception {
        ServicesTestSupport.addUser(U + "ualice", AT);
        ServicesTestSupport.addUser(U + "ubob", KM_AWAY);
        ServicesTestSupport c = new ServicesTestSupport(U + "uq", AT);
        // Entered from "buddies" with no message, the controller shows the user search.
        QueryView v = open(c, "buddies", null);
        assertTrue(v instanceof UserQueryView);
        v.nameField.setText(U + "u");
        // The searcher U+"uq" also starts with U+"u" but is not listed.
        assertEquals("[" + U + "ualice, " + U + "ubob]", find(c, v).toString());

        v.nameField.setText("");
        ((TextField) part(v, TextField.class, 1)).setText(U + "ubob");
        assertEquals("[" + U + "ubob]", find(c, v).toString());
    }
}
