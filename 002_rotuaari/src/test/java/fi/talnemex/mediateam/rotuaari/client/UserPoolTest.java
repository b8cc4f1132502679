package fi.talnemex.mediateam.rotuaari.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fi.icecom.ipic.sip.servlet.servletcontainer.SipServletContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.sip.SipServerTest;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.sip.SIPApp;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistryListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;

import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Through the user pool and the SIP server: my changed data goes out (and stays pending while no send is
 * accepted), a watched user's data comes in once my watch request is accepted (a change that comes before I hold the user does not stand in for the whole user), and a
 * push from the entity manager (RServer.SIP_ID) updates me. */
public class UserPoolTest {
    private static final String PREFIX = "fi.talnemex.mediateam.rotuaari.datamodel.User!";
    private SipServletContainer sip;

    private SIPUA ua(String name) throws Exception {
        return new SIPApp(false, 40000).createNewSIPUA(TestServer.freePort(), name, TestServer.DOMAIN, "127.0.0.1",
            "127.0.0.1:" + sip.getPort(), true);
    }

    /** As SmartServices.tryLogin joins them: session, entity pool, SIP UA, user pool. */
    private UserPool pool(String name, SmartServices client) throws Exception {
        EntityPool entities = new EntityPool(TestServer.sessions.login(name, "pw"));
        entities.start();
        return new UserPool(PREFIX + name, ua(name).getSIPRegistry(), client, entities);
    }

    private static void await(String what, Object expected, User user) throws InterruptedException {
        for (int i = 0; i < 200 && !expected.equals(user.getAttribute(what)); i++) Thread.sleep(100);
        assertEquals(expected, user.getAttribute(what));
    }

    @Test
    public void dataOfWatchedUsersAndOfTheEntityManagerArrives() throws Exception {
        TestServer.start();
        sip = SipServerTest.startContainer(false);
        EntityDBAccess db = new EntityDBAccessHandler();
        String a = "clienttesta" + System.nanoTime() + "@" + TestServer.DOMAIN;
        String b = "clienttestb" + System.nanoTime() + "@" + TestServer.DOMAIN;
        Vector visibility = new Vector();
        visibility.addElement("PUBLIC");
        User named = new User();
        named.setAttribute("/entity/name", "A");
        named.setVisibility("/entity/name", visibility);
        db.addUser(a, "pw", named);
        db.addUser(b, "pw", new User());
        SIPUA manager = ua(RServer.SIP_ID);
        try {
            SmartServices client = TestServer.client();
            UserPool poolA = pool(a, client);
            UserPool poolB = pool(b, client);
            User me = poolA.getUser(PREFIX + a);
            me.setAttribute("/entity/mood", "party");
            me.setVisibility("/entity/mood", visibility);
            Vector watchers = new Vector();
            watchers.addElement(b);
            me.setAttribute("/entity/watchers", watchers);
            // a NOTIFY of a's profile change (only the changes) before b has a: b still gets the whole a
            User change = new User();
            change.setAttribute("/entity/mood", "busy");
            poolB.receivedUserData(a, (User) change.getUpdateEntity(), a, true);
            User aSeenByB = poolB.getUser(PREFIX + a);
            assertEquals("A", aSeenByB.getAttribute("/entity/name"));
            poolA.start();
            poolB.start();
            await("/entity/mood", "party", aSeenByB);
            // the registrar accepted a's send: the sent changes are cleared
            for (int i = 0; i < 50 && !me.getChangedAttributes().isEmpty(); i++) Thread.sleep(100);
            assertTrue(me.getChangedAttributes().isEmpty());

            CountDownLatch in = new CountDownLatch(1);
            manager.getSIPRegistry().addSIPRegistryListener((SIPRegistryListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {SIPRegistryListener.class}, (p, m, args) -> {
                    if (m.getName().equals("loginSucceeded")) in.countDown();
                    return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
                }));
            manager.getSIPRegistry().login(null);
            in.await(5, TimeUnit.SECONDS);
            User push = new User();
            push.setAttribute("/entity/mood", "busy");
            // again until it arrives: the watches may still be settling in the SIP server
            for (int i = 0; i < 20 && !"busy".equals(me.getAttribute("/entity/mood")); i++, Thread.sleep(500)) {
                manager.getSIPRegistry().thirdPartySendUserData(a, (User) push.getUpdateEntity(), RServer.SIP_ID);
            }
            assertEquals("busy", me.getAttribute("/entity/mood"));
            await("/entity/mood", "busy", aSeenByB);
            poolB.stop();
            // a send that fails (the SIP server is gone) keeps a's change for the next pass
            sip.stop();
            me.setAttribute("/entity/mood", "away");
            poolA.stop();
            assertTrue(me.getChangedAttributes().contains("/entity/mood"));
        } finally {
            sip.stop();
            db.removeEntity(PREFIX + a, PREFIX + a);
            db.removeEntity(PREFIX + b, PREFIX + b);
        }
    }
}
