package fi.talnemex.mediateam.rotuaari.logviz.statistics;

import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Represents a statistic to calculate for a Set of Rotuaari Sessions.
 * Examples might include session length, &c., and these could be specified to
 * ignore certain kinds of events (such as BufferProcesssors).
 * 
 */
public interface SessionStatistic {
	/**
	 * Returns the Component that allows the user to control the parameters of
	 * this specific Statistic--don't count Context events, Calculate Event
	 * Percentages, specify first/last/any set members, &c.
	 * 
	 * @return The user-control of the SessionStatistic.
	 */
	public JComponent getControl();

	/**
	 * Generates the statistic, by examining the Set of sessions passed in,
	 * according to the internally set parameters.
	 * 
	 * @param sessions
	 *            The Set of sessions to use.
	 * @return The results of the Analysis.
	 */
	public Map generate(Set sessions);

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
	 * The SessionStatistic should be able to provide a human-readable name.
	 * 
	 * @return The name of the SessionStatistic.
	 */
	public String toString();
}
