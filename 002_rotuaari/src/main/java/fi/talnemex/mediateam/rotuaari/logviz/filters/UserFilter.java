/*
 * Contract for per-user filters: a Swing setup control, an activity flag, a validating prepare
 * step and the keep test.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;

import javax.swing.JComponent;

public interface UserFilter {

	public JComponent getControl(); // for filter customisation

	public boolean allow(UserData user);

	public boolean isActive();

	public void prepareFilter() throws FilterInvalidException;

}
