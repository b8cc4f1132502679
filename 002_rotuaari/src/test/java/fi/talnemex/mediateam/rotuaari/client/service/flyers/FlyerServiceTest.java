/*
 * Starts a SIP servlet container and registers two user agents with it: one under the server's SIP
 * ID, which acts as the entity manager, and one for a fresh user whose ServicesTestSupport
 * container the flyer controller is given. Flyers are stored in the database at the test place and
 * pushed as XML-encoded ID lists in SIP messages. Arrival shows as the controller's
 * "attentionAsked flyers" request, recorded by the container proxy. The tests check that only the
 * server sender's flyers are shown and laid out without overlap, that reminders wait for their
 * time and place, and that a delete ignores the flyer's place only when asked.
 */
package fi.talnemex.mediateam.rotuaari.client.service.flyers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import electric.xml.Document;
import electric.xml.XMLDecl;
import electric.xml.io.encoded.EncodedWriter;

import fi.icecom.ipic.sip.servlet.servletcontainer.SipServletContainer;
import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer;
import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.sip.SipServerTest;
import fi.talnemex.mediateam.rotuaari.sip.SIPApp;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistryListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Flyers the entity manager pushes over SIP arrive and are shown; reminders come back when their time and
 * place conditions hold; deleting ignores the flyer's place only when asked. */
public class FlyerServiceTest {
    /**
     * User, place and flyers all sit at AT; FAR is several degrees away, far outside the flyers'
     * range of 100.
     */
    static final Location AT = new Location(25.4615, 65.0620), FAR = new Location(24.0, 61.0);
    private SipServletContainer sip;
    private SIPUA manager;
    private ServicesTestSupport c;
    private FlyerServiceController flyers;
    private String place, me;
    /**
     * Counter that makes each flyer's name distinct.
     */
    private int n;

    private SIPUA ua(String name) throws Exception {
        // Each agent gets its own free port and registers against the test container's port on
        // 127.0.0.1.
        SIPUA ua = new SIPApp(false, 40000).createNewSIPUA(TestServer.freePort(), name, TestServer.DOMAIN, "127.0.0.1",
            "127.0.0.1:" + sip.getPort(), true);
        CountDownLatch in = new CountDownLatch(1);
        ua.getSIPRegistry().addSIPRegistryListener((SIPRegistryListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {SIPRegistryListener.class}, (p, m, args) -> {
                if (m.getName().equals("loginSucceeded")) in.countDown();
                // Listener methods returning int get 0, because a null could not be unboxed.
                return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
            }));
        ua.getSIPRegistry().login(null);
        // Waits until registration reports loginSucceeded; if that takes over 10 s the test fails.
        assertTrue(in.await(10, TimeUnit.SECONDS));
        return ua;
    }

    @Before
    public void start() throws Exception {
        ServicesTestSupport.start();
        // Raised before the controller starts and lowered again in stop.
        SmartServices.isTest = true;
        sip = SipServerTest.startContainer(false);
        // Registered under RServer.SIP_ID, the sender whose flyers the first test expects to be
        // shown.
        manager = ua(RServer.SIP_ID);
        String name = ServicesTestSupport.U + "fly" + System.nanoTime();
        c = new ServicesTestSupport(name, AT);
        me = name + "@" + TestServer.DOMAIN;
        // Set before init, because the controller asks the container for its SIP agent there, as
        // the await below checks.
        c.sipUA = ua(me);
        place = ServicesTestSupport.add(new Place(), name + " place", AT);
        flyers = new FlyerServiceController();
        flyers.init("flyers", c.container);
        assertNotNull(c.await("getSIPUA"));
        Thread.sleep(300);
    }

    @After
    public void stop() {
        SmartServices.isTest = false;
        sip.stop();
        ServicesTestSupport.removeAll();
    }

