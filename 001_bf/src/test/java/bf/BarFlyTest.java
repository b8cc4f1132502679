/*
 * Drives BarFly's registration, profile and bar servlets and mysqlhandler against the configured
 * database, then reads the results back with plain JDBC. post() builds proxy doubles of the
 * request, session and response, runs the servlet's doPost and returns the redirect target. Each
 * test asserts that target first, then checks table rows with row() and uploaded files on disk.
 * All names come from one per-run ID, so cleanUp() can remove the user row, the bar row and the
 * uploaded files after every test, whether it passed or not. ConfReader must be read first,
 * because open(), row() and the upload folder all take their settings from it.
 */
package bf;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import electric.registry.Registry;
import electric.server.http.HTTP;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.LocationManager;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManagerController;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** BarFly's jobs through its servlets and mysqlhandler on the local MariaDB (barfly.cff); unique names, removed after. */
public class BarFlyTest {
    /**
     * The value is base 36 of the nanosecond clock modulo 10^9, so it has at most six characters,
     * since 36^6 is over 10^9. For example, 123456789 becomes "21i3v9", which gives the user name
     * "t21i3v9u". Names stay short and still differ between runs.
     */
    static final String ID = "t" + Long.toString(System.nanoTime() % 1000000000L, 36);
    /**
     * Both names share the ID and differ only in their last letter, so one cleanup can find both.
     */
    static final String USER = ID + "u", BAR = ID + "b";

    @BeforeClass
    public static void settings() throws Exception {
        // ConfReader keeps its settings in static fields; the tracking test reads them again after
        // pointing barfly.cff at another file.
        ConfReader.readConfiguration();
    }

    @After
    public void cleanUp() throws Exception {
        // cleanUp runs after every test, including tests that never created the user or the bar,
        // and tests that left mysqlhandler's shared connection closed, so the connection is opened
        // here first.
        open();
        mysqlhandler.removeUSer(USER);
        mysqlhandler.removeBar(BAR);
        mysqlhandler.closeConnection();
        // These are the only file names the tests expect to be written: the stored name is the
        // entity name, "_" and the client file's base name (see the isFile checks).
        for (String f : new String[] {USER + "_me.gif", BAR + "_logo.gif"})
            new File(ConfReader.getUPLOAD_DIR(), f).delete();
    }

    static void open() {
        // The arguments are passed as database name, user, password and address.
        mysqlhandler.openConnection(ConfReader.getDB_NAME(), ConfReader.getDB_USER(), ConfReader.getDB_PW(), ConfReader.getDB_ADDRESS());
    }

