/*
 * Logs a SessionController in with a newly added user, ends that session from the server side,
 * logs in again and then out, checking through the server's session manager which session ids
 * belong to the user.
 */
package fi.talnemex.mediateam.rotuaari.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;

import org.junit.Test;

/** The client logs in with its stored credentials, and logs in again once the server has ended the session. */
public class SessionControllerTest {
    @Test
    public void loginAndReloginAfterTheSessionEnds() throws Exception {
        // Returns at once when already started, so tests in one JVM share a server.
        TestServer.start();
        EntityDBAccess db = new EntityDBAccessHandler();
        // The nanoTime suffix keeps the name unique across runs.
        String name = "clienttest" + System.nanoTime() + "@" + TestServer.DOMAIN;
        String id = db.addUser(name, "pw", new User());
        try {
            SessionController c = new SessionController(TestServer.client());
            String first = c.doLogin("", name, "pw");
            assertEquals(id, c.getUserID());
            assertEquals(id, TestServer.sessions.getUserID(first));

            // Ending the session on the server makes the next doLogin open a new one from the same
            // credentials.
            TestServer.sessions.logoutUser(id);
            String second = c.doLogin("", name, "pw");
            assertNotEquals(first, second);
            assertEquals(id, TestServer.sessions.getUserID(second));
            try {
                // An ended session throws NoSessionException; returning normally means it
                // survived.
                TestServer.sessions.getUserID(first);
                fail("the old session still lives");
            } catch (NoSessionException e) {
            }

            assertTrue(c.logout());
            try {
                TestServer.sessions.getUserID(second);
                fail("logged out, but the session lives");
            } catch (NoSessionException e) {
            }
        } finally {
            // Removes the added user even when an assertion failed.
            db.removeEntity(id, id);
        }
    }
}
