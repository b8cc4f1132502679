/*
 * Keeps the current user's bookmarked buddies in step with a table view. init reads a Vector of
 * BuddyEntry from the current user's "/entity/buddies" attribute, builds MyBuddiesView over that
 * same Vector and asks the service container for each buddy's User. The UserReceiver inner classes
 * act on each fetched user: they add a new entry, subscribe to an existing buddy, or refresh its
 * online state. propertyChange then keeps entries and rows current. buddyList is shared with the
 * view and serves as the lock, and every add or remove writes it back to the current user's
 * attribute.
 */
package fi.talnemex.mediateam.rotuaari.client.service.mybuddies;

import fi.talnemex.mediateam.rotuaari.client.UserReceiver;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.BookmarkService;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapService;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.Vector;

public class MyBuddiesController extends AbstractService implements BookmarkService, PropertyChangeListener {
  
  private Vector menuComponents;
  private LabelButton menuButton1;
  private LabelButton menuButton2;
  private PopupMenu popup;
  private PopupMenu menuPopup1;
  private MyBuddiesView view;
  private Vector buddyList = new Vector();
  private MapService mapService;
  private static int index = 0;
  
  public MyBuddiesController() {
    // Display name and description come from the MyBuddiesResources bundle; the three icons are
    // loaded relative to this class.
    name = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("MyBuddies");
    description = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("List_of_bookmarked_users");
    icon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/buddies_22_27.gif"));
    selectedIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/buddies_22_27_selected.gif"));
    bigIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/buddies_60_60.gif"));
  }
  
  public Component getOptionsView(){
    return null;
  }
  
  public ServiceContainer getServiceContainer(){
    return serviceContainer;
  }
  
  public Vector getMenuComponents() {
    return menuComponents;
  }
  
  /**
   * Must run before getView, getMenuComponents or any lookup, because the view, the menu
   * components and the list read from the current user are only created here.
   */
  public void init(String serviceID, ServiceContainer container) {
    super.init(serviceID, container);
    buddyList = (Vector) serviceContainer.getCurrentUser().getAttribute("/entity/buddies");
    // A user with no saved buddies starts with an empty list, so later loops and the view never
    // see null.
    if (buddyList == null) {
      buddyList = new Vector();
    }
    
    // We start listening to each different buddy:
    for (int i=0; i < buddyList.size(); i++) {
      // Each known buddy is fetched so its receiver can push the current online state into the
      // list and register this controller for later changes.
      serviceContainer.getUser(((BuddyEntry) buddyList.elementAt(i)).ID, new AddPropertyChangeListener_UserReceiver(this));
    }
    
    // The view is given this same Vector, so controller and view read one list.
    view = new MyBuddiesView(this, buddyList);
    
    // Creating menucomponents:
    menuComponents = new Vector();
    menuButton1 = new LabelButton(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("Tools"));
    // Both menu buttons share one listener, which dispatches on the action command.
    ActionListener actionListener = new MenuActionListener();
    menuButton1.setActionCommand("tools");
    menuButton1.addActionListener(actionListener);
    
    menuButton2 = new LabelButton(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("Find"));
    menuButton2.setActionCommand("find");
    menuButton2.addActionListener(actionListener);
    
    menuPopup1 = new PopupMenu();
    
    // Update-item:
    MenuItem updateItem = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("Update_list"));
    updateItem.setActionCommand("update");
    updateItem.addActionListener(new MenuActionListener());
    menuPopup1.add(updateItem);
    
    // The popup is added to the view so that it can later be shown relative to it.
    view.add(menuPopup1);
    
