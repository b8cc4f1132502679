/*
 * Runs the flyer feature of the client: flyers arrive by ID, the user accepts, shows or discards
 * them, the selected flyer is displayed with an Info popup menu, and reminders re-deliver a flyer
 * later. Flyer, place and user data are looked up through the inherited serviceContainer, and
 * per-user state is kept as User attributes under "/entity/flyer/..." keys: received, discarded,
 * ignoredplaces, pending and range. init passes its arguments to the superclass and then starts a
 * low-priority Initializer that restores received flyers, creates the SIP receiver and re-arms
 * pending reminders. Incoming flyers go through flyerReceived, which adds them directly in test
 * mode or starts a FlyerReceiverThread dialog; the threads take turns, so only one such dialog is
 * open at a time.
 */
package fi.talnemex.mediateam.rotuaari.client.service.flyers;

import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MessageDialog;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.PlaceDetailsPanel;
import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.client.service.map.MapService;
import fi.talnemex.mediateam.rotuaari.datamodel.Condition;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.LocationCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.MultipleSidesFlyer;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer;
import fi.talnemex.mediateam.rotuaari.datamodel.TimeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessenger;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
*
* Main controller class of the FlyerService.
*
**/
public class FlyerServiceController extends AbstractService implements
ActionListener, ReminderPanelListener, FlyerService {
    /**
     * Flyer list and display panel; it also hosts the Info popup, which is why popup is added to
     * it before being shown.
     */
    private FlyerServiceView view;
    /**
     * ID most recently passed to setFlyer, or null; read by showPlaceDetails, the "moreinfo"
     * action and flyerRemindAsked.
     */
    private String selectedFlyer;

    /**
     * Registered by the Initializer as a property change listener on the current User.
     */
    private FlyerOptionsView optionsView;
    private SIPFlyerReceiver sipReceiver;
    private Hashtable flyers = new Hashtable();

    // component that goes to the Info-menu of the client GUI:
    private Vector menuComponents = new Vector();

    /**
     * Sole entry of menuComponents; enabled only while setFlyer has a known flyer to show.
     */
    private LabelButton menuButton;
    /**
     * Always holds the place details and map items; flyerInfo is present only while the selected
     * flyer has a non-empty URL.
     */
    private PopupMenu popup;
    /**
     * Dialog opened by flyerRemindAsked; replaced on each new request and closed through the
     * ReminderPanelListener callbacks.
     */
    private Window reminderWindow;
    /**
     * At most one place details dialog is kept; showPlaceDetails disposes the old one before
     * opening another.
     */
    private Window placeDetailsDialog;
    /**
     * "moreinfo" item that setFlyer removes and re-adds depending on the selected flyer's URL.
     */
    private MenuItem flyerInfo;
    // reminder thread currently scheduled for each flyer ID:
    private Hashtable remindThreads = new Hashtable();

    /**
     * Loads localized texts from the FlyerResources bundle and icons as class-relative resources,
     * then builds the view, the options view and the Info menu. Every menu item reports to this
     * object's actionPerformed through its action command string, so the strings here must match
     * the checks there.
     */
    public FlyerServiceController() {
        name = ResourceBundle.getBundle(
               "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Flyers");
        description = ResourceBundle
        .getBundle(
        "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources")
        .getString("Wireless_Flyers");
        icon = Toolkit
        .getDefaultToolkit()
        .getImage(
        getClass()
        .getResource(
        "images/flyer_22_27.gif"));
        selectedIcon = Toolkit
        .getDefaultToolkit()
        .getImage(
        getClass()
        .getResource(
        "images/flyer_22_27_selected.gif"));
        bigIcon = Toolkit
        .getDefaultToolkit()
        .getImage(
        getClass()
        .getResource(
        "images/flyer_60_60.gif"));

        this.view = new FlyerServiceView(this);
        optionsView = new FlyerOptionsView(this);

        flyerInfo = new MenuItem(ResourceBundle.getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString(
                "More_Information..."));
        flyerInfo.setActionCommand("moreinfo");
        flyerInfo.addActionListener(this);

        menuButton = new LabelButton(ResourceBundle.getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Info"));
        menuButton.setActionCommand("info");
        menuButton.addActionListener(this);
        // Starts disabled because no flyer is selected until setFlyer runs with a known ID.
        menuButton.setEnabled(false);
        popup = new PopupMenu(ResourceBundle.getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Info"));
        MenuItem item1 = new MenuItem(ResourceBundle.getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString(
                "Show_place_details"));
        item1.setActionCommand("showplacedetails");
        item1.addActionListener(this);
        MenuItem item2 = new MenuItem(ResourceBundle.getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString(
                "Show_on_Map"));
        item2.setActionCommand("showonmap");
        item2.addActionListener(this);
        popup.add(item1);
        popup.add(item2);
        // AWT requires a PopupMenu to be added to a component before show can be called on it.
        view.add(popup);

        menuComponents.addElement(menuButton);
    }

    public java.awt.Component getOptionsView() {
        return optionsView;
    }

    public java.util.Vector getMenuComponents() {
        return menuComponents;
    }

    public ServiceContainer getServiceContainer() {
        return serviceContainer;
    }

    /**
     * Returns without waiting for flyer loading, SIP receiver setup or reminder restore, since
     * those run on a minimum-priority thread started after super.init.
     */
    public void init(String serviceID, ServiceContainer serviceContainer) {
        super.init(serviceID, serviceContainer);
        /*
          put the main part of the initialization inside a low
          priority thread:
        	*/
        Thread initializer = new Thread(new Initializer(serviceID,
        						serviceContainer), "FlyerServiceController init");
        initializer.setPriority(Thread.MIN_PRIORITY);
        initializer.start();
    }

    /**
     * Body of the background initialization; it works with the container it was given rather than
     * reading the field.
     */
    private class Initializer implements Runnable {

        private String id;
        private ServiceContainer container;

        public Initializer(String id, ServiceContainer container) {
            this.id = id;
            this.container = container;
        }

        public void run() {

            // select current receiving range:
            User u = container.getCurrentUser();
                 // Range is selected first, then the options view is subscribed to later User
                 // property changes.
                 optionsView.selectCurrentRange();
                 u.addPropertyChangeListener(optionsView);

            // attempt to enter received flyers to the flyer selector, if any
            // received earlier:
            Vector flyers = (Vector) u.getAttribute("/entity/flyer/received");
            if (flyers != null) {
                for (int i = 0; i < flyers.size(); i++) {
                    addNewFlyer((String) flyers.elementAt(i), false, true);
                }
            }

            // register a receiver that listens to incoming flyers:
            SIPMessenger messenger = container.getSIPUA().getSIPMessenger();
            sipReceiver = new SIPFlyerReceiver(messenger,
            									FlyerServiceController.this,
            									container);

            // The pending table maps a flyer ID to a Hashtable of conditions keyed "time" or
            // "place". Any exception from a bad entry is printed and ends the loop, leaving the
            // remaining entries unscheduled.
            try {

                // restore pending reminders, if possible:
                Hashtable pendingFlyers = (Hashtable) container
								.getCurrentUser().getAttribute(
								"/entity/flyer/pending");
                if (pendingFlyers == null)
                    pendingFlyers = new Hashtable();
                Enumeration e = pendingFlyers.keys();
                while (e.hasMoreElements()) {
                    String flyerID = (String) e.nextElement();
                    Hashtable remindParams = (Hashtable) pendingFlyers
										.get(flyerID);
                    remind(flyerID, remindParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
    *
    * Nothing to destroy yet.
    *
    **/
    public void destroy() {
    }

    /**
    *
    * Returns component to be added to the GUI.
    *
    **/
    public Component getView() {
        return view;
    }

    /**
    *
    * Accepts a new flyer, and creates the UI to show it. Also possibly
    * switches the view to this service.
    *
    **/
    public synchronized void addNewFlyer(String flyerID, boolean showFlyer,
            					boolean dontAskAttention) {
        Flyer flyer = serviceContainer.getFlyer(flyerID);
        if (flyer != null) {
            view.addFlyer(flyerID, (String) flyer.getAttribute("/entity/name"));
            // Makes the newly added flyer the one on display and updates the Info menu to match.
            setFlyer(flyerID);
            if (showFlyer) {
                serviceContainer.switchToService(serviceID);
            } else {
                if (!dontAskAttention)
                    serviceContainer.attentionAsked(serviceID);
            }
        } else {
            System.out.println("flyer null");
        }
    }

    /**
    *
    * Returns all previously received flyers from User.
    *
    **/
    public Vector getReceivedFlyers() {
        // Returns null when the attribute has never been set.
        return (Vector) serviceContainer.getCurrentUser().getAttribute(
            "/entity/flyer/received");
    }

    /**
    *
    * Shows place details of the currently selected flyer. (if available)
    *
    **/
    protected void showPlaceDetails() {
        // Follows the selected flyer to its place ID; when the flyer has no place or the place is
        // unknown, nothing is opened.
        String id = (String) serviceContainer.getFlyer(selectedFlyer)
        									.getAttribute("/entity/place");
        if (id != null) {
            Place place = serviceContainer.getPlace(id);
            if (place != null) {
                // The earlier dialog is closed first so only one place details window remains.
                if (placeDetailsDialog != null)
                    placeDetailsDialog.dispose();

                PlaceDetailsPanel detailsPanel = new PlaceDetailsPanel(place,
                	serviceContainer);
                Button closeButton = new Button(ResourceBundle.getBundle(
                        "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString(
                        "Close"));
                closeButton.setActionCommand("close_placedetails");
                // The listener disposes whatever placeDetailsDialog holds when pressed, so the
                // returned window is stored below.
                closeButton.addActionListener(new DialogActionListener(
                	serviceContainer, serviceID));
                Panel panel = new Panel(new BorderLayout());
                panel.add(detailsPanel, BorderLayout.CENTER);
                panel.add(closeButton, BorderLayout.SOUTH);
                placeDetailsDialog = serviceContainer.showLocalDialog(panel,
                    "flyers", true);
            }
        }
    }

    /**
     * Dispatches on the action command strings set in the constructor; the checks are separate
     * ifs, but each command matches only one of them.
     */
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        String s = actionEvent.getActionCommand();
        if (s.equals("showplacedetails")) {
            showPlaceDetails();
        }
        if (s.equals("moreinfo")) {
            Flyer flyer = serviceContainer.getFlyer(selectedFlyer);
            if (flyer != null)
                serviceContainer
                .showURL((String) flyer.getAttribute("/entity/url"));

        }
        if (s.equals("info")) {
            // Opens the popup just below the view's lower edge, one pixel from its left side.
            popup.show(view, 1, view.getSize().height);
        }
        if (s.equals("showonmap")) {
            showOnMap();
        }
    }

    /**
     * Uses the view's own selection rather than selectedFlyer. Any missing service, flyer, place
     * or location raises an exception that is printed, and the map steps after it are skipped; the
     * service switch happens before the place is marked and navigated to.
     */
    private void showOnMap() {

        // const: flyer service is dependent on map service:
        MapService mapService = (MapService) serviceContainer
        				.getService("map");
        try {
            String flyerID = view.getSelectedFlyer();
            Flyer flyer = serviceContainer.getFlyer(flyerID);
            String placeID = (String) flyer.getAttribute("/entity/place");
            Place place = serviceContainer.getPlace(placeID);
            Location location = (Location) place.getAttribute("/entity/location");

            serviceContainer.switchToService("map");
            mapService.showPlaceOnMap(placeID);
            mapService.navigateTo(location);

        } catch (Exception e) {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
    *
    * Flyer was selected in the FlyerServiceController's view:
    *
    **/
    public void flyerSelected(String flyerID) {
        // View callback; an unknown ID leaves the status text and current selection untouched.
        Flyer flyer = serviceContainer.getFlyer(flyerID);
        if (flyer != null) {
            serviceContainer.showStatusText((String) flyer
            		.getAttribute("/entity/name"));
            setFlyer(flyerID);
        }
    }

    /**
    *
    * Flyer was deleted by the user:
    *
    **/
    public void flyerDeleteAsked(String flyerID, boolean ignoreSender) {
        // Removes the flyer from the view and from the received list, appends it to the discarded
        // list and, when ignoreSender is true, adds its place to the ignored places. Afterwards
        // the display follows whatever the view now reports as selected, or is cleared if nothing
        // is.
        view.deleteFlyer(flyerID);

        // get a list of discarded flyers from the user object, if any:
        Vector discardedFlyerList = (Vector) serviceContainer
        				.getCurrentUser().getAttribute("/entity/flyer/discarded");
        if (discardedFlyerList == null)
            discardedFlyerList = new Vector();
        // addElement does not check for an existing entry, so deleting the same ID twice records
        // it twice; the Vector is written back so a newly created list is stored too.
        discardedFlyerList.addElement(flyerID);
        serviceContainer.getCurrentUser().setAttribute(
            "/entity/flyer/discarded", discardedFlyerList);

        // remove from received list:
        Vector receivedFlyerList = (Vector) serviceContainer.getCurrentUser()
        				.getAttribute("/entity/flyer/received");
        if (receivedFlyerList != null) {
            receivedFlyerList.removeElement(flyerID);
            serviceContainer.getCurrentUser().setAttribute(
                "/entity/flyer/received", receivedFlyerList);
        }

        Vector ignoredPlacesList = (Vector) serviceContainer.getCurrentUser()
        					.getAttribute("/entity/flyer/ignoredplaces");
        // The ignored places list is stored only when ignoreSender is set and the flyer has a
        // place.
        if (ignoredPlacesList == null)
            ignoredPlacesList = new Vector();

        if (ignoreSender) {
            Flyer flyer = serviceContainer.getFlyer(flyerID);
            String placeID = (String) flyer.getAttribute("/entity/place");
            System.out.println(flyer);
            if (placeID != null) {
                ignoredPlacesList.addElement(placeID);
                serviceContainer.getCurrentUser().setAttribute(
                    "/entity/flyer/ignoredplaces", ignoredPlacesList);
            }
        }
        // Keeps selectedFlyer, the status text and the Info button in step with the view's new
        // selection after the removal.
        if (view.getSelectedFlyer() != null) {
            Flyer flyer = serviceContainer.getFlyer(view.getSelectedFlyer());
            if (flyer != null) {
                serviceContainer.showStatusText((String) flyer
            		.getAttribute("/entity/name"));
                setFlyer(view.getSelectedFlyer());
            }
        } else
            setFlyer(null);
    }

    /**
     * Any earlier reminder dialog is disposed first; a new ReminderPanel, given the flyer ID,
     * name, place and this listener, opens only when the selected flyer is known.
     */
    public void flyerRemindAsked() {

        if (reminderWindow != null)
            reminderWindow.dispose();
        Flyer flyer = serviceContainer.getFlyer(selectedFlyer);
        if (flyer != null) {
            reminderWindow = serviceContainer.showLocalDialog(
                new ReminderPanel(selectedFlyer, (String) flyer
                .getAttribute("/entity/name"), (String) flyer
                .getAttribute("/entity/place"), this), serviceID, false);
        }
    }

    /**
     * Single point that keeps selectedFlyer, the displayed flyer and the Info menu consistent. The
     * presentation is chosen by the "/entity/classname" string: SimpleFlyer yields one component,
     * MultipleSidesFlyer an array, and any other class leaves the display unchanged while still
     * enabling the menu. A null or unknown ID disables the menu and clears the display.
     */
    private void setFlyer(String flyerID) {
        // Assigned before the lookup, so even an unknown ID becomes the selection.
        selectedFlyer = flyerID; // for remind
        Flyer flyer = serviceContainer.getFlyer(flyerID);
        if (flyer != null) {

            java.awt.Component[] awtComponent = null;

            if (flyer.getAttribute("/entity/classname").equals(
            "fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer")) {
                awtComponent = new Component[1];
                awtComponent[0] = ((SimpleFlyer) flyer)
                .getAWTComponentPresentation();
            } else if (flyer.getAttribute("/entity/classname").equals(
            "fi.talnemex.mediateam.rotuaari.datamodel.MultipleSidesFlyer")) {
                awtComponent = ((MultipleSidesFlyer) flyer)
                .getAWTComponentsPresentation();
            }

            if (awtComponent != null) {
                view.showFlyer(flyerID, awtComponent, 1);
            }

            // Removing first means the item is never added twice; for example a URL of "" leaves
            // it out of the popup.
            popup.remove(flyerInfo);
            if (flyer.getAttribute("/entity/url") != null
            && !flyer.getAttribute("/entity/url").equals(""))
                popup.add(flyerInfo);
            menuButton.setEnabled(true);
        } else {
            menuButton.setEnabled(false);
            view.showFlyer(null, null, 0);
        }
    }

    // ReminderPanelListener methods:
    public void remindCancelled(String flyerID) {
        // Only closes the dialog; stored reminder conditions are left as they are.
        reminderWindow.dispose();
    }

    /**
     * Clears the flyer's stored conditions, so the next remind*ConditionAsked call starts a fresh
     * options table instead of merging into the old one.
     */
    public void newRemindSelection(String flyerID) {
        Hashtable pending = (Hashtable) serviceContainer.getCurrentUser()
        					.getAttribute("/entity/flyer/pending");
        if (pending != null) {
            pending.remove(flyerID);
            serviceContainer.getCurrentUser().setAttribute(
                "/entity/flyer/pending", pending);
        }
    }

    public void remindSelectionDone() {
        reminderWindow.dispose();
    }

    // returns the hashtable stored in the user object, or null
    // if no such hashtable or reminders for this flyer found:
    private Hashtable getReminderOptions(String flyerID) {
        Hashtable pending = (Hashtable) serviceContainer.getCurrentUser()
        					.getAttribute("/entity/flyer/pending");
        if (pending == null) {
            return null;
        }
        return (Hashtable) pending.get(flyerID);
    }

    /**
     * The flyer's "/entity/range" attribute is a numeric string, e.g. "150" gives 150.0. The
     * condition goes under "place" next to any existing "time" entry; since remind only schedules
     * tables with a "time" key, a place-only reminder is stored but no thread starts.
     */
    public void remindLocationConditionAsked(String flyerID) {
        LocationCondition lc = new LocationCondition();

        Flyer f = serviceContainer.getFlyer(flyerID);
        lc.setTargetLocation(f.getLocation());
        lc.setRange(new Double((String) f.getAttribute("/entity/range"))
                    .doubleValue());
        Hashtable reminderOptions = getReminderOptions(flyerID);
        if (reminderOptions == null)
            reminderOptions = new Hashtable();
        reminderOptions.put("place", lc);
        remindAsked(flyerID, reminderOptions);
    }

    /**
     * Puts the condition under "time", replacing any earlier time condition while keeping a stored
     * "place" one.
     */
    public void remindTimeConditionAsked(String flyerID, int minutes) {
        TimeCondition tc = new TimeCondition();
        long currentTime = System.currentTimeMillis();
        // The product is int arithmetic, so minutes must stay at or below 35791 to give the
        // intended remind time. For example, 15 minutes gives now plus 900000 ms. The condition
        // holds from the remind time on, with no end.
        tc.setConditionTime(currentTime + minutes * 60000, Long.MAX_VALUE);
        Hashtable reminderOptions = getReminderOptions(flyerID);
        if (reminderOptions == null)
            reminderOptions = new Hashtable();
        reminderOptions.put("time", tc);
        remindAsked(flyerID, reminderOptions);
    }

    /**
    * Creates a flyer reminder matching the parameters
    * given in the hashtable.
    **/
    private void remindAsked(String flyerID, Hashtable reminderOptions) {
        Hashtable pending = (Hashtable) serviceContainer.getCurrentUser()
        				.getAttribute("/entity/flyer/pending");
        if (pending == null)
            pending = new Hashtable();

        // store the updated hashtable back to the user object:
        pending.put(flyerID, reminderOptions);
        serviceContainer.getCurrentUser().setAttribute(
            "/entity/flyer/pending", pending);

        remind(flyerID, reminderOptions);
    }

    /**
     * The range is stored as a string, e.g. "2.5" gives 2.5; a missing attribute or unparsable
     * text yields 0.0.
     */
    public double getReceivingRange() {
        try {
            return new Double((String) serviceContainer.getCurrentUser()
                    .getAttribute("/entity/flyer/range")).doubleValue();
        }
        // no such attribute set in User, or it is not a number:
        catch (Exception npe) {
            return 0.0;
        }
    }

    /**
     * Stored as Double.toString, e.g. 300 becomes "300.0", which getReceivingRange parses back.
     */
    public void setReceivingRangeAsked(double newRange) {
        String range = new Double(newRange).toString();
        serviceContainer.getCurrentUser().setAttribute(
            "/entity/flyer/range", range);
    }

    /**
    * Checks if the pending params in the hashtable 'params'
    * are fulfilled by the user (=this user). Returns true if
    * so.
    **/
    private boolean checkPendingParams(Hashtable params) {
        Enumeration e = params.elements();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            try {
                Condition c = (Condition) o;
                if (!c.isFulfilled(serviceContainer.getCurrentUser()))
                    return false;
            } catch (ClassCastException cce) {
                System.out.println(o + " is not a Condition!");
            }
        }
        return true;
    }

    // Schedules reminder 'flyerID' on the basis
    // of the hashtable 'remindParameters', if it holds a time condition.
    private void remind(String flyerID, Hashtable remindParameters) {
        long delay = 0;
        // A new reminder for the flyer replaces any earlier one.
        RemindThread previous = (RemindThread) remindThreads.remove(flyerID);
        if (previous != null)
            previous.interrupt();
        if (remindParameters.get("time") != null) {
            try {
                TimeCondition tc = (TimeCondition) remindParameters
                			.get("time");
                delay = tc.settingTime - System.currentTimeMillis();
            } catch (java.lang.NumberFormatException nfe) {
                System.err.println("in remind(): illegal remindParameter time = "
                		 + remindParameters.get("time") + ", can't remind!");
                return;
            }
            RemindThread remindThread = new RemindThread(flyerID, remindParameters, delay);
            // Registered under the flyer ID so a later call can find and interrupt it.
            remindThreads.put(flyerID, remindThread);
            remindThread.start();
        }
    }

    /**
    * Reminds the delayed flyer when the delay has passed and
    * other conditions are met.
    **/
    private class RemindThread extends Thread {

        String flyerID;
        Hashtable parameters;
        long delay;

        public RemindThread(String flyerID, Hashtable parameters, long delay) {
            this.flyerID = flyerID;
            this.parameters = parameters;
            this.delay = delay;

            setName("FlyerServiceController.RemindThread");
        }

        public void run() {
            try {
                try {
                    if (delay > 0)
                        sleep(delay);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    return;
                }
                // Conditions such as location are evaluated only at wake-up time, not
                // continuously.
                if (checkPendingParams(parameters)) {
                    flyerReceived(flyerID, false);
                    User u = getServiceContainer().getCurrentUser();
                    Hashtable pendingFlyers = (Hashtable) u
                    	.getAttribute("/entity/flyer/pending");
                    if (pendingFlyers != null) {
                        pendingFlyers.remove(flyerID);
                        u.setAttribute("/entity/flyer/pending",
                            pendingFlyers);
                    }
                } else
                    System.out.println(
                    " remind contstraints did not match ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
      Helper objects to show one received flyer at a time in the UI:
    	*/
    private Object flyerReceiverDisplaySync = new Object();
    /**
     * Non-null while a receive dialog is open; read and written only while holding
     * flyerReceiverDisplaySync.
     */
    private Object currentReceiverDisplay = null;

    /*
      Handles receiving a flyer. In test mode the flyer is added to the
      flyer list directly, otherwise the user is asked what to do with it.
    	*/
    public void flyerReceived(String flyerID, boolean isNew) {
        Flyer flyer = serviceContainer.getFlyer(flyerID);
        if (flyer != null) {
            if (SmartServices.isTest)
                addNewFlyer(flyerID, false, false);
            else {
                FlyerReceiverThread flyerReceiverThread = new FlyerReceiverThread(
                	flyerID,
                	(String) flyer.getAttribute("/entity/name"),
                	isNew);
                flyerReceiverThread.start();
            }
        }
    }

    /*
      Closes the place details dialog.
    	*/
    protected class DialogActionListener implements ActionListener {

        private Window dialogWindow;
        private ServiceContainer serviceContainer;
        private String serviceID;

        public DialogActionListener(ServiceContainer serviceContainer,
                String serviceID) {
            this.serviceContainer = serviceContainer;
            this.serviceID = serviceID;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            String ac = actionEvent.getActionCommand();
            if (ac.equals("close_placedetails")) {
                if (placeDetailsDialog != null)
                    placeDetailsDialog.dispose();
            }
        }
    }

    /**
     * Waits for the display slot, builds a message dialog with a heading and the flyer name, beeps
     * three times and shows it as a global non-modal dialog. The slot is freed in actionPerformed
     * when the user presses a button, which wakes the waiting threads.
     */
    class FlyerReceiverThread extends Thread implements ActionListener {

        private String title;
        private String flyerID;
        private Panel panel;
        private boolean isNew;

        public FlyerReceiverThread(String flyerID,
                String title,
                boolean isNew) {
            this.title = title;
            this.flyerID = flyerID;
            this.isNew = isNew;

            setName("FlyerServiceController.FlyerReceiverThread");
        }

        public void run() {

            synchronized (flyerReceiverDisplaySync) {

                // some other flyer display active, wait it to terminate:
                try {
                    // The 10 second timeout only bounds each wait; the loop rechecks the slot
                    // after every wake-up, and an interrupt abandons this flyer without showing
                    // it.
                    while (currentReceiverDisplay != null)
                        flyerReceiverDisplaySync.wait(10000);
                } catch (InterruptedException ie) {
                    return;
                }
                // Claimed inside the same synchronized block as the check, so two threads can't
                // both see an empty slot and open dialogs together.
                currentReceiverDisplay = this;
            }

            String[] text;
            if (isNew) {
                String[] tmp = { ResourceBundle
                    .getBundle(
                    "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources")
                    .getString("New_Flyer_received"), "" };
                text = tmp;
            } else {
                String[] tmp = {
                    ResourceBundle
                    .getBundle(
                	"fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources")
                						.getString("Flyer_Reminder"), "" };
                text = tmp;
            }

            Button[] buttons = new Button[3];

            buttons[0] = new Button(ResourceBundle
                .getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources")
                									.getString("Accept_&_Show"));
            buttons[0].setActionCommand("show");
            buttons[0].addActionListener(this);

            buttons[1] = new Button(ResourceBundle
                .getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources")
                									.getString("Accept"));
            buttons[1].setActionCommand("accept");
            buttons[1].addActionListener(this);

            buttons[2] = new Button(ResourceBundle
                .getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources")
                									.getString("Discard"));
            buttons[2].setActionCommand("discard");
            buttons[2].addActionListener(this);

            // The second text line holds the flyer name; a null title leaves it as "".
            if (this.title != null)
                text[1] = this.title;

            Toolkit.getDefaultToolkit().beep();
            Toolkit.getDefaultToolkit().beep();
            Toolkit.getDefaultToolkit().beep();

            panel = new MessageDialog(text, buttons, null);
            // The button handlers later dispose panel.getParent() as a Window.
            getServiceContainer().showGlobalDialog(panel, false);
        }

        /**
         * Each button closes the dialog window before acting on the flyer.
         */
        public void actionPerformed(ActionEvent ae) {
            String s = ae.getActionCommand();

            // discard--> remove from list of received flyers
            if (s.equals("discard")) {
                ((Window) panel.getParent()).dispose();
                // Discard stores the flyer as discarded and removes it from the received list; its
                // place is not ignored.
                flyerDeleteAsked(flyerID, false);
            }

            // accept --> stays in the list of received flyers
            if (s.equals("accept")) {
                ((Window) panel.getParent()).dispose();
                // Accept keeps the flyer and asks for attention without switching service.
                addNewFlyer(flyerID, false, false);
            }

            if (s.equals("show")) {
                ((Window) panel.getParent()).dispose();
                // Accept & Show also switches the client to this service.
                addNewFlyer(flyerID, true, false);
            }

            // Released after any command, letting the next waiting FlyerReceiverThread open its
            // dialog.
            synchronized (flyerReceiverDisplaySync) {
                currentReceiverDisplay = null;
                flyerReceiverDisplaySync.notifyAll();
            }
        }
    }

}
