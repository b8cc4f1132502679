package fi.talnemex.mediateam.rotuaari.datamodel;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** TimeCondition both ways it is used, each read back from the entity it is stored in. */
public class TimeConditionTest {

    /** A flyer's validity period (cpi: activation, expiry), checked by the server's push. */
    @Test
    public void flyerValidityPeriod() {
        long now = System.currentTimeMillis();
        assertTrue(storedInFlyer(now - 60000, now + 60000).isFulfilled(new User()));
        assertFalse(storedInFlyer(now - 120000, now - 60000).isFulfilled(new User()));
        assertFalse(storedInFlyer(now + 60000, now + 120000).isFulfilled(new User()));
    }

    private static Condition storedInFlyer(long activation, long expiry) {
        TimeCondition tc = new TimeCondition();
        tc.setConditionTime(activation, expiry);
        Vector conditions = new Vector();
        conditions.add(tc);
        Flyer f = new Flyer();
        f.setAttribute("/entity/conditions", conditions);
        Flyer copy = new Flyer();
        copy.setXML(f.getXML());
        return (Condition) ((Vector) copy.getAttribute("/entity/conditions")).get(0);
    }

    /** The client's reminder (FlyerServiceController: from now + minutes on), kept in the
     * user's pending flyers. */
    @Test
    public void reminder() {
        long now = System.currentTimeMillis();
        assertFalse(storedAsReminder(now + 60000).isFulfilled(new User()));
        TimeCondition due = storedAsReminder(now);
        assertTrue(due.isFulfilled(new User()));
        assertEquals(now, due.settingTime);
    }

    private static TimeCondition storedAsReminder(long remindTime) {
        TimeCondition tc = new TimeCondition();
        tc.setConditionTime(remindTime, Long.MAX_VALUE);
        Hashtable options = new Hashtable();
        options.put("time", tc);
        Hashtable pending = new Hashtable();
        pending.put("flyer1", options);
        User u = new User();
        u.setAttribute("/entity/flyer/pending", pending);
        User copy = new User();
        copy.setXML(u.getXML());
        return (TimeCondition) ((Hashtable) ((Hashtable) copy.getAttribute("/entity/flyer/pending")).get("flyer1")).get("time");
    }
}
