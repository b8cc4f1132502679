/*
 * Describes how many sessions each user has. generate takes the size of every user's session
 * collection and runs Analyzer over those counts. It returns the mean, median and firstMode as
 * Doubles. getControl lazily creates the SimpleControl whose enabled state isActive reports, so it
 * must be called before isActive.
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
 * Counts the number of sessions per users--generates various statistics about
 * this.
 * 
 */
public class UserSessionsStatistic implements UserStatistic {
	private SimpleControl _control;

	/**
	 * Creates a new UserSessionsStatistic.
	 */
	public UserSessionsStatistic() {
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.UserStatistic#getControl()
	 */
	public JComponent getControl() {
		if (_control == null) {
			_control = new SimpleControl(
					"Calculate the number of sessions per user");
		}

		return _control;
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.UserStatistic#generate(Set)
	 */
	public Map generate(Set users) {
		// One slot per user, filled in iterator order by the loop below.
		int[] numSessions = new int[users.size()];
		int index = 0;

		for (Iterator i = users.iterator(); i.hasNext();) {
			// A user with three sessions contributes 3; a user with an empty session collection
			// contributes 0 and still counts toward the mean.
			numSessions[index++] = ((UserData) i.next()).getSessions().size();
		}

		Analyzer analyzer = new Analyzer(numSessions);

		Map result = new HashMap();
		result.put("mean", new Double(analyzer.getMean()));
		result.put("median", new Double(analyzer.getMedian()));
		// Same keys as the user age statistic, so both maps can be read the same way; there is no
		// min, max or count entry.
		result.put("firstMode", new Double(analyzer.getFirstMode()));

		return result;
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.UserStatistic#prepareStatistic()
	 */
	public void prepareStatistic() throws StatisticInvalidException {
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.UserStatistic#isActive()
	 */
	public boolean isActive() {
		return _control.isEnabled();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Sessions per User";
	}
}
