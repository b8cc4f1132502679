package fi.talnemex.mediateam.rotuaari.logviz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Analyzer on known values. */
public class AnalyzerTest {

    @Test
    public void meanMedianModesAndDistinct() {
        // main's sample: sorted {1,3,4,4,5,5,6,7}
        Analyzer a = new Analyzer(new int[] {4, 5, 4, 3, 1, 5, 6, 7});
        assertEquals(4.375, a.getMean(), 1e-9);
        assertEquals(4.5, a.getMedian(), 1e-9);
        assertArrayEquals(new double[] {4, 5}, a.getModes(), 0);
        assertEquals(6, a.getDistinct());
        assertEquals(1, a.getMin(), 0);
        assertEquals(7, a.getMax(), 0);
        assertEquals(8, a.getCount());

        // the last run is a mode too, and a longer run wins over an earlier pair
        Analyzer d = new Analyzer(new double[] {2.5, 1.0, 2.5, 1.0, 2.5});
        assertArrayEquals(new double[] {2.5}, d.getModes(), 0);
        assertEquals(2, d.getDistinct());
        assertEquals(2.5, d.getMedian(), 0);

        // no value repeats: no mode
        assertEquals(-1, new Analyzer(new int[] {3, 1, 2}).getFirstMode(), 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyValuesAreRefused() {
        new Analyzer(new int[0]);
    }
}
