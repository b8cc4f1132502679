/*
 * Implements the ePoletti service as an AbstractService. The constructor loads its name,
 * description and icons, builds a Tools button whose popup offers Options, and creates the
 * URLConnector and LotteryConnector. init then replaces the connectors' default hosts with
 * container properties. Login, refresh and logout go through the URLConnector. The current
 * EpoletUser lives in the user field and changes only through updateUser.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Listens to its own Tools button ("show") and popup item ("showOptions").
 */
public class EpoletController extends AbstractService implements ActionListener {

    private Vector menuComponents = new Vector();
    
    private LabelButton menuButton;
    private PopupMenu popup = new PopupMenu();
    private ResourceBundle bundle = null;
    
    private EpoletUser user = null;
    
    private URLConnector urlConnector = null;
    
    private StandardView stardardView = null;
    
    private LotteryConnector connector = null;

    /**
     * Loads the ePoletti bundle once, on first use; synchronized so concurrent first calls load it
     * a single time.
     */
    private synchronized ResourceBundle getBundle(){
        if(bundle == null)
            bundle = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/epoletti/resources/ePoletti");
        return bundle;
    }
    
    public EpoletController() {
        this.name = getBundle().getString("Name");
        this.description =  getBundle().getString("Description");
        this.icon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/ePoletti_small.jpg"));
        this.selectedIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/ePoletti_small_selected.gif"));
        this.bigIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/ePoletti_big.gif"));
        urlConnector = new URLConnector();
        
        menuButton = new LabelButton(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources").getString("Tools"));
        menuButton.setActionCommand("show");
        menuButton.addActionListener(this);
        
        popup = new PopupMenu();
        MenuItem opItem = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources").getString("Options..."));
        opItem.setActionCommand("showOptions");
        opItem.addActionListener(this);
        popup.add(opItem);
        
        menuComponents.addElement(menuButton);
        
        // Calls getView, so the StandardView is built here, before init, with no container and a
        // null user.
        getView().add(popup);
        
        try{
            // A failure is only printed, which leaves connector null.
            connector = new LotteryConnector(this);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The e-payment site, the lottery server and the charge gateway are settings of
     * smartservices.properties; the hosts written here are their defaults.
     */
    public void init(String serviceID, ServiceContainer container){
        // Runs first so serviceID and serviceContainer are set before the properties are read.
        super.init(serviceID ,container);
        Properties p = container.getProperties();
        // Each property falls back to the value the connector already holds when the key is
        // absent.
        urlConnector.host = p.getProperty("epaymenturl", urlConnector.host);
        connector.host = p.getProperty("lotteryurl", connector.host);
        connector.ePoletSSOEngine = p.getProperty("epoletssourl", connector.ePoletSSOEngine);
        connector.ePoletChargeHost = p.getProperty("epoletchargehost", connector.ePoletChargeHost);
        connector.ePoletChargeAddress = p.getProperty("epoletchargeurl", connector.ePoletChargeAddress);
    }
    
    /** The e-payment site: the epaymenturl setting once init has run. */
    String getEPaymentURL(){
        return urlConnector.host;
    }

    public LotteryConnector getLotteryConnector(){
        return connector;
    }
    
    public Vector getMenuComponents(){
        return menuComponents;
    }
    
    public void actionPerformed(ActionEvent ae){
        String command = ae.getActionCommand();
        if(command.equals("show")) {
            Component view = getView();
            // Opens the popup at the bottom-left edge of the view.
            popup.show(view,1,view.getSize().height);
        }
        if(command.equals("showOptions")) {
            serviceContainer.showOptions(this.serviceID);
        }
    }
    
    public Component getView(){
        if(stardardView==null)
            stardardView = new StandardView(this,getUser());
        return stardardView;
    }
    
    /**
     * Builds a new panel on every call and requires the container to be a SmartServices instance,
     * or the cast throws.
     */
    public Component getOptionsView(){
        EPoletOptionsPanel panel = new EPoletOptionsPanel((SmartServices)serviceContainer);
        panel.selectOptions();
        return panel;
    }
    
    public EpoletUser getUser(){
        return user;
    }
    
    public void updateUser(EpoletUser user){
        this.user = user;
    }
    
    /**
     * Returns null when LoginToURL reports failure or anything throws. It does not store the
     * result, so callers pass the returned user to updateUser.
     */
    public EpoletUser login(String username, String password){
        EpoletUser newUser = null;
        try{
            
            if(!urlConnector.LoginToURL(username,password))
                return null;
            newUser = urlConnector.readUserStatus(new EpoletUser(username,password,"0.0",false));
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return newUser;
    }
    
    /**
     * Null when no one is logged in or the status read fails; otherwise the status read for the
     * stored user.
     */
    public EpoletUser refresh(){
        try{
            if(user == null || urlConnector == null)
                return null;
            return urlConnector.readUserStatus(user);
        }catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Logs out only a user marked online and returns that same object marked offline. The user
     * field keeps it, and null is returned when there was nothing to log out.
     */
    public EpoletUser logout(){
        if(user!=null && getUser().isOnline()){
            urlConnector.LogoutFromURL();
            user.setOnlineStatus(false);
            return user;
        }
        return null;
    }
}
