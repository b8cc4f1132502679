/*
 * Starts the SIP servlet container from the shipped sipcontainer.properties on a free port and
 * drives it with user agents on loopback. Each Agent logs in on construction and queues every
 * registry and messenger callback as a line that await searches. The tests cover registration and
 * profile storage with or without the database, message delivery and its failure, and a proxied
 * transaction whose callee is a bare UDP socket. They also cover SIPApp's own agents and watching
 * a buddy's data. Each test starts its own container, and stopContainer stops it afterwards.
 */
package fi.talnemex.mediateam.rotuaari.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fi.icecom.ipic.sip.servlet.servletcontainer.SipServletContainer;
import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessengerListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistryListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.ietf.sip.Contact;
import org.ietf.sip.SipAddress;
import org.ietf.sip.SipURL;
import org.junit.After;
import org.junit.Test;

/** The SIP servlets and the user agent: user agents log in through the SIP servlets in the container stand-in. */
public class SipServerTest {
    private static final String DOMAIN = "sip.server.example";
    private SipServletContainer container;

    /** The shipped descriptor on a free port, with or without the database. */
    private void start(boolean db) throws Exception {
        // Kept in the field so stopContainer can stop it after each test.
        container = startContainer(db);
    }

    /** The SIP servlet container of the shipped descriptor, started on a free port, with or without the database. */
    public static SipServletContainer startContainer(boolean db) throws Exception {
        // Port 0 lets the container take a free port, read back later by getPort. use_rotuaari_db
        // switches the registrar and presence servlets to the database together.
        Properties d = new Properties();
        d.load(ClassLoader.getSystemResourceAsStream("sipcontainer.properties"));
        d.setProperty("context.containerport", "0");
        d.setProperty("registrar.init.use_rotuaari_db", "" + db);
        d.setProperty("presence.init.use_rotuaari_db", "" + db);
        SipServletContainer container = new SipServletContainer(d);
        container.start();
        return container;
    }

    @After
    public void stopContainer() {
        // This also runs after a test that has already stopped the container itself.
        container.stop();
    }

    /** A user agent of the address (user@domain), logged in to the container, and the callbacks it got, one
     * "method [args]" line each. */
    public static class Agent {
        public final SIPUA ua;
        /**
         * Callbacks in arrival order, filled by the listener proxy and drained by await.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        public Agent(String address, SipServletContainer container) throws Exception {
            // A local agent on its own free port, pointed at the container's loopback address and
            // port.
            ua = new SIPApp(false, 100).createNewSIPUA(TestServer.freePort(), address, DOMAIN, "127.0.0.1",
                "127.0.0.1:" + container.getPort(), true);
            // One dynamic proxy implements both listener interfaces and records every callback as
            // its method name and arguments. Callbacks returning int get 0, since a proxy may not
            // return null for a primitive.
            Object l = Proxy.newProxyInstance(Agent.class.getClassLoader(),
                new Class[] {SIPRegistryListener.class, SIPMessengerListener.class}, (p, m, a) -> {
                    events.add(m.getName() + " " + (a == null ? "[]" : Arrays.toString(a)));
                    return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
                });
            ua.getSIPRegistry().addSIPRegistryListener((SIPRegistryListener) l);
            ua.getSIPMessenger().addSIPMessengerListener((SIPMessengerListener) l);
            // The constructor returns only once loginSucceeded has arrived, so every new Agent is
            // already registered.
            ua.getSIPRegistry().login(null);
            await("loginSucceeded");
        }

        /** The next callback of that name, others before it skipped. */
        public String await(String name) throws InterruptedException {
            // Each poll waits up to 10 s, and non-matching lines are discarded for good. The
            // trailing space keeps a name from matching a longer one that starts with it.
            for (String e; (e = events.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (e.startsWith(name + " ")) return e;
            }
            throw new AssertionError("no " + name);
        }
    }

    private Agent agent(String user) throws Exception {
        return new Agent(user + "@" + DOMAIN, container);
    }

    private static User user(String xml) {
        User u = new User();
        u.setXML(xml);
        return u;
    }

