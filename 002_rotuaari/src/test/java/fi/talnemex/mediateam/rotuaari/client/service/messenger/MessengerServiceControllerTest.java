/*
 * Logs two users' SIP user agents in to a container that each test starts and stop() ends. Each
 * user gets a MessengerServiceController, and the test drives a chat between them: start, send,
 * ignore, unignore and remove. Every step is checked by counting bundle-built lines in each side's
 * chat text area, polling because lines arrive from other threads. messenger() reads sip's port,
 * so the container must be started first.
 */
package fi.talnemex.mediateam.rotuaari.client.service.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fi.icecom.ipic.sip.servlet.servletcontainer.SipServletContainer;
import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.sip.SIPApp;
import fi.talnemex.mediateam.rotuaari.sip.SipServerTest;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistryListener;

import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/** Two messengers chat through their user agents over the SIP container stand-in. */
public class MessengerServiceControllerTest {
    /**
     * Expected chat lines are built from the same MessengerResources keys, so they match whatever
     * text the bundle holds.
     */
    private static final ResourceBundle TEXT = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources");
    private SipServletContainer sip;

    @After
    public void stop() {
        sip.stop();
    }

    /** A messenger whose client knows both users and whose user agent is logged in. */
    private MessengerServiceController messenger(String me, User... users) throws Exception {
        ServicesTestSupport c = new ServicesTestSupport(null, null);
        // Both clients know both users by ID, so each side can resolve the other.
        for (User u : users) c.entities.put(u.getID(), u);
        // The key is the class name, "!", and the SIP address, which must match the ID form of the
        // users created with newUser.
        c.user = (User) c.entities.get(User.class.getName() + "!" + me + "@sip.server.example");
        // Each user agent gets its own free local port and uses the container's port as its server
        // address.
        c.sipUA = new SIPApp(false, 100).createNewSIPUA(TestServer.freePort(), me + "@sip.server.example", "sip.server.example", "127.0.0.1", "127.0.0.1:" + sip.getPort(), true);
        CountDownLatch in = new CountDownLatch(1);
        c.sipUA.getSIPRegistry().addSIPRegistryListener((SIPRegistryListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {SIPRegistryListener.class}, (p, m, a) -> {
                if (m.getName().equals("loginSucceeded")) in.countDown();
                // Proxied methods returning int get 0, since a null return cannot be unboxed to
                // int; every other method gets null.
                return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
            }));
        c.sipUA.getSIPRegistry().login(null);
        // Waits up to 5 s for loginSucceeded, so the controller is only initialised once the agent
        // is logged in.
        assertTrue(in.await(5, TimeUnit.SECONDS));
        MessengerServiceController m = new MessengerServiceController();
        m.init("messenger", c.container);
        c.currentService = m;
        return m;
    }

    /** Waits until the chat shows the text so many times; lines from two threads may come in either order. */
    private static void await(MessengerServiceController m, String text, int times) throws InterruptedException {
        TextArea chat = (TextArea) m.chatView.getComponent(0);
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. For example, "x a x" split on "x" gives ["", " a ", ""], so
        // 3-1=2. Polls up to 50 times, 100 ms apart.
        for (int i = 0; i < 50 && chat.getText().split(Pattern.quote(text), -1).length - 1 < times; i++) Thread.sleep(100);
        // On failure, the whole chat text is the assertion message.
        assertEquals(chat.getText(), times, chat.getText().split(Pattern.quote(text), -1).length - 1);
    }

    @Test
    public void chatStartSendIgnoreUnignoreRemove() throws Exception {
        sip = SipServerTest.startContainer(false);
        User anna = ServicesTestSupport.newUser("anna"), ben = ServicesTestSupport.newUser("ben");
        anna.setAttribute("/entity/username", "anna@sip.server.example");
        MessengerServiceController a = messenger("anna", anna, ben), b = messenger("ben", anna, ben);

        a.startNewChat(ben.getID());
        await(b, "\"anna\" " + TEXT.getString("enters_Chat"), 1);
        await(a, "\"ben\" " + TEXT.getString("enters_Chat"), 1);

        // to "All", as typed in the input panel
        a.inputPanel.inputTextField.setText("Hei Ben!");
        // The "send" command is what the input panel handles when the user sends the typed text.
        a.inputPanel.actionPerformed(new ActionEvent(a.inputPanel, ActionEvent.ACTION_PERFORMED, "send"));
        await(b, "anna: Hei Ben!", 1);
        await(a, "anna: Hei Ben!", 1);

        // Once ben ignores anna, anna sees ben leave, and ben drops out of her input panel's list.
        b.ignoreUser("anna");
        await(a, "\"ben\" " + TEXT.getString("has_left_the_Chat"), 1);
        assertFalse(a.inputPanel.contains("ben"));
        // ben's "ohi" is sent while anna is ignored. The final assertion requires that it never
        // reaches anna's chat.
        b.inputPanel.inputTextField.setText("ohi");
        b.inputPanel.actionPerformed(new ActionEvent(b.inputPanel, ActionEvent.ACTION_PERFORMED, "send"));

        b.unignoreUser("anna");
        await(b, "\"anna\" " + TEXT.getString("unignored"), 1);
        // After unignoring, both sides see the other enter a second time, hence a count of 2.
        await(b, "\"anna\" " + TEXT.getString("enters_Chat"), 2);
        await(a, "\"ben\" " + TEXT.getString("enters_Chat"), 2);
        assertTrue(a.inputPanel.contains("ben"));
        b.removeUser("anna");
        await(a, "\"ben\" " + TEXT.getString("has_left_the_Chat"), 2);
        assertFalse(((TextArea) a.chatView.getComponent(0)).getText().contains("ohi"));
    }
}
