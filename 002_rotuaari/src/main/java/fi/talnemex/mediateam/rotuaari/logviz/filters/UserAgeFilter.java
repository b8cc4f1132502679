/*
 * Keeps users whose age lies in an inclusive range picked on a RangeControl from 0 to MAX_AGE.
 * getControl creates the control lazily and has to run before the other methods.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.RangeControl;

import javax.swing.JComponent;

public class UserAgeFilter implements UserFilter {

	public final static int	MAX_AGE	= 150;

	private RangeControl	_control;

	public JComponent getControl() {
		if (_control == null) {
			_control = new RangeControl("Allow only users aged between ", " and ", "", 0, MAX_AGE);
		}
		return _control;
	}

	public boolean allow(UserData user) {
		final int age = user.getAge();
		// With a range of 18 to 30, ages 18 and 30 pass and 31 fails.
		return _control.getLowerValue() <= age && age <= _control.getUpperValue();
	}

	public boolean isActive() {
		// The full default range of 0 to MAX_AGE makes the filter inactive.
		return _control.isEnabled() && (_control.getLowerValue() > 0 || _control.getUpperValue() < UserAgeFilter.MAX_AGE);
	}

	public void prepareFilter() throws FilterInvalidException {
		// An inverted range is reported as a FilterInvalidException naming this filter.
		if (_control.getLowerValue() > _control.getUpperValue()) {
			throw new FilterInvalidException(toString(), "Age range minimum higher than maximum.");
		}
	}

	public String toString() {
		return "User age filter";
	}

}
