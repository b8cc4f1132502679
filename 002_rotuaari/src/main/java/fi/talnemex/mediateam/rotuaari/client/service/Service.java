package fi.talnemex.mediateam.rotuaari.client.service;

import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

/**
 * Interface that all services must implement
 */
public interface Service{
    
    /**
     * Initializes the service.
     */	
	public void init(String serviceID,ServiceContainer serviceContainer);
    
    /**
     * Clears the service (thread etc.).
     */
    public void destroy();
    
    /**
     * Service name
     * @return Service name.
     */
    public String getName();
    
    /**
     * Is this service visible in the service bar?<br>
     * <b>You shouldn't edit this value!</b><br>
     * @return visibility
     */
    public boolean getVisibility();
    
    /**
     * allows on-clicked-actions to be associated to service button
     */
    public void selectedNotify();
    
    /**
     * Gets the Component that will be displayed when service is selected.
     * @return Component that will be displayed when service is selected or null if service doesn't require it.
     */
	public Component getView();
    
    
    /**
     * Gets the Component that will be displayed as the service's options panel.
     * @return Component containing all the service's options or null if service doesn't require it.
     */
	public Component getOptionsView();
    
    /**
     * Gets the service description.
     * @return the service description or null if service doesn't define it.
     */
    public String getDescription();
    
    /**
     * Gets the communication messages that are used in the service.
     * @return service message IDs that are used for service messaging or null if no communication messages are used.
     */
    public String[] getCommunicationMessages();
    
    /**
     * Gets custom icon for this service.
     * @return icon in full size.
     */
    public Image getBigIcon(int width, int height);
    
    /**
     * Gets custom icon for this service.
     * @return icon.
     */
    public Image getIcon(int width, int height);
    
    /**
     * Gets custom icon for this service.
     * @return icon when mouse over.
     */
    public Image getSelectedIcon(int width, int height);
    /**
     * Replies with unique service ID.
     * @return unique service ID
     */
    public String getServiceID();
    
    
    /**
     * Vector containing component items for toolsbar's menubutton
     */
    public Vector getMenuComponents();
}
