package fi.talnemex.mediateam.rotuaari.client;

import electric.server.http.HTTP;

import fi.talnemex.mediateam.rotuaari.server.EkahauLocationManager;
import fi.talnemex.mediateam.rotuaari.server.EntityManagerController;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManagerController;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Properties;

/** The server of the client's tests in this JVM: RServer's session, entity and Ekahau location managers published
 * on a free port (the Ekahau stand-in sees this machine at pixel 400,200 of oulu1.png), and the client pointed at it. */
public class TestServer {
    public static final String DOMAIN = "sip.server.example";
    public static SessionManagerController sessions;
    private static int port;

    public static synchronized void start() throws Exception {
        if (sessions != null) return;
        port = freePort();
        HTTP.startup("http://127.0.0.1:" + port + "/rotuaari");
        Properties p = new Properties();
        p.setProperty("soapserver", "127.0.0.1");
        p.setProperty("soapport", "" + port);
        sessions = new SessionManagerController(p);
        new EntityManagerController(sessions, null);
        File devices = File.createTempFile("ekahau", ".txt");
        devices.deleteOnExit();
        Files.write(devices.toPath(), "127.0.0.1 oulu1.png 400 200\n".getBytes());
        System.setProperty("ekahau.devices", devices.getPath());
        new EkahauLocationManager(sessions);
        set(SOAPUtil.class, null, "serverPort", port);
    }

    /** The client before its init: the shipped settings with this server's port (what init would have read). */
    public static SmartServices client() throws Exception {
        SmartServices s = new SmartServices(null, null);
        Properties p = new Properties();
        p.load(ClassLoader.getSystemResourceAsStream("smartservices.properties"));
        p.setProperty("soapserverport", "" + port);
        set(SmartServices.class, s, "properties", p);
        set(SmartServices.class, null, "singleton", s);
        return s;
    }

    /** A port free for TCP and UDP (a SIP user agent takes both). */
    public static int freePort() throws Exception {
        while (true) {
            try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(s.getLocalPort())) {
                return s.getLocalPort();
            } catch (SocketException takenForUdp) {
            }
        }
    }

    public static void set(Class c, Object target, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