    private String flyer() throws Exception {
        SimpleFlyer f = new SimpleFlyer();
        // The place links the flyer to the test place, which delete adds to the ignored places;
        // the range of 100 limits reminders to the area around it.
        f.setAttribute("/entity/classname", "fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer");
        f.setAttribute("/entity/place", place);
        f.setAttribute("/entity/range", "100");
        f.setAttribute("/entity/titletext", "Lunch");
        for (String text : new String[] {"leadtext", "bodytext", "infotext"}) f.setAttribute("/entity/" + text, text);
        // Image and logo point to a bundled map image, so loading needs no network.
        f.setAttribute("/entity/imageurl", getClass().getResource("/maps/oulu2.png").toString());
        f.setAttribute("/entity/logourl", getClass().getResource("/maps/oulu2.png").toString());
        return ServicesTestSupport.add(f, ServicesTestSupport.U + " flyer " + (++n), AT);
    }

    /** A flyer message as FlyerManagerController sends it. */
    private void push(SIPUA from, String... ids) throws Exception {
        Document doc = new Document();
        doc.addChild(new XMLDecl("1.0", "UTF-8"));
        // The IDs are written as one encoded Vector under the root element "flyers".
        new EncodedWriter(doc.setRoot("flyers")).writeObject(ServicesTestSupport.v((Object[]) ids));
        // Sent to the test user with the content type string that the controller listens for.
        from.getSIPMessenger().sendMessage(me, null,
            "fi.talnemex.mediateam.rotuaari.server.flyer", doc.toString());
    }

    private Hashtable pending() {
        Hashtable h = (Hashtable) c.user.getAttribute("/entity/flyer/pending");
        // An absent attribute gives an empty table, so callers can call get without a null check.
        return h == null ? new Hashtable() : h;
    }

