/*
 * Checks that a User survives getXML and setXML on a fresh instance of the class named in its
 * /entity/classname: the username, the groups vector and the location's latitude come back equal.
 */
package fi.talnemex.mediateam.rotuaari.datamodel;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Entities as the database and the SIP servlets restore them: the class from
 * /entity/classname, then setXML of the stored getXML. */
public class EntityXMLTest {

    /**
     * newInstance needs a public no-argument constructor; the copy shares nothing with the
     * original but the XML string.
     */
    private static AbstractEntity restore(AbstractEntity e) throws Exception {
        AbstractEntity copy = (AbstractEntity) Class.forName((String) e.getAttribute("/entity/classname")).newInstance();
        copy.setXML(e.getXML());
        return copy;
    }

    @Test
    public void userRoundTrip() throws Exception {
        User u = new User();
        u.setAttribute("/entity/username", "xmltest@sip.server.example");
        Vector groups = new Vector();
        groups.add("admin");
        u.setAttribute("/entity/groups", groups);
        // Location takes longitude first, so 65.01 is the latitude checked below.
        u.setLocation(new Location(25.47, 65.01));
        User copy = (User) restore(u);
        assertEquals("xmltest@sip.server.example", copy.getAttribute("/entity/username"));
        assertEquals(groups, copy.getAttribute("/entity/groups"));
        assertEquals(65.01, copy.getLocation().getLatitude(), 0);
    }
}
