package fi.talnemex.mediateam.rotuaari.logviz.filters;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;

import javax.swing.JComponent;

/**
 * Session-level filter, configured through the component that getControl returns.
 */
public interface SessionFilter {

	public JComponent getControl(); // for filter customisation

	public boolean allow(UserData.Session session);

	public boolean isActive();

	public void prepareFilter() throws FilterInvalidException;

}