    menuComponents.addElement(menuButton1);
    menuComponents.addElement(menuButton2);
    // Runs last because it writes online states into view rows by index, and those rows only exist
    // once the view is built.
    updateBuddyList();
  }
  
  public void destroy(){
  }
  
  public void goOffline() {
  }
  
  public void goOnline() {
  }
  
  public Component getView() {
    return view;
  }
  
  /**
   * Linear scan by display name under the list lock; returns null when no name matches, and the
   * first entry wins if two share a name.
   */
  public BuddyEntry getEntryFromName(String name) {
    synchronized(buddyList) {
      boolean found = false;
      BuddyEntry temp = null;
      for (int i=0; (i < buddyList.size()) && !found; i++) {
        temp = (BuddyEntry) buddyList.elementAt(i);
        if (temp.getName().equals(name)) found = true;
      }
      return found ? temp : null;
    }
  }
  
  /**
   * Scans by ID and stops at the first match; propertyChange calls containsEntity before relying
   * on this.
   */
  public BuddyEntry getEntryFromID(String id) {
    synchronized(buddyList) {
      boolean found = false;
      BuddyEntry temp = null;
      for (int i=0; (i < buddyList.size()) && !found; i++) {
        temp = (BuddyEntry) buddyList.elementAt(i);
        if (temp.ID.equals(id)) found = true;
      }
      return temp;
    }
  }
  
  public boolean containsEntity(String id) {
    synchronized(buddyList) {
      boolean found = false;
      for (int i=0; (i < buddyList.size()) && !found; i++) {
        BuddyEntry temp = (BuddyEntry) buddyList.elementAt(i);
        if (temp.ID.equals(id)) found = true;
      }
      return found;
    }
  }
  
  /**
   * Only starts a fetch. The entry is created in AddEntity_UserReceiver.receivedUser, which checks
   * again for duplicates before adding.
   */
  public void addEntity(String id) {
    synchronized(buddyList) {
      if (! containsEntity(id)) {
        serviceContainer.getUser(id, new AddEntity_UserReceiver(this));
      }
    }
  }
  
  /**
   * Removes the first entry with this ID, drops the view row whose name column equals that entry's
   * name, and stores the shortened list on the current user.
   */
  public void removeEntity(String id) {
    boolean found = false;
    for (int i=0; (i < buddyList.size()) && !found; i++) {
      BuddyEntry temp = (BuddyEntry) buddyList.elementAt(i);
      if (temp.ID.equals(id)) {
        found = true;
        buddyList.removeElement(temp);
        view.removeRow(temp.getName());
        serviceContainer.getCurrentUser().setAttribute("/entity/buddies", buddyList);
      }
    }
  }
  
  /**
   * Each entry is first marked unknown (shown gray) and then refetched; UpdateUser_UserReceiver
   * sets the real state once the user arrives.
   */
  public void updateBuddyList() {
    synchronized(buddyList) {
      for (int i=0; i < buddyList.size(); i++) {
        view.setOnline(i, null);
        BuddyEntry entry = (BuddyEntry) buddyList.elementAt(i);
        entry.setOnline(null);
        serviceContainer.getUser(entry.ID, new UpdateUser_UserReceiver(entry));
      }
    }
  }
  
  /**
   * Only online, name and "xml" events are handled. An "xml" event counts as both an online change
   * and a name change. Events from users not in the list are ignored.
   */
  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    if (propertyChangeEvent.getPropertyName().equals("/entity/online") || propertyChangeEvent.getPropertyName().equals("xml") || propertyChangeEvent.getPropertyName().equals("/entity/name")) {
      synchronized(buddyList) {
        User user = (User) propertyChangeEvent.getSource();
        String id = (String) user.getAttribute("/entity/id");
        if (containsEntity(id)) {
          if (propertyChangeEvent.getPropertyName().equals("/entity/online") || propertyChangeEvent.getPropertyName().equals("xml")) {
            BuddyEntry entry = getEntryFromID(id);
            // The entry's state and the row text are both taken from the user's current
            // "/entity/online" attribute, not from the event's values.
            entry.setOnline((Boolean)user.getAttribute("/entity/online"));
            if (view != null){
              view.setOnline(view.getIndexFromID(id), (Boolean)user.getAttribute("/entity/online"));
            }
          }
          if (propertyChangeEvent.getPropertyName().equals("/entity/name") || propertyChangeEvent.getPropertyName().equals("xml")) {
            BuddyEntry entry = getEntryFromID(id);
            // The entry's name is updated first and the row is then redrawn.
            entry.setName((String)user.getAttribute("/entity/name"));
            if (view != null){
              view.updateRow(view.getIndexFromID(id));
            }
          }
        }
      }
    }
    
  }
  
  /**
   * Receives the user requested by addEntity, subscribes the controller to it and appends a
   * matching entry and row.
   */
  protected class AddEntity_UserReceiver implements UserReceiver {
    MyBuddiesController mbc;
    
    public AddEntity_UserReceiver(MyBuddiesController mbc) {
      super();
      this.mbc = mbc;
    }
    
    public void requestedUser(String userID) {
    }
    
    public void requestToWatchCalled(String userID){
    }
    
    /**
     * The duplicate check is repeated here because the same ID can be requested more than once
     * before any user arrives.
     */
    public void receivedUser(User user) {
      if (user != null && !containsEntity(user.getID())) {
        user.addPropertyChangeListener(mbc);
        getServiceContainer().getCurrentUser();
        String name = (String) user.getAttribute("/entity/name");
        // Falls back from "/entity/name" to the username cut before '@'. For example, "bob@host"
        // becomes "bob".
        if (name == null) {
          name = (String) user.getAttribute("/entity/username");
          if (name != null && name.indexOf("@") >= 0) name = name.substring(0, name.indexOf("@"));
        }
        if (name == null) {
          // Last fallback takes the ID text between '!' and '@'. For example, "x!bob@host" gives
          // "bob".
          String userID = user.getID();
          name = userID.substring(userID.indexOf("!")+1, userID.indexOf("@"));
        }
        BuddyEntry newEntry = new BuddyEntry(user.getID(), name);
        newEntry.setOnline((Boolean)user.getAttribute("/entity/online"));
        // List, view row and the current user's attribute are updated together, so a saved list
        // matches what is shown.
        buddyList.addElement(newEntry);
        String[] rowText = new String[2];
        rowText[0] = name;
        rowText[1] = view.getOnlineString((Boolean)user.getAttribute("/entity/online"));
        view.addRow(rowText);
        getServiceContainer().getCurrentUser().setAttribute("/entity/buddies", buddyList);
      }
    }
    
    public void requestedUserNotFound(String userID) {
    }
  }
  
  /**
   * Used by init for buddies already in the list.
   */
  protected class AddPropertyChangeListener_UserReceiver implements UserReceiver {
    PropertyChangeListener pcl;
    
    public AddPropertyChangeListener_UserReceiver(PropertyChangeListener pcl) {
      super();
      this.pcl = pcl;
    }
    
    public void requestToWatchCalled(String userID){
    }
    
    public void requestedUser(String userID){
    }
    
    public void receivedUser(User user){
      if (user == null) return;
      // A made-up "/entity/online" event runs propertyChange once, which brings the entry and its
      // row up to date with the fetched user before it starts listening for real changes.
      pcl.propertyChange(new PropertyChangeEvent(user, "/entity/online", "", ""));
      user.addPropertyChangeListener(pcl);
    }
    
    public void requestedUserNotFound(String userID) {
    }
    
  }
  
  /**
   * Completes updateBuddyList for one entry.
   */
  protected class UpdateUser_UserReceiver implements UserReceiver {
    BuddyEntry buddyEntry;
    
    public UpdateUser_UserReceiver(BuddyEntry buddyEntry) {
      this.buddyEntry = buddyEntry;
    }
    
    public void requestToWatchCalled(String userID){
    }
    
    public void requestedUser(String userID){
    }
    
    public void receivedUser(User user){
      synchronized (buddyList) {
        if (user != null) {
          buddyEntry.setOnline((Boolean)user.getAttribute("/entity/online"));
          view.setOnline(view.getIndexFromID(buddyEntry.ID), (Boolean)user.getAttribute("/entity/online"));
        } else {
          buddyEntry.setOnline(new Boolean(false));
          view.setOnline(view.getIndexFromID(buddyEntry.ID), new Boolean(false));
        }
      }
    }
    
    public void requestedUserNotFound(String userID) {
    }
    
  }
  
  private class MenuActionListener implements ActionListener {
    public void actionPerformed(ActionEvent actionEvent) {
      String ac = actionEvent.getActionCommand();
      if (ac.equals("tools")) {
        // "tools" opens the popup at the view's bottom-left corner. It does not match the later
        // checks, so nothing else runs.
        menuPopup1.show(view, 1, view.getSize().height);
      }
      if (ac.equals("find")) {
        getServiceContainer().switchToService("find");
      } else if (ac.equals("update")) {
        updateBuddyList();
      }
    }
  }
}
