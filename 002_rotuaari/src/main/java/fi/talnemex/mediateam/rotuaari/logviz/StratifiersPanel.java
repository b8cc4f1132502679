/*
 * Sorts users, sessions and events into named groups (strata) using whichever stratifier of each
 * kind is selected in this panel's controls. The constructor lists every stratifier's control in
 * one column, and each kind's controls share their own ButtonGroup. Each stratify method takes the
 * first selected stratifier of its kind and prepares it. If preparing fails, it shows an error
 * dialog and returns null. Otherwise it returns a TreeMap from stratum name to a Set of items, the
 * shape StatisticsPanel's calculate methods read.
 */
package fi.talnemex.mediateam.rotuaari.logviz;

import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.AllUserStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.EachUserStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.EventStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.EventTypeStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionDurationStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionEventCountStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionWeatherStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionWeekdayStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.StratifierInvalidException;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.TrivialSessionStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.UserAgeStratifier;
import fi.talnemex.mediateam.rotuaari.logviz.stratifiers.UserStratifier;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import layout.TableLayout;

public class StratifiersPanel extends JPanel {
	private final UserStratifier[] _userStratifiers = {
			new AllUserStratifier(),
			new EachUserStratifier(),
			new UserAgeStratifier()
	};
	/**
	 * Array order is both the row order on screen and the search order in stratifySessions, so
	 * reordering changes which stratifier wins if several report selected.
	 */
	private final SessionStratifier[] _sessionStratifiers = {
			new TrivialSessionStratifier(false),
			new TrivialSessionStratifier(true),
			new SessionWeekdayStratifier(),
			new SessionWeatherStratifier(),
			new SessionDurationStratifier(),
			new SessionEventCountStratifier("/entity/mood"),
			new SessionEventCountStratifier("QueryEvent"),
			new SessionEventCountStratifier("/entity/flyer/received")
	};
	private final EventStratifier[] _eventStratifiers = {
			new EventTypeStratifier()
	};
	
	/**
	 * Creates a new {@link StratifiersPanel} based on the current
	 * state of the provided arrays.
	 */
	public StratifiersPanel() {
		final double PREF = TableLayout.PREFERRED;
		final double FILL = TableLayout.FILL;
		
		double[][] tableSpec = new double[2][];
		
		// One preferred-height row per control: 3 user + 8 session + 1 event stratifiers give 12
		// rows, and adding to any array adds a row automatically.
		final int numStratifiers = _userStratifiers.length + _sessionStratifiers.length + _eventStratifiers.length;
		tableSpec[0] = new double[]{PREF};
		tableSpec[1] = new double[numStratifiers];
		for(int i = 0; i < numStratifiers; ++i)
			tableSpec[1][i] = PREF;
		
        setLayout(new TableLayout(tableSpec));
        
        // Each kind gets its own ButtonGroup, so a choice among user stratifiers is grouped apart
        // from the session and event choices.
        final ButtonGroup userButtonGroup = new ButtonGroup();
        for(int i = 0; i < _userStratifiers.length; ++i)
        	super.add(_userStratifiers[i].getControl(userButtonGroup), "0," + i + ",l,c");
        
        final ButtonGroup sessionButtonGroup = new ButtonGroup();
        // Session rows start after the user rows, so with 3 user stratifiers session control i
        // lands in row i + 3.
        for(int i = 0; i < _sessionStratifiers.length; ++i)
        	super.add(_sessionStratifiers[i].getControl(sessionButtonGroup), "0," + (i + _userStratifiers.length) + ",l,c");
        
        final ButtonGroup eventButtonGroup = new ButtonGroup();
        // Event rows follow both earlier kinds: with 3 user and 8 session stratifiers the single
        // event control sits in row 11.
        for(int i = 0; i < _eventStratifiers.length; ++i)
        	super.add(_eventStratifiers[i].getControl(eventButtonGroup), "0," + (i + _userStratifiers.length + _sessionStratifiers.length) + ",l,c");
	}
	
