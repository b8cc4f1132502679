/*
 * Keeps users whose session count lies in an inclusive range set on a RangeControl spanning 0 to
 * MAX_SESSIONS. getControl creates the control lazily and must precede the other methods.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.RangeControl;

import javax.swing.JComponent;

public class SessionCountUserFilter implements UserFilter {

	public final static int	MAX_SESSIONS	= 1000;

	private RangeControl	_control;

	public JComponent getControl() {
		if (_control == null) {
			_control = new RangeControl("Allow only users with between ", " and ", " sessions.", 0, MAX_SESSIONS);
		}
		return _control;
	}

	public boolean allow(UserData user) {
		final int size = user.getSessions().size();
		// Both bounds are inclusive: with a range of 2 to 5, a user with 5 sessions passes and one
		// with 6 does not.
		return _control.getLowerValue() <= size && size <= _control.getUpperValue();
	}

	public boolean isActive() {
		// The untouched full range of 0 to MAX_SESSIONS counts as inactive.
		return _control.isEnabled()
				&& (_control.getLowerValue() > 0 || _control.getUpperValue() < SessionCountUserFilter.MAX_SESSIONS);
	}

	public void prepareFilter() throws FilterInvalidException {
		if (_control.getLowerValue() > _control.getUpperValue()) {
			throw new FilterInvalidException(toString(), "Session count minimum higher than maximum.");
		}
	}

	public String toString() {
		return "Session count filter";
	}
}