    /** Reminders waiting for their time. */
    private static int remindThreads() throws InterruptedException {
        // The pause lets newly started reminder threads reach their timed wait before they are
        // counted.
        Thread.sleep(300);
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only threads with this name that are in a timed wait count, so finished or blocked
            // reminders are left out.
            if (t.getName().equals("FlyerServiceController.RemindThread") && t.getState() == Thread.State.TIMED_WAITING) n++;
        }
        return n;
    }

    @Test
    public void aFlyerFromTheEntityManagerIsShownAndOthersAreNot() throws Exception {
        String a = flyer(), b = flyer();
        // Flyer a comes from an ordinary user's agent and b from the server's; only b may be shown
        // or recorded as received.
        push(ua("someone@" + TestServer.DOMAIN), a);
        push(manager, b);
        assertEquals("attentionAsked flyers", c.await("attentionAsked"));
        // Lets the view finish selecting the flyer after asking for attention.
        Thread.sleep(300);
        assertEquals(b, ((FlyerServiceView) flyers.getView()).getSelectedFlyer());
        assertEquals(ServicesTestSupport.v(b), c.user.getAttribute("/entity/flyer/received"));

        // in the room the client gives the view, logo, title, image, lead, body and info each show, none over another
        Container view = (Container) flyers.getView();
        // Adding the view to a Frame and calling addNotify creates the peers, so layout gives real
        // sizes.
        new Frame().add(view).getParent().addNotify();
        view.setSize(240, 232);
        view.validate();
        // The shown flyer is the first child of the view's second child.
        Container shown = (Container) ((Container) view.getComponent(1)).getComponent(0);
        Vector<Rectangle> parts = new Vector<Rectangle>();
        // Starting from minus the panel's own position makes every rectangle relative to the
        // panel, as the containment check below needs.
        parts(shown, -shown.getX(), -shown.getY(), parts);
        // Six leaves: logo, title, image, lead, body and info.
        assertEquals(6, parts.size());
        for (Rectangle r : parts) {
            assertTrue(r.toString(), !r.isEmpty() && new Rectangle(shown.getSize()).contains(r));
            // The identity test skips comparing a rectangle with itself.
            for (Rectangle o : parts) assertTrue(r + " " + o, o == r || !o.intersects(r));
        }
    }

    /** The bounds of the components without children in c, in the coordinates that x, y are the origin of. */
    private static void parts(Component c, int x, int y, Vector<Rectangle> found) {
        // Adds each component's position to the running offset; for example, with a start of
        // -5,-10 a panel at 5,10 lands at 0,0, and its child at 2,3 lands at 2,3.
        x += c.getX();
        y += c.getY();
        // Leaves are components with no children, so an empty container counts as one part.
        if (c instanceof Container && ((Container) c).getComponentCount() > 0) {
            for (Component k : ((Container) c).getComponents()) parts(k, x, y, found);
        } else {
            found.add(new Rectangle(x, y, c.getWidth(), c.getHeight()));
        }
    }

    @Test
    public void remindersComeBackWhenTheirTimeAndPlaceHold() throws Exception {
        String f = flyer();
        push(manager, f);
        assertNotNull(c.await("attentionAsked flyers"));

        flyers.newRemindSelection(f);
        // A time condition of 0 brings the reminder back at once, as the next attentionAsked
        // shows.
        flyers.remindTimeConditionAsked(f, 0);
        assertNotNull(c.await("attentionAsked flyers"));

        // the reminder panel's choice of a time and the place gives one reminder, which waits for both
        c.user.setLocation(FAR);
        // Counted before the action, so reminder threads left by earlier steps do not affect the
        // difference.
        int before = remindThreads();
        flyers.flyerRemindAsked();
        // flyerRemindAsked shows the ReminderPanel through the container, which keeps it in
        // c.dialog.
        ReminderPanel panel = (ReminderPanel) c.dialog;
        for (Component part : panel.getComponents()) {
            // Ticking every checkbox and choosing "1 minute" asks for a reminder with both a time
            // and a place.
            if (part instanceof Checkbox) ((Checkbox) part).setState(true);
            if (part instanceof Choice) ((Choice) part).select("1 minute");
        }
        panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "remind"));
        assertEquals(1, remindThreads() - before);
        // After this reminder, f's pending entry holds two items.
        assertEquals(2, ((Hashtable) pending().get(f)).size());

        // at once and away from the place: the time alone does not bring it back
        flyers.newRemindSelection(f);
        flyers.remindLocationConditionAsked(f);
        flyers.remindTimeConditionAsked(f, 0);
        Thread.sleep(500);
        // await removed the earlier "attentionAsked flyers" records, so any record here would come
        // from this immediate reminder, which the place condition must hold back.
        assertFalse(c.asked.toString(), c.asked.contains("attentionAsked flyers"));
        assertEquals(2, ((Hashtable) pending().get(f)).size());

        // back in the area, the entity manager's next push of it shows it
        c.user.setLocation(AT);
        push(manager, f);
        assertNotNull(c.await("attentionAsked flyers"));
        // Waits up to 5 s, in 50 steps of 100 ms, for f's pending entry to be cleared.
        for (int i = 0; i < 50 && pending().get(f) != null; i++) Thread.sleep(100);
        assertNull(pending().get(f));
    }

    @Test
    public void deleteIgnoresThePlaceOnlyWhenAsked() throws Exception {
        String kept = flyer(), ignored = flyer();
        // Both flyers go in one message, so two attentionAsked records are expected.
        push(manager, kept, ignored);
        assertNotNull(c.await("attentionAsked flyers"));
        assertNotNull(c.await("attentionAsked flyers"));
        // the receiver stores the received list after it has shown the flyers
        for (int i = 0; i < 50 && !ServicesTestSupport.v(kept, ignored).equals(c.user.getAttribute("/entity/flyer/received")); i++) Thread.sleep(100);
        flyers.flyerDeleteAsked(kept, false);
        // With false, no ignored-places attribute is created.
        assertNull(c.user.getAttribute("/entity/flyer/ignoredplaces"));
        flyers.flyerDeleteAsked(ignored, true);
        assertEquals(ServicesTestSupport.v(place), c.user.getAttribute("/entity/flyer/ignoredplaces"));
        // Discarded lists both flyers in delete order, and received is emptied to an empty vector,
        // not null.
        assertEquals(ServicesTestSupport.v(kept, ignored), c.user.getAttribute("/entity/flyer/discarded"));
        assertEquals(new Vector(), c.user.getAttribute("/entity/flyer/received"));
    }
}
