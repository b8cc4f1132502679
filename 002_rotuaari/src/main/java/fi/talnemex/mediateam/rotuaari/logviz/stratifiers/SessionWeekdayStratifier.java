package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.SimpleRadioControl;

import java.text.SimpleDateFormat;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Stratifiers Sessions based on the Weekday that they started on.
 * 
 */
public class SessionWeekdayStratifier implements SessionStratifier {
	/** The SimpleRadioControl for this Stratifier. */
	private SimpleRadioControl _control;

	/** Format to output weekdays in. */
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"EEEE");

	/** Names of Weekdays. */
	private final static String[] WEEKDAYS = { "Sunday", "Monday", "Tuesday",
			"Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

    /**
     * Returns a JComponent allowing this Stratifier to be
     * controlled (usually a JRadioButton).
     * 
     * @param buttonGroup The ButtonGroup that should control this Component.
     * @return The JComponent allowing this Stratifier to be controlled.
     */
	public JComponent getControl(ButtonGroup buttonGroup) {
		// The ButtonGroup is only used on the first call; later calls return the existing control
		// and ignore the group passed in.
		if (_control == null) {
			_control = new SimpleRadioControl(buttonGroup,
					"Stratify Sessions by the day of the week that the Session started");
		}

		return _control;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#getStratum(fi.talnemex.mediateam.rotuaari.logviz.UserData.Session)
	 */
	public String getStratum(UserData.Session session) {
		// "EEEE" gives the full weekday name in the default locale, so the stratum names depend on
		// the locale the program runs in.
		return DATE_FORMAT.format(session.getStart());
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#isSelected()
	 */
	public boolean isSelected() {
		// getControl must have been called first, because _control is only created there.
		return _control.isSelected();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @throws StratifierInvalidException
	 * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#prepareStratifier()
	 */
	public void prepareStratifier() throws StratifierInvalidException {
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Sessions in each Weekday";
	}
}
