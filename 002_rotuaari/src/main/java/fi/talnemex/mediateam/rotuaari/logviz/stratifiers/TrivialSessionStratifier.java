/*
 * Assigns each session to a stratum, either all under one fixed name or one per session, depending
 * on a flag fixed at construction. It also supplies a radio control that reports whether this
 * stratifier has been chosen.
 */
package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.SimpleRadioControl;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

public class TrivialSessionStratifier implements SessionStratifier
{
    /** Name for the default/catch-all stratum. */
    private final static String STRATUM_NAME = "All Sessions";

    /**
     * Stays null until getControl runs, so isSelected needs getControl to have been called first.
     */
    private SimpleRadioControl _control;

    private final boolean _oneStratumPerSession;

    /**
     *
     * @param oneStratumPerSession Create a separate Stratum for each session,
     * rather than a single Stratum for all selected sessions.
     */
    public TrivialSessionStratifier(boolean oneStratumPerSession)
    {
        _oneStratumPerSession = oneStratumPerSession;
    }

    @Override
    public JComponent getControl(ButtonGroup buttonGroup)
    {
        if (_control == null)
        {
            // The label depends on the flag. Only the first ButtonGroup passed in is used, because
            // later calls return the control already built, whatever group they pass.
            if (_oneStratumPerSession)
            {
                _control = new SimpleRadioControl(buttonGroup,
                    "Each Session in its own Stratum");
            }
            else
            {
                _control = new SimpleRadioControl(buttonGroup,
                    "All sessions in one stratum");
            }
        }

        assert (_control != null);

        return _control;
    }

    @Override
    public String getStratum(UserData.Session session)
    {
        if (_oneStratumPerSession)
        {
            // The stratum is the owner's username, a colon and the session's start time. Two
            // sessions with the same owner and the same start therefore share one stratum.
            return ("" + session.getOwner().getUsername() + ": "
                + session.getStart());
        }
        else
        {
            return STRATUM_NAME;
        }
    }

    @Override
    public boolean isSelected()
    {
        return _control.isSelected();
    }

    @Override
    public void prepareStratifier() throws StratifierInvalidException {}

    @Override
    public String toString()
    {
        return "Sessions in each Weekday";
    }
}
