/*
 * Builds the client's map service. When the container is online, it reads map.properties, creates
 * a SOAP-backed map manager and a map view, and builds Tools and Find controls whose items share
 * one listener; offline, it shows a view with no manager and no menus. The entityViews table maps
 * each user or place id to its marker. The show and remove methods, the user receivers and the
 * menu listeners all share this table, so a lookup there decides whether a marker already exists.
 * init must run first: it creates the table, builds the UI on the calling thread, then starts a
 * thread that publishes this object over SOAP and registers a servlet.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import electric.net.http.HTTPContext;
import electric.net.http.WebServer;
import electric.net.servlet.Config;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.util.Context;

import fi.talnemex.mediateam.rotuaari.client.UserReceiver;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.map.MapManager;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

public class MapServiceController extends AbstractService
                                  implements MapService, MapServiceExternal {

    /**
     * Created in the constructor, so getView can hand it out before init; initService later swaps
     * its placeholder label for the map view.
     */
    private Panel viewPanel;
    private MapView view;
    private MapManager mapManager;
    /**
     * Keys are user or place ids, values are UserMapView or PlaceMapView markers; the table stays
     * null until init, so every method using it needs init first.
     */
    private Hashtable entityViews;
    /**
     * Returned by getMenuComponents; filled with the two buttons only in online mode, so it stays
     * empty offline.
     */
    private Vector menuComponents;
    private PopupMenu menuPopup1;
    private PopupMenu menuPopup2;
    private LabelButton menuButton1;
    private LabelButton menuButton2;
    private CheckboxMenuItem followMeItem;
    private CheckboxMenuItem showNamesItem;
    private CheckboxMenuItem showToolbarItem;
    private CheckboxMenuItem showRulerItem;
    private CheckboxMenuItem allowAutomaticLocatingItem;
    /**
     * Set from the container in initService and flipped by goOnline and goOffline; flipping it
     * does not rebuild the view or menus.
     */
    private boolean online;
    private long startTime = 0;

    public MapServiceController() {
        name = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Map");
        description = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Map_service");
        icon = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("images/map_22_27.gif"));
        selectedIcon = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("images/map_22_27_selected.gif"));
        bigIcon = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("images/map_60_60.gif"));
        viewPanel = new Panel(new BorderLayout());
    }

    /**
     * super.init runs first so serviceContainer and serviceID are set before anything below uses
     * them.
     */
    public void init(String id, ServiceContainer container) {
        super.init(id, container);


            entityViews = new Hashtable();
            menuComponents = new Vector();
            // Placeholder shown until initService removes it and adds the map view.
            viewPanel.add(new Label(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Initializing_map") + "..."), BorderLayout.CENTER);

            startTime = System.currentTimeMillis();
            initService(id, container);
            debug("Starting servlet initializer: init done!");
            startTime = System.currentTimeMillis();
            // The servlet setup runs on its own named thread, so init returns without waiting for
            // the HTTP and SOAP servers to start.
            new Thread(new Runnable() {
                public void run() {
                    debug("Initializing servlet");
                    initServlet();
                    debug("Servlet init done!");
                }
            }, "MapServiceServlet init").start();
    }

    private void debug(String text) {
    }

    /**
     * online only ever becomes true here; a container reporting offline leaves the previous value.
     */
    private void initService(String id, ServiceContainer container) {
        if (container.isOnline()) online = true;
        if (online) {
            try {
                Properties mapProperties = new Properties();
                // Loaded from the system class path, not from this class's loader.
                java.io.InputStream in = ClassLoader.getSystemResourceAsStream("map.properties");
                try {
                    mapProperties.load(in);
                } finally {
                    if (in != null) in.close();
                }
                debug("Starting MapManager...");
                mapManager = new MapManagerSOAPProxy(SOAPUtil.getServerSOAPAddress("mapmanager"), mapProperties);
                debug("Creating MapView...");
                view = new MapView(mapManager, this);
            } catch (IOException io) {
                io.printStackTrace();
                // If map.properties cannot be read, the maps are fetched without the file cache.
                mapManager = new MapManagerSOAPProxy(SOAPUtil.getServerSOAPAddress("mapmanager"), new Properties());
                view = new MapView(mapManager, this);
            }
            // A blank Location is set when the user has none, so showLocation below and later
            // getCurrentLocation calls get an object rather than null.
            if (container.getCurrentUser().getLocation() == null)
                container.getCurrentUser().setLocation(new Location());
            debug("Showing user location");
            view.showLocation(container.getCurrentUser().getLocation());
                        
            debug("Creating menus");
            menuButton1 = new LabelButton(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Tools"));
            // One listener serves both buttons and tells them apart by the action commands "tools"
            // and "find".
            ActionListener al = new MenuButtonActionListener();
            menuButton1.setActionCommand("tools");
            menuButton1.addActionListener(al);

            menuButton2 = new LabelButton(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Find"));
            menuButton2.setActionCommand("find");
            menuButton2.addActionListener(al);

            // One listener handles plain items through action commands and checkbox items through
            // item events, comparing the event source with the checkbox fields; that is why those
            // items are kept in fields.
            PopupMenuActionListener pmal = new PopupMenuActionListener(this, container, id);

            menuPopup2 = new PopupMenu();
            MenuItem findUsersItem = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Find_users..."));
            findUsersItem.setActionCommand("findUsers");
            findUsersItem.addActionListener(pmal);
            MenuItem findPlacesItem = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Find_places..."));
            findPlacesItem.setActionCommand("findPlaces");
            findPlacesItem.addActionListener(pmal);
            menuPopup2.add(findPlacesItem);
            // An AWT PopupMenu must be added to a component before it can be shown, so both popups
            // are attached to view.
            view.add(menuPopup2);

            menuPopup1 = new PopupMenu();
            MenuItem locateMeItem = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Show_me!"));
            locateMeItem.setActionCommand("locate");
            locateMeItem.addActionListener(pmal);

            followMeItem = new CheckboxMenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Follow_me"));
            followMeItem.addItemListener(pmal);
            // setState does not fire an ItemEvent in AWT, so this initial tick does not call
            // view.followUser.
            followMeItem.setState(true);

            allowAutomaticLocatingItem = new CheckboxMenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Allow_automatic_locating"));
            // Starts out mirroring the container's automatic-locating setting.
            allowAutomaticLocatingItem.setState(container.isAutomaticLocating());
            allowAutomaticLocatingItem.addItemListener(pmal);

            showNamesItem = new CheckboxMenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Show_names"));
            showNamesItem.addItemListener(pmal);

            ResourceBundle mapResources = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources");
            showToolbarItem = new CheckboxMenuItem("" + mapResources.getString("Show") + " " + mapResources.getString("toolbar"));
            showToolbarItem.addItemListener(pmal);
            showToolbarItem.setState(true);
            showRulerItem = new CheckboxMenuItem("" + mapResources.getString("Show") + " " + mapResources.getString("ruler"));
            showRulerItem.addItemListener(pmal);

            MenuItem clearUsersItem = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Clear_Users"));
            clearUsersItem.setActionCommand("clearUsers");
            clearUsersItem.addActionListener(pmal);

            MenuItem clearPlacesItem = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Clear_Places"));
            clearPlacesItem.setActionCommand("clearPlaces");
            clearPlacesItem.addActionListener(pmal);

            // Order: locating items, separator, display toggles, separator, clear actions.
            menuPopup1.add(locateMeItem);
            menuPopup1.add(followMeItem);
            menuPopup1.add(allowAutomaticLocatingItem);
            menuPopup1.addSeparator();
            menuPopup1.add(showNamesItem);
            menuPopup1.add(showToolbarItem);
            menuPopup1.add(showRulerItem);
            menuPopup1.addSeparator();
            menuPopup1.add(clearUsersItem);
            menuPopup1.add(clearPlacesItem);

            view.add(menuPopup1);

            menuComponents.addElement(menuButton1);
            menuComponents.addElement(menuButton2);
            debug("Adding view to UI");
            // removeAll drops the loading label; invalidate and validate re-lay out the panel
            // after its child changes, and repaint redraws it.
            viewPanel.removeAll();
            viewPanel.add(view, BorderLayout.CENTER);
            viewPanel.invalidate();
            viewPanel.validate();
            viewPanel.repaint();
        }
        else {
            // Offline view has no map manager and no menus, so the checkbox fields stay null,
            // which is why showNamesItem is null-checked before use.
            view = new MapView(null, this);
            viewPanel.removeAll();
            viewPanel.add(view, BorderLayout.CENTER);
            viewPanel.invalidate();
            viewPanel.validate();
            viewPanel.repaint();
        }
    }

    /**
     * Any exception, including NumberFormatException from a bad port, is printed and swallowed
     * here, so init's caller never sees a servlet failure.
     */
    private void initServlet() {
        try {
            Properties props = serviceContainer.getProperties();
            String port = props.getProperty("localsoapport");
            // fails early when the port is not numeric
            Integer.parseInt(port);
            // Starts a SOAP endpoint under /smartware on localhost, then publishes this object
            // under "mapservice" exposing only the MapServiceExternal methods.
            HTTP.startup("http://localhost:" + port + "/smartware");
            Context context = Context.application();
            Registry.publish("mapservice", this, fi.talnemex.mediateam.rotuaari.client.service.map.MapServiceExternal.class, context);
            WebServer webServer = WebServer.startWebServer("http://localhost:" + port );
            // docBase is the absolute form of the applicationpath property and is the root of the
            // /smartlibrary context.
            String docBase = new File(props.getProperty("applicationpath")).getAbsolutePath();
            System.out.println(docBase);
            HTTPContext con = new HTTPContext(docBase);
            Config servletConfig = new Config( "mapservice","fi.talnemex.mediateam.rotuaari.client.service.map.MapServiceServlet");
            // Load-on-startup 1 makes the servlet container initialize the servlet when the
            // context starts rather than on its first request.
            servletConfig.setLoadOnStartup(1);
            servletConfig.addInitParameter("soapAddress",
                "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + port + "/smartware/mapservice.wsdl");
            con.addConfig("/mapservice", servletConfig );
            webServer.addContext("/smartlibrary", con );


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ServiceContainer getServiceContainer() {
        return serviceContainer;
    }

    /**
     * May be null if nothing set the user's location; only online init fills in a blank one.
     */
    public Location getCurrentLocation() {
        return serviceContainer.getCurrentUser().getLocation();
    }

    public void showCurrentUser() {
        // A false result from showLocation leads to the "outside known maps" status text.
        boolean succeeded = view.showLocation(getCurrentLocation());
        if (!succeeded) {
            serviceContainer.showStatusText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Location_is_outside_known_maps!"));
        }
    }

    /**
     * Adds the place marker first (a no-op if already shown), then centres on it and switches to
     * this service only when the container knows the place; the container is brought to front in
     * every case.
     */
    public void showPlace(String placeID) { // pass on from external implementation
        System.out.println("showPlace(" + placeID + ")");
        showPlaceOnMap(placeID);
        Place place = serviceContainer.getPlace(placeID);
        if (place != null) {
            navigateTo(place.getLocation());
            serviceContainer.switchToService(serviceID);
        }
        serviceContainer.toFront();
    }

    public void showUser(String userID) {
    }

    public void showUserOnMap(String id) {
        // The current user is skipped; for anyone else the User arrives later through the receiver
        // callback, not as a return value.
        if (! id.equals(serviceContainer.getCurrentUser().getID())) {
            serviceContainer.getUser(id, new ShowUser_UserReceiver(this));
        }
    }

    /**
     * Each received user gets its own marker and popup. The duplicate check happens on receipt, so
     * two requests for the same id still produce one marker.
     */
    protected class ShowUser_UserReceiver implements UserReceiver {
        private MapServiceController msc = null;
        private UserMapView umw = null;
        private MapUserPopupMenu pop = null;

        public ShowUser_UserReceiver(MapServiceController msc) {
            this.msc = msc;
        }

        public void requestToWatchCalled(String userID) {}

        public void requestedUser(String userID) {}

        public void receivedUser(User user) {
            if (user != null && !entityViews.containsKey(user.getID())) {
                umw = new UserMapView(user.getID(), view, msc, false);
                // Names follow the Show names checkbox; offline the item is null and names stay
                // hidden.
                umw.setNameVisible(showNamesItem != null && showNamesItem.getState());

                pop = new MapUserPopupMenu(msc, umw, user.getID());
                umw.setPopupMenu(pop);
                // The marker listens to the User's property changes to track it, so removal must
                // unregister it with the same User.
                user.addPropertyChangeListener(umw);
                view.addEntityView(umw);
                entityViews.put(user.getID(), umw);
            }
        }

        public void requestedUserNotFound(String userID) {}
    }

    /**
     * Takes the marker out of entityViews, detaches it from the User's property changes and
     * removes it from the map view.
     */
    protected class RemoveUserFromMap_UserReceiver implements UserReceiver {
        private UserMapView umw;

        public void requestToWatchCalled(String userID) {}

        public void requestedUser(String userID) {}

        public void receivedUser(User user) {
            if (user != null) {
                umw = (UserMapView) entityViews.remove(user.getID());
                user.removePropertyChangeListener(umw);
                view.removeEntityView(umw);
                entityViews.remove(user.getID());
            }
        }

        public void requestedUserNotFound(String userID) {}
    }

    public void removeUserFromMap(String id) {
        // The User object is needed to detach the listener, so removal goes through the
        // asynchronous getUser and the marker stays until the callback runs.
        serviceContainer.getUser(id, new RemoveUserFromMap_UserReceiver());
    }

    /**
     * Does nothing if the id is already in the table or the container returns no place for it.
     */
    public void showPlaceOnMap(String id) {
        if (! entityViews.containsKey(id)) {
            Place place = serviceContainer.getPlace(id);
            if (place != null) {
                PlaceMapView pmw = new PlaceMapView(place, view);
                pmw.setNameVisible(showNamesItem != null && showNamesItem.getState());
                MapPlacePopupMenu pop = new MapPlacePopupMenu(this, pmw, id);
                pmw.setPopupMenu(pop);
                place.addPropertyChangeListener(pmw);
                entityViews.put(id, pmw);
                view.addEntityView(pmw);
            }
        }
    }

    public void removePlaceFromMap(String id) {
        // Removal needs the Place to detach the listener; if getPlace returns null, the table
        // entry and marker are left in place.
        Place place = serviceContainer.getPlace(id);
        if (place != null) {
            PlaceMapView pmv = (PlaceMapView) entityViews.remove(id);
            place.removePropertyChangeListener(pmv);
            view.removeEntityView(pmv);
        }
    }

    public void setUserVisibility(boolean show) {

    }

    /**
     * Repaints the UserMapView stored under the key "currentUser", if there is one.
     */
    public void locateAutomatically(boolean automatic) {
        serviceContainer.allowAutomaticLocating(automatic);
        // Whatever is stored under "currentUser" must be a UserMapView or this cast throws.
        UserMapView currentUserView = (UserMapView) entityViews.get("currentUser");
        if (currentUserView != null) currentUserView.repaint();
    }

    public boolean isAutomaticLocating() {
        return serviceContainer.isAutomaticLocating();
    }

    public Component getOptionsView() {
        return null;
    }

    public Vector getMenuComponents() {
        // The live vector is returned, not a copy.
        return menuComponents;
    }

    public boolean containsEntity(String id) {
        return entityViews.containsKey(id);
    }

    public void destroy() {}

    /**
     * Only shows a status text and clears the flag; the view, manager and markers are left as they
     * are.
     */
    public void goOffline() {
        serviceContainer.showStatusText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("Map_(offline)"));
        online = false;
    }

    public void goOnline() {
        online = true;
    }

    public Component getView() {
        return viewPanel;
    }

    /**
     * Every marker recomputes its position, takes the given floor and repaints.
     */
    public void updateEntityViews(int visibleFloor) {
        Enumeration e = entityViews.elements();
        while(e.hasMoreElements()) {
            EntityMapView emw = (EntityMapView) e.nextElement();
            emw.updateLocation();
            emw.setVisibleFloor(visibleFloor);
            emw.repaint();
        }
    }

    public void navigateTo(Location location) {
        if (location != null) {
            view.showLocation(location);
        }
        else {
            // A null location shows this fixed English text instead of moving the map.
            serviceContainer.showStatusText("Location not available");
        }
    }

    /**
     * Its serviceContainer and serviceID fields hold the values passed at init and shadow the
     * controller's own fields inside this class.
     */
    private class PopupMenuActionListener implements ActionListener, ItemListener {
        private Dialog dialogWindow;
        private ServiceContainer serviceContainer;
        private String serviceID;

        private MapServiceController controller;

        public PopupMenuActionListener(MapServiceController controller, ServiceContainer serviceContainer, String serviceID) {
            super();
            this.controller = controller;
            this.serviceContainer = serviceContainer;
            this.serviceID = serviceID;
        }

        /**
         * Each command is tested in its own if; a given command string matches at most one branch.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            String ac = actionEvent.getActionCommand();
            if (ac.equals("clearPlaces")) {
                // Keys are gathered first and removed in a second loop, so the table is not
                // changed while its enumeration is in progress.
                Enumeration e = entityViews.keys();
                Vector removeKeys = new Vector();
                while(e.hasMoreElements()) {
                    Object entityViewKey = e.nextElement();
                    if (entityViews.get(entityViewKey) instanceof PlaceMapView) {
                        removeKeys.addElement(entityViewKey);
                    }
                }
                for (int i=0; i < removeKeys.size(); i++) {
                    removePlaceFromMap((String)removeKeys.elementAt(i));
                }
                // Called once after all removals rather than per marker.
                view.updateGUI();
            }
            if (ac.equals("clearUsers")) {
                Enumeration e = entityViews.keys();
                Vector removeKeys = new Vector();
                while(e.hasMoreElements()) {
                    Object entityViewKey = e.nextElement();
                    // The "currentUser" entry is kept; the other user markers disappear only when
                    // their asynchronous getUser callbacks run.
                    if (!entityViewKey.equals("currentUser")) {
                        if (entityViews.get(entityViewKey) instanceof UserMapView) {
                            removeKeys.addElement(entityViewKey);
                        }
                    }
                }
                for (int i=0; i < removeKeys.size(); i++) {
                    removeUserFromMap((String)removeKeys.elementAt(i));
                }
                view.updateGUI();
            }
            if (ac.equals("findUsers")) {
                // Leaves a one-entry messages array naming the search type in the inherited field,
                // then switches to the service with id "find".
                messages = new String[1];
                messages[0] = "finduser";
                    getServiceContainer().switchToService("find");
            }
            if (ac.equals("findPlaces")) {
                messages = new String[1];
                messages[0] = "findplace";
                    getServiceContainer().switchToService("find");
            }
            if (ac.equals("locate")) {
                showCurrentUser();
            }
        }

        /**
         * Each checkbox is matched by comparing the event source with its field, and SELECTED or
         * DESELECTED becomes true or false for the matching setting.
         */
        public void itemStateChanged(ItemEvent ie) {
            Object item = ie.getSource();
            if (item.equals(allowAutomaticLocatingItem)) {
                int change = ie.getStateChange();
                switch(change) {
                    case ItemEvent.DESELECTED:
                        serviceContainer.allowAutomaticLocating(false);
                        break;
                    case ItemEvent.SELECTED:
                        serviceContainer.allowAutomaticLocating(true);
                        break;
                }
            }
            if (item.equals(followMeItem)) {
                int change = ie.getStateChange();
                switch(change) {
                    case ItemEvent.DESELECTED:
                        view.followUser(false);
                        break;
                    case ItemEvent.SELECTED:
                        view.followUser(true);
                        break;
                }
            }
            if (item.equals(showNamesItem)) {
                int change = ie.getStateChange();
                Enumeration e = null;
                switch(change) {
                    case ItemEvent.DESELECTED:
                        e = entityViews.elements();
                        while(e.hasMoreElements()) {
                            EntityMapView entityMapView = (EntityMapView)e.nextElement();
                            entityMapView.setNameVisible(false);
                            // Resized to its preferred size because showing or hiding the name
                            // changes how big the marker wants to be.
                            entityMapView.setSize(entityMapView.getPreferredSize());
                            entityMapView.repaint();
                        }
                        break;
                    case ItemEvent.SELECTED:
                        e = entityViews.elements();
                        while(e.hasMoreElements()) {
                            EntityMapView entityMapView = (EntityMapView)e.nextElement();
                            entityMapView.setNameVisible(true);
                            entityMapView.setSize(entityMapView.getPreferredSize());
                            entityMapView.repaint();
                        }
                        break;
                }
            }
            if (item.equals(showToolbarItem)) {
                int change = ie.getStateChange();
                switch(change) {
                    case ItemEvent.DESELECTED:
                        view.showToolbar(false);
                        break;
                    case ItemEvent.SELECTED:
                        view.showToolbar(true);
                        break;
                }
            }
            if (item.equals(showRulerItem)) {
                int change = ie.getStateChange();
                switch(change) {
                    case ItemEvent.DESELECTED:
                        view.showRuler(false);
                        break;
                    case ItemEvent.SELECTED:
                        view.showRuler(true);
                        break;
                }
            }
        }
    }

    private class MenuButtonActionListener implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            String ac = actionEvent.getActionCommand();
            if (ac.equals("tools")) {
                // Opens the Tools menu at x 1 and y equal to the view's height, which is the
                // view's lower-left edge.
                menuPopup1.show(view, 1, view.getSize().height);
            }
            if (ac.equals("find")) {
                // Same effect as the Find places menu item: sets the "findplace" message, then
                // switches to the find service.
                messages = new String[1];
                messages[0] = "findplace";
                    getServiceContainer().switchToService("find");
            }
        }

    }

}