	public Map stratifyUsers(Set users) {
		StringBuffer errors = new StringBuffer();
        
        UserStratifier selected = null;
        // Takes the first selected user stratifier in array order; the loop stops at the first
        // match.
        for(int i = 0; i < _userStratifiers.length; ++i)
        	if(_userStratifiers[i].isSelected()) {
        		selected = _userStratifiers[i];
        		break;
        	}
        
        try {
        	// The stratifier is prepared once, before getStratum is called for any user.
        	selected.prepareStratifier();
        }
        catch(StratifierInvalidException fie) {
        	errors.append(fie.getStratifierName() + ": " + fie.getMessage() + "\n");
        }
    	
    	if(errors.length() > 0) {
    		JOptionPane.showMessageDialog(this,
    									  errors.toString(),
    									  "Error preparing user stratifier",
    									  JOptionPane.ERROR_MESSAGE);
        	// Null, not an empty map, signals a preparation failure, so callers must tell the two
        	// apart.
        	return null;
    	}
    	else
    	{
    		// Keys are stratum names, so the TreeMap iterates strata in string order. For example,
    		// u1→"A", u2→"B", u3→"A" yields {A={u1,u3}, B={u2}}. An empty input set yields an
    		// empty map.
    		Map result = new TreeMap();
	    	for(Iterator i = users.iterator(); i.hasNext(); ) {
	    		final UserData userData = (UserData) i.next();
	    		final String stratumName = selected.getStratum(userData);
				// Get-or-create: the first item mapped to a stratum name creates that stratum's
				// HashSet, and later items with that name join the same set.
				Set stratumUsers = (Set) result.get(stratumName);
	    		if(stratumUsers == null) {
	    			stratumUsers = new HashSet();
	    			result.put(stratumName, stratumUsers);
	    		}
	    		stratumUsers.add(userData);
	    	}
	    	
	    	return result;
    	}
	}
	
	public Map stratifySessions(Set sessions) {
		StringBuffer errors = new StringBuffer();
        
        SessionStratifier selected = null;
        for(int i = 0; i < _sessionStratifiers.length; ++i)
        	if(_sessionStratifiers[i].isSelected()) {
        		selected = _sessionStratifiers[i];
        		break;
        	}
        
        try {
        	// Same preparation step as for users, using the chosen session stratifier.
        	selected.prepareStratifier();
        }
        catch(StratifierInvalidException fie) {
        	errors.append(fie.getStratifierName() + ": " + fie.getMessage() + "\n");
        }
    	
    	if(errors.length() > 0) {
    		JOptionPane.showMessageDialog(this,
    									  errors.toString(),
    									  "Error preparing session stratifier",
    									  JOptionPane.ERROR_MESSAGE);
        	return null;
    	}
    	else
    	{
    		Map result = new TreeMap();
	    	for(Iterator i = sessions.iterator(); i.hasNext(); ) {
	    		final UserData.Session sessionData = (UserData.Session) i.next();
	    		// Each session is placed in exactly one stratum, the name returned by the selected
	    		// stratifier.
	    		final String stratumName = selected.getStratum(sessionData);
				Set stratumSessions = (Set) result.get(stratumName);
	    		if(stratumSessions == null) {
	    			stratumSessions = new HashSet();
	    			result.put(stratumName, stratumSessions);
	    		}
	    		stratumSessions.add(sessionData);
	    	}
	    	
	    	return result;
    	}
	}
	
	public Map stratifyEvents(Set events) {
		StringBuffer errors = new StringBuffer();
        
        EventStratifier selected = null;
        for(int i = 0; i < _eventStratifiers.length; ++i)
        	if(_eventStratifiers[i].isSelected()) {
        		selected = _eventStratifiers[i];
        		break;
        	}
        
        // Unlike the user and session methods, this one returns null without a dialog when no
        // event stratifier is selected.
        if(selected == null)
        	return null;
        
        try {
        	selected.prepareStratifier();
        }
        catch(StratifierInvalidException fie) {
        	errors.append(fie.getStratifierName() + ": " + fie.getMessage() + "\n");
        }
    	
    	if(errors.length() > 0) {
    		JOptionPane.showMessageDialog(this,
    									  errors.toString(),
    									  "Error preparing event stratifier",
    									  JOptionPane.ERROR_MESSAGE);
        	return null;
    	}
    	else
    	{
    		// Groups events by stratum name the same way as users and sessions.
    		// StatisticsPanel.calculateEventStatistics later skips any stratum whose set is empty.
    		Map result = new TreeMap();
	    	for(Iterator i = events.iterator(); i.hasNext(); ) {
	    		final UserData.RotuaariEvent event = (UserData.RotuaariEvent) i.next();
	    		final String stratumName = selected.getStratum(event);
				Set stratumEvents = (Set) result.get(stratumName);
	    		if(stratumEvents == null) {
	    			stratumEvents = new HashSet();
	    			result.put(stratumName, stratumEvents);
	    		}
	    		stratumEvents.add(event);
	    	}
	    	
	    	return result;
    	}
	}
}
