package fi.talnemex.mediateam.rotuaari.logviz.statistics;

import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Represents a statistic to calculate for a Set of Rotuaari Events.
 * Examples might include events per session, event frequencies, &c.  EventStatistics
 * could be specified to ignore certain kinds of events (such as BufferProcesssors)
 * but that design is a great deal similar to LogFilters.  For now, if you'd like
 * to ignore certain kind of events, you'll need to filter them out ahead of time
 * using LogFilters.
 * 
 */
public interface EventStatistic {
	/**
	 * Returns the Component that allows the user to control the parameters of
	 * this specific Statistic--don't count Context events, Calculate Event Percentages,
	 * specify first/last/any set members, &c.
	 * 
	 * @return The user-control of the EventStatistic.
	 */
	public JComponent getControl();

	/**
	 * Generates the statistic, by examining the Set of events passed in,
	 * according to the internally set parameters.
	 * 
	 * @param events
	 *            The Set of events to use.
	 * @return The results of the Analysis.
	 */
	public Map generate(Set events);

	/**
	 * Returns true if the Statistic called should be active (i.e. calculated)
	 * or not.
	 * 
	 * @return true/false depending on if the statistic should be active or not.
	 */
	public boolean isActive();

	/**
	 * Called prior to using generateStatistic, to ensure that the paremeters of
	 * the Statistic have been correctly entered.
	 * 
	 * @throws StatisticInvalidException If there was a problem initializing the Statistic.
	 */
	public void prepareStatistic() throws StatisticInvalidException;

	/**
	 * The EventStatistic should be able to provide a human-readable name.
	 * 
	 * @return The name of the EventStatistic.
	 */
	public String toString();
}