    /** One column of one row, read beside the code under test; the values are bound to the ?s of the SQL. */
    static String row(String sql, Object... values) throws Exception {
        // This connection is separate from mysqlhandler's, so checks neither depend on nor change
        // its open or closed state; it is closed in finally even when the query throws.
        Connection c = DriverManager.getConnection("jdbc:mysql://" + ConfReader.getDB_ADDRESS() + "/" + ConfReader.getDB_NAME(), ConfReader.getDB_USER(), ConfReader.getDB_PW());
        try {
            PreparedStatement st = c.prepareStatement(sql);
            for (int i = 0; i < values.length; i++)
                st.setObject(i + 1, values[i]);
            ResultSet rs = st.executeQuery();
            // Returns null when no row matches, which the checks for removed rows rely on.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /** A multipart body of name/value pairs; a value "@file" is a file part, "@" one with no file chosen. */
    static byte[] multipart(String... nv) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < nv.length; i += 2) {
            // The boundary is the literal B, which matches the Content-Type the request double
            // reports for multipart bodies.
            String head = "--B\r\nContent-Disposition: form-data; name=\"" + nv[i] + "\"";
            String value = nv[i + 1];
            if (value.startsWith("@")) {
                // A Windows client path tests that only the base name is kept: "@me.gif" is sent
                // as filename C:\pics\me.gif and is stored as logo "me.gif" in the file
                // USER_me.gif.
                head += "; filename=\"" + (value.length() > 1 ? "C:\\pics\\" + value.substring(1) : "") + "\"\r\nContent-Type: image/gif";
                // The file content is just a GIF header. An empty filename with empty content
                // stands for a file field left blank.
                value = value.length() > 1 ? "GIF89a" : "";
            }
            // ISO-8859-1 writes one byte per character, so "ä" in the test values is sent as a
            // single byte.
            b.write((head + "\r\n\r\n" + value + "\r\n").getBytes("ISO-8859-1"));
        }
        // The closing delimiter ends the body after the last part.
        b.write("--B--\r\n".getBytes("ISO-8859-1"));
        return b.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static <T> T double_(Class<T> type, InvocationHandler h) {
        // The proxy routes every interface method through h. A method h doesn't handle returns
        // null, and a null for a primitive return type throws, so handlers must answer those
        // methods themselves.
        return (T) Proxy.newProxyInstance(BarFlyTest.class.getClassLoader(), new Class[] {type}, h);
    }

    /** Posts to the servlet (multipart when body is given, else the parameters); returns where it redirects to. */
    static String post(HttpServlet servlet, final String user, final byte[] body, String... params) throws Exception {
        // Parameters come in name/value pairs; an odd count makes params[i + 1] throw.
        final Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2)
            p.put(params[i], params[i + 1]);
        final ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
        // The session returns user for any getAttribute key, so a null user is a visitor who is
        // not logged in, as in the register posts.
        final HttpSession session = double_(HttpSession.class, (o, m, a) -> m.getName().equals("getAttribute") ? user : null);
        HttpServletRequest req = double_(HttpServletRequest.class, (o, m, a) -> {
            switch (m.getName()) {
                case "getParameter": return p.get(a[0]);
                case "getSession": return session;
                case "getMethod": return "POST";
                // A plain-parameter post declares a urlencoded form with an empty body; only a
                // given body is declared as multipart with boundary B.
                case "getContentType": return body == null ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=B";
                // getContentLength returns an int, so the handler must give a number here rather
                // than fall through to null.
                case "getContentLength": return body == null ? 0 : body.length;
                case "getInputStream": return new ServletInputStream() {
                    public int read() { return in.read(); }
                    // The stream reports itself finished once the in-memory body has been read to
                    // the end.
                    public boolean isFinished() { return in.available() == 0; }
                    public boolean isReady() { return true; }
                    public void setReadListener(ReadListener l) { }
                };
                default: return null;
            }
        });
        // A one-element array lets the lambda record the redirect; it stays null if the servlet
        // never redirects.
        final String[] to = new String[1];
        HttpServletResponse res = double_(HttpServletResponse.class, (o, m, a) -> {
            switch (m.getName()) {
                // Page output is thrown away, since the tests look only at redirects.
                case "getWriter": return new PrintWriter(new StringWriter());
                // encodeURL returns its argument unchanged, so the asserted targets are exactly
                // what the servlet built.
                case "encodeURL": return a[0];
                case "sendRedirect": to[0] = (String) a[0]; return null;
                default: return null;
            }
        });
        // Each post uses a fresh servlet, so init() runs before doPost, as a container would do.
        servlet.init();
        // getMethod finds only public methods, so the servlet must override doPost as public.
        // Otherwise getMethod throws NoSuchMethodException. Exceptions thrown inside doPost arrive
        // wrapped in InvocationTargetException.
        servlet.getClass().getMethod("doPost", HttpServletRequest.class, HttpServletResponse.class).invoke(servlet, req, res);
        return to[0];
    }

    static byte[] registration(String passwd2, String picture) throws Exception {
        // passwd1 is fixed at "pw"; passwd2 and picture are left open so a test can cause a
        // password mismatch or leave out the picture.
        return multipart("firstname", "Matti", "lastname", "Meikäläinen", "username", USER, "passwd1", "pw", "passwd2", passwd2,
                "music", "rock", "song", "Kärpät", "tracking", "yes", "picture", picture);
    }

