/*
 * Runs the content-provider web app end to end over HTTP. The server's session, CPI and resource
 * managers are set up on a SOAP server on a free local port, and Jetty serves src/main/webapp with
 * a property file, written per run, that points the servlets at them. The nested Browser keeps a
 * session cookie and drives the menu, place and flyer servlets, and the tests check both the
 * returned HTML and what the database then holds. An admin, a user, an account group and its cp@
 * provider group are written straight to the shared database under a timestamped stamp; stop()
 * removes them again, together with whatever the account's queries still find.
 */
package fi.talnemex.mediateam.rotuaari.cpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.datamodel.AbstractEntity;
import fi.talnemex.mediateam.rotuaari.datamodel.AgeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.CategoryCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.FlyerQueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.LocationCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.MoodCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.MultipleSidesFlyer;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.PlaceQueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.QueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.TimeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.datamodel.WeatherCondition;
import fi.talnemex.mediateam.rotuaari.server.EntityManagerController;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.server.portal.CPIManagerController;
import fi.talnemex.mediateam.rotuaari.server.resource.ResourceManagerController;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManagerController;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The content provider web app through its servlets as web.xml joins them, in Jetty, against the server's
 * session, CPI and resource managers published in-process on a free port, on the shared database (unique rows).
 */
public class CPIServletsTest {
    /**
     * The timestamp makes every name unique for the run, so rows that other runs leave in the
     * shared database never match this account's queries.
     */
    static final String STAMP = "cpit" + System.currentTimeMillis();
    /**
     * The forms log in with the bare name, while the database and a direct SessionManager login
     * use the name with DOMAIN appended.
     */
    static final String ACCOUNT = STAMP, ADMIN = STAMP + "a", USER = STAMP + "u", DOMAIN = "@sip.server.example";
    /**
     * web is the app's base URL; download is the public URL prefix for uploaded files, which match
     * files on disk under uploads.
     */
    static String web, download, adminId, userId;
    static File uploads;
    static EntityDBAccessHandler db;
    static SessionManagerController sessions;
    static Server jetty;

