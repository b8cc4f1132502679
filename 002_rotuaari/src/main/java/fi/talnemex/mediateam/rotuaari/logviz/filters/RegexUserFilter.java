/*
 * Keeps or removes users by matching their whole username against a regular expression typed into
 * a text control. getControl creates the control, and prepareFilter then compiles its text and
 * decides whether the pattern has any effect; allow and isActive rely on both steps having run.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.TextControl;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JComponent;

public class RegexUserFilter implements UserFilter {

	/**
	 * True keeps matching users; false removes them.
	 */
	private final boolean	_allow;
	private TextControl		_control;
	private Pattern			_pattern;
	/**
	 * Cleared by prepareFilter when the pattern cannot change which users pass.
	 */
	private boolean			_regexDoesSomething	= true;

	public RegexUserFilter(boolean allow) {
		_allow = allow;
	}

	public JComponent getControl() {
		if (_control == null) {
			_control = new TextControl("Users matching this regular expression will be "
					+ (_allow ? "left in" : "removed") + ": ", "", "");
		}
		return _control;
	}

	public boolean allow(UserData user) {
		// matches() needs the whole name to match; e.g. with _allow false and pattern a.*, the
		// name anna matches, so allow returns false.
		return _allow == _pattern.matcher(user.getUsername()).matches();
	}

	public boolean isActive() {
		return _control.isEnabled() && _regexDoesSomething;
	}

	public void prepareFilter() throws FilterInvalidException {
		if (_control == null) {
			throw new IllegalStateException("Asked to prepare filter before _control created.");
		}
		final String patternString = _control.getValue();
		_pattern = null;
		try {
			_pattern = Pattern.compile(patternString);
		} catch (PatternSyntaxException pse) {
			throw new FilterInvalidException(toString(),
					"Invalid regular expression: " + patternString + " because " + pse.getMessage());
		}
		assert _pattern != null;

		// An empty pattern counts as no filtering at all.
		if (patternString.length() == 0) {
			_regexDoesSomething = false;
		} else if (patternString.equals(".*")) {
			_regexDoesSomething = !_allow;
		} else {
			_regexDoesSomething = true;
		}
	}

	public String toString() {
		return "User " + (_allow ? "allow" : "deny") + " filter";
	}
}
