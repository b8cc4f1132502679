package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Objects representing an EventStratifier put a given Event
 * into its' proper Stratum, as well as provide UI for selecting
 * that Stratifier's parameters.
 * 
 */
public interface EventStratifier {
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
     * a given event belongs to.
     *
     * @param event The RotuaariEvent to stratify.
     * @return The name of the Stratum that the Event belongs to.
     */
    public String getStratum(UserData.RotuaariEvent event);
    
    /**
     * Checks the state of the user-controlled RadioButton.
     * Should return true if the Stratifier Accepts the given EventType,
     * false if it does not
     *
     * @return True if this Stratifier accepts EventTypes, false otherwise.
     */
    public boolean isSelected();    
    
    /**
     * Any complicated preparation necessary before calling getStratum()
     * for an Event, which could fail with a StratifierInvalidException (e.g.
     * necessary data is missing.)
     * 
     * @throws StratifierInvalidException
     */
    public void prepareStratifier() throws StratifierInvalidException;
}
