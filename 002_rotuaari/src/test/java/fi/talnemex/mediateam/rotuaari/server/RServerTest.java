/*
 * Seeds the entity database directly, then starts RServer as a separate java process from a
 * configuration written into a per-run directory. A SIP servlet container, a log collector and a
 * weather web feed run in this JVM on free ports. Tests bind SOAP proxies to the server's
 * published WSDLs and call them, or drive SIP agents, and check the answers. Methods run in name
 * order because later ones depend on earlier ones: r03 sets agentB, r18 reads the usage log that
 * earlier logins filled, and r20 stops the server. Ids of created entities are recorded for
 * removal in stopAll.
 */
package fi.talnemex.mediateam.rotuaari.server;

import static org.junit.Assert.*;

import com.protomatter.syslog.Syslogger;

import electric.registry.Registry;
import electric.server.http.HTTP;

import fi.icecom.ipic.sip.servlet.servletcontainer.SipServletContainer;
import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.datamodel.*;
import fi.talnemex.mediateam.rotuaari.logviz.LogFile;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.server.library.SmartLibraryManager;
import fi.talnemex.mediateam.rotuaari.server.map.MapManager;
import fi.talnemex.mediateam.rotuaari.server.portal.CPIManager;
import fi.talnemex.mediateam.rotuaari.server.portal.PortalManager;
import fi.talnemex.mediateam.rotuaari.server.resource.ResourceManager;
import fi.talnemex.mediateam.rotuaari.server.resource.ResourceManagerController;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;
import fi.talnemex.mediateam.rotuaari.server.weather.WeatherManager;
import fi.talnemex.mediateam.rotuaari.sip.SipServerTest.Agent;
import standin.logcollector.LogCollector;
import standin.webdata.WebData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * RServer started in a JVM of its own (free ports; the SIP container, weather feed and log collector
 * stand-ins in this JVM), its published services called from here the way their callers call them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RServerTest {
    /**
     * Usernames are name@DOMAIN, and the server gets the same value as its sipDomain.
     */
    static final String DOMAIN = "sip.server.example";
    /**
     * nanoTime in base 36 behind an "r" makes names unique per run, so repeated runs do not clash
     * in the shared database.
     */
    static final String U = "r" + Long.toString(System.nanoTime(), 36);
    static final String PW = "pw";
    /**
     * Shared by all tests of the class, set up once in startServer.
     */
    static File dir, conf;
    static Process server;
    static String base;
    static SipServletContainer sip;
    static LogCollector collector;
    static WebData feed;
    static EntityDBAccessHandler db;
    static String userA, userB, userC, shelf, flyerNear, flyerB;
    /**
     * Every entity id this run adds, removed in stopAll.
     */
    static final Vector<String> created = new Vector<String>();
    /**
     * Random offsets under a degree give each run's flyers their own coordinates.
     */
    static final double LON = 24 + Math.random(), LAT = 62 + Math.random();

    /**
     * Services return Vectors, and Vector.equals compares element by element with any List, so
     * expected values are built as Vectors.
     */
    static Vector v(Object... s) {
        return new Vector(Arrays.asList(s));
    }

    /**
     * Added straight to the database with the shared password and a public /entity, and the id is
     * recorded for cleanup.
     */
    static String addUser(String name) throws Exception {
        User u = new User();
        u.setAttribute("/entity/name", name + " Tester");
        u.setVisibility("/entity", v("PUBLIC"));
        String id = db.addUser(name + "@" + DOMAIN, PW, u);
        created.add(id);
        return id;
    }

    /**
     * Added with the system id as owner, with a public /entity, and recorded for cleanup.
     */
    static String add(AbstractEntity e, String name) throws Exception {
        e.setAttribute("/entity/name", name);
        e.setVisibility("/entity", v("PUBLIC"));
        String id = db.addEntity(e, RServer.SYSTEM_ID);
        created.add(id);
        return id;
    }

    static Flyer flyer(double lon, double lat) {
        Flyer f = new Flyer();
        f.setAttribute("/entity/language", "fi");
        f.setLocation(new Location(lon, lat));
        return f;
    }

    /**
     * A child JVM with the same class path, conf first, so the properties files written there are
     * found. It also gets the devices file and the export flag. All children append their output
     * to one rserver.out.
     */
    static Process java(Class main, String... args) throws Exception {
        Vector<String> cmd = new Vector<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "--add-exports=java.desktop/sun.awt.image=ALL-UNNAMED", "-Dekahau.devices=" + new File(dir, "devices.txt"),
            "-cp", conf + File.pathSeparator + System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "rserver.out"))).start();
    }

    /**
     * A proxy built from the published WSDL of a service under base.
     */
    static Object bind(String name, Class c) throws Exception {
        return Registry.bind(base + name + ".wsdl", c);
    }

    static String login(String id) throws Exception {
        // User ids carry the username after '!', and the login uses that username with the shared
        // password.
        return ((SessionManager) bind("sessionmanager", SessionManager.class))
            .login(id.substring(id.indexOf('!') + 1), PW);
    }

    /** What the call gives once it gives the expected value (user changes go through SIP), or after 5 s. */
    static Object eventually(java.util.concurrent.Callable c, Object expected) throws Exception {
        // Retries up to 50 times at 100 ms (about 5 s). It returns the last value even when it
        // never matched, so the assertion shows what came.
        Object got = c.call();
        for (int i = 0; i < 50 && !expected.equals(got); i++) {
            Thread.sleep(100);
            got = c.call();
        }
        return got;
    }

    static void write(File f, String text) throws Exception {
        // try-with-resources closes the writer even when writing fails.
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // A per-run directory under target holds the config, logs and served files.
        dir = new File("target/rservertest-" + U);
        conf = new File(dir, "conf");
        conf.mkdirs();
        // Direct database access, used before the server runs and for cleanup.
        db = new EntityDBAccessHandler();
        userA = addUser(U + "a");
        userB = addUser(U + "b");
        userC = addUser(U + "c");
        Place p = new Place();
        p.setAttribute("/entity/category", "kirjasto");
        // With limits A-K, a shelf query for this classID with a name starting with A finds the
        // shelf, and one with a V does not (r13).
        p.setAttribute("/entity/classID", "R L " + U);
        p.setAttribute("/entity/ablimits", "A-K");
        shelf = add(p, U + " shelf");
        // Read back and made public on every attribute path, not only /entity.
        p = (Place) db.getEntity(shelf, RServer.SYSTEM_ID);
        for (Object path : p.getAttributeNames()) p.setVisibility((String) path, v("PUBLIC"));
        db.updateEntity(p, shelf, RServer.SYSTEM_ID);
        // flyerNear sits at the base point; flyerB is one degree of longitude east.
        flyerNear = add(flyer(LON, LAT), U + " near");
        flyerB = add(flyer(LON + 1, LAT), U + " for b");

        // Port 0 lets the container pick a free port, which is read back with getPort.
        Properties d = new Properties();
        d.load(ClassLoader.getSystemResourceAsStream("sipcontainer.properties"));
        d.setProperty("context.containerport", "0");
        sip = new SipServletContainer(d);
        sip.start();
        // The collector writes rotuaari.log, which r18 parses.
        collector = new LogCollector(0, new File(dir, "rotuaari.log"));
        // Served by the feed; r14 expects exactly these temperature and wind values.
        write(new File(dir, "weather.xml"), "<weather><station><location>Oulu</location><tempnow>-3.5</tempnow>"
            + "<windspeed>4.25</windspeed></station></weather>");
        feed = new WebData(0, dir);
        write(new File(dir, "devices.txt"), "127.0.0.9 oulu1.png 400 200\n");
        // One free SOAP port, shared by both properties files and the base URL.
        int soapPort = TestServer.freePort();
        write(new File(conf, "rserver.properties"), "soapserver=127.0.0.1\nsoapport=" + soapPort + "\nsipUAport="
            + TestServer.freePort() + "\nsipserver=127.0.0.1:" + sip.getPort() + "\nsipDomain=" + DOMAIN
            + "\nweatherurl=http://127.0.0.1:" + feed.getPort() + "/weather.xml\nlogserver=http://127.0.0.1:"
            + collector.getPort() + "/python/rlogger/log\n");
        write(new File(conf, "smartservices.properties"), "soapserver=127.0.0.1\nsoapserverport=" + soapPort + "\n");
        base = "http://127.0.0.1:" + soapPort + "/rotuaari/";

        // Polls for up to 600 × 100 ms = 60 s while the process is alive. The first successful
        // bind means the server is up, and an exit or timeout fails the class.
        server = java(RServer.class, "-log");
        for (int i = 0; i < 600 && server.isAlive(); i++) {
            try {
                bind("adminmanager", AdminManager.class);
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("RServer did not start, see " + new File(dir, "rserver.out"));
    }

    @AfterClass
    public static void stopAll() throws Exception {
        // The server is stopped first, then the services in this JVM.
        if (server != null) server.destroy();
        if (sip != null) sip.stop();
        if (collector != null) collector.stop();
        if (feed != null) feed.stop();
        // Files the server writes in the working directory; r01 reads rserver_out.log.
        new File("rserver_out.log").delete();
        new File("rserver_errors.log").delete();
        // Each removal is tried on its own, since a test may already have removed the entity.
        for (String id : created) {
            try {
                db.removeEntity(id, RServer.SYSTEM_ID);
            } catch (Exception gone) {
            }
        }
    }

    /** A SIP user agent of a user (by its id), logged in to the SIP container. */
    static Agent agent(String id) throws Exception {
        // The agent logs in under the username after the id's '!'.
        return new Agent(id.substring(id.indexOf('!') + 1), sip);
    }

    @Test
    public void r01StartPublishesEveryManager() throws Exception {
        // Each service must answer its WSDL URL with HTTP 200.
        for (String name : new String[] {"sessionmanager", "sessionadmintool", "entitymanager", "portalmanager",
            "cpimanager", "mapmanager", "ekahaulocationmanager", "smartlibrarymanager", "weathermanager",
            "resourcemanager"}) {
            assertEquals(name, 200, ((java.net.HttpURLConnection) new URL(base + name + ".wsdl").openConnection())
                .getResponseCode());
        }
        String out = new String(java.nio.file.Files.readAllBytes(new File("rserver_out.log").toPath()));
        assertTrue(out.contains("Starting SOAPServer"));
    }

    @Test
    public void r03FlyerCommandPushesOneFlyer() throws Exception {
        // The agent is created before the command runs, so it is listening when the flyer arrives.
        // r03 also stores it in agentB.
        agentB = agent(userB);
        // A second JVM sends flyerB to user B and must exit with 0.
        Process p = java(RServer.class, "-flyer", userB, flyerB);
        assertEquals(0, p.waitFor());
        String msg = agentB.await("messageReceived");
        assertTrue(msg, msg.contains(flyerB) && msg.contains("fi.talnemex.mediateam.rotuaari.server.flyer"));
    }

    static Agent agentB;

    /**
     * Filled by Receiver on the SOAP thread and drained by r04.
     */
    static final BlockingQueue<String> SYSLOG = new LinkedBlockingQueue<String>();

    public static class Receiver implements Syslogger {
        public void log(String logger, int level, String message) {
            SYSLOG.add(message);
        }
    }

    @Test
    public void r04RemoteSysloggerGetsTheServersLog() throws Exception {
        // Publishes Receiver on a local endpoint of its own, points the server's syslog at it,
        // then logs in to cause a message. Polling stops after 5 s with no message.
        String url = "http://127.0.0.1:" + TestServer.freePort() + "/rservertest";
        HTTP.startup(url);
        Registry.publish("syslogger", new Receiver(), Syslogger.class);
        ((AdminManager) bind("adminmanager", AdminManager.class)).sendSyslogTo(url + "/syslogger.wsdl");
        login(userA);
        for (String m; (m = SYSLOG.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (m.contains("login2 - userName: " + U + "a@")) return;
        }
        fail("no login message");
    }

    @Test
    public void r05Sessions() throws Exception {
        SessionManager sm = (SessionManager) bind("sessionmanager", SessionManager.class);
        try {
            // A wrong password must raise InvalidPasswordException.
            sm.login(U + "a@" + DOMAIN, "wrong");
            fail();
        } catch (InvalidPasswordException expected) {
        }
        String sid = login(userA);
        // A session id begins with its user's id.
        assertTrue(sid.startsWith(userA));
        assertEquals(userA, sm.getUserID(sid));
        assertEquals(userA, sm.getSessionUser(sid).getID());
        // After logoutUser, the earlier session id is unknown.
        sm.logoutUser(userA);
        try {
            sm.getUserID(sid);
            fail();
        } catch (NoSessionException expected) {
        }
        sid = login(userA);
        // The first logout returns true and a repeat returns false.
        assertTrue(sm.logout(sid));
        assertFalse(sm.logout(sid));
    }

    @Test
    public void r06Entities() throws Exception {
        String sid = login(userA);
        EntityManager em = (EntityManager) bind("entitymanager", EntityManager.class);
        assertEquals(U + "a Tester", em.getEntity(userA, sid).getAttribute("/entity/name"));
        // For A's session, B's name comes back null, unlike A's own.
        assertNull(em.getEntity(userB, sid).getAttribute("/entity/name"));
        assertTrue(em.getEntityIds(sid).contains(shelf));

        Place p = new Place();
        p.setAttribute("/entity/name", U + " added");
        String pid = em.addEntity(p, sid);
        created.add(pid);
        p = (Place) em.getEntity(pid, sid);
        p.setAttribute("/entity/name", U + " updated");
        assertTrue(em.updateEntity(p, pid, sid));
        assertEquals(U + " updated", em.getEntity(pid, sid).getAttribute("/entity/name"));
        // After removal, getEntity must raise NoSuchEntityException.
        em.removeEntity(pid, sid);
        try {
            em.getEntity(pid, sid);
            fail();
        } catch (NoSuchEntityException expected) {
        }

        // Added through the service, then found through the database with the same name and
        // password.
        String uid = em.addUser(U + "new@" + DOMAIN, PW, new User(), sid);
        created.add(uid);
        assertEquals(uid, db.getUserId(U + "new@" + DOMAIN, PW));
    }

    @Test
    public void r08GroupMembers() throws Exception {
        String sid = login(userA);
        EntityManager em = (EntityManager) bind("entitymanager", EntityManager.class);
        // The group name is unique per run, and the group is removed in finally even when a check
        // fails.
        String g = "g" + U;
        em.createGroup(g, sid, "Group " + U);
        try {
            em.addUserToGroup(userA, g, sid);
            PortalManager pm = (PortalManager) bind("portalmanager", PortalManager.class);
            // Membership shows through the portal only after it travels over SIP, hence
            // eventually.
            assertEquals(v(userA), eventually(() -> pm.getGroupMembers(g, sid), v(userA)));
            em.removeUserFromGroup(userA, g, sid);
            assertEquals(v(), eventually(() -> pm.getGroupMembers(g, sid), v()));
        } finally {
            em.removeGroup(g, sid);
        }
    }

    @Test
    public void r09Portal() throws Exception {
        PortalManager pm = (PortalManager) bind("portalmanager", PortalManager.class);
        String sid = pm.login(U + "b@" + DOMAIN, PW);
        assertTrue(pm.checkSession(sid));
        assertEquals(userB, pm.getUserID(sid));
        assertEquals(v(userB), pm.getUserIDsByUserName(U + "b@" + DOMAIN, sid));
        assertEquals(3, pm.getUserIDsByUserName(U + "*", sid).size());
        assertEquals(U + "b Tester", ((java.util.Map) pm.getUsersByName(U + "b T", sid).get(0)).get("name"));
        assertTrue(pm.setAttribute("/entity/mood", "happy", userB, sid));
        assertEquals("happy", eventually(() -> pm.getAttribute("/entity/mood", userB, sid), "happy"));
        // The array is given as a ';'-separated string and read back as an array. The lambda maps
        // a null result to null so eventually can compare.
        assertTrue(pm.setArrayAttribute("/entity/areasofinterest", "music;sports", userB, sid));
        assertEquals(Arrays.asList("music", "sports"), eventually(() -> pm.getArrayAttribute("/entity/areasofinterest",
            userB, sid) == null ? null : Arrays.asList(pm.getArrayAttribute("/entity/areasofinterest", userB, sid)),
            Arrays.asList("music", "sports")));
        assertTrue(pm.setVisibility("/entity/mood", "PUBLIC", userB, sid));
        assertEquals(v("PUBLIC"), eventually(() -> pm.getVisibility("/entity/mood", userB, sid), v("PUBLIC")));
        assertTrue(pm.getXML(userB, sid).contains("happy"));
        assertTrue(pm.getAttributeNames(userB, sid).contains("/entity/mood"));
        String uid = pm.createUser(U + "p@" + DOMAIN, PW, sid);
        created.add(uid);
        assertTrue(pm.changePassword(uid, PW, "pw3", sid));
        assertFalse(pm.removeUser(uid, sid));
        assertTrue(pm.logout(sid));
        assertFalse(pm.checkSession(sid));
    }

    @Test
    public void r10ContentProvider() throws Exception {
        String sid = login(userA);
        CPIManager cm = (CPIManager) bind("cpimanager", CPIManager.class);
        String account = "acct" + U;
        Place p = new Place();
        p.setAttribute("/entity/name", U + " cafe");
        p.setVisibility("/entity", v("PUBLIC"));
        // The place is writable by two groups of the account, which is how getPlacesForAccount
        // finds it.
        p.setWritability("/entity", v("ao@" + account, "cp@" + account));
        String pid = cm.addPlace(p, sid);
        created.add(pid);
        Flyer f = flyer(LON + 2, LAT);
        f.setAttribute("/entity/name", U + " offer");
        f.setAttribute("/entity/place", pid);
        f.setWritability("/entity", v("cp@" + account));
        String fid = cm.addFlyer(f, sid);
        created.add(fid);

        assertTrue(cm.getPlaceIDs(sid).contains(pid));
        assertFalse(cm.getPlaceIDs(sid).contains(fid));
        assertTrue(cm.getFlyerIDs(sid).contains(fid));
        assertEquals(pid, ((Place) cm.getPlacesForAccount(account, sid).get(0)).getID());
        assertEquals(fid, ((Flyer) cm.getFlyersForAccount(account, sid).get(0)).getID());
        assertTrue(cm.getPlaceNames(sid).contains(U + " cafe"));
        // "c*e" matches "cafe".
        assertEquals(pid, ((Place) cm.getPlacesByName(U + " c*e", sid).get(0)).getID()); // "*" is the wildcard
        p = cm.getPlace(pid, sid);
        p.setAttribute("/entity/name", U + " bar");
        assertTrue(cm.setPlace(p, pid, sid));
        f = cm.getFlyer(fid, sid);
        f.setAttribute("/entity/titletext", "Half price");
        assertTrue(cm.setFlyer(f, fid, sid));
        assertEquals("Half price", cm.getFlyer(fid, sid).getAttribute("/entity/titletext"));
        // cp@demo and its name come from the server's own data, not from this test.
        assertEquals("Demo account", cm.getGroupName("cp@demo"));
        assertTrue(cm.getGroups(sid).contains("cp@demo"));
        assertTrue(cm.removeFlyer(fid, sid));
        assertTrue(cm.removePlace(pid, sid));
        assertFalse(cm.getPlaceIDs(sid).contains(pid));
    }

    @Test
    public void r11Maps() throws Exception {
        String sid = login(userA);
        MapManager mm = (MapManager) bind("mapmanager", MapManager.class);
        Location there = new Location(25.4713, 65.0124);
        Map m = mm.getMap(sid, there, 2);
        assertEquals(2, m.zoomLevel);
        assertTrue(m.contains(there));
        // Fetching by ID returns the same map.
        assertEquals(m.ID, mm.getMap(sid, m.ID).ID);
        assertEquals(1, mm.getMap(sid, new Location(25.5044, 65.0274), 2).zoomLevel);
        assertNotNull(mm.getMap(sid, there, 0, true));
        assertEquals(5, mm.getZoomLevels());
        assertEquals(2, mm.getMaps(1).size()); // the two tiles of level 1 (oulu1.png, 800 x 400)
        // imageURL is a path relative to target/classes/maps.
        assertTrue(new File("target/classes/maps/" + m.imageURL).isFile());
    }

    @Test
    public void r12DevicePositionByAddress() throws Exception {
        String sid = login(userA);
        LocationManager lm = (LocationManager) bind("ekahaulocationmanager", LocationManager.class);
        Location l = null;
        // Polls for up to 150 × 100 ms = 15 s, since the address may not have a position at once.
        for (int i = 0; i < 150 && l == null; i++) {
            l = lm.getLocation("127.0.0.9", sid);
            if (l == null) Thread.sleep(100);
        }
        assertNotNull(l);
        assertEquals(25.56, l.getLongitude(), 1e-4);
        assertEquals(65.03, l.getLatitude(), 1e-4);
        // Tracking is stopped so the server stops following the address after the test.
        lm.stopTracking(sid, "127.0.0.9");
    }

    @Test
    public void r13LibraryShelves() throws Exception {
        SmartLibraryManager slm = (SmartLibraryManager) bind("smartlibrarymanager", SmartLibraryManager.class);
        assertEquals(v(shelf), slm.getShelfIDs("R L " + U + " Aalto"));
        assertEquals(v(), slm.getShelfIDs("R L " + U + " Virtanen"));
    }

    @Test
    public void r14Weather() throws Exception {
        WeatherManager wm = (WeatherManager) bind("weathermanager", WeatherManager.class);
        Weather w = wm.getWeather(new Location(25.46, 65.06));
        // The values from the weather.xml written in startServer.
        assertEquals(-3.5f, w.getTemperature(), 0);
        assertEquals(4.25f, w.getWindSpeed(), 0);
    }

    @Test
    public void r15LocalizedBundles() throws Exception {
        ResourceManager rm = (ResourceManager) bind("resourcemanager", ResourceManager.class);
        assertEquals("Ruoka ja juoma", rm.getCategories("fi", "FI").get("food"));
        Hashtable en = rm.getResources("en", "GB", "resources/place_categories");
        assertEquals("Library", en.get("kirjasto"));
    }

    /** A smoke main against the running server, its address from smartservices.properties. */
    @Test
    public void r15SmokeMainOfResourceManagerController() throws Exception {
        // The main runs in its own JVM against the live server; its output lands in rserver.out.
        assertEquals(0, java(ResourceManagerController.class).waitFor());
        String out = new String(java.nio.file.Files.readAllBytes(new File(dir, "rserver.out").toPath()), "UTF-8");
        assertTrue(out.contains("food=Ruoka ja juoma"));
    }

    @Test
    public void r16SessionPage() throws Exception {
        String sid = login(userA);
        String page;
        // The session servlet shares the SOAP port, and its page lists each session id with its
        // user id in a table row.
        try (InputStream in = new URL(base.replace("/rotuaari/", "/session/SessionServlet")).openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        assertTrue(page, page.contains("<td>" + sid + "</td><td>" + userA + "</td>"));
    }

    @Test
    public void r17FlyerPushOnUserData() throws Exception {
        Agent c = agent(userC);
        // User C is read with its own id, placed just north of flyerNear, and given a flyer range
        // and content languages.
        User u = (User) db.getEntity(userC, userC);
        u.setLocation(new Location(LON, LAT + 0.0005));
        u.setAttribute("/entity/flyer/range", "100.0");
        u.setAttribute("/entity/contentLanguages", "fi en");
        // Only the changes are sent over C's SIP registry, and the flyer push is expected in
        // reply.
        c.ua.getSIPRegistry().sendUserData((User) u.getUpdateEntity(), U);
        String msg = c.await("messageReceived");
        assertTrue(msg, msg.contains(flyerNear) && msg.contains("fi.talnemex.mediateam.rotuaari.server.flyer"));
    }

    @Test
    public void r18UsageLog() throws Exception {
        // Gives the collector half a second to write the latest entries.
        Thread.sleep(500);
        LogFile log = new LogFile(new BufferedReader(new FileReader(new File(dir, "rotuaari.log"))));
        assertTrue(log.getUsernames().contains(U + "a"));
    }

    @Test
    public void r19SipUserManager() throws Exception {
        Agent agentA = agent(userA);
        // Watches user A from the server's SIP id; the first user data must come from that id.
        agentA.ua.getSIPRegistry().sendRequestToWatch(RServer.SIP_ID, U + "a@" + DOMAIN);
        assertTrue(agentA.await("receivedUserData").startsWith("receivedUserData [" + RServer.SIP_ID));

        String sid = login(userA);
        EntityManager em = (EntityManager) bind("entitymanager", EntityManager.class);
        User u = (User) em.getEntity(userA, sid);
        u.setAttribute("/entity/mood", "busy");
        em.updateEntity(u, userA, sid);
        // A change made through SOAP must reach the database, read with A's own id.
        assertEquals("busy", eventually(() -> db.getEntity(userA, userA).getAttribute("/entity/mood"), "busy"));


        // Sends a feedback message to the server's SIP id and waits until the agent reports it was
        // sent.
        agentA.ua.getSIPMessenger().sendMessage(RServer.SIP_ID, null, "feedback", "thanks");
        agentA.await("sendMesssageSucceeded");
    }

    @Test
    public void r20StopCommand() throws Exception {
        // A separate JVM sends -stop and must exit with 0. The server process must then end within
        // 20 s.
        assertEquals(0, java(RServer.class, "-stop").waitFor());
        assertTrue(server.waitFor(20, TimeUnit.SECONDS));
    }
}
