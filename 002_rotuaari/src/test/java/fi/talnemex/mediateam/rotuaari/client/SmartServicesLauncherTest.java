package fi.talnemex.mediateam.rotuaari.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fi.icecom.ipic.sip.servlet.servletcontainer.SipServletContainer;
import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.client.service.epoletti.EPoletOptionsPanel;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapManagerFileProxy;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.sip.SipServerTest;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import org.ietf.sip.SipAddress;
import org.ietf.sip.SipURL;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client run as the README runs it (its own JVM, its settings folder first on the class path, no window
 * manager) against this JVM's servers: the login dialog, the mood, options, exit, MapManagerFileProxy's main. */
public class SmartServicesLauncherTest {
    private static SipServletContainer sip;
    private static String name, userID;
    private final Rectangle moodDialog = new Rectangle(0, 40, 240, 220);

    @BeforeClass
    public static void startServers() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ServicesTestSupport.start();
        sip = SipServerTest.startContainer(false);
        name = ServicesTestSupport.U + "client";
        userID = ServicesTestSupport.addUser(name, new Location(25.4713, 65.0124));
    }

    @AfterClass
    public static void stopServers() {
        if (sip != null) sip.stop();
        ServicesTestSupport.removeAll();
    }

    /** The main in a JVM of its own with a settings folder of its own (this JVM's servers), its output in <tag>.out. */
    private static Process start(String tag, Class main, String... args) throws Exception {
        File dir = new File("target/" + name + tag);
        if (dir.mkdirs()) {
            Properties p = new Properties();
            p.load(ClassLoader.getSystemResourceAsStream("smartservices.properties"));
            p.setProperty("soapserverport", "" + new URL(SOAPUtil.getServerSOAPAddress("x")).getPort());
            p.setProperty("sipserver", "127.0.0.1:" + sip.getPort());
            p.setProperty("sipUAport", "" + TestServer.freePort());
            p.setProperty("localsoapport", "" + TestServer.freePort());
            p.setProperty("allowAutomaticLocating", "false");
            p.setProperty("applicationpath", dir + File.separator);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "smartservices.properties"))) {
                p.store(out, null);
            }
        }
        Vector<String> cmd = new Vector<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "--add-exports=java.desktop/sun.awt.image=ALL-UNNAMED", "-cp", dir + File.pathSeparator
            + System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(new File(dir, (args.length > 0 ? args[0] : "main") + ".out")).start();
    }

    private static String output(String tag, String run) throws Exception {
        return new String(Files.readAllBytes(new File("target/" + name + tag, run + ".out").toPath()), "UTF-8");
    }

    /** The language flag and "Save password?" of the login dialog are written to the settings; the next start
     * reads them back: the dialog holds the saved login and the client speaks the language. */
    @Test
    public void languageAndLoginChosenAtLoginAreReadAtTheNextStart() throws Exception {
        assertEquals(0, start("login", Driver.class, "login", name).waitFor());
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream("target/" + name + "login/smartservices.properties")) {
            saved.load(in);
        }
        assertEquals("en_US", saved.getProperty("currentlocale"));
        assertEquals(name, saved.getProperty("username"));
        assertEquals("pw", saved.getProperty("password"));

        assertEquals(0, start("login", Driver.class, "ok").waitFor());
        String out = output("login", "ok");
        assertTrue(out, out.contains("login dialog: " + name + " true\n") && out.contains("logged in: en_US\n"));
    }

    /** Options of the home's Tools menu lists the services' options (ePoletti's with its language and location
     * sensor choices) and opens on the home's; exit, once confirmed, logs out over SOAP and SIP. */
    @Test
    public void optionsOfTheServicesThenExitLogsOutOverSoapAndSip() throws Exception {
        Process client = start("exit", Driver.class, "exit", name + "@" + TestServer.DOMAIN);
        assertEquals(0, client.waitFor());
        String out = output("exit", "exit");
        assertTrue(out, out.contains("options: Koti [ePoletti, Mainokset, Koti]") && out.contains("ePoletti options: 2 choices"));
        assertFalse(TestServer.sessions.getSessions().containsValue(userID));
        SipAddress me = new SipAddress(new SipURL(name, TestServer.DOMAIN, -1));
        for (int i = 0; i < 50 && !sip.getContacts(me).isEmpty(); i++) Thread.sleep(100);
        assertEquals(0, sip.getContacts(me).size());
    }

    /** MapManagerFileProxy's main reads the maps the server cut (target/maps.xml, as the README has it first on
     * the class path) and prints the map of its point. */
    @Test
    public void mapManagerFileProxyMainPrintsTheMapOfItsPoint() throws Exception {
        File dir = new File("target/" + name + "maps");
        dir.mkdirs();
        Files.copy(new File("target/maps.xml").toPath(), new File(dir, "maps.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals(0, start("maps", MapManagerFileProxy.class).waitFor());
        assertTrue(output("maps", "main").contains("Map ID: 0x0xoulu1.png"));
    }

    private void click(Robot robot, int x, int y) {
        robot.mouseMove(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /** A pixel of the red "busy" icon where the mood dialog shows, looked for n times 0.1 s; null if none. */
    private Point busy(Robot robot, int n) throws InterruptedException {
        for (; n > 0; n--, Thread.sleep(100)) {
            BufferedImage shot = robot.createScreenCapture(moodDialog);
            for (int x = 0; x < shot.getWidth(); x++)
                for (int y = 0; y < shot.getHeight(); y++)
                    if ((shot.getRGB(x, y) & 0xffffff) == 0xff0000) return new Point(x + moodDialog.x, y + moodDialog.y);
        }
        return null;
    }

    /** The mood dialog opens in front of the main window, the second time too, and the mood chosen in it shows
     * in the status bar. */
    @Test
    public void moodDialogOpensInFrontOfTheWindowEachTime() throws Exception {
        Robot robot = new Robot();
        Process client = start("mood", SmartServicesLauncher.class, "-username", name + "@" + TestServer.DOMAIN,
            "-password", "pw");
        try {
            // the status bar's mood button (normal) once the client is up
            for (int n = 0; n < 600 && !Color.yellow.equals(robot.getPixelColor(229, 275)); n++) Thread.sleep(100);
            for (int i = 0; i < 2; i++) {
                click(robot, 229, 275);
                Point icon = busy(robot, 100);
                assertNotNull("no mood dialog in front, see target/" + name + "mood", icon);
                click(robot, icon.x, icon.y);
                for (int n = 0; n < 100 && (busy(robot, 1) != null || !Color.red.equals(robot.getPixelColor(229, 275))); n++);
                assertEquals(Color.red, robot.getPixelColor(229, 275));
            }
        } finally {
            client.destroy();
            client.waitFor();
        }
    }

    /** Plays the user in the client's JVM: starts the launcher's main and answers what it shows through the
     * components, as their clicks would; prints what it saw. "login": the English flag, the name, the password,
     * "Save password?" and Ok in the login dialog; "ok": Ok only; "exit": log in as the user named, then Options of
     * the home's Tools menu and its Ok, then the title bar's exit and Yes. */
    public static class Driver {
        public static void main(String[] a) throws Exception {
            boolean exit = a[0].equals("exit");
            new Thread(() -> SmartServicesLauncher.main(exit ? new String[] {"-username", a[1], "-password", "pw"}
                : new String[0])).start();
            if (!exit) {
                LoginView login = showing(LoginView.class);
                EventQueue.invokeAndWait(() -> {
                    Vector<TextField> fields = ServicesTestSupport.all(login, TextField.class);
                    Checkbox save = ServicesTestSupport.all(login, Checkbox.class).get(0);
                    if (a[0].equals("login")) {
                        login.actionPerformed(new ActionEvent(login, 0, "enFlag"));
                        fields.get(0).setText(a[1]);
                        fields.get(1).setText("pw");
                        save.setState(true);
                    }
                    System.out.println("login dialog: " + fields.get(0).getText() + " " + save.getState());
                    login.actionPerformed(new ActionEvent(login, 0, "ok"));
                });
            }
            SmartServicesView view = showing(SmartServicesView.class);
            System.out.println("logged in: " + Locale.getDefault());
            if (!exit) System.exit(0);

            Field f = SmartServicesView.class.getDeclaredField("smartServices");
            f.setAccessible(true);
            ActionListener home = (ActionListener) ((SmartServices) f.get(view)).getService("home");
            EventQueue.invokeLater(() -> home.actionPerformed(new ActionEvent(view, 0, "showOptions")));
            OptionsView options = showing(OptionsView.class);
            Choice services = ServicesTestSupport.all(options, Choice.class).get(0);
            Vector<String> items = new Vector<>();
            for (int i = 0; i < services.getItemCount(); i++) items.add(services.getItem(i));
            System.out.println("options: " + services.getSelectedItem() + " " + items);
            EPoletOptionsPanel epolet = ServicesTestSupport.all(options, EPoletOptionsPanel.class).get(0);
            System.out.println("ePoletti options: " + ServicesTestSupport.all(epolet, Choice.class).size() + " choices");
            Vector<Button> buttons = ServicesTestSupport.all(options, Button.class);
            press(buttons.lastElement());
            while (options.isShowing()) Thread.sleep(100);

            TitlePanel title = ServicesTestSupport.all(view, TitlePanel.class).get(0);
            EventQueue.invokeLater(() -> title.actionPerformed(new ActionEvent(title, 0, "quit")));
            for (Button b : ServicesTestSupport.all(showing(ExitView.class), Button.class)) {
                if (b.getActionCommand().equals("yes")) press(b);
            }
            Thread.sleep(30000);
            System.exit(2);
        }

        private static void press(Button b) {
            EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED,
                b.getActionCommand())));
        }

        /** The showing window, or component in a showing window, of the type; waits for it up to 60 s. */
        private static <T> T showing(Class<T> type) throws InterruptedException {
            for (int i = 0; i < 600; i++, Thread.sleep(100)) {
                for (Window w : Window.getWindows()) {
                    if (!w.isShowing()) continue;
                    if (type.isInstance(w)) return type.cast(w);
                    Vector<T> in = ServicesTestSupport.all(w, type);
                    if (!in.isEmpty()) return in.get(0);
                }
            }
            throw new AssertionError("no " + type.getSimpleName());
        }
    }
}
