package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.SimpleRadioControl;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Splits users up so that each User gets her own personal stratum.
 * 
 */
public class EachUserStratifier implements UserStratifier {
    /** The SimpleRadioControl controlling the Stratifier. */
    private SimpleRadioControl _control;
    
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
            _control = new SimpleRadioControl(buttonGroup, "Have each user in their own strata (raw data)");
        }
        
        return _control;
    }
    
    /**
     * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.UserStratifier#getStratum(fi.talnemex.mediateam.rotuaari.logviz.UserData)
     */
    public String getStratum(UserData user) {
        // The username is the stratum key, so users with equal usernames end up in the same
        // stratum.
        return user.getUsername();
    }
    
    /**
     * Checks the state of the user-controlled RadioButton.
     * Should return true if the Stratifier Accepts the given User,
     * false if it does not.
     *
     * @return True if this Stratifier accepts Users, false otherwise.
     */
    public boolean isSelected() {
        // getControl must have been called first, because _control is only created there.
        return _control.isSelected();
    }
    
	/**
	 * Any complicated preparation necessary before calling getStratum()
	 * for Users, which could fail with a StratifierInvalidException (e.g.
	 * necessary data is missing.)
	 * 
	 * @throws StratifierInvalidException If the Stratifier was determined to be unusable.
	 */
	public void prepareStratifier() throws StratifierInvalidException {
	}

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "Each user in their own Stratum";
    }
}