    @BeforeClass
    public static void start() throws Exception {
        // Two free ports: one for the SOAP server and one for Jetty.
        int soapPort = TestServer.freePort(), webPort = TestServer.freePort();
        SOAPUtil.startSOAPServer(soapPort, "127.0.0.1");
        Properties settings = new Properties();
        settings.setProperty("soapserver", "127.0.0.1");
        settings.setProperty("soapport", "" + soapPort);
        // The managers are only constructed here, after the SOAP server is up; only sessions is
        // kept, for the test that enters with a portal session id.
        sessions = new SessionManagerController(settings);
        new CPIManagerController(new EntityManagerController(sessions, null));
        new ResourceManagerController();

        db = new EntityDBAccessHandler();
        // The admin is in "admin" and in the cp@ group, the user only in the cp@ group;
        // accountSelection relies on this difference.
        adminId = db.addUser(ADMIN + DOMAIN, "pw", user("Admin " + STAMP, "admin", "cp@" + ACCOUNT));
        userId = db.addUser(USER + DOMAIN, "pw", user("User " + STAMP, "cp@" + ACCOUNT));
        // Both groups are created by the admin; the account group's name appears on the pages as
        // "Account <stamp>".
        db.createGroup(ACCOUNT, adminId, "Account " + STAMP);
        db.createGroup("cp@" + ACCOUNT, adminId, "Providers " + STAMP);

        File dir = Files.createTempDirectory("cpi").toFile();
        uploads = new File(dir, "upload");
        web = "http://127.0.0.1:" + webPort + "/cpi";
        download = web + "/upload/";
        String soap = "http://127.0.0.1:" + soapPort + "/rotuaari/";
        Properties cpi = new Properties();
        // Starts from the shipped cpi.properties and overrides only the manager WSDL URLs and the
        // upload and download locations. The relative path needs the module root as working
        // directory.
        cpi.load(new java.io.FileInputStream("src/main/webapp/WEB-INF/cpi.properties"));
        cpi.setProperty("CPIManagerURL", soap + "cpimanager.wsdl");
        cpi.setProperty("SessionManagerURL", soap + "sessionmanager.wsdl");
        cpi.setProperty("ResourceManagerURL", soap + "resourcemanager.wsdl");
        cpi.setProperty("UploadDirectory", uploads.getPath() + "/");
        cpi.setProperty("DownloadDirectory", download);
        File propertyFile = new File(dir, "cpi.properties");
        try (FileWriter w = new FileWriter(propertyFile)) {
            cpi.store(w, null);
        }
        // web.xml as shipped, with the property file of this test
        File override = new File(dir, "override-web.xml");
        // The override descriptor only adds a propertyFile init parameter to the menu, place and
        // flyer servlets. Jetty applies it over the shipped web.xml, which still supplies the
        // servlet classes and mappings.
        StringBuilder xml = new StringBuilder("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">");
        for (String servlet : new String[] { "menu", "place", "flyer" }) {
            xml.append("<servlet><servlet-name>").append(servlet).append("</servlet-name><init-param><param-name>")
                .append("propertyFile</param-name><param-value>").append(propertyFile).append("</param-value></init-param></servlet>");
        }
        Files.write(override.toPath(), xml.append("</web-app>").toString().getBytes(StandardCharsets.UTF_8));
        // The context path /cpi matches the web base URL built above.
        WebAppContext app = new WebAppContext("src/main/webapp", "/cpi");
        app.setOverrideDescriptor(override.getPath());
        // Makes the web app load classes from the test's class path first.
        app.setParentLoaderPriority(true);
        jetty = new Server(new InetSocketAddress("127.0.0.1", webPort));
        jetty.setHandler(app);
        jetty.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        // Flyers go before places, and only the ones the account queries still find, so leftovers
        // from a test that failed midway are removed too; the admin is the acting user.
        for (AbstractEntity e : stored(flyerQuery())) db.removeEntity(e.getID(), adminId);
        for (AbstractEntity e : stored(placeQuery())) db.removeEntity(e.getID(), adminId);
        db.removeGroup(ACCOUNT, adminId);
        db.removeGroup("cp@" + ACCOUNT, adminId);
        // Each user is removed acting as itself, after the groups that list them.
        db.removeEntity(userId, userId);
        db.removeEntity(adminId, adminId);
    }

    /** Log in, choose the account, main menu, language, change the account, log out. */
    @Test
    public void logInChooseAccountAndLogOut() throws Exception {
        Browser b = new Browser();
        // With no session the menu serves the login form.
        assertTrue(b.get("/menu").contains("name=\"action\" value=\"login\""));
        // A fresh login has no account chosen yet and lands on the account choice page.
        assertTrue(b.post("/menu", "action", "login", "username", USER, "password", "pw").contains("Valitse tili"));
        String menu = b.get("/menu?account=" + ACCOUNT);
        assertTrue(menu.contains("Sisällöntuotanto - Account " + STAMP));
        assertTrue(menu.contains("Kirjautuneena tunnuksella <strong>" + USER + " (User " + STAMP + ")"));
        // lang=en switches the same session to English, so the account title comes back
        // translated.
        assertTrue(b.get("/menu?lang=en").contains("Content providing - Account " + STAMP));
        assertTrue(b.get("/menu?action=change").contains("Choose the account"));
        // After logout the session no longer counts as logged in, so the place servlet below asks
        // for a login as well.
        assertTrue(b.get("/menu?action=logout").contains("Kirjaudu sisään tunnuksellasi"));
        assertTrue(b.get("/place").contains("Jatkaaksesi eteenpäin kirjoita tunnuksesi"));
        // entered with a portal session id: the status bar names the user and offers Log out after the first page too
        b.get("/menu?sessionid=" + enc(sessions.login(USER + DOMAIN, "pw")));
        assertTrue(b.get("/menu?account=" + ACCOUNT).contains("<strong>" + USER + " (User " + STAMP + ")</strong> <a href=\"/cpi/menu?action=logout\""));
    }

    /** Create a place, set its location on the map, edit it, search it and delete it. */
    @Test
    public void placesOfTheAccount() throws Exception {
        // A place of another account is stored first, so the empty list that follows shows that
        // places are filtered by account; it is removed as soon as the page has been read.
        String other = addPlace(STAMP + " muu", ACCOUNT + "2");
        Browser b = login(ADMIN);
        String places = b.get("/place");
        db.removeEntity(other, adminId);
        assertTrue(places.contains("Tilillä ei ole paikkoja"));
        assertTrue(b.get("/place?action=creation").contains("action=location"));
        assertTrue(b.get("/place?action=common").contains("<option value=\"kahvila\">Kahvila"));
        // The edit post keeps the entered values in the session; nothing is stored until save.
        b.post("/place", "action", "edit", "place_name", STAMP + " kahvila", "category", "kahvila", "address", "Kirjastokatu 1");
        assertTrue(b.get("/place?action=location").contains("src=\"/cpi/maps/library1.png\""));
        // A click at pixel (240, 180) on the library1 map yields 65.01375 N; the saved place below
        // must also have longitude 25.473 and floor 1 from that same click.
        assertTrue(b.post("/place", "action", "locationSelected", "zoomLevelName", "library1", "x", "240", "y", "180")
            .contains("65.01375N"));
        // An id of "null" saves a new place rather than updating one.
        assertTrue(b.post("/place", "action", "save", "id", "null").contains(STAMP + " kahvila"));
        // The account now has exactly one place, so the first result is the one just saved.
        Place place = (Place) stored(placeQuery()).get(0);
        Location at = place.getLocation();
        assertEquals(25.473, at.getLongitude(), 1e-9);
        assertEquals(65.01375, at.getLatitude(), 1e-9);
        assertEquals(1, at.getFloor());
        assertEquals("kahvila", place.getAttribute("/entity/category"));

        b.get("/place?action=edit&placeid=" + enc(place.getID()));
        b.post("/place", "action", "edit", "place_name", STAMP + " kahvila 2");
        // Saving with the existing id updates the place; the address from the creation step stays
        // because the second edit did not send it.
        b.post("/place", "action", "save", "id", place.getID());
        assertEquals(STAMP + " kahvila 2", stored(placeQuery()).get(0).getAttribute("/entity/name"));
        assertEquals("Kirjastokatu 1", stored(placeQuery()).get(0).getAttribute("/entity/address"));
        assertTrue(b.get("/place?action=query&query=" + enc(STAMP)).contains(STAMP + " kahvila 2"));

        // Deleting returns to the list, which is empty again.
        assertTrue(b.get("/place?action=delete&placeid=" + enc(place.getID())).contains("Tilillä ei ole paikkoja"));
        assertEquals(0, stored(placeQuery()).size());
    }

    /** The flyer wizard with an image upload (no other file), then review, edit (the image removed) and delete the flyer. */
    @Test
    public void flyerWizardReviewAndDelete() throws Exception {
        // The wizard only picks an existing place, so one is stored directly first.
        String placeId = addPlace(STAMP + " tori");
        Browser b = login(ADMIN);
        b.get("/flyer?action=create");
        b.post("/flyer", "action", "create2", "language", "fi", "flyerName", STAMP + " tarjous", "keywords", "kahvi");
        // The chosen place and range 100 become a LocationCondition, checked below with range
        // 100.0.
        b.post("/flyer", "action", "create3", "placeid", placeId, "range", "100");
        // Each post names the page it comes from in pageID and the next page in action; useX=yes
        // keeps that page's condition. Months are zero-based, as in GregorianCalendar: startMonth
        // 0 is January, compared below with GregorianCalendar(2030, 0, 1, 8, 0).
        b.post("/flyer", "action", "age", "pageID", "time", "useTime", "yes", "startDay", "1", "startMonth", "0", "startYear",
            "2030", "startHour", "8", "startMinute", "0", "endDay", "2", "endMonth", "0", "endYear", "2030", "endHour", "20",
            "endMinute", "30");
        // The Adults group is stored as ages 20 to 39, as asserted below.
        b.post("/flyer", "action", "mood", "pageID", "age", "useAge", "yes", "ageGroup", "Adults");
        b.post("/flyer", "action", "categories", "pageID", "mood", "useMood", "yes", "hungry", "on");
        b.post("/flyer", "action", "weather", "phase", "categories", "pageID", "category", "useCategories", "yes", "food", "on");
        // The plain image flyer page starts with an empty imageURL field.
        assertTrue(b.post("/flyer", "action", "createPlainImageFlyer", "pageID", "weather", "useTemperature", "yes",
            "temperature", "cool").contains("name=\"imageURL\" value=\"\""));
        String image = download + ACCOUNT + "/" + STAMP + ".png";
        assertTrue(b.upload("/flyer", STAMP + ".png", new byte[] { 1, 2, 3 }).contains("value=\"" + image + "\""));
        assertTrue(new File(uploads, ACCOUNT + "/" + STAMP + ".png").isFile());
        // A file named .html is refused with an error and nothing is written to disk.
        assertTrue(b.upload("/flyer", STAMP + ".html", new byte[] { 1 }).contains("Kuvan lähettäminen epäonnistui"));
        assertFalse(new File(uploads, ACCOUNT + "/" + STAMP + ".html").exists());
        String review = b.post("/flyer", "action", "confirmation", "imageURL", image, "presentationType", "oneSidedPlainImageFlyer");
        assertTrue(review.contains("Aikuiset") && review.contains("nälkäisiä tai janoisia") && review.contains("Ruoka ja juoma"));
        assertTrue(b.post("/flyer", "action", "save").contains(STAMP + " tarjous"));

        // The account has exactly one flyer, so the first result is the one just saved.
        MultipleSidesFlyer flyer = (MultipleSidesFlyer) stored(flyerQuery()).get(0);
        assertEquals(image, flyer.getAttribute("/entity/sides/s1/image/url"));
        Vector conditions = (Vector) flyer.getAttribute("/entity/conditions");
        assertEquals(100.0, ((LocationCondition) find(conditions, LocationCondition.class)).range, 0);
        TimeCondition time = (TimeCondition) find(conditions, TimeCondition.class);
        // Times are compared in whole minutes, since both sides are divided by 60000 ms.
        assertEquals(new GregorianCalendar(2030, 0, 1, 8, 0).getTimeInMillis() / 60000, time.settingTime / 60000);
        assertEquals(new GregorianCalendar(2030, 0, 2, 20, 30).getTimeInMillis() / 60000, time.targetTime / 60000);
        AgeCondition age = (AgeCondition) find(conditions, AgeCondition.class);
        assertEquals(20, age.fromAge);
        assertEquals(39, age.tillAge);
        assertEquals(Arrays.asList("hungry"), ((MoodCondition) find(conditions, MoodCondition.class)).triggeringMoods);
        assertEquals(Arrays.asList("food"), ((CategoryCondition) find(conditions, CategoryCondition.class)).categories);
        WeatherCondition weather = (WeatherCondition) find(conditions, WeatherCondition.class);
        // The "cool" choice is stored as tempLow -5.0, and no wind speed range is set.
        assertEquals(-5.0f, weather.tempLow, 0);
        assertFalse(weather.windSpeedRangeSet);

        // Showing a stored flyer loads it into the session, so the wizard pages that follow are
        // prefilled from it.
        assertTrue(b.get("/flyer?action=show&id=" + enc(flyer.getID())).contains(STAMP + " tarjous"));
        assertTrue(b.get("/flyer?action=weather&review=yes").contains("value=\"cool\" selected"));
        // removePicture clears the image URL field on the image page.
        assertTrue(b.get("/flyer?action=removePicture").contains("name=\"imageURL\" value=\"\""));
        // A single confirmation post changes the language, name, keywords and the empty image
        // before saving.
        b.post("/flyer", "action", "confirmation", "language", "en", "flyerName", STAMP + " offer", "keywords", "coffee",
            "imageURL", "", "presentationType", "oneSidedPlainImageFlyer");
        b.post("/flyer", "action", "save");
        assertEquals(STAMP + " offer", stored(flyerQuery()).get(0).getAttribute("/entity/name"));
        // An empty image URL is stored as no attribute at all, hence null.
        assertNull(stored(flyerQuery()).get(0).getAttribute("/entity/sides/s1/image/url"));
        // Saving the edited flyer updated it; no second flyer was created.
        assertEquals(1, stored(flyerQuery()).size());

        assertTrue(b.get("/flyer?action=delete&id=" + enc(flyer.getID())).contains("Tilillä ei ole lentolehtisiä"));
        assertEquals(0, stored(flyerQuery()).size());
        // The place was stored outside the wizard, so the test removes it itself.
        db.removeEntity(placeId, adminId);
    }

    /** The wizard's pages: an unchecked box drops the condition, a wrong time range is refused, a custom age. */
    @Test
    public void conditionsFromTheWizardParameters() throws Exception {
        Browser b = login(ADMIN);
        b.get("/flyer?action=create");
        b.post("/flyer", "action", "create2", "flyerName", STAMP + " ehdot");
        // A start of 2 Jan 08:00 after an end of 1 Jan 08:00 must be refused.
        String[] time = { "startDay", "2", "startMonth", "0", "startYear", "2030", "startHour", "8", "startMinute", "0",
            "endDay", "1", "endMonth", "0", "endYear", "2030", "endHour", "8", "endMinute", "0" };
        String[] form = concat(new String[] { "action", "age", "pageID", "time", "useTime", "yes" }, time);
        assertTrue(b.post("/flyer", form).contains("Aikaväli on väärin määritelty"));
        // time[1] is startDay and time[11] endDay; setting them to 1 and 2 gives a valid range
        // from 1 Jan to 2 Jan.
        time[1] = "1";
        time[11] = "2";
        b.post("/flyer", concat(new String[] { "action", "age", "pageID", "time", "useTime", "yes" }, time));
        String review = b.post("/flyer", "action", "confirmation", "presentationType", "oneSidedPlainImageFlyer");
        assertTrue(review.contains("1. tammikuuta 2030 (8:00)"));
        // Posting the time page again without useTime drops its condition from the review.
        String dropped = b.post("/flyer", "action", "confirmation", "pageID", "time");
        assertFalse(dropped.contains("tammikuuta 2030"));
        // A custom age group takes its bounds from customAgeStart and customAgeEnd, shown as "30 -
        // 35" in the review.
        b.post("/flyer", "action", "mood", "pageID", "age", "useAge", "yes", "ageGroup", "Custom", "customAgeStart", "30",
            "customAgeEnd", "35");
        assertTrue(b.post("/flyer", "action", "confirmation").contains("30 - 35 vuotta"));
        // no place was chosen: the flyer is saved and listed all the same
        assertTrue(b.post("/flyer", "action", "save").contains(STAMP + " ehdot"));
        assertTrue(b.get("/flyer").contains(STAMP + " ehdot"));
    }

    /** A user who is not an admin chooses among the accounts of his own groups; an admin among all accounts. */
    @Test
    public void accountSelection() throws Exception {
        Browser user = new Browser();
        String accounts = user.post("/menu", "action", "login", "username", USER, "password", "pw");
        assertTrue(accounts.contains("<a href=\"/cpi/menu?account=" + ACCOUNT + "\">Account " + STAMP + "</a>"));
        // Splitting on the account link's query string gives one more piece than there are links,
        // so this asserts exactly one account for the user.
        assertEquals(1, accounts.split("menu\\?account=").length - 1);
        Browser admin = new Browser();
        accounts = admin.post("/menu", "action", "login", "username", ADMIN, "password", "pw");
        assertTrue(accounts.contains("<a href=\"/cpi/menu?account=" + ACCOUNT + "\">Account " + STAMP + "</a>"));
        // The admin has not chosen an account yet, so /place sends it to the account choice first.
        assertTrue(admin.get("/place").contains("Valitse tili"));
        User groupless = new User();
        groupless.setAttribute("/entity/name", "No groups " + STAMP);
        String id = db.addUser(STAMP + "n" + DOMAIN, "pw", groupless);
        try {
            // A user in no group gets no account links at all.
            assertEquals(0, new Browser().post("/menu", "action", "login", "username", STAMP + "n", "password", "pw").split("menu\\?account=").length - 1);
        } finally {
            // The groupless user is removed even when the assertion fails.
            db.removeEntity(id, id);
        }
    }

    /** Places and flyers only after a login; a wrong password gives no session. */
    @Test
    public void loginGate() throws Exception {
        Browser b = new Browser();
        // Without a session the flyer page serves a login form that posts to the menu servlet.
        assertTrue(b.get("/flyer").contains("<form method=\"post\" action=\"/cpi/menu\">"));
        assertTrue(b.get("/place?action=creation").contains("name=\"action\" value=\"login\""));
        // A wrong password shows a failure message, and the next request below is still treated as
        // not logged in.
        assertTrue(b.post("/menu", "action", "login", "username", USER, "password", "wrong").contains("Sisäänkirjautuminen epäonnistui"));
        assertTrue(b.get("/flyer").contains("name=\"action\" value=\"login\""));
    }

    /**
     * Logs in and chooses ACCOUNT, the state that every place and flyer test starts from.
     */
    static Browser login(String name) throws IOException {
        Browser b = new Browser();
        b.post("/menu", "action", "login", "username", name, "password", "pw");
        b.get("/menu?account=" + ACCOUNT);
        return b;
    }

    /** One browser: its session cookie, GET, form POST and a multipart image upload. */
    static class Browser {
        /**
         * The first name=value pair of the latest Set-Cookie header, sent on each later request;
         * null until the server sets a cookie.
         */
        String cookie;

        String get(String path) throws IOException {
            return send(path, null, null);
        }

        /**
         * params alternate name and value; only the values are URL-encoded, and an odd count
         * throws ArrayIndexOutOfBoundsException.
         */
        String post(String path, String... params) throws IOException {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(enc(params[i + 1]));
            }
            return send(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Builds a multipart body by hand with boundary "B": a presentationType field, then the
         * file part, which is always labelled image/png whatever its name.
         */
        String upload(String path, String fileName, byte[] data) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--B\r\nContent-Disposition: form-data; name=\"presentationType\"\r\n\r\noneSidedPlainImageFlyer\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(data);
            body.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
            return send(path, "multipart/form-data; boundary=B", body.toByteArray());
        }

        /**
         * A null body makes this a GET; otherwise setDoOutput turns the request into a POST with
         * the given content type. Reading a header sends the request, and any new cookie replaces
         * the stored one. getInputStream throws IOException on an HTTP error status, which fails
         * the test.
         */
        String send(String path, String type, byte[] body) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(web + path).openConnection();
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            String set = c.getHeaderField("Set-Cookie");
            if (set != null) cookie = set.split(";")[0];
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A user entity with a display name and a Vector of group names, the form the database's
     * addUser is given here.
     */
    static User user(String name, String... groups) {
        User u = new User();
        u.setAttribute("/entity/name", name);
        u.setAttribute("/entity/groups", new Vector(Arrays.asList(groups)));
        return u;
    }

    /** A place of the account, as the place servlet stores one. */
    static String addPlace(String name) throws Exception {
        return addPlace(name, ACCOUNT);
    }

    /**
     * Stores the place at 25.47 E, 65.015 N, floor 0, writable by the account's ao@ and cp@ groups
     * and visible as PUBLIC.
     */
    static String addPlace(String name, String account) throws Exception {
        Place p = new Place();
        p.setAttribute("/entity/name", name);
        p.setAttribute("/entity/location", new Location(25.47, 65.015, 0d));
        p.setWritability("/entity", new Vector(Arrays.asList("ao@" + account, "cp@" + account)));
        p.setVisibility("/entity", new Vector(Arrays.asList("PUBLIC")));
        return db.addEntity(p, adminId);
    }

    /**
     * Finds the places of ACCOUNT; used both in asserts and in the cleanup in stop().
     */
    static QueryDefinition placeQuery() {
        PlaceQueryDefinition q = new PlaceQueryDefinition();
        q.setAccountPlacesQuery(ACCOUNT);
        return q;
    }

    static QueryDefinition flyerQuery() {
        FlyerQueryDefinition q = new FlyerQueryDefinition();
        q.setAccountFlyersQuery(ACCOUNT);
        return q;
    }

    /**
     * The query returns ids, and each one is loaded as the admin in the order the query gives.
     */
    static Vector<AbstractEntity> stored(QueryDefinition query) throws Exception {
        Vector<AbstractEntity> entities = new Vector<AbstractEntity>();
        for (Object id : db.query(query, adminId)) entities.add((AbstractEntity) db.getEntity((String) id, adminId));
        return entities;
    }

    /**
     * Returns the first condition of the given class, or fails the test with an AssertionError
     * naming that class.
     */
    static Object find(Vector conditions, Class type) {
        for (Object c : conditions) if (type.isInstance(c)) return c;
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String[] concat(String[] a, String[] b) {
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * UTF-8 form encoding, used for both POST values and query string parameters.
     */
    static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