    @Test
    public void registerWithPicture() throws Exception {
        // register is called with no session user. The lastname with a non-ASCII character must
        // come back unchanged from the database.
        assertEquals("/bf/login.jsp?register=true", post(new Upload(), null, registration("pw", "@me.gif"), "request_type", "register"));
        assertEquals("Meikäläinen", row("SELECT lastname FROM profiles WHERE username=?", USER));
        // The form value tracking=yes is stored as 1.
        assertEquals("me.gif", row("SELECT logo FROM profiles WHERE username=? AND tracking=1", USER));
        // A newly registered user starts with connected 0 in the variables table.
        assertEquals("0", row("SELECT connected FROM variables WHERE username=?", USER));
        assertTrue(new File(ConfReader.getUPLOAD_DIR(), USER + "_me.gif").isFile());
        // Registering the same name again is refused, with a URL-encoded message: spaces become
        // "+" and the quotes become %27.
        assertTrue(post(new Upload(), null, registration("pw", "@me.gif"), "request_type", "register").endsWith("register.jsp?register_error=User+%27" + USER + "%27+already+exists.+Please+choose+another+name."));
    }

    @Test
    public void updateProfileWithPicture() throws Exception {
        // The user is registered with no picture ("@") and then updated as the session user; the
        // result of this setup post isn't checked.
        post(new Upload(), null, registration("pw", "@"), "request_type", "register");
        byte[] update = multipart("firstname", "Maija", "lastname", "M", "passwd1", "new", "passwd2", "new", "music", "jazz", "song", "s",
                "tracking", "no", "picture", "@me.gif");
        assertEquals("/bf/login/profile.jsp?update=done", post(new Upload(), USER, update, "request_type", "update"));
        // CONCAT_WS joins the columns with spaces: tracking "no" becomes 0, and the new picture
        // name fills the logo column.
        assertEquals("Maija jazz new me.gif 0", row("SELECT CONCAT_WS(' ', firstname, favmusic, password, logo, tracking) FROM profiles WHERE username=?", USER));
        assertTrue(new File(ConfReader.getUPLOAD_DIR(), USER + "_me.gif").isFile());
    }

    static byte[] bar(String x, String logo) throws Exception {
        return multipart("barname", BAR, "address", "Rotuaari 1", "phone", "123", "category", "pub", "openhours", "12-02",
                "x_coord", x, "y_coord", "25.47", "radius", "0.0003", "logo", logo);
    }

    @Test
    public void addBarWithLogo() throws Exception {
        // AddBar gets every field, barname included, from the multipart body, so no request
        // parameters are passed.
        assertEquals("/bf/login/addbar.jsp?update=done", post(new AddBar(), USER, bar("65.013", "@logo.gif")));
        // The form fields x_coord, y_coord and radius land in the columns xcoord, ycoord and r.
        assertEquals("Rotuaari 1 logo.gif 65.013 25.47 0.0003", row("SELECT CONCAT_WS(' ', address, logo, xcoord, ycoord, r) FROM bars WHERE name=?", BAR));
        assertTrue(new File(ConfReader.getUPLOAD_DIR(), BAR + "_logo.gif").isFile());
    }

