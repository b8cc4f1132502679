package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.TextRadioControl;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Sepearates out Events based on their value.
 * 
 */
public class EventTypeStratifier implements EventStratifier {
    /** The TextRadioControl controlling this Stratifier. */
    private TextRadioControl _control;
    
    /** The entity to stratify by. */
    private String _entity;
    
    /**
     * Returns a JComponent allowing this Stratifier to be
     * controlled (usually a JRadioButton).
     * 
     * @param buttonGroup The ButtonGroup that should control this Component.
     * @return The JComponent allowing this Stratifier to be controlled.
     */
    public JComponent getControl(ButtonGroup buttonGroup) {
        // The control is created once with a prefilled entity; the ButtonGroup passed to later
        // calls is ignored.
        if (_control == null) {
            _control = new TextRadioControl(buttonGroup,
                    "Stratify events of type ", " by their value.  (Filter out all other event types first!)", "/entity/mood", 15);
        }

        return _control;
    }

	/**
	 * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.EventStratifier#getStratum(fi.talnemex.mediateam.rotuaari.logviz.UserData.RotuaariEvent)
	 */
	public String getStratum(UserData.RotuaariEvent event) {
		// _entity is null until prepareStratifier succeeds, and a failed preparation sets it back
		// to null.
		if (_entity == null) {
			throw new IllegalStateException("Must have called prepareStratifier first!");
		}
		
		// Matching events are split by their state; events of every other entity share one
		// "Unknown event" stratum.
		if (event.getEntity().equals(_entity)) {
			return event.getState();
		} else {
			return "Unknown event";
		}
	}

    /**
     * Checks the state of the user-controlled RadioButton.
     * Should return true if the Stratifier Accepts the given EventType,
     * false if it does not
     * 
     * @return True if this Stratifier accepts EventTypes, false otherwise.
     */
    public boolean isSelected() {
        return _control.isSelected();
    }

    /**
     * Any complicated preparation necessary before calling getStratum()
     * for an Event, which could fail with a StratifierInvalidException (e.g.
     * necessary data is missing.)
     * 
     * @throws StratifierInvalidException
     *            If the Stratifier is invalid and can't be used.
     */
    public void prepareStratifier() throws StratifierInvalidException {
    	// The text is read only here, so edits made after preparing take effect only after
    	// preparing again.
    	_entity = _control.getValue();
    	
    	// The entity must be at least two characters long and start with "/"; on either failure
    	// _entity is cleared so getStratum refuses to run.
    	if (_entity.length() < 2) {
    		_entity = null;
    		
    		throw new StratifierInvalidException(toString(), "Entities are longer than that!");
    	} else if (!_entity.startsWith("/")) {
    		_entity = null;
    		
    		throw new StratifierInvalidException(toString(), "Entities start with /!");
    	}
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "Stratify by the Value of different events";
    }
}
