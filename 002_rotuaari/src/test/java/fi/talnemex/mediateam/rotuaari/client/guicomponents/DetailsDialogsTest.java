/*
 * Exercises the "show details" action of the place and user popup menus against a
 * ServicesTestSupport container. The place half stores a cafe entity with a category and a local
 * web link, opens its popup, reads the details dialog's label texts, then clicks the link label
 * and checks that the container was asked to show that URL. It then sets the client's "browser"
 * setting to a separate java process running the Browser class, and checks that a local HTTP
 * server receives the page request. The user half shows a user that is not in the database and
 * checks that its name and mood are listed. After the test the frame is disposed and the entities
 * added through the support class are deleted.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.client.service.mybuddies.MyBuddiesController;
import fi.talnemex.mediateam.rotuaari.client.service.myplaces.MyPlacesController;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import standin.browser.Browser;

/** "Show details" of the place and user popups (of MyPlaces and MyBuddies); the place's web link opens in the browser of the settings. */
public class DetailsDialogsTest {
    /**
     * Parent of both popup menus; showFor is given this frame, which is made visible first.
     */
    private final Frame frame = new Frame();

    @After
    public void dispose() {
        frame.dispose();
        // Deletes from the database each entity that add or addUser created, including the test
        // user made by the container constructor.
        ServicesTestSupport.removeAll();
    }

    /** The texts of the labels in the dialog that "Show details" of the popup asked for, in order. */
    private Vector<String> details(ServicesTestSupport c, PopupMenu popup) throws Exception {
        // The command "showdetails" is sent straight to the popup as its "Show details" choice;
        // the container proxy keeps the dialog component it is asked to show in c.dialog.
        popup.dispatchEvent(new ActionEvent(popup, ActionEvent.ACTION_PERFORMED, "showdetails"));
        // MultilineLabel2 keeps its text in the field s, which is read by reflection because it is
        // not public.
        Field s = MultilineLabel2.class.getDeclaredField("s");
        s.setAccessible(true);
        Vector<String> texts = new Vector<>();
        // all walks the dialog depth first in getComponents order, so the texts come back in
        // layout order.
        for (Component l : ServicesTestSupport.all((Container) c.dialog, Component.class)) {
            if (l instanceof Label) texts.add(((Label) l).getText());
            if (l instanceof MultilineLabel2) texts.add((String) s.get(l));
        }
        return texts;
    }

    @Test
    public void placeAndUserDetailsAndTheWebLink() throws Exception {
        ServicesTestSupport.start();
        // The U prefix makes the user name unique to this run; the user is placed at the cafe's
        // location.
        ServicesTestSupport c = new ServicesTestSupport(ServicesTestSupport.U + "details", new Location(25.47, 65.01));
        frame.setSize(240, 295);
        frame.setVisible(true);

        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Capacity one is enough for the single expected request; offer drops any later one
        // instead of blocking the handler.
        BlockingQueue<String> asked = new ArrayBlockingQueue<>(1);
        web.createContext("/", x -> {
            asked.offer(x.getRequestURI().toString());
            // A length of -1 sends the 200 status with no body.
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        web.start();
        String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/kahvila";
        Place cafe = new Place();
        cafe.setAttribute("/entity/category", "kahvila");
        cafe.setAttribute("/entity/url", url);
        String id = ServicesTestSupport.add(cafe, "Kahvila Rotuaari", new Location(25.47, 65.01));

        MyPlacesController myPlaces = new MyPlacesController();
        myPlaces.init("places", c.container);
        PlacePopupMenu places = new PlacePopupMenu(c.container, myPlaces, (PopupCaller) myPlaces.getView());
        frame.add(places);
        places.showFor(id, frame, 0, 0);
        Vector<String> texts = details(c, places);
        assertEquals("Kahvila Rotuaari", texts.get(0));
        // The category is shown by its localized name, so the expected text is looked up in the
        // same bundle rather than written out.
        assertTrue(texts.toString(), texts.contains(ResourceBundle.getBundle("resources/place_categories").getString("kahvila")));
        Label link = null;
        for (Label l : ServicesTestSupport.all((Container) c.dialog, Label.class)) if (url.equals(l.getText())) link = l;
        // Arguments after the event id are when 0, modifiers 0, x 1, y 1, click count 1 and no
        // popup trigger.
        link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        // await skips earlier recorded requests up to the showURL one, or gives null after 10 s.
        assertEquals("showURL " + url, c.await("showURL"));

        SmartServices client = TestServer.client();
        // The setting is a command line: a headless JVM whose class path is the directory or jar
        // that Browser was loaded from.
        client.getProperties().setProperty("browser", "java -Djava.awt.headless=true -cp "
            + new File(Browser.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + " " + Browser.class.getName());
        client.showURL(url);
        // The 20 s wait leaves room for a new JVM to start; a null result fails the comparison.
        assertEquals("/kahvila", asked.poll(20, TimeUnit.SECONDS));
        web.stop(0);

        User bob = new User();
        // Same ID form as newUser builds: class name, "!", name, "@", test domain.
        bob.setID(User.class.getName() + "!bob@" + TestServer.DOMAIN);
        bob.setAttribute("/entity/name", "Bob");
        bob.setAttribute("/entity/mood", "happy");
        MyBuddiesController buddies = new MyBuddiesController();
        buddies.init("buddies", c.container);
        UserPopupMenu users = new UserPopupMenu(c.container, buddies, (PopupCaller) buddies.getView());
        frame.add(users);
        users.showFor(bob, frame, 0, 0);
        // Expected order is the name, then the mood prefixed with "Mood: ".
        assertEquals("[Bob, Mood: happy]", details(c, users).toString());
    }
}
