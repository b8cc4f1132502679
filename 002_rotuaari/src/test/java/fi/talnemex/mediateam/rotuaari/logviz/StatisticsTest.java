package fi.talnemex.mediateam.rotuaari.logviz;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** L4: the statistics of the Statistics tab on the sample log, in one stratum each. */
public class StatisticsTest {

    @Test
    public void userSessionAndEventStatistics() throws Exception {
        LogFile log = LogFileTest.sample();
        Set users = log.getUserData();
        Set sessions = new HashSet();
        for (Iterator i = users.iterator(); i.hasNext();) sessions.addAll(((UserData) i.next()).getSessions());
        Set events = new HashSet();
        for (Iterator i = sessions.iterator(); i.hasNext();) events.addAll(((UserData.Session) i.next()).getEvents());

        StatisticsPanel panel = new StatisticsPanel();
        Map userStats = panel.calculateUserStatistics(Collections.singletonMap("", users));
        // ages 24, 27, 31; sessions 2, 1, 1
        assertEquals("{={firstMode=-1.0, mean=27.333, median=27.0}}", round(userStats.get("User Age")));
        assertEquals("{={firstMode=1.0, mean=1.333, median=1.0}}", round(userStats.get("Sessions per User")));

        Map sessionStats = panel.calculateSessionStatistics(Collections.singletonMap("All Sessions", sessions));
        // 600, 360, 1200 and 1800 seconds
        assertEquals("{All Sessions={count=4.0, max=1800.0, mean=990.0, median=900.0, min=360.0}}",
                round(sessionStats.get("Session Duration")));
        Map distance = (Map) ((Map) sessionStats.get("Session Distance")).get("All Sessions");
        assertEquals(0.0, ((Double) distance.get("min")).doubleValue(), 0);
        assertEquals(4.0, ((Double) distance.get("count")).doubleValue(), 0);

        Map eventStats = panel.calculateEventStatistics(Collections.singletonMap("x", events));
        assertEquals("{x={count=9}}", eventStats.get("Count Events").toString());
    }

    /** the stratum maps sorted, values to three decimals */
    private static String round(Object stats) {
        StringBuffer b = new StringBuffer("{");
        for (Iterator i = ((Map) stats).entrySet().iterator(); i.hasNext();) {
            Map.Entry stratum = (Map.Entry) i.next();
            java.util.TreeMap values = new java.util.TreeMap();
            for (Iterator j = ((Map) stratum.getValue()).entrySet().iterator(); j.hasNext();) {
                Map.Entry e = (Map.Entry) j.next();
                values.put(e.getKey(), Double.valueOf(Math.round(((Double) e.getValue()).doubleValue() * 1000) / 1000.0));
            }
            b.append(stratum.getKey()).append('=').append(values);
        }
        return b.append('}').toString();
    }
}
