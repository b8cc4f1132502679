/*
 * Puts users into age ranges of a fixed width, which the user types into a text radio control.
 * prepareStratifier must parse and check that width before getStratum is called.
 */
package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.TextRadioControl;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * A UserStratifier to stratify users according to their age.
 */
public class UserAgeStratifier implements UserStratifier
{
    private TextRadioControl _control;

    /**
     * -1 marks "not yet prepared", and getStratum refuses to work while it holds. A successful
     * prepareStratifier leaves a width of at least 1 here.
     */
    private int _blockSize = -1;

    @Override
    public JComponent getControl(ButtonGroup buttonGroup)
    {
        if (_control == null)
        {
            // The block size shown at first is 5.
            _control = new TextRadioControl(buttonGroup,
                "Stratify by users, into ", "-year blocks", "5", 3);
        }

        return _control;
    }

    @Override
    public String getStratum(UserData user)
    {
        if (_blockSize == -1)
        {
            throw new IllegalStateException("Must have called prepareStratifier first!");
        }

        // Integer division picks the block. For example, age 23 with a block size of 5 gives block
        // 4, and the name becomes "20-24".
        final int block = user.getAge() / _blockSize;

        final String blockName = ("" + (block * _blockSize) + "-"
            + (block * _blockSize + (_blockSize - 1)));

        return blockName;
    }

    @Override
    public boolean isSelected()
    {
        return _control.isSelected();
    }

    @Override
    public void prepareStratifier() throws StratifierInvalidException
    {
        try
        {
            // Text that is not a number drops into the catch below, which turns it into a
            // StratifierInvalidException.
            _blockSize = Integer.parseInt(_control.getValue());

            if (_blockSize < 1)
            {
                throw new StratifierInvalidException(toString(),
                    "Invalid age block size: Must be at least 1.");
            }
        }
        catch (NumberFormatException nfe)
        {
            throw new StratifierInvalidException(toString(),
                "Invalid age block size: " + nfe.getMessage());
        }
    }

    @Override
    public String toString()
    {
        return "Each user in their own Stratum";
    }
}
