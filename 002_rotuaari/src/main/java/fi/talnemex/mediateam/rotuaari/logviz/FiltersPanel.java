package fi.talnemex.mediateam.rotuaari.logviz;

import fi.talnemex.mediateam.rotuaari.logviz.filters.EventFilter;
import fi.talnemex.mediateam.rotuaari.logviz.filters.EventTypeFilter;
import fi.talnemex.mediateam.rotuaari.logviz.filters.FilterInvalidException;
import fi.talnemex.mediateam.rotuaari.logviz.filters.RegexUserFilter;
import fi.talnemex.mediateam.rotuaari.logviz.filters.SessionCountUserFilter;
import fi.talnemex.mediateam.rotuaari.logviz.filters.SessionDistanceFilter;
import fi.talnemex.mediateam.rotuaari.logviz.filters.SessionFilter;
import fi.talnemex.mediateam.rotuaari.logviz.filters.SessionLengthFilter;
import fi.talnemex.mediateam.rotuaari.logviz.filters.UserAgeFilter;
import fi.talnemex.mediateam.rotuaari.logviz.filters.UserFilter;
import fi.talnemex.mediateam.rotuaari.logviz.filters.UserListFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import layout.TableLayout;

/**
 * Controls user filters, session filters and event filters.
 * 
 */
public class FiltersPanel extends JPanel {
	private final UserFilter[] _userFilters;
	private final SessionFilter[] _sessionFilters;
	private final EventFilter[] _eventFilters;
	
	private final Set _users;
	
	/**
	 * Creates a new FiltersPanel object.
	 * 
	 * @param users the entire set of users that should be available to user filters.  Each user must be a UserData object.
	 */
	public FiltersPanel(Set users) { // should be a Set<UserData>
		// Sorted copy for the user list filter. Collections.sort requires the users to be mutually
		// Comparable.
		List sortedUsers = new ArrayList(users);
		Collections.sort(sortedUsers);
		
		_userFilters = new UserFilter[] {
		        new RegexUserFilter(true),
		        new RegexUserFilter(false),
		        new SessionCountUserFilter(),
				new UserListFilter(sortedUsers),
				new UserAgeFilter()
		};
		
		_sessionFilters = new SessionFilter[] {
			new SessionLengthFilter(),
			new SessionDistanceFilter()
		};
		
		_eventFilters = new EventFilter[] {
		        new EventTypeFilter("/entity/mood")
		};
		
		_users = users;
		
		final double PREF = TableLayout.PREFERRED;
		final double FILL = TableLayout.FILL;

		double[][] tableSpec = new double[2][];

		// One column with one row per filter control, so this count must cover all three filter
		// arrays.
		int numFilters = _userFilters.length + _sessionFilters.length + _eventFilters.length;
		
		tableSpec[0] = new double[] { PREF };
		tableSpec[1] = new double[numFilters];
		for (int i = 0; i < numFilters; i++)
			tableSpec[1][i] = PREF;
				
		super.setLayout(new TableLayout(tableSpec));
		
		for(int i = 0; i < _userFilters.length; i++) {
			// Rows run in order: user filters first, then session filters, then event filters,
			// each offset by the rows before it.
			super.add(_userFilters[i].getControl(), "0," + i + ",l,c");
		}
		
		for(int i = 0; i < _sessionFilters.length; i++) {
			super.add(_sessionFilters[i].getControl(), "0," + (i + _userFilters.length) + ",l,c");
		}

		for(int i = 0; i < _eventFilters.length; i++) {
		    super.add(_eventFilters[i].getControl(), "0," + (i + _userFilters.length + _sessionFilters.length) + ",l,c");
		}
	}
	
	/**
	 * Applies user filters, returning the result.
	 * @return the result of the application of the filters.
	 */
	public Set filterUsers() {
		// Filtering works on a copy, so the full user set stays available for later runs.
		Set users = new HashSet(_users);
		
		StringBuffer errors = new StringBuffer();
		
		// Every filter is prepared before any is applied, so all preparation errors are collected
		// and shown in one dialog.
		for(int i = 0; i < _userFilters.length; i++) {
			try {
				_userFilters[i].prepareFilter();
			}
			catch(FilterInvalidException fie) {
				errors.append(fie.getFilterName() + ": " + fie.getMessage() + "\n");
			}
		}
		
		if(errors.length() > 0) {
			JOptionPane.showMessageDialog(this, errors.toString(), "Error preparing user filters", JOptionPane.OK_OPTION);
			// Callers must handle null, which means the errors have already been shown.
			return null;
		}
		
		
		for(int i = 0; i < _userFilters.length; i++) {
			// Inactive user filters are skipped. Filtering stops as soon as no users remain.
			if(_userFilters[i].isActive()) {
				for(Iterator it = users.iterator(); it.hasNext(); ) {
					UserData userData = (UserData)it.next();

					if(!_userFilters[i].allow(userData))
						it.remove();
				}
				
				if (users.isEmpty()) {
				    System.out.println("Filter " + _userFilters[i] + " has removed all of the users.");
				    break;
				}
			}	
		}
		
		return users;
	}
	
	/**
	 * Removes the filtered-out sessions.
	 * @param sessions cut sessions should be removed from this set.
	 */
	public void filterSessions(Set sessions) throws FilterInvalidException {
		StringBuffer errors = new StringBuffer();
	
		// first, update filters to account for new values
		for(int i = 0; i < _sessionFilters.length; i++) {
			try {
				_sessionFilters[i].prepareFilter();
			}
			catch(FilterInvalidException fie) {
				errors.append(fie.getFilterName() + ": " + fie.getMessage() + "\n");
			}
		}
		
		if(errors.length() > 0) {
			JOptionPane.showMessageDialog(this, errors.toString(), "Error preparing session filters", JOptionPane.OK_OPTION);
			// The empty exception only tells the caller to stop; the dialog has already reported
			// the details.
			throw new FilterInvalidException("", ""); // signal to caller that the exception has already been dealt with
		}
		
		// then apply filters to the sessions
		for(int i = 0; i < _sessionFilters.length; i++) {			
			if(_sessionFilters[i].isActive()) {
				for(Iterator sit = sessions.iterator(); sit.hasNext(); ) {
					UserData.Session session = (UserData.Session)sit.next();
					
					if(!_sessionFilters[i].allow(session))
						sit.remove();
				}
			}
		}
		
		
		
	}
	
	/** Remove filtered out events from the given set. */
    public void filterEvents(Set events) throws FilterInvalidException {
        StringBuffer errors = new StringBuffer();
    
        // first, update filters to account for new values
        for(int i = 0; i < _eventFilters.length; i++) {
            try {
                _eventFilters[i].prepareFilter();
            }
            catch(FilterInvalidException fie) {
                errors.append(fie.getFilterName() + ": " + fie.getMessage() + "\n");
            }
        }
        
        if(errors.length() > 0) {
            JOptionPane.showMessageDialog(this, errors.toString(), "Error preparing event filters", JOptionPane.OK_OPTION);
            throw new FilterInvalidException("", ""); // signal to caller that the exception has already been dealt with
        }
        
        // then apply filters to the data
        for(int i = 0; i < _eventFilters.length; i++) {         
            for(Iterator it = events.iterator(); it.hasNext(); ) {
                if(!_eventFilters[i].allow((UserData.RotuaariEvent)it.next())) {                            
                    it.remove();
                }
            }
        }
    }
}
