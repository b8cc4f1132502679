package fi.talnemex.mediateam.rotuaari.logviz;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Encapsulates events, information and locations specific to one user.
 *
 */
public class UserData implements Comparable, Cloneable {
	/**
	 * Divisor that turns the millisecond span in getDuration into whole seconds.
	 */
	private static final int MS_PER_SEC = 1000;
	private final String _username;
	private final List _locations = new ArrayList();
	private final List _events = new ArrayList();
	/**
	 * -1 means no age set yet; setAge only warns when a positive age is replaced.
	 */
	private int _age = -1;
	/**
	 * Null until createSessions runs, and reset to null by every visitedLocation call.
	 */
	private List _sessions;
	
	/**
	 * Class for storing the locations and RotuaariEvents of one session.
	 * @see RotuaariEvent
	 */
	public class Session implements Cloneable {
		private final List _locations = new ArrayList();
		private final List _events = new ArrayList();
		/**
		 * One entry per event, filled by closeSession; stays null for a session without locations.
		 */
		private int[] _eventLocations; // Location index relevant to each event.
		private Date  _start = null;
		private Date    _end = null;
		private double _totalDistance;
		private int _duration = -1;
		/**
		 * States of "/entity/flyer/received" events already added, so each such state is kept once
		 * per session.
		 */
		private Set flyersReceived = new HashSet();
		
		
		/**
		 * _start comes from the first location added and _end tracks the latest measure time;
		 * closeSession recomputes both from all entries.
		 */
		private void addLocation(final Location loc) {
			if (_start == null) {
				_start = loc.getMeasureTime();
			}
			if (_end == null) {
				_end = loc.getMeasureTime();
			}
			else if (_end.before(loc.getMeasureTime())) {
				_end = loc.getMeasureTime();
			}
			_locations.add(loc);
		}
		
		private void addEvent(final RotuaariEvent re) {
			// A repeated flyer state is dropped before it can set _start or be stored. Events
			// never move _end here.
			if (re.getEntity().equals("/entity/flyer/received")) {
				if (flyersReceived.contains(re.getState())) return;
				else flyersReceived.add(re.getState());
			}
			if (_start == null) {
				_start = re.getDate();
			}
			_events.add(re);		
		}
		
		public List getEvents() { return _events; }
		
		/**
		 * Sets _start and _end to the earliest and latest time over all locations and events, maps
		 * events to locations and sums distance. Throws on an empty session.
		 */
		private void closeSession() {
			int lSize = _locations.size();
			int eSize = _events.size();
			if (isEmpty()) throw new RuntimeException("closeSession() can only be called on a non-empty session.");
			
			// _start is non-null for any non-empty session, so both loops can only widen [_start,
			// _end].
			_end = _start; // Will loop forward from _start to determine actual start & end.
			for (Iterator it = _locations.iterator(); it.hasNext(); ) {
				final Date date = ((Location)it.next()).getMeasureTime();
				if (date.before(_start)) {
					_start = date;
				} else if (date.after(_end)) {
					_end = date;
				}
			}
			for (Iterator  it = _events.iterator(); it.hasNext(); ) {
				final Date date = ((RotuaariEvent)it.next()).getDate();
				if (date.before(_start)) {
					_start = date;
				} else if (date.after(_end)) {
					_end = date;
				}
			}
			assert !_end.before(_start);

			// Expects locations and events in time order. Each event gets the index of the last
			// location measured strictly before it, or -1 if none: locations at 10, 20, 30 and an
			// event at 25 give 1.
			if (_locations.size() > 0) {
				_eventLocations = new int[_events.size()];
				Date currDate;
				int locIndex = 0; // Index of location relevant to current event
				for (int i=0; i < _events.size(); i++) {
					System.out.print(".");
					currDate = ((RotuaariEvent)_events.get(i)).getDate();
					while (((Location)_locations.get(locIndex)).getMeasureTime().before(currDate)) {
						locIndex++;
					}
					_eventLocations[i] = locIndex-1;
				}

				// Distance is summed over consecutive pairs in list order.
				_totalDistance = 0.0;
				Location lastLoc = (Location)_locations.get(0);
				for (int i=1; i<_locations.size(); i++) {
					final Location curLoc = (Location)_locations.get(i);
					_totalDistance += curLoc.getDistance(lastLoc);
					lastLoc = curLoc;
				}
			} else {
				_totalDistance = 0.0;
				_eventLocations = null;
			}
			
			
		}
		
		public boolean isEmpty() { 
			return _locations.isEmpty() && _events.isEmpty(); 
		}
		
		public UserData getOwner() { return UserData.this; }
		
		public Object clone() throws CloneNotSupportedException {
			throw new RuntimeException("Not actually here.");
		}
		/**
		 * Returns the date of the first event.
		 * @return the start date.
		 */
		public Date getStart() { return _start; }
		
		/**
		 * Returns the date of the last event.
		 * @return the end date.
		 */
		public Date getEnd() { return _end; }
		
		/**
		 * Returns the total distance covered during the whole session.
		 * @return the total distance.
		 */
		public double getDistance() { return _totalDistance; }
	
		/**
		 * Returns the length of time (in seconds) covered by the session.
		 * @return length of time between the earliest and the last event.
		 */
		public int getDuration() {
			// Computed once on first call and cached; the millisecond span is truncated, so 2500
			// ms gives 2.
			if (_duration < 0) {
				_duration = (int)((_end.getTime()-_start.getTime()) / MS_PER_SEC);
			}
			return _duration;
		}
		
		public List getLocations() { return Collections.unmodifiableList(_locations); }
	}
	/** 
	 * Class for storing events.
	 * @see RotuaariEvent
	 */
	public class RotuaariEvent extends EventObject {
	    private final String _entity;
	    private final String _state;
	    private final Date _date;
	    