    @Test
    public void updateBarWithLogo() throws Exception {
        // The bar is first added from plain parameters with no body. UpdateBar then gets the bar's
        // name as a request parameter and the new values in the multipart body.
        post(new AddBar(), USER, null, "barname", BAR, "address", "a", "phone", "1", "category", "c", "openhours", "o",
                "x_coord", "1", "y_coord", "2", "radius", "3");
        byte[] update = multipart("address", "Kauppurienkatu", "phone", "456", "category", "bar", "openhours", "14-04",
                "x_coord", "65.014", "y_coord", "25.466", "radius", "0.0004", "logo", "@logo.gif");
        assertEquals("/bf/login/updatebar.jsp?errorcode=done", post(new UpdateBar(), USER, update, "barname", BAR));
        assertEquals("Kauppurienkatu 456 bar 14-04 logo.gif 65.014 25.466 0.0004",
                row("SELECT CONCAT_WS(' ', address, phone, category, openhours, logo, xcoord, ycoord, r) FROM bars WHERE name=?", BAR));
    }

    @Test
    public void loginSearchAndLogout() throws Exception {
        // These calls go straight to mysqlhandler's shared static connection, which must be open
        // first.
        open();
        mysqlhandler.newUser("Matti", "M", USER, "", "", "", "rock", "s", "me.gif", "", "pw", "", 1);
        mysqlhandler.newBar(BAR, "a", "1", "pub", "o", "", "", 1, 2, 3);
        // A wrong password must return false before the correct one is tried.
        assertFalse(mysqlhandler.loginUser(USER, "wrong", "10.0.0.1"));
        assertTrue(mysqlhandler.loginUser(USER, "pw", "10.0.0.1"));
        // A successful login sets connected to 1 and stores the IP that was passed in.
        assertEquals("1 10.0.0.1", row("SELECT CONCAT_WS(' ', connected, ip) FROM variables WHERE username=?", USER));
        assertEquals("Matti", mysqlhandler.searchUser(USER)[0][1]);
        // searchBar joins the fields with "#". Empty fields stay as empty slots, and "%" follows
        // the last one.
        assertEquals(BAR + "#a#1#pub#o###%", mysqlhandler.searchBar(BAR));
        mysqlhandler.saveLocation("10.0.0.1", 65.5, 25.5);
        // getLocation returns what saveLocation stored for that IP; the arrays are compared with
        // zero tolerance.
        assertArrayEquals(new double[] {65.5, 25.5}, mysqlhandler.getLocation("10.0.0.1"), 0);
        assertEquals("No users", mysqlhandler.usersInBar(BAR));
        mysqlhandler.saveBar("10.0.0.1", BAR);
        // After saveBar puts the user's IP in the bar, usersInBar lists the user's name followed
        // by <br/>.
        assertEquals(USER + "<br/>", mysqlhandler.usersInBar(BAR));
        mysqlhandler.logoutUser(USER);
        assertEquals("0", row("SELECT connected FROM variables WHERE username=?", USER));
        // The test removes its own rows and closes the connection, then checks with the separate
        // connection that the rows are gone.
        mysqlhandler.removeBar(BAR);
        mysqlhandler.removeUSer(USER);
        mysqlhandler.closeConnection();
        assertNull(row("SELECT name FROM bars WHERE name=?", BAR));
        assertNull(row("SELECT username FROM variables WHERE username=?", USER));
    }

