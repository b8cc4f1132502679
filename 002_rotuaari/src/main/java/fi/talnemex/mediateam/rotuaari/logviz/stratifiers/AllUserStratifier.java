package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.SimpleRadioControl;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Puts all Users into the same Stratum.
 *
 */
public class AllUserStratifier implements UserStratifier {
    /** The name of the single stratum. */
    private final static String STRATUM_NAME = "";
    
    /** The SimpleRadioControl for this Stratifier. */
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
            _control = new SimpleRadioControl(buttonGroup, "All users in the same stratum");
        }
        
        return _control;
    }
    
    /**
     * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.UserStratifier#getStratum(fi.talnemex.mediateam.rotuaari.logviz.UserData)
     */
    public String getStratum(UserData user) {
        // Every user gets the same constant name, whatever the input, so they all fall into one
        // stratum.
        return STRATUM_NAME;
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
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "All users in the same stratum.";
    }
}
