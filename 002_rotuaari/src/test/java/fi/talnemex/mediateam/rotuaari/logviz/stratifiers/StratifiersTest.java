/*
 * Parses the sample log and flattens it into sorted users, their sessions and those sessions'
 * events. Each test runs a stratifier over the matching list and counts the items per stratum
 * name. Stratifiers with Swing settings get getControl and then prepareStratifier before use, in
 * that order. The counts are TreeMaps, so the expected strings list stratum names in string order.
 */
package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import static org.junit.Assert.assertEquals;

import fi.talnemex.mediateam.rotuaari.logviz.LogFile;
import fi.talnemex.mediateam.rotuaari.logviz.UserData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JTextField;

import org.junit.Test;

/** Every user, session and event stratifier on the sample log. */
public class StratifiersTest {

    private final LogFile log;
    private final List users = new ArrayList();
    private final List sessions = new ArrayList();
    private final List events = new ArrayList();

    public StratifiersTest() throws Exception {
        // JUnit makes a new instance for each test, so the log is parsed once per test.
        log = new LogFile(getClass().getResourceAsStream("/logviz/sample.log"));
        users.addAll(log.getUserData());
        // The sort needs UserData to be Comparable, and it fixes the order of sessions and events
        // built below.
        Collections.sort(users);
        for (Iterator i = users.iterator(); i.hasNext();) sessions.addAll(((UserData) i.next()).getSessions());
        for (Iterator i = sessions.iterator(); i.hasNext();) events.addAll(((UserData.Session) i.next()).getEvents());
    }

    /** stratum name to count, like the Go button's strata */
    private TreeMap strata(Object stratifier) throws Exception {
        TreeMap counts = new TreeMap();
        // The list is chosen by the stratifier's interface. Anything that is neither a user nor an
        // event stratifier is treated as a session stratifier.
        List items = stratifier instanceof UserStratifier ? users : stratifier instanceof EventStratifier ? events : sessions;
        for (Iterator i = items.iterator(); i.hasNext();) {
            Object item = i.next();
            String name = stratifier instanceof UserStratifier ? ((UserStratifier) stratifier).getStratum((UserData) item)
                    : stratifier instanceof EventStratifier ? ((EventStratifier) stratifier).getStratum((UserData.RotuaariEvent) item)
                    : ((SessionStratifier) stratifier).getStratum((UserData.Session) item);
            // The first item of a stratum stores 1, and each later one adds 1.
            Integer n = (Integer) counts.get(name);
            counts.put(name, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
        }
        return counts;
    }

    @Test
    public void userStratifiers() throws Exception {
        // Every user falls into one stratum whose name prints as nothing before the "=".
        assertEquals("{=3}", strata(new AllUserStratifier()).toString());
        assertEquals("{alice=1, bob=1, carol=1}", strata(new EachUserStratifier()).toString());
        UserAgeStratifier age = new UserAgeStratifier();
        // getControl builds the settings that prepareStratifier reads, so it comes first. Here the
        // defaults are used.
        age.getControl(new ButtonGroup());
        age.prepareStratifier();
        // Ages are grouped five wide, with alice's 24 in 20-24.
        assertEquals("{20-24=1, 25-29=1, 30-34=1}", strata(age).toString());
    }

    @Test
    public void sessionStratifiers() throws Exception {
        assertEquals("{All Sessions=4}", strata(new TrivialSessionStratifier(false)).toString());
        // With true, each of the four sessions gets a stratum of its own.
        assertEquals(4, strata(new TrivialSessionStratifier(true)).size());

        // Weekday names come from the default locale, so the expected keys are formatted the same
        // way rather than written out. Two sessions fall on 2 May 2005 and two on the next day.
        SimpleDateFormat day = new SimpleDateFormat("EEEE");
        Calendar monday = Calendar.getInstance();
        monday.set(2005, Calendar.MAY, 2);
        String mon = day.format(monday.getTime());
        monday.add(Calendar.DATE, 1);
        assertEquals(new TreeMap(java.util.Map.of(mon, 2, day.format(monday.getTime()), 2)),
                strata(new SessionWeekdayStratifier()));

        // readings every 3 h from 2 May 0:00 (weather.csv of the sample)
        Calendar first = Calendar.getInstance();
        first.set(2005, Calendar.MAY, 2, 0, 0, 0);
        // Static fields, so they stay set for anything else in this JVM. Sixteen readings every 3
        // h cover the 48 hours of the two days.
        SessionWeatherStratifier.firstReadingTime = first.getTimeInMillis();
        SessionWeatherStratifier.temperatureData = new double[] {4.5, 3, 6.5, 11, 14.5, 13, 9.5, 7, 6.5, 5, 8.5, 13, 16.5, 15, 11.5, 9};
        // Each session lands in a two-degree band built from these readings.
        assertEquals("{10-11=1, 12-13=2, 14-15=1}", strata(new SessionWeatherStratifier()).toString());

        SessionDurationStratifier duration = new SessionDurationStratifier();
        duration.getControl(new ButtonGroup());
        duration.prepareStratifier();
        // Minute bands five wide: 6 min gives 5-9, 10 gives 10-14, 20 gives 20-24 and 30 gives
        // 30-34. "5-9" sorts last as a string.
        assertEquals("{10-14=1, 20-24=1, 30-34=1, 5-9=1}", strata(duration).toString());

        SessionEventCountStratifier moods = new SessionEventCountStratifier("/entity/mood");
        moods.getControl(new ButtonGroup());
        moods.prepareStratifier();
        // Three sessions hold one mood event and one holds two (carol's). The keys start with an
        // apostrophe.
        assertEquals("{'1=3, '2=1}", strata(moods).toString());
        SessionEventCountStratifier queries = new SessionEventCountStratifier("QueryEvent");
        ((JTextField) fi.talnemex.mediateam.rotuaari.logviz.FiltersTest.find(
                (java.awt.Container) queries.getControl(new ButtonGroup()), JTextField.class)).setText("2");
        queries.prepareStratifier();
        assertEquals("{'0-1=3, '2-3=1}", strata(queries).toString());
    }

    @Test
    public void eventTypeStratifier() throws Exception {
        EventTypeStratifier type = new EventTypeStratifier();
        type.getControl(new ButtonGroup());
        type.prepareStratifier();
        // The nine events: the four that are not moods (three queries and a flyer) are "Unknown
        // event", and the moods are named by their state.
        assertEquals("{Unknown event=4, bored=1, happy=3, tired=1}", strata(type).toString());
    }
}
