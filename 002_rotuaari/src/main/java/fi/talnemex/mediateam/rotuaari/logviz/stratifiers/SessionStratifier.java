package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Objects representing a SessionStratifier put a given Session
 * into its proper Stratum, as well as provide UI for selecting
 * that Stratifier's parameters.
 * 
 */
public interface SessionStratifier {
	/**
	 * Returns a JComponent allowing this Stratifier to be
	 * controlled (usually a JRadioButton).
	 * 
	 * @param buttonGroup The ButtonGroup that should control this Component.
	 * @return The JComponent allowing this Stratifier to be controlled.
	 */
	public JComponent getControl(ButtonGroup buttonGroup);
	
	/**
	 * After prepareStratifier() has been successfully called,
	 * getStratum() should return the name of the Stratum that
	 * a given Session belongs to.
	 * 
	 * @param session The Session to stratify.
	 * @return The name of the Stratum that the Session belongs to.
	 */
	public String getStratum(UserData.Session session);
	
	/**
	 * Checks the state of the user-controlled RadioButton.
	 * Should return true if the Stratifier Accepts the given User,
	 * false if it does not
	 *
	 * @return True if this Stratifier accepts Users, false otherwise.
	 */
	public boolean isSelected();	
	
	/**
	 * Any complicated preparation necessary before calling getStratum()
	 * for a Session, which could fail with a StratifierInvalidException (e.g.
	 * necessary data is missing.)
	 * 
	 * @throws StratifierInvalidException If the Stratifier is invalid and can't be used.
	 */
	public void prepareStratifier() throws StratifierInvalidException;
}
