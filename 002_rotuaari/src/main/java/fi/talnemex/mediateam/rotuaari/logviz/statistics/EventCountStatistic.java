/*
 * Counts the events in a set and returns the total as the single "count" entry of the result map.
 * isActive reads the enabled state of a SimpleControl that getControl builds lazily.
 */
package fi.talnemex.mediateam.rotuaari.logviz.statistics;

import fi.talnemex.mediateam.rotuaari.logviz.controls.SimpleControl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Just counts all the events.
 * 
 */
public class EventCountStatistic implements EventStatistic {
	private SimpleControl _control;

	public EventCountStatistic() {
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.EventStatistic#getControl()
	 */
	public JComponent getControl() {
		if (_control == null) {
			// Created on first request only, so getControl must run before isActive; otherwise
			// isActive dereferences a null _control and throws NullPointerException.
			_control = new SimpleControl("Count the number of events");
		}

		return _control;
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.EventStatistic#generate(Set)
	 */
	public Map generate(Set events) {
		Map result = new HashMap();

		// Boxed as an Integer, unlike the session statistics, which store "count" as a Double;
		// three events give {count=3}.
		result.put("count", new Integer(events.size()));

		return result;
	}

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.EventStatistic#isActive()
	 */
	public boolean isActive() {
		return _control.isEnabled();
	}

	/**
	 * @throws StatisticInvalidException
	 * @see fi.talnemex.mediateam.rotuaari.logviz.statistics.EventStatistic#prepareStatistic()
	 */
	public void prepareStatistic() throws StatisticInvalidException {
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Count Events";
	}
}
