package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.TextRadioControl;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Breaks Sessions into duration-based blocks of n-minute intervals.  For example, if
 * 15 is specified as the blocksize, the blocks will be {0-14}, {15-29}, &c.  Numbers
 * are huamn-based.
 */
public class SessionDurationStratifier implements SessionStratifier {
    /** Number of seconds per minute. */
    private static final int SECONDS_PER_MINUTE = 60;
    
    /** The TextRadioControl controlling the Stratifier. */
    private TextRadioControl _control;
    
    /** The size of the Blocks. */
    private int _blockSize = -1;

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
                    "Stratify sessions into", "minute blocks", "5", 4);
        }

        return _control;
    }

    /**
     * (non-Javadoc)
     * 
     * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#getStratum(fi.talnemex.mediateam.rotuaari.logviz.UserData.Session)
     */
    public String getStratum(UserData.Session session) {
        // -1 marks a stratifier whose block size has not been parsed yet, so prepareStratifier
        // must succeed first.
        if (_blockSize == -1) {
            throw new IllegalStateException("Invalid block size!");
        }

        // Integer division truncates to whole minutes, then to the start of the block. With 1000
        // seconds and a block size of 5: 1000/60 = 16, 16/5 = 3, 3*5 = 15, so the result is
        // "15-19".
        int block = (session.getDuration() / SECONDS_PER_MINUTE / _blockSize) * _blockSize;

        // This if-block is for debugging purposes.
        if (session.getDuration() < SECONDS_PER_MINUTE) {
            System.out.println("Session length: " + session.getDuration() + " seconds.");
        }
        
        // The upper bound is inclusive, so each label covers exactly _blockSize minutes.
        return block + "-" + (block + _blockSize - 1);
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
        // A value that cannot be parsed is reported as StratifierInvalidException and leaves
        // _blockSize at its previous value.
        try {
            int blockSize = Integer.parseInt(_control.getValue());
            if (blockSize <= 0) {
                throw new StratifierInvalidException(toString(),
                        "Block size must be positive: " + blockSize);
            }
            _blockSize = blockSize;
        }
        catch (NumberFormatException nfe) {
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
        return "Sessions into blocks by duration";
    }
}
