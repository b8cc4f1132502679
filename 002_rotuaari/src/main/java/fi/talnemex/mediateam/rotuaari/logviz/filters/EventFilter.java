/*
 * Contract for per-event filters: a Swing control for setup, an activity flag, a validating
 * prepare step and the keep test.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;

import javax.swing.JComponent;

public interface EventFilter {

	public JComponent getControl(); // for filter customisation

	public boolean allow(UserData.RotuaariEvent re);

	public boolean isActive();

	public void prepareFilter() throws FilterInvalidException;

}