    @Test
    public void trackedUsersPositionArrivesFromTheServer() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("soapserver", "127.0.0.1");
        // Port 0 picks a free port; the socket is closed again so that HTTP.startup can bind the
        // same port.
        try (ServerSocket s = new ServerSocket(0)) {
            settings.setProperty("soapport", "" + s.getLocalPort());
        }
        String url = "http://127.0.0.1:" + settings.getProperty("soapport") + "/rotuaari";
        HTTP.startup(url);
        // RServer's own session manager on the rotuaari database, which keeps one session a user
        SessionManagerController sessions = new SessionManagerController(settings);
        // Both manager proxies answer getLocation with Location(25.464, 65.0615, 0), and the row
        // later shows xcrd 65.0615 and ycrd 25.464, so the two values swap places on the way.
        // Every other method returns null.
        InvocationHandler server = (o, m, a) -> m.getName().equals("getLocation")
                ? new fi.talnemex.mediateam.rotuaari.datamodel.Location(25.464, 65.0615, 0) : null;
        Registry.publish("entitymanager", double_(EntityManager.class, server), EntityManager.class);
        Registry.publish("ekahaulocationmanager", double_(LocationManager.class, server), LocationManager.class);
        String shipped = System.getProperty("barfly.cff");
        File cff = File.createTempFile("barfly", ".cff");
        // Only the server URL changes in the temporary copy. The replaced text must appear exactly
        // like this in the shipped file; otherwise the copy still points at the old URL.
        Files.write(cff.toPath(), new String(Files.readAllBytes(Paths.get(shipped)), "UTF-8")
                .replace("http://127.0.0.1:8004/rotuaari/", url + "/").getBytes("UTF-8"));
        System.setProperty("barfly.cff", cff.getPath());
        ConfReader.readConfiguration();
        open();
        mysqlhandler.newUser("Matti", "M", USER, "", "", "", "rock", "s", "", "", "pw", "", 1);
        // ID is passed as the IP, and Location.addUser then tracks the user under that same key.
        mysqlhandler.loginUser(USER, "pw", ID);
        mysqlhandler.closeConnection();
        Location.addUser(ID);
        try {
            String sql = "SELECT CONCAT_WS(' ', xcrd, ycrd, bar) FROM variables WHERE username=?";
            // The loop waits up to 100 × 100 ms = 10 s for the background poller to write the
            // position and the nearest bar.
            for (int i = 0; i < 100 && !row(sql, USER).endsWith("Torikapakka"); i++)
                Thread.sleep(100);
            assertEquals("65.0615 25.464 Torikapakka", row(sql, USER));
            sessions.login("service@server.example", "password"); // as the library tools do: BarFly's session stays
            // A second login on the session manager must add a session and must not replace
            // BarFly's, so the count is 2.
            assertEquals(2, sessions.getSessions().size());
            Location.removeUser(ID); // log out and in again within the 10 s poll: one poller goes on
            Location.addUser(ID);
            long pollers = 0;
            // The loop counts live threads with a GetLocation frame on their stack. It retries
            // every 100 ms, up to 5 s, until at least one appears.
            for (int i = 0; i < 50 && pollers == 0; i++, Thread.sleep(100))
                pollers = Thread.getAllStackTraces().values().stream().filter(t -> Arrays.stream(t)
                        .anyMatch(f -> f.getClassName().equals(GetLocation.class.getName()))).count();
            assertEquals(1, pollers);
        } finally {
            Location.removeUser(ID);
            System.setProperty("barfly.cff", shipped);
            ConfReader.readConfiguration();
            cff.delete();
        }
    }

    @Test
    public void emptyFieldAndPasswordMismatchSendBack() throws Exception {
        // Only three fields are sent, and lastname is empty, so the registration is sent back
        // before any row is written.
        byte[] empty = multipart("firstname", "Matti", "lastname", "", "username", USER);
        assertEquals("/bf/register.jsp?empty_field=true", post(new Upload(), null, empty, "request_type", "register"));
        // passwd2 "other" doesn't match passwd1 "pw".
        assertEquals("/bf/register.jsp?password_match=false", post(new Upload(), null, registration("other", "@"), "request_type", "register"));
        assertEquals("/bf/login/profile.jsp?password_match=false", post(new Upload(), USER, multipart("firstname", "M", "lastname", "M",
                "passwd1", "a", "passwd2", "b"), "request_type", "update"));
        // A multipart AddBar post redirects under /bf/login/, while the plain-parameter posts
        // below redirect to /bf/addbar.jsp.
        assertEquals("/bf/login/addbar.jsp?errorcode=emptyField", post(new AddBar(), USER, multipart("barname", BAR, "address", "")));
        assertEquals("/bf/addbar.jsp?errorcode=emptyField", post(new AddBar(), USER, null, "barname", BAR, "address", "", "phone", "1",
                "category", "c", "openhours", "o", "x_coord", "1", "y_coord", "2", "radius", "3"));
        // A radius parameter that is missing altogether is treated like an empty field.
        assertEquals("/bf/addbar.jsp?errorcode=emptyField", post(new AddBar(), USER, null, "barname", BAR, "address", "a", "phone", "1",
                "category", "c", "openhours", "o", "x_coord", "1", "y_coord", "2"));
        assertEquals("/bf/updatebar.jsp?errorcode=emptyField", post(new UpdateBar(), USER, null, "barname", BAR, "address", "a", "phone", "1",
                "category", "c", "openhours", "o", "x_coord", "1", "y_coord", "2"));
        // None of the rejected posts may leave a row behind.
        assertNull(row("SELECT username FROM profiles WHERE username=?", USER));
        assertNull(row("SELECT name FROM bars WHERE name=?", BAR));
    }

    @Test
    public void tooBigOrNoPictureUploadSendsBack() throws Exception {
        // new char[600000] is all '\0' characters, and replace turns them into "x", which makes
        // one oversized form field.
        byte[] big = multipart("barname", BAR, "comment", new String(new char[600000]).replace('\0', 'x'));
        assertEquals("/bf/login/addbar.jsp?errorcode=screwYouToo", post(new AddBar(), USER, big));
        assertEquals("/bf/login/updatebar.jsp?errorcode=screwYouToo", post(new UpdateBar(), USER, big, "barname", BAR));
        // Upload passes the parser's rejection message on as a register_error.
        assertTrue(post(new Upload(), null, big, "request_type", "register").startsWith("/bf/register.jsp?register_error=the+request+was+rejected"));
        // a logo or picture that is no GIF, JPEG or PNG file is not written to the served folder
        assertEquals("/bf/login/addbar.jsp?errorcode=screwYouToo", post(new AddBar(), USER, bar("65.013", "@logo.html")));
        assertEquals("/bf/login/updatebar.jsp?errorcode=screwYouToo", post(new UpdateBar(), USER, bar("65.013", "@logo.html"), "barname", BAR));
        assertTrue(post(new Upload(), null, registration("pw", "@me.html"), "request_type", "register").endsWith("register_error=The+picture+must+be+a+GIF%2C+JPEG+or+PNG+file."));
        // Neither .html upload may exist under its prefixed name in the upload folder.
        assertFalse(new File(ConfReader.getUPLOAD_DIR(), BAR + "_logo.html").exists() || new File(ConfReader.getUPLOAD_DIR(), USER + "_me.html").exists());
        assertNull(row("SELECT name FROM bars WHERE name=?", BAR));
        assertNull(row("SELECT username FROM profiles WHERE username=?", USER));
    }

    @Test
    public void nonNumericCoordinatesSendBack() throws Exception {
        // A coordinate that isn't a number gives a relative redirect target.
        assertEquals("../login/addbar.jsp?errorcode=screwYouToo", post(new AddBar(), USER, bar("north", "@")));
        assertEquals("../login/updatebar.jsp?errorcode=screwYouToo", post(new UpdateBar(), USER, bar("north", "@"), "barname", BAR));
        // The handler's static connection must be closed after the failed post.
        assertTrue(mysqlhandler.conn.isClosed());
        assertNull(row("SELECT name FROM bars WHERE name=?", BAR));
    }

    @Test
    public void nearestBarIsTheOneWhoseAreaEdgeIsClosest() throws Exception {
        // readPositionTable must run before findClosestBar, which takes latitude first, as the
        // poller writes xcrd before ycrd.
        BarPosition.readPositionTable();
        assertEquals("Kulmabaari", BarPosition.findClosestBar(65.0630, 25.4560));
        assertEquals("Torikapakka", BarPosition.findClosestBar(65.0610, 25.4620));
        assertEquals("Satamabaari", BarPosition.findClosestBar(65.0650, 25.4740));
    }
}
