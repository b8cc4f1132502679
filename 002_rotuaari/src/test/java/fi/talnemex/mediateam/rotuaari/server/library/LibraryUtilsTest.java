/*
 * Checks LibraryUtils in two parts. createPlaces reads the shipped sample shelf file into public
 * library places, which findPlaces looks up by class and shelf. The query and limit parsers split
 * a search string and an author range, and isBetween applies that range.
 */
package fi.talnemex.mediateam.rotuaari.server.library;

import static org.junit.Assert.*;

import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The shelf file (the sample that ships) into library places, and the rules getShelfIDs matches them by. */
public class LibraryUtilsTest {

    @Test
    public void parsesTheShelfFile() throws Exception {
        Vector places = LibraryUtils.createPlaces(new File(getClass().getResource("/library/Hyllykoordinaatit.txt").toURI()));
        // The sample gives six places; the second is checked field by field, with its visibility
        // read under /entity/classID.
        assertEquals(6, places.size());
        Place p = (Place) places.get(1);
        assertEquals("P KKU: shelf 2.", p.getAttribute("/entity/name"));
        assertEquals("L", p.getAttribute("/entity/ablimits"));
        assertEquals("kirjasto", p.getAttribute("/entity/category"));
        assertEquals(new Vector(Arrays.asList("PUBLIC")), p.getVisibility("/entity/classID"));
        // N/A leaves the attribute unset
        Place eu = (Place) places.get(5);
        assertNull(eu.getAttribute("/entity/shelf"));
        assertNull(eu.getAttribute("/entity/ablimits"));
        // Looking up class "P KKU" and shelf "2." returns exactly that second place.
        assertEquals(Arrays.asList(p), LibraryUtils.findPlaces(places, "P KKU", "2."));

        // a line short of fields is skipped
        File f = File.createTempFile("shelves", ".txt");
        try (FileWriter w = new FileWriter(f)) {
            // Only three tab-separated fields, too few for a shelf line, so the file yields no
            // place.
            w.write("LUOKKA\t7.\tP L 99\n");
        }
        assertEquals(0, LibraryUtils.createPlaces(f).size());
        f.delete();
    }

    @Test
    public void queryAndAuthorLimits() {
        // The class code, however many words long, is split from the author that follows it.
        assertEquals(Arrays.asList("P KKU", "Aalto Alvar"), Arrays.asList(LibraryUtils.parseQueryString("P KKU Aalto Alvar")));
        assertEquals(Arrays.asList("P L 37", "Virtanen"), Arrays.asList(LibraryUtils.parseQueryString("P L 37 Virtanen")));
        // A leading "-" gives only an upper limit and a bare letter only a lower one; isBetween
        // checks a name against whichever bound is set.
        assertEquals(Arrays.asList(null, "K"), Arrays.asList(LibraryUtils.parseLimitString("-K")));
        assertEquals(Arrays.asList("L", null), Arrays.asList(LibraryUtils.parseLimitString("L")));
        assertTrue(LibraryUtils.isBetween("virtanen", "L", null));
        assertFalse(LibraryUtils.isBetween("Aalto", "L", null));
        assertTrue(LibraryUtils.isBetween("Aalto", null, "K"));
    }
}
