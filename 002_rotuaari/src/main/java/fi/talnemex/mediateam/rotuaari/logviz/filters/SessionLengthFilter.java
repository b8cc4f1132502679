/*
 * Keeps sessions whose duration in whole minutes lies in an inclusive range from a RangeControl
 * spanning 0 to MAX_LENGTH. getControl builds the control lazily and must be called before the
 * other methods.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.RangeControl;

import javax.swing.JComponent;

public class SessionLengthFilter implements SessionFilter {

	/**
	 * 1440 minutes, one day, the top of the control's range.
	 */
	public final static int	MAX_LENGTH		= 24 * 60;											// minutes
	public final static int	MS_PER_MINUTE	= 60 * 1000;										// milliseconds

	private RangeControl	_control;

	public JComponent getControl() {
		if (_control == null) {
			_control = new RangeControl("Allow only sessions between ", " and ", " minutes long", 0, MAX_LENGTH);
		}
		return _control;
	}

	public boolean allow(UserData.Session session) {
		// Integer division truncates: a session lasting 119999 ms counts as 1 minute, while one
		// lasting 120000 ms counts as 2.
		final long length = (session.getEnd().getTime() - session.getStart().getTime()) / MS_PER_MINUTE;

		return _control.getLowerValue() <= length && length <= _control.getUpperValue();
	}

	public boolean isActive() {
		// Reports inactive while the range still covers the full 0 to MAX_LENGTH.
		return _control.isEnabled()
				&& (_control.getLowerValue() > 0 || _control.getUpperValue() < SessionLengthFilter.MAX_LENGTH);
	}

	public void prepareFilter() throws FilterInvalidException {
		// Rejects an inverted range, such as 30 to 10, before any filtering.
		if (_control.getLowerValue() > _control.getUpperValue()) {
			throw new FilterInvalidException(toString(), "Session length minimum higher than maximum.");
		}
	}

	public String toString() {
		return "Session Length filter";
	}

}
