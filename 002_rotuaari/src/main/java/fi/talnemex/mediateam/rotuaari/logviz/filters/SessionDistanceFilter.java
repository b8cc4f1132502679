/*
 * Keeps sessions whose total travel in meters falls inside an inclusive range chosen on a
 * RangeControl from 0 to MAX_DISTANCE. getControl creates the control lazily and must run before
 * allow, isActive or prepareFilter.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.RangeControl;

import javax.swing.JComponent;

public class SessionDistanceFilter implements SessionFilter {

	public final static int	MAX_DISTANCE	= 5000;

	private RangeControl	_control;

	public JComponent getControl() {
		if (_control == null) {
			_control = new RangeControl("Allow only sessions with total travel between ", " and ", " meters", 0,
					MAX_DISTANCE);
		}
		return _control;
	}

	public boolean allow(UserData.Session session) {
		final double distance = session.getDistance();

		// The double distance is compared against integer bounds, so 1200.5 passes a range of 1000
		// to 1201 but not 1000 to 1200.
		return _control.getLowerValue() <= distance && distance <= _control.getUpperValue();
	}

	public boolean isActive() {
		// The untouched full range of 0 to MAX_DISTANCE counts as inactive.
		return _control.isEnabled()
				&& (_control.getLowerValue() > 0 || _control.getUpperValue() < SessionDistanceFilter.MAX_DISTANCE);
	}

	public void prepareFilter() throws FilterInvalidException {
		if (_control.getLowerValue() > _control.getUpperValue()) {
			throw new FilterInvalidException(toString(), "Session distance minimum higher than maximum.");
		}
	}

	public String toString() {
		return "Session Length filter";
	}

}
