/*
 * Filters users against the values selected in a ListControl built over the list passed to the
 * constructor. prepareFilter copies the current selection into a set, and allow then tests
 * membership in it, so prepareFilter must run after getControl and before allow.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.ListControl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class UserListFilter implements UserFilter {

	private ListControl	_control;
	private final List	_users;

	/**
	 * Rebuilt from the selected values on each prepareFilter call.
	 */
	private Set	_disallowedUsers;

	public UserListFilter(List users) {
		_users = users;
	}

	public JComponent getControl() {
		if (_control == null) {
			_control = new ListControl("The unselected users will be filtered out", "", _users);
		}
		return _control;
	}

	public boolean allow(UserData user) {
		// True only for users present in the selected set; membership follows the equals and
		// hashCode of the selected objects.
		return _disallowedUsers.contains(user);
	}

	public boolean isActive() {
		// With nothing selected, the filter is inactive.
		return _control.isEnabled() && _control.getSelectedValues().length > 0;
	}

	public void prepareFilter() throws FilterInvalidException {
		final Object[] values = _control.getSelectedValues();
		_disallowedUsers = new HashSet(values.length);
		for (int i = 0; i < values.length; i++) {
			_disallowedUsers.add(values[i]);
		}
	}

	public String toString() {
		return "User List filter";
	}

}
