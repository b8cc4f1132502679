/*
 * Base implementation of Service that holds a service's name, description, three icons, container
 * and ID in protected fields that a subclass fills in its constructor. The container hands over
 * the ID and itself through init, and the getters read these fields back. The lifecycle and menu
 * methods are empty defaults. getView and getOptionsView are left for subclasses to supply.
 */
package fi.talnemex.mediateam.rotuaari.client.service;

import java.awt.Image;
import java.util.Vector;

public abstract class AbstractService implements Service{
    
    protected String name;
    protected String description;
    protected Image icon;
    protected Image selectedIcon;
    protected Image bigIcon;
    protected ServiceContainer serviceContainer;
    protected String serviceID;
    /**
     * Returned as is by getCommunicationMessages, so it stays null unless a subclass assigns it.
     */
    public String[] messages;
    /**
     * Starts true, so a service shows in the service bar unless a subclass clears it.
     */
    protected boolean visibility=true;
    
        
    /**
     * Subclasses that override this must call it first so getServiceID and getServiceContainer
     * work.
     */
    public void init(String serviceID, ServiceContainer container){
        this.serviceID=serviceID;
        this.serviceContainer=container;
    }
    public String getName(){
        return name;
    }
    
    public String getDescription(){
        return description;
    }
    
    /**
     * Scales with SCALE_FAST each call; if the subclass never set bigIcon, the dereference throws,
     * the trace is printed and null is returned instead.
     */
    public Image getBigIcon(int width, int height){
  	 try{
		return bigIcon.getScaledInstance(width,height, Image.SCALE_FAST);
	}catch(NullPointerException npe){
		npe.printStackTrace();
		return null;
	}      
    }
    
    public Image getIcon(int width, int height){
  	 try{
		return icon.getScaledInstance(width,height, Image.SCALE_FAST);
	}catch(NullPointerException npe){
		npe.printStackTrace();
		return null;
	}      
    }
  
    public Image getSelectedIcon(int width, int height){
  	 try{
		return selectedIcon.getScaledInstance(width,height, Image.SCALE_FAST);
	}catch(NullPointerException npe){
		npe.printStackTrace();
		return null;
	}      
    }
        
    public boolean getVisibility(){
        return visibility;
    }
    
    public void selectedNotify(){
        
    }
    
    /**
     * Null means the service adds nothing to the toolbar menu; EpoletController overrides it.
     */
    public Vector getMenuComponents() {
        return null;
    }
    
    public void goOffline() {
    }
    
    public void goOnline() {
    }
    
    public void destroy() {
    }
    public String[] getCommunicationMessages(){
        return messages;
    }
     public ServiceContainer getServiceContainer(){
         return serviceContainer;
     }

    public String getServiceID() {
        return serviceID;
    }
    

            
    
}
