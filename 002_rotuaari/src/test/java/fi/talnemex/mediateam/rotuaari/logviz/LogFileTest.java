package fi.talnemex.mediateam.rotuaari.logviz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** The shipped sample log parsed into users, locations, events and sessions. */
public class LogFileTest {

    static LogFile sample() throws Exception {
        return new LogFile(LogFileTest.class.getResourceAsStream("/logviz/sample.log"));
    }

    static UserData user(LogFile log, String name) {
        for (Iterator i = log.getUserData().iterator(); i.hasNext();) {
            UserData u = (UserData) i.next();
            if (u.getUsername().equals(name)) return u;
        }
        return null;
    }

    @Test
    public void sampleGivesUsersEventsAndSessions() throws Exception {
        LogFile log = sample();
        assertEquals(3, log.getUserData().size());

        UserData alice = user(log, "alice");
        assertEquals(24, alice.getAge());
        assertEquals(10, alice.getLocations().size());
        // two location sessions: the last one (14:00-14:06, with its mood) is kept
        List sessions = alice.getSessions();
        assertEquals(2, sessions.size());
        UserData.Session first = (UserData.Session) sessions.get(0);
        UserData.Session last = (UserData.Session) sessions.get(1);
        assertEquals(600, first.getDuration());
        assertEquals(3, first.getEvents().size()); // mood, query, flyer
        assertEquals(360, last.getDuration());
        assertEquals("tired", ((UserData.RotuaariEvent) last.getEvents().get(0)).getState());

        // bob's events lie in his one location session and are not counted again
        assertEquals(1, user(log, "bob").getSessions().size());
        assertEquals(3, ((UserData.Session) user(log, "bob").getSessions().get(0)).getEvents().size());

        // carol has no positions: one session from her two moods
        UserData.Session carols = (UserData.Session) user(log, "carol").getSessions().get(0);
        assertEquals(1, user(log, "carol").getSessions().size());
        assertEquals(1800, carols.getDuration());
        assertEquals(0.0, carols.getDistance(), 0);
    }

    @Test
    public void corruptLineStopsTheParseBeforeSessions() {
        String block = "<logevent><entityid>fi.talnemex.mediateam.rotuaari.datamodel.User!dave@h</entityid>"
                + "<sourceid>QueryController</sourceid></logevent>";
        LogFile log = new LogFile(new BufferedReader(new StringReader(
                "02-05-2005T12:00:00 " + block.length() + " bytes from 127.0.0.1\n" + block + "\nnot a stamp\n")));
        // the users read so far stay, without sessions
        assertNull(user(log, "dave").getSessions());
    }
}