	    public RotuaariEvent(final String username, final String entity, final String state, final Date date) {
	        // The username is the EventObject source.
	        super(username);
	        _state = state;
	        _entity = entity;
	        _date=date;
	    }
	    
	    public Date getDate() { return _date; }
	    
	    public String getEntity() { return _entity; }
	    
	    public String getState() { return _state; }
	    
	    public UserData getOriginalOwner() { return UserData.this; }
	}
	
	/**
	 * Creates a new UserData instance for a single user.
	 */
	public UserData(final String username) {
		_username = username;
	}
	
	/** 
	 * Creates a shallow copy of a UserData instance, i.e. it creates new clones
	 * of all (clone-able) object references in it, but does treat the references in the 
	 * lists the same way that super.clone() does.
	 * @see Object.clone()
	 */
	public Object clone()  throws CloneNotSupportedException {
		// super.clone copies the _locations and _events references, so the copy shares those lists
		// with this instance.
		UserData result = (UserData) super.clone();

		if (_sessions != null) {
			List newSessions = new ArrayList();
			for (Iterator i = _sessions.iterator(); i.hasNext(); ) {
				Session temp = (Session)i.next();
				newSessions.add(temp.clone());
			}
			result._sessions = newSessions;
		}
		return result;
	}
	
	/** Returns the username of this UserData. */
	public String getUsername() { return _username; }
	
	public List getSessions() {
		if (_sessions==null) return null;
		return _sessions;
	
	}
	
	/** 
	 * Adds the event to this user's events.
	 */
	public void receivedEvent(final RotuaariEvent event) { 
		// Unlike visitedLocation, this leaves existing sessions in place.
		_events.add(event); 
	}
	
	/** 
	 * Adds the location to this user's locations.
	 */
	public void visitedLocation(final Location location) { 
		// A new location invalidates the sessions; getSessions returns null until createSessions
		// runs again.
		_sessions = null;
		_locations.add(location); 
	}

	/**
	 * Splits the locations and then the events into sessions wherever the gap
	 * between consecutive entries exceeds the given timeout.
	 */
	public final void createSessions(final int sessionTimeoutMS, final int eventTimeoutMS) {
		// Location sessions break where the gap between consecutive locations exceeds
		// sessionTimeoutMS; lastLocTime 0 marks the first location.
		Session temp = new Session();

		// Create sessions from locations
		long lastLocTime = 0;
		// Assigned events are removed from this copy, leaving _events itself untouched.
		final List eventsCopy = new LinkedList(_events);

		_sessions = new ArrayList();
		// One more round after the last location (loc null) closes the last session.
		for (Iterator i = _locations.iterator(); i.hasNext() || !temp.isEmpty(); ) { 
			final Location loc  = i.hasNext() ? (Location)i.next() : null;
			final long    locTime = loc == null ? Long.MAX_VALUE : loc.getMeasureTime().getTime();
			if ((lastLocTime == 0) || (locTime-lastLocTime <= sessionTimeoutMS)) {
				assert (temp!=null) : "Unexpected null session.";
				temp.addLocation(loc);
				lastLocTime = locTime;
			} else {
				// Add events to previous session
				if (!temp.isEmpty()) {
					final Date start = temp.getStart();
					final Date end   = temp.getEnd();
					
					for (Iterator j = eventsCopy.iterator(); j.hasNext(); ) {
						final RotuaariEvent event = (RotuaariEvent)j.next();
						// Only events strictly between start and end are assigned. The scan stops
						// at the first event not before end, so events must be in time order.
						if (event.getDate().after(start)) {
							if (event.getDate().before(end)) {
								temp.addEvent(event);
								j.remove();
							} else {
								break; // Not in this session
							}
						}
					}
					temp.closeSession();
					_sessions.add(temp);
				}
				
				temp = new Session();
				lastLocTime = locTime;
				if (loc != null) temp.addLocation(loc);
			}
		}
		
		// Create sessions from events
			long lastEventTime=0;
			// A second set of sessions is built from the events left outside the location sessions,
			// split on eventTimeoutMS gaps. With lastEventTime 0 a real timestamp normally exceeds
			// the timeout, so the first event opens a fresh session; a last round closes the last.
			temp = new Session();
			for (Iterator i=eventsCopy.iterator(); i.hasNext() || !temp.isEmpty(); ) {
				final RotuaariEvent event = i.hasNext() ? (RotuaariEvent)i.next() : null;
				final long eventTime = event == null ? Long.MAX_VALUE : event.getDate().getTime();
				if (eventTime-lastEventTime <= eventTimeoutMS) {
					assert (temp!=null) : "Unexpected null session.";
					temp.addEvent(event);
					lastEventTime = eventTime;
				} else {
					if (!temp.isEmpty()) {
						final Date start = temp.getStart();
						final Date end = temp.getEnd();
						temp.closeSession();
						_sessions.add(temp);
					}
					temp = new Session();
					lastEventTime = eventTime;
					if (event != null) temp.addEvent(event);
				}
			}
	}
	
    public int getAge() {
        return _age;
    }
    
    public void setAge(final int newAge) {
        if (_age > 0) {
            System.out.println("User already has set age to "
                    + _age + " but is now changing it to " + newAge);
        }
        _age = newAge;
    }
    
    public List getLocations() { return _locations; }
    
    /* Required implementation of Comparable interface */
    public int compareTo(final Object other) { 
        // Orders users by username; a non-UserData argument throws ClassCastException.
        return _username.compareTo(((UserData)other)._username); 
    }
    
    public String toString() {	return _username; 	}
}
