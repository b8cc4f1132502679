/*
 * Rejects events whose entity string equals a fixed name, and is switched on and off through a
 * SimpleControl that getControl creates lazily.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.SimpleControl;

import javax.swing.JComponent;

public class EventTypeFilter implements EventFilter {

	private final String	_entityName;

	/**
	 * Null until getControl runs; allow and isActive both read it, so getControl must be called
	 * before them.
	 */
	private JComponent		_control;

	public EventTypeFilter(String entityName) {
		_entityName = entityName;
	}

	public JComponent getControl() {
		if (_control == null) {
			_control = new SimpleControl("Block events of type " + _entityName);
		}
		return _control;
	}

	public boolean allow(UserData.RotuaariEvent re) {
		// While enabled, an event whose entity equals the configured name is rejected.
		return !_control.isEnabled() || !re.getEntity().equals(_entityName);
	}

	public boolean isActive() {
		return _control.isEnabled();
	}

	public void prepareFilter() throws FilterInvalidException {
		// nothing
	}

	public String toString() {
		return "Event Type Filter";
	}
}
