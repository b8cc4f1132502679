package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.TextRadioControl;

import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Breaks Sessions into blocks based on the number of events in the Session, in
 * increments of n. For example, if 15 is specified as the blocksize, the blocks
 * will be {0-14}, {15-29}, &c. Numbers are human-based.
 */
public class SessionEventCountStratifier implements SessionStratifier {
    /** Number of seconds per minute. */
    private static final int SECONDS_PER_MINUTE = 60;

    /** The TextRadioControl controlling the Stratifier. */
    private TextRadioControl _control;

    /** The entity's name. */
    private final String _eventType;

    /** The size of the Blocks. */
    private int _blockSize = -1;

    /**
     * Creates a new SessionEventCountStratifier.
     */
    public SessionEventCountStratifier(String eventType) {
        // The event type is fixed at construction and is used for the control label, the matching
        // and the name.
        _eventType = eventType;
    }

    /**
     * Returns a JComponent allowing this Stratifier to be
     * controlled (usually a JRadioButton).
     *
     * @param buttonGroup The ButtonGroup that should control this Component.
     * @return The JComponent allowing this Stratifier to be controlled.
     */
    public JComponent getControl(ButtonGroup buttonGroup) {
        if (_control == null) {
            _control = new TextRadioControl(buttonGroup,
                    "Blocks based on number of " + _eventType + " events, in increments of ",
                    "", "1", 2);
        }

        return _control;
    }

    /**
     * (non-Javadoc)
     * 
     * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#getStratum(fi.talnemex.mediateam.rotuaari.logviz.UserData.Session)
     */
    public String getStratum(UserData.Session session) {
        // Rejects both the unprepared marker -1 and any non-positive entry, which keeps the
        // division below from dividing by zero or going negative.
        if (_blockSize < 1) {
            throw new IllegalStateException("Invalid block size!");
        }

        Iterator i = session.getEvents().iterator();
        int count = 0;

        while (i.hasNext()) {
            UserData.RotuaariEvent event = (UserData.RotuaariEvent) i.next();

            // Only events whose entity equals the configured type are counted; all other events
            // are ignored.
            if (event.getEntity().equals(_eventType)) {
                count++;
            }
        }

        // Rounds down to the start of the block. With 7 matching events and a block size of 5: 7/5
        // = 1, 1*5 = 5, so the label is "'5-9".
        int block = (count / _blockSize) * _blockSize;
        
        // With a block size of 1 each block holds a single count, so the label is the bare number,
        // for example "'7".
        if (_blockSize == 1) {
        	return "'" + block;
        }
        
        // Every label starts with an apostrophe, in both the single-value form and the range form.
        return "'" + block + "-" + (block + _blockSize - 1);
    }

    /**
     * (non-Javadoc)
     * 
     * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#isSelected()
     */
    public boolean isSelected() {
        return _control.isSelected();
    }

    /**
     * (non-Javadoc)
     * 
     * @throws StratifierInvalidException
     * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#prepareStratifier()
     */
    public void prepareStratifier() throws StratifierInvalidException {
        try {
            // A value that cannot be parsed is reported as StratifierInvalidException and leaves
            // _blockSize at its previous value.
            _blockSize = Integer.parseInt(_control.getValue());
            if (_blockSize < 1) {
                throw new StratifierInvalidException(toString(),
                        "Block size must be positive: " + _blockSize);
            }
        } catch (NumberFormatException nfe) {
            throw new StratifierInvalidException(toString(),
                    "Couldn't parse block size: " + nfe);
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "Sessions into blocks by number of " + _eventType + " events.";
    }
}
