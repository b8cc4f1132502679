/*
 * Summarises user ages. generate reads getAge from every UserData in the set into an int array and
 * feeds it to Analyzer. It returns the mean, median and first mode as Doubles. Unlike the session
 * statistics there is no min, max or count entry. The control is made lazily in getControl and
 * read by isActive, so that call order matters.
 */
package fi.talnemex.mediateam.rotuaari.logviz.statistics;

import fi.talnemex.mediateam.rotuaari.logviz.Analyzer;
import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.SimpleControl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Calculates a UserAgeStatistic--generates various statistics about the ages of the users.
 * 
 */
public class UserAgeStatistic implements UserStatistic {
    private SimpleControl _control;

	/**
     * Creates a new UserAgeStatistic.
     */
    public UserAgeStatistic() {}
    
    /**
     * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.UserStatistic#getControl()
     */
    public JComponent getControl() {
        if (_control == null) {
            _control = new SimpleControl("Calculate user ages");
        }

        return _control;
    }

    /**
     * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.UserStatistic#generate(Set)
     */
    public Map generate(Set users) {
    	// Length equals the set size, so each user fills exactly one slot.
    	int[] ages = new int[users.size()];
    	int index = 0;
    	
    	for(Iterator i = users.iterator(); i.hasNext();) {
    		// Elements must be UserData objects, or the cast throws ClassCastException.
    		ages[index++] = ((UserData) i.next()).getAge();
    	}
    	
    	Analyzer analyzer = new Analyzer(ages);
    	
    	Map result = new HashMap();
    	result.put("mean", new Double(analyzer.getMean()));
    	result.put("median", new Double(analyzer.getMedian()));
    	// Boxed as a Double like mean and median, so callers can read every value in the map the
    	// same way.
    	result.put("firstMode", new Double(analyzer.getFirstMode()));
    	
    	return result;
    }

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.UserStatistic#prepareStatistic()
	 */
	public void prepareStatistic() throws StatisticInvalidException {
	}

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "User Age";
    }

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.UserStatistic#isActive()
	 */
	public boolean isActive() {
		return _control.isEnabled();
	}
}
