package fi.talnemex.mediateam.rotuaari.client;

/**
 * Interface that all listeners of SmartServicesView need to implement
 * 
 */
public interface SmartServicesViewListener {

	/**
	 * Callbacks for user actions in the view: leaving the application and changing mood.
	 */
	public void exitAsked();
	
	public void changeMoodAsked();
}
