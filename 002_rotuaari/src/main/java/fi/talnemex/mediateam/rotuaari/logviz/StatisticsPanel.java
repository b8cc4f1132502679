package fi.talnemex.mediateam.rotuaari.logviz;

import fi.talnemex.mediateam.rotuaari.logviz.statistics.EventCountStatistic;
import fi.talnemex.mediateam.rotuaari.logviz.statistics.EventStatistic;
import fi.talnemex.mediateam.rotuaari.logviz.statistics.SessionDistanceStatistic;
import fi.talnemex.mediateam.rotuaari.logviz.statistics.SessionDurationStatistic;
import fi.talnemex.mediateam.rotuaari.logviz.statistics.SessionStatistic;
import fi.talnemex.mediateam.rotuaari.logviz.statistics.UserAgeStatistic;
import fi.talnemex.mediateam.rotuaari.logviz.statistics.UserSessionsStatistic;
import fi.talnemex.mediateam.rotuaari.logviz.statistics.UserStatistic;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;

import layout.TableLayout;

/**
 * The {@link StatisticsPanel} places all available {@link Statistic} options in a
 * panel on the user interface.
 */
public class StatisticsPanel extends JPanel {
	private final UserStatistic[] _userStatistics = {
			new UserAgeStatistic(),
			new UserSessionsStatistic()
	};
	private final SessionStatistic[] _sessionStatistics = {
			new SessionDurationStatistic(),
			new SessionDistanceStatistic()
	};
	private final EventStatistic[] _eventStatistics = {
			new EventCountStatistic()
	};
	
	/**
	 * Creates a new {@link StatisticsPanel} based on the current
	 * state of the provided arrays.
	 */
	public StatisticsPanel() {
		final double PREF = TableLayout.PREFERRED;
		final double FILL = TableLayout.FILL;
		
		double[][] tableSpec = new double[2][];
		
		// Rows cover all three arrays. Controls are stacked user, then session, then event, each
		// offset by the earlier arrays' lengths. For example, 2 user and 2 session statistics put
		// the event statistic at row 4.
		final int numStatistics = _userStatistics.length + _sessionStatistics.length + _eventStatistics.length;
		tableSpec[0] = new double[]{PREF};
		tableSpec[1] = new double[numStatistics];
		for(int i = 0; i < numStatistics; ++i)
			tableSpec[1][i] = PREF;
		
		setLayout(new TableLayout(tableSpec));
		
		for(int i = 0; i < _userStatistics.length; ++i)
			super.add(_userStatistics[i].getControl(), "0," + i + ",l,c");
		for(int i = 0; i < _sessionStatistics.length; ++i)
			super.add(_sessionStatistics[i].getControl(), "0," + (i + _userStatistics.length) + ",l,c");
		for(int i = 0; i < _eventStatistics.length; ++i)
			super.add(_eventStatistics[i].getControl(), "0," + (i + _userStatistics.length + _sessionStatistics.length) + ",l,c");
	}
	
	/**
	 * Generates all active statistics for the provided set of users. 
	 * @param userStrata A userStrata set as provided by the {@link StratifiersPanel}.
	 * @return a map of all results, indexed by the statistic that has been performed by
	 * the method that produced the result.
	 */
	public Map calculateUserStatistics(Map userStrata) {
		// Keyed by each statistic's toString, so results come out in name order. Two statistics
		// with equal names would overwrite each other. Inactive statistics are left out entirely.
		Map result = new TreeMap();
		
		for(int j = 0; j < _userStatistics.length; ++j) {
			final UserStatistic curStat = _userStatistics[j];			
			if(curStat.isActive()) {
				// Keyed by stratum key, so these keys must be mutually comparable.
				// StratifiersPanel supplies String keys.
				Map stratumResult= new TreeMap();
				// A null strata map fails here once any statistic is active. StratifiersPanel
				// returns null after an error, so callers must check its result first.
				for(Iterator i = userStrata.entrySet().iterator(); i.hasNext(); ) {
					Map.Entry curStratum = (Map.Entry) i.next();
					Set users = (Set) curStratum.getValue();
					// User statistics are generated even for empty strata, unlike the session and
					// event statistics, which skip them.
					stratumResult.put(curStratum.getKey(), curStat.generate(users));
				}
				result.put(curStat.toString(), stratumResult);
			}
		}
		
		return result;
	}
	
	/**
	 * Generates all active statistics for the provided set of sessions.
	 * @param sessionStrata A sessionStrata set as provided by the {@link StratifiersPanel}.
	 * @return a map of all results, indexed by the statistic that has been performed by
	 * the method that produced the result.
	 */
	public Map calculateSessionStatistics(Map sessionStrata) {
		Map result = new TreeMap();
		
		for(int j = 0; j < _sessionStatistics.length; ++j) {
			final SessionStatistic curStat = _sessionStatistics[j];			
			if(curStat.isActive()) {
				Map stratumResult= new TreeMap();
				for(Iterator i = sessionStrata.entrySet().iterator(); i.hasNext(); ) {
					Map.Entry curStratum = (Map.Entry) i.next();
					Set sessions = (Set) curStratum.getValue();
					// Empty strata are left out of the inner map rather than mapped to a result.
					if(!sessions.isEmpty())
						stratumResult.put(curStratum.getKey(), curStat.generate(sessions));
				}
				// An active statistic is still added when every stratum was empty; it then maps to
				// an empty map.
				result.put(curStat.toString(), stratumResult);
			}
		}
		
		return result;
	}

	/**
	 * Generates all active statistics for the provided set of events.
	 * @param eventStrata A eventStrata set as provided by the {@link StratifiersPanel}.
	 * @return a map of all results, indexed by the statistic that has been performed by
	 * the method that produced the result.
	 */
	public Map calculateEventStatistics(Map eventStrata) {
		Map result = new TreeMap();
		
		for(int j = 0; j < _eventStatistics.length; ++j) {
			final EventStatistic curStat = _eventStatistics[j];			
			if(curStat.isActive()) {
				Map stratumResult= new TreeMap();
				for(Iterator i = eventStrata.entrySet().iterator(); i.hasNext(); ) {
					Map.Entry curStratum = (Map.Entry) i.next();
					Set events = (Set) curStratum.getValue();
					if(!events.isEmpty())
						stratumResult.put(curStratum.getKey(), curStat.generate(events));
				}
				result.put(curStat.toString(), stratumResult);
			}
		}
		
		return result;
	}
}
