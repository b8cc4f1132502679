/*
 * Drives the Filters panel built over the sample log's users by setting its Swing controls and
 * reading back which users, sessions and events its filter methods keep. Each row of the panel is
 * a container, and its parts are reached by child index or by a depth-first search for a type.
 * Within a test, each control is set back to a blank text, a wide range, no selection or an
 * unticked box after its check, so the next check sees only the next filter. setUp builds a new
 * log and panel for every test, so no control state carries over between tests.
 */
package fi.talnemex.mediateam.rotuaari.logviz;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** Each filter of the Filters tab on the sample log, as the Go button applies them. */
public class FiltersTest {

    /**
     * Rebuilt by setUp before each test.
     */
    private LogFile log;
    private FiltersPanel panel;

    @Before
    public void setUp() throws Exception {
        // Parsed again for every test, so one test's session filtering starts from the same users
        // as another's.
        log = LogFileTest.sample();
        panel = new FiltersPanel(log.getUserData());
    }

    /** The first component of the given type inside a control. */
    public static Component find(Container c, Class type) {
        // Pre-order search: a child is tested, then searched inside, before its next sibling. The
        // first match wins, and null comes back when no component matches. The other logviz tests
        // reuse this.
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child)) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Container control(int row) {
        // Rows are the panel's direct children in panel order, and each is assumed to be a
        // Container.
        return (Container) panel.getComponent(row);
    }

    /**
     * Children 1 and 3 of a row are its low and high spinners. In some rows child 0 is a tick box,
     * which this does not touch.
     */
    private void range(int row, int low, int high) {
        Container c = control(row);
        ((JSpinner) c.getComponent(1)).setValue(Integer.valueOf(low));
        ((JSpinner) c.getComponent(3)).setValue(Integer.valueOf(high));
    }

    private String users() {
        // The TreeSet sorts the names, so the string does not depend on filterUsers' order, e.g.
        // "[alice, bob, carol]".
        Set names = new TreeSet();
        for (Iterator i = panel.filterUsers().iterator(); i.hasNext();) names.add(i.next().toString());
        return names.toString();
    }

    private Set sessions() throws Exception {
        // Starts from every session of every user; filterSessions removes from this set in place,
        // and what remains is returned.
        Set sessions = new HashSet();
        for (Iterator i = log.getUserData().iterator(); i.hasNext();) sessions.addAll(((UserData) i.next()).getSessions());
        panel.filterSessions(sessions);
        return sessions;
    }

    @Test
    public void userFilters() {
        assertEquals("[alice, bob, carol]", users());
        JTextField allow = (JTextField) find(control(0), JTextField.class);
        // Only alice passes "a.*". carol contains an a but is dropped, so a name must match the
        // pattern from its start.
        allow.setText("a.*");
        assertEquals("[alice]", users());
        allow.setText("");
        ((JTextField) find(control(1), JTextField.class)).setText("a.*");
        assertEquals("[bob, carol]", users());
        ((JTextField) find(control(1), JTextField.class)).setText("");

        // A minimum of 2 sessions leaves alice, the only user with two.
        range(2, 2, 1000); // sessions per user
        assertEquals("[alice]", users());
        range(2, 0, 1000);

        ((JList) find(control(3), JList.class)).setSelectedIndex(1); // sorted: alice, bob, carol
        assertEquals("[bob]", users());
        ((JList) find(control(3), JList.class)).clearSelection();

        // Ages 25 to 40 drop alice, who is 24.
        range(4, 25, 40); // age
        assertEquals("[bob, carol]", users());
    }

    @Test
    public void sessionFiltersLeaveTheUsersSessions() throws Exception {
        // Four sessions: two of alice's, one of bob's and one of carol's.
        assertEquals(4, sessions().size());
        // A 15-minute ceiling keeps alice's 600 s and 360 s sessions and drops bob's and carol's
        // longer ones (carol's is 1800 s).
        range(5, 0, 15); // minutes: alice's 10 and 6 minute sessions
        assertEquals(2, sessions().size());
        ((AbstractButton) control(5).getComponent(0)).setSelected(false);
        // Unticked first, so only the distance range applies here.
        range(6, 400, 5000); // metres: alice's walk east and bob's
        Set far = sessions();
        assertEquals(2, far.size());
        for (Iterator i = far.iterator(); i.hasNext();) {
            UserData.Session s = (UserData.Session) i.next();
            assertEquals(true, s.getDistance() >= 400);
        }
        // the users keep all their sessions for the next run
        assertEquals(2, LogFileTest.user(log, "alice").getSessions().size());
        assertEquals(1, LogFileTest.user(log, "carol").getSessions().size());
    }

    @Test
    public void eventFilterBlocksMoodsOnlyWhileTicked() throws Exception {
        Set events = new HashSet();
        // Gathers the events of all four sessions.
        for (Iterator i = sessions().iterator(); i.hasNext();) events.addAll(((UserData.Session) i.next()).getEvents());
        assertEquals(9, events.size());
        Set copy = new HashSet(events);
        // Filtered on a copy, so the full set of nine is still there for the second run.
        panel.filterEvents(copy);
        assertEquals(4, copy.size()); // 3 queries and a flyer
        ((AbstractButton) control(7).getComponent(0)).setSelected(false);
        panel.filterEvents(events);
        assertEquals(9, events.size());
    }
}
