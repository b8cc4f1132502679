package fi.talnemex.mediateam.rotuaari.client.service;

import fi.talnemex.mediateam.rotuaari.client.UserReceiver;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Location where the service can provide data about system and query data from the system.
 */
public interface ServiceContainer{
    
    /**
     * System will attract users attention by bringing it's windows in front all other applications.
     */
    public void attentionAsked(String message);
    
    /**
     * Gets the user with the given entityID.
     * This method is synchronous, ie. the user is returned whenever the call returns.
     * @return User object
     */
    public User getUser(String entityID);
    
    /**
     * Gets the user with the given entityID.
     * This method is asynchronous, ie. the results are returned whenever available using UserReceiver object.
     */
    public void getUser(String entityID,UserReceiver receiver);
    
    
    /**
     * returns size of services content view (without statusbar, address bar yms)
     */  
    public Dimension getServiceGUISize();
    
    
    /**
     * Gets the place with given entityID
     * @return Place object
     */
    public Place getPlace(String entityID);
    
    /**
     * Gets the flyer with given entityID
     * @return Flyer object
     */
    public Flyer getFlyer(String entityID);
    
    
    
    /**
     * Return an enumeration of the services names available in this client instance
     * @return Enumeration of available service names
     */
    public Enumeration getAvailableServiceNames();
    
    /**
     * Returns the service with given serviceID
     * @return Service with given serviceID
     */
    public Service getService(String serviceID);
    
    /**
     * Gets properties if available
     * @return Properties
     */
    public Properties getProperties();
    
    /**
     * Asks the container to switch to other service than the current one
     * @param serviceID Service ID of service to switch to
     */
    public void switchToService(String serviceID);
    
    /**
     * Gets the current user
     * @return The current user
     */
    public User getCurrentUser();
    
    /**
     * Returns the current service
     * @return Service
     */
    public Service getCurrentService();
    
    /**
     * Returns the last service id
     */
    public String getLastServiceID();
    
    /**
     * Gets the current authorization ID
     */
    public String getSessionID();
    
    /**
     * Service calls this method when it detects that the session has expired
     */
    public void sessionExpired();
    
    /**
     * Sets the user mood
     * @param mood
     */
    public void setMood(String mood);
    
    /**
     * shows parent frame's local modal dialog box.
     *
     * @param owner owner of the dialog box, may equal null if owner is container's frame
     * @param title title of the dialog box, may be left null by user
     * @param layout layout of the dialog box
     **/
	public Dialog showLocalDialog(Component owner, String title, boolean layout);
    
    /**
     * shows parent's frame global modal dialog box.
     *
     *
     * @param owner owner of the dialog box, may equal null if owner is container's frame
     * @param modeless determines if dialog box is modeless or not.
     **/
	public Dialog showGlobalDialog(Component owner, boolean modeless);
    
    
    /**
     * Shows a messagedialog and waits for user to press OK.
     * @param message Message shown to user
     * @param messageType Type of the message<br>
     * Valid alternatives:<br>
     * MessageDialog.QUESTION<br>
     * MessageDialog.WARNING<br>
     * MessageDialog.ERROR<br>
     * MessageDialog.INFORMATION<br>
     * MessageDialog.QUESTION_WITHOUT_CANCEL<br>
     */
    public Dialog showMessageDialog(String message, int messageType);
    
    /**
     * shows service specific text at status bar
     **/
    public void showStatusText(String text);
    
    /**
     * asks service container to refresh this service's viewport
     **/
    public void refreshServiceView(String serviceID);
    
    
    /**
    * This method opens a specified url to the web browser selected in the 
    * options view.
    * @param url identifies the resource.
    */
    public void showURL(String url);
    
    /**
     * Asks the container to show the options of the service with this ID. EpoletController passes
     * its own serviceID from its "Options..." menu item.
     */
    public void showOptions(String serviceID);
    
        
    /**
     * asks the service container to launch an application
     * @param executable the path and name of the executable program
     * @param arguments arguments passed to the application
     */
    public void launchApplication(String executable, String arguments);
    
    
    /**
     * allows to set automatic locating 
     * @param allow allow locating
     */
    public void allowAutomaticLocating(boolean allow);
    
    
    /**
     * returns a boolean value if user decided the system to 
     * automatically open the locate service every time the location has changed. 
     */
    public boolean isAutomaticLocating();
    
    
    /**
     * returns true if client is online/present
     */
    public boolean isOnline();
    /**
     * tries to set the client online/present
     * @throws java.io.IOException
     */
    public void goOnline() throws IOException;
    
    /**
     * set the client offline
     */
    public void goOffline();
    
    /**
     * Services use this method to tell the container that the users wants to exit.
     */
    public void exitAsked();

    /**
     * Returns SIP UA
     */
    public SIPUA getSIPUA();
    
    /**
     * Brings the container to front
     */
    public void toFront();
}