    /**
     * The user's address in the test domain, as the container's contact lookups take it.
     */
    private SipAddress address(String user) {
        return new SipAddress(new SipURL(user, DOMAIN, -1));
    }

    @Test
    public void registerStoresContactAndProfileAndLogoutUnregisters() throws Exception {
        start(false);
        Agent alice = agent("alice");
        // Login registers exactly one contact for alice.
        assertEquals(1, container.getContacts(address("alice")).size());

        // The profile travels as extension data of the contact; the non-ASCII name shows it is
        // stored as UTF-8.
        alice.ua.getSIPRegistry().sendUserData(user("<entity><name>Äijä</name></entity>"), "alice@" + DOMAIN);
        alice.await("sendingUserDataSucceeded");
        assertTrue(new String(container.getExtensionDataFromContact(address("alice")), "UTF-8").contains("Äijä"));

        alice.ua.getSIPRegistry().logout();
        alice.await("loggedOut");
        // Logout removes the contact again.
        assertEquals(0, container.getContacts(address("alice")).size());
    }

    @Test
    public void registrarStoresTheProfileInTheDatabase() throws Exception {
        start(true);
        EntityDBAccess db = new EntityDBAccessHandler();
        String name = "siptest" + System.nanoTime();
        // The user is added straight to the database under a run-unique name and removed as itself
        // in finally.
        String id = db.addUser(name + "@" + DOMAIN, "pw", new User());
        try {
            Agent a = agent(name);
            User u = new User();
            u.setAttribute("/entity/mood", "happy");
            // Only the update entity of u is sent. The registrar must write it through, or the
            // database would not read mood happy.
            a.ua.getSIPRegistry().sendUserData((User) u.getUpdateEntity(), name + "@" + DOMAIN);
            a.await("sendingUserDataSucceeded");
            assertEquals("happy", db.getEntity(id, id).getAttribute("/entity/mood"));
        } finally {
            db.removeEntity(id, id);
        }
    }

    @Test
    public void messageReachesTheRegisteredUserAndAnUnknownOneGets404() throws Exception {
        start(false);
        Agent alice = agent("alice");
        Agent bob = agent("bob");
        alice.ua.getSIPMessenger().sendMessage("bob@" + DOMAIN, null, "chat", "Hei Bob");
        // Only the text before the first ", F" is compared, which is the body, content type and
        // sender; the remaining arguments are dropped.
        assertEquals("messageReceived [Hei Bob, chat, alice@" + DOMAIN, bob.await("messageReceived").split(", F")[0]);
        assertEquals("sendMesssageSucceeded [, bob@" + DOMAIN + ", null]", alice.await("sendMesssageSucceeded"));

        alice.ua.getSIPMessenger().sendMessage("nobody@" + DOMAIN, null, "chat", "?");
        // nobody has no contact, so the send fails.
        assertEquals("sendMessageFailed [, nobody@" + DOMAIN + ", null]", alice.await("sendMessageFailed"));

        // Stopping the container under a logged-in agent makes bob report connectionFailed and
        // then loggedOut.
        container.stop();
        bob.await("connectionFailed");
        bob.await("loggedOut");
    }

    /** A callee that answers 180 before 200: the proxy passes the 200 on too. */
    @Test
    public void proxyPassesTheFinalResponseAfterAProvisionalOne() throws Exception {
        start(false);
        Agent alice = agent("alice");
        // carol is a bare UDP socket registered by hand as a contact, so the test itself plays the
        // callee and chooses its responses.
        try (DatagramSocket carol = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            List contacts = new ArrayList();
            contacts.add(new Contact(new SipURL("carol", "127.0.0.1", carol.getLocalPort()), null));
            container.setContacts(address("carol"), contacts);
            alice.ua.getSIPMessenger().sendMessage("carol@" + DOMAIN, null, "chat", "Hei");
            DatagramPacket request = new DatagramPacket(new byte[8192], 8192);
            carol.setSoTimeout(10000);
            carol.receive(request);
            StringBuilder headers = new StringBuilder();
            // Via, From, To, Call-ID and CSeq are copied from the request, matched
            // case-insensitively, so the responses belong to its transaction.
            for (String line : new String(request.getData(), 0, request.getLength(), "UTF-8").split("\r\n")) {
                if (line.toLowerCase().matches("(via|from|to|call-id|cseq):.*")) headers.append(line).append("\r\n");
            }
            // 180 goes first, then 200. alice succeeding shows the proxy forwarded the final
            // response after the provisional one.
            for (String status : new String[] {"180 Ringing", "200 OK"}) {
                byte[] b = ("SIP/2.0 " + status + "\r\n" + headers + "Content-Length: 0\r\n\r\n").getBytes("UTF-8");
                carol.send(new DatagramPacket(b, b.length, request.getSocketAddress()));
            }
            assertEquals("sendMesssageSucceeded [, carol@" + DOMAIN + ", null]", alice.await("sendMesssageSucceeded"));
        }
    }

