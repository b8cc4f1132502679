package fi.talnemex.mediateam.rotuaari.logviz.statistics;

/**
 * An exception that should be thrown to indicate a problem with the Statistic's
 * parameters.
 * 
 */
public class StatisticInvalidException extends Exception {
    /** The name of the Statistic. */
	private final String _statisticName;

	/**
     * Constructs a new StatisticInvalidException.
     * 
     * @param statisticName The name of the statistic.
     * @param message A message describing the exception.
     */
    public StatisticInvalidException(String statisticName, String message) {
		super(message);

		// The name is kept apart from the message so that callers can report which statistic was
		// rejected.
		_statisticName = statisticName;
	}

	/**
	 * Returns the name of the statistic that caused the exception.
	 * 
	 * @return The statistic name.
	 */
	public String getStatisticName() {
		return _statisticName;
	}
}
