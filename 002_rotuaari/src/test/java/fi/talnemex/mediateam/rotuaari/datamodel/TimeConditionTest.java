package fi.talnemex.mediateam.rotuaari.datamodel;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** TimeCondition read back from the entity it is stored in. */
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
}