    /** SIPApp's agents, joined as its main joins them, log in and send their test message to testuser: it arrives. */
    @Test
    public void sipAppAgentsTestMessagesArrive() throws Exception {
        start(false);
        Agent testuser = agent("testuser");
        // i takes 1 and 3, giving agents 1entity.manager and 3entity.manager in another domain.
        // Each is wired as main wires it, with the SIPApp as its own listener and setUA invoked by
        // reflection, and each one's message must reach testuser.
        for (int i = 1; i <= 3; i += 2) {
            SIPApp app = new SIPApp(false, 5);
            SIPUA ua = app.createNewSIPUA(TestServer.freePort(), i + "entity.manager@sip.example", DOMAIN, "127.0.0.1",
                "127.0.0.1:" + container.getPort(), true);
            ua.getSIPRegistry().addSIPRegistryListener(app);
            ua.getSIPMessenger().addSIPMessengerListener(app);
            Method setUA = SIPApp.class.getDeclaredMethod("setUA", SIPUA.class); // private, called by main
            setUA.setAccessible(true);
            setUA.invoke(app, ua);
            ua.getSIPRegistry().login(null);
            assertEquals("messageReceived [<entity>kkk</entity>, testi viesti, " + i + "entity.manager@sip.example",
                testuser.await("messageReceived").split(", F")[0]);
        }
    }

    @Test
    public void watcherGetsTheBuddysDataOnAcceptAndOnEachChange() throws Exception {
        start(false);
        // entity.manager logs in first, and the first assertion shows it receives the data bob
        // sends.
        Agent manager = agent("entity.manager");
        Agent alice = agent("alice");
        Agent bob = agent("bob");
        bob.ua.getSIPRegistry().sendUserData(user("<entity><mood>1</mood></entity>"), "bob@" + DOMAIN);
        assertTrue(manager.await("receivedUserData").contains("<mood>1</mood>"));

        // alice asks to watch bob, and bob's callback names alice in both arguments.
        alice.ua.getSIPRegistry().sendRequestToWatch("bob@" + DOMAIN, "alice@" + DOMAIN);
        assertEquals("receivedRequestToWatch [alice@" + DOMAIN + ", alice@" + DOMAIN + "]",
            bob.await("receivedRequestToWatch"));
        bob.ua.getSIPRegistry().acceptRequestToWatch("alice@" + DOMAIN);
        // Several receivedUserData callbacks may arrive; the loop waits for the one whose last
        // argument is true, which carries bob's mood 1.
        String got = alice.await("receivedUserData");
        while (!got.endsWith("true]")) got = alice.await("receivedUserData");
        assertTrue(got.startsWith("receivedUserData [bob@" + DOMAIN + ", <entity><mood>1</mood></entity>"));

        // Each later change reaches the watcher, whether bob sends it or entity.manager sends it
        // for bob as a third party.
        bob.ua.getSIPRegistry().sendUserData(user("<entity><mood>2</mood></entity>"), "bob@" + DOMAIN);
        assertTrue(alice.await("receivedUserData").contains("<mood>2</mood>"));
        manager.ua.getSIPRegistry().thirdPartySendUserData("bob@" + DOMAIN, user("<entity><mood>3</mood></entity>"),
            "entity.manager@" + DOMAIN);
        assertTrue(alice.await("receivedUserData").contains("<mood>3</mood>"));
    }
}
