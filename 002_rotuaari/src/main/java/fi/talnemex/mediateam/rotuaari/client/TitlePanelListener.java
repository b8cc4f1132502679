package fi.talnemex.mediateam.rotuaari.client;

/*
** Listener interface for TitlePanel
** 
** This listener can be used for generating quit and service selection events
*/

public interface TitlePanelListener
{
	/**
	 * serviceName is the key given to addService, "home" included.
	 */
	public void serviceSelected(String serviceName);
	public void exitAsked();
}
