/*
 * Summarises distances over sessions. generate copies each session's distance into a double array
 * and passes it to Analyzer. It returns the mean, median, min, max and count as Doubles under
 * those names. getControl builds the SimpleControl once, and isActive reads its enabled state, so
 * getControl has to run before isActive. prepareStatistic does nothing because there are no
 * parameters to check.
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

public class SessionDistanceStatistic implements SessionStatistic {
	private SimpleControl _control;

	/**
	 * Creates a new SessionDistanceStatistic.
	 */
	public SessionDistanceStatistic() {
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.SessionStatistic#getControl()
	 */
	public JComponent getControl() {
		if (_control == null) {
			_control = new SimpleControl("Calculate the distance walked during the sessions (in meters)");
		}

		return _control;
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.SessionStatistic#generate(Set)
	 */
	public Map generate(Set sessions) {
		// Sized to the set, and the loop writes one slot per element in iterator order, so every
		// slot is filled exactly once.
		double[] sessionDistance = new double[sessions.size()];
		int index = 0;

		for (Iterator i = sessions.iterator(); i.hasNext();) {
			// Each element must be a UserData.Session; anything else fails the cast with
			// ClassCastException.
			sessionDistance[index++] = ((UserData.Session) i.next())
					.getDistance();
		}

		Analyzer analyzer = new Analyzer(sessionDistance);

		Map result = new HashMap();
		result.put("mean", new Double(analyzer.getMean()));
		result.put("median", new Double(analyzer.getMedian()));
		result.put("min", new Double(analyzer.getMin()));
		result.put("max", new Double(analyzer.getMax()));
		// The count is boxed as a Double like the other four values, so all five entries share one
		// type.
		result.put("count", new Double(analyzer.getCount()));

		return result;
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.SessionStatistic#prepareStatistic()
	 */
	public void prepareStatistic() throws StatisticInvalidException {
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.SessionStatistic#isActive()
	 */
	public boolean isActive() {
		return _control.isEnabled();
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.SessionStatistic#toString()
	 */
	public String toString() {
		return "Session Distance";
	}
}
