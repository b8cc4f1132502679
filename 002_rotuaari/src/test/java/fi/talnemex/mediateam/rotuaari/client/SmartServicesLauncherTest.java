package fi.talnemex.mediateam.rotuaari.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fi.icecom.ipic.sip.servlet.servletcontainer.SipServletContainer;
import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.sip.SipServerTest;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;

import org.junit.Assume;
import org.junit.Test;

/** C4: the client run as the README runs it (its own JVM, no window manager): the mood dialog opens in front of the
 * main window, the second time too, and the mood chosen in it shows in the status bar. */
public class SmartServicesLauncherTest {
    private final Robot robot;
    private final Rectangle moodDialog = new Rectangle(0, 40, 240, 220);

    public SmartServicesLauncherTest() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        robot = new Robot();
    }

    private void click(int x, int y) {
        robot.mouseMove(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /** A pixel of the red "busy" icon where the mood dialog shows, looked for n times 0.1 s; null if none. */
    private Point busy(int n) throws InterruptedException {
        for (; n > 0; n--, Thread.sleep(100)) {
            BufferedImage shot = robot.createScreenCapture(moodDialog);
            for (int x = 0; x < shot.getWidth(); x++)
                for (int y = 0; y < shot.getHeight(); y++)
                    if ((shot.getRGB(x, y) & 0xffffff) == 0xff0000) return new Point(x + moodDialog.x, y + moodDialog.y);
        }
        return null;
    }

    @Test
    public void moodDialogOpensInFrontOfTheWindowEachTime() throws Exception {
        ServicesTestSupport.start();
        SipServletContainer sip = SipServerTest.startContainer(false);
        String name = ServicesTestSupport.U + "mood";
        ServicesTestSupport.addUser(name, new Location(25.4713, 65.0124));
        File dir = new File("target/" + name);
        dir.mkdirs();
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
        Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "--add-exports=java.desktop/sun.awt.image=ALL-UNNAMED", "-cp", dir + File.pathSeparator
            + System.getProperty("java.class.path"), SmartServicesLauncher.class.getName(),
            "-username", name + "@" + TestServer.DOMAIN, "-password", "pw").redirectErrorStream(true)
            .redirectOutput(new File(dir, "client.out")).start();
        try {
            // the status bar's mood button (normal) once the client is up
            for (int n = 0; n < 600 && !Color.yellow.equals(robot.getPixelColor(229, 275)); n++) Thread.sleep(100);
            for (int i = 0; i < 2; i++) {
                click(229, 275);
                Point icon = busy(100);
                assertNotNull("no mood dialog in front, see " + new File(dir, "client.out"), icon);
                click(icon.x, icon.y);
                for (int n = 0; n < 100 && (busy(1) != null || !Color.red.equals(robot.getPixelColor(229, 275))); n++);
                assertEquals(Color.red, robot.getPixelColor(229, 275));
            }
        } finally {
            client.destroy();
            sip.stop();
            ServicesTestSupport.removeAll();
        }
    }
}
