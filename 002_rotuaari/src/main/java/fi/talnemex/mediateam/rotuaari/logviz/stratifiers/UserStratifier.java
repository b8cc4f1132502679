package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

public interface UserStratifier
{
    public JComponent getControl(ButtonGroup group);

    /**
     * Get the name of the stratum (subset).
     * 
     * @param user
     *          The user to get the stratum name for.
     * @return The name of the stratum.
     */
    public String getStratum(UserData user);

    public boolean isSelected();

    /**
     * @throws StratifierInvalidException
     *           In case the Stratifier has invalid parameters. This can
     *           include valid parameter values but invalid combinations of
     *           parameters, missing parameters, or parameter values that were
     *           not parsable.
     */
    public void prepareStratifier() throws StratifierInvalidException;
}
