package fi.talnemex.mediateam.rotuaari.client;

import com.free.JNIClient;

import fi.icecom.component.ComponentException;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MessageDialog;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MoodPanel;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MultilineLabel2;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.SimpleMsgDlg;
import fi.talnemex.mediateam.rotuaari.client.locating.LocationSensor;
import fi.talnemex.mediateam.rotuaari.client.locating.LocationSensorListener;
import fi.talnemex.mediateam.rotuaari.client.service.Service;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.sip.SIPApp;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistry;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;
import fi.talnemex.mediateam.rotuaari.util.NetworkSensor;
import fi.talnemex.mediateam.rotuaari.util.SocketNetworkSensor;
import fi.talnemex.mediateam.rotuaari.util.SortedMap;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * SmartServices application. In short, SmartServices is a localized map based
 * messaging application. 
 *
 */
public class SmartServices extends RotuaariApplet implements SmartServicesViewListener, ServiceContainer, LocationSensorListener {
	
	/* Session (login) controller */
	private SessionController sessionController;

	/* Dialog windows */
	private Hashtable dialogs = new Hashtable();

	/* Current service tab */
	private String currentServiceName;

	/* Last service tab */
	private String lastServiceID;	
	
	/* Pool of entities */
	private EntityPool entityPool;

	/* Pool of users */
	private UserPool userPool;

	/* Services */
	private SortedMap services = new SortedMap();

	/* Credentials */
	private String userName;
	private String password;

	/* Current location sensor */
	private boolean allowAutomaticLocating = false;
	private LocationSensor locationSensor;
	private Hashtable locationSensors;
	private String firstLocationSensorName;

	/* Properties */
	private Window wrongUrlDialog;
	private Properties properties;
		
	/* For stats */
	private long startTime;
	private long initStarted;

	/* For SIP */
	private SIPUA sipUA;
	private boolean useSIP = true;

	/* Online status */
	private boolean online;

	/** For testing purposes */
	public static boolean isTest = false;

	// FIXME: See if this is still needed!
	private static SmartServices singleton;
	
	// Main view component
    private SmartServicesView view;
    
    /* Mood panel & emot. state dialogs */
    private Panel mood = new MoodPanel(this);
    /**
     * Kept so setMood can dispose the mood dialog after a choice.
     */
    private Dialog moodDialog;
    /**
     * Kept so the help dialog can be replaced or closed from its OK button.
     */
    private Dialog infoDialog;
    /**
     * Hidden owner frame shared by the exit, options and createDialog dialogs; see dialogOwner().
     */
    private Frame dialogOwner;

	// for internet connection testing    
    private long lastTry;

    private NetworkSensor onlineSensor;

    private Window sessionExpiredWindow;

	/**
	 * Debugging method.
	 */
	private void debug(String msg) {
	}

	/**
	 * Return time elapsed from starting application.
	 * @return elapsed time
	 */
	private int getTime() {
		// The cast keeps elapsed milliseconds only up to 2^31-1, about 24.8 days of uptime; longer
		// runs wrap to negative values.
		return (int) (System.currentTimeMillis() - startTime);
	}

	/**
	 * Constructor.
	 * 
	 * @param userName Login username
	 * @param password Login password
	 */
	public SmartServices(String userName, String password) {
		this.userName = userName;
		this.password = password;		
	}

	/**
	 * Return single instance of this class.
	 */
	public static SmartServices getInstance() {
		return singleton;
	}

	/**
	 * Return view object of this class. 
	 * 
	 * @return view component 
	 */
	public Component getView() {
		if (view != null) {
			return view;
		}
		return this;
	}
	
	/**
	 * Initialize the application, reporting progress to the given listener.
	 */
	public void init(ProgressListener progressListener) {
		
		singleton = this;

		startTime = System.currentTimeMillis();
		initStarted = System.currentTimeMillis();
		
		progressListener.setTitle(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
									.getString("Starting_up..."));
		progressListener.setProgress(1, 5);

		/* Get the properties from the classpath */
		
		try {
			properties = new Properties();
			// If the resource is missing, getSystemResourceAsStream returns null and
			// Properties.load throws a NullPointerException. The catch turns that into exit status
			// 1.
			java.io.InputStream in = ClassLoader.getSystemResourceAsStream("smartservices.properties");
			try {
				properties.load(in);
			} finally {
				if (in != null) in.close();
			}
		} catch (Exception e) {
			System.out.println("Failed to read property file!");
			System.exit(1);
		}

		int test = 0;
		try {
			// Any non-zero integer turns test mode on. A non-numeric value leaves it at 0.
			test = new Integer(properties.getProperty("isTest", "0")).intValue();
		} catch (NumberFormatException nfe) {
		}
		if (test != 0) {
			isTest = true;
		}

		String allowLocating = properties.getProperty("allowAutomaticLocating", "false");
		// Boolean.valueOf is true only for "true" in any letter case; every other value keeps
		// locating off.
		if (Boolean.valueOf(allowLocating).booleanValue()) {
			allowAutomaticLocating = true;
		}

		/* Create session manager/controller */

		debug("Creating SessionController");
			
		try {
			sessionController = new SessionController(this);
		} catch (IOException re) {
			re.printStackTrace();
			System.out.println(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
								.getString("Could_not_contact_to_SessionManager"));
			System.exit(0);
		}

		/* 
		 * Loging in with the credentials given. 
		 * Start EntityPool and UserPool. 
		 * Start SIP UA, so University side can contact client.
		 * If authentication fails, program exits loudly.
		 */

		progressListener.setTitle(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
									.getString("Logging_in..."));
		progressListener.setProgress(2, 5);

		// Set before login so the client starts as online. Later only isOnline, goOnline and
		// goOffline change it.
		online = true;

		try { 
			tryLogin(progressListener);
		} catch (Exception e) {
			System.out.println("Could not start smartservices. Reason: ");
			e.printStackTrace();
			// exit() ends the JVM with status 0, so a failed login exits with 0, not the 1 used
			// for a missing property file.
			exit();
		}
		
		progressListener.setProgressMessage("");
		progressListener.setTitle(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
									.getString("Welcome_") + " " + getCurrentUser().getAttribute("/entity/name") + "!");
		progressListener.setProgress(3, 5);

		/* 
		 * Create services. Services have both model part and 
		 * view part (getView()). Service is inserted as map value with name as key. 
		 * It is initialized in second loop. All the services has to implement 
		 * Service interface. 
		 */

		createServices(progressListener);

		/*
		 * Create and set initial values to the main user interface...
		 */

		debug(" Creating main user interface...");
		
		progressListener.setTitle(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
									.getString("Creating_user_interface"));
		progressListener.setProgress(4, 5);

		// The view must exist before initServices, which adds each service to it, and before
		// allowAutomaticLocating, which updates its positioning status.
		view = new SmartServicesView(this);
		setLayout(new BorderLayout());
		add(view, BorderLayout.CENTER);	

		// The table must exist before createLocationSensors fills it and before
		// locationSensorSelected reads it.
		locationSensors = new Hashtable();

		this.validate();
		view.validate();

		/* 
		 * Initialize all the services added to map as Service-objects. 
		 */

		progressListener.setTitle(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
									.getString("Initializing_services..."));
		progressListener.setProgress(5, 5);

		initServices(progressListener);

		/* 
		 * Start locationSensor
		 */

		createLocationSensors();
		// "Ekahau" when such a sensor is configured, else the first one of the list. With no sensor
		// at all, locationSensor stays null and the call below changes only the flag.
		locationSensorSelected(locationSensors.containsKey("Ekahau") || locationSensors.isEmpty() ? "Ekahau" : firstLocationSensorName);
		
		// This runs after the sensor is chosen, because it is what starts that sensor when
		// automatic locating is allowed.
		allowAutomaticLocating(allowAutomaticLocating);
		
		Toolkit.getDefaultToolkit().beep();	

		/* All done! */
		debug(" Client up and running");

		long stopTime = System.currentTimeMillis();
		System.out.println("Starting up client took " + (stopTime - initStarted) + " ms");
			
        showStatusText("");

        /* Home tab visible as default */
		switchToService("home");
		view.validate();

		/* Set yourself online now */
		
		User curr = getCurrentUser();
		curr.setAttribute("/entity/online", new Boolean(true));

		Vector visibility = new Vector();
		visibility.addElement("PUBLIC");
		curr.setVisibility("/entity/online", visibility);

		/* Set the default emotional state */
		setMood("normal");
	}
		
	/**
	 * Try to get new sessionID and reauthenticate user and
	 * reconnect to SIP registrar.
	 */
	private void tryLogin(ProgressListener progressListener) {

		/* Authenticate user */
		debug(" Authenticating user...");

		if (progressListener != null) {
			progressListener.setProgressMessage(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
												.getString("Authenticating..."));
		} 

		String sessionID = sessionController.doLogin("", userName, password);
		// A missing session ID, user name or user ID ends the process.
		if (sessionID == null || sessionController.getUsername() == null || sessionController.getUserID() == null) {
			exit();
		}

		debug(" using sessionID: " + sessionID);

		/* Create EntityPool */
		boolean succeeded = false;

		if (entityPool == null) {

			if (progressListener != null) {
				progressListener.setProgressMessage(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
													.getString("Starting") + " " +
													ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
													.getString("database_connection") + "...");
			} 

			entityPool = new EntityPool(sessionID);
			succeeded = entityPool.start();

			if (!succeeded) {
				System.out.println("entitypool start failed");
				exit();
			}

		} else {
			entityPool.setSessionID(sessionID);
		}
		debug(" EntityPool started");

		/* Create SIP UA */
		if (sipUA == null) {
			debug(" Creating SIP Application...");

			if (progressListener != null) {
				progressListener.setProgressMessage(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Starting") + " SIP");
			}

			createSIPUA();
		}
		debug(" SIP UA created");

		/* Create userPool with current user data */
		if (userPool == null) {

			if (progressListener != null) {
				progressListener.setProgressMessage(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
													.getString("Retrieving") + " " +
													ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
													.getString("user_data") + "...");
			} 

			// sipUA must already exist here; createSIPUA above either sets it or exits.
			SIPRegistry sipRegistry = sipUA.getSIPRegistry();
			succeeded = false;

			debug(" Starting userpool");

			userPool = new UserPool(sessionController.getUserID(), sipRegistry, this, entityPool);
			succeeded = userPool.start();

			if (!succeeded) {
				System.out.println("userpool start failed");
				exit();
			}
			debug(" Userpool started");				

			// The lookup only checks that the user exists; the result is not kept.
			User currentUser = userPool.getUser(sessionController.getUserID());

			if (currentUser == null) {
				System.out.println("getting user data failed!!");
				exit();
			}

			debug(" current user fetched from the server");
		}
	}

	/**
	 * Private convenience method to create the SIP UA
	 */
	private void createSIPUA() {
		// The SIP UA needs sessionController's user name, so it is created after doLogin.
		SIPApp sipApp = new SIPApp(false, 40000);
		int  sipuaport;
		boolean freePortFound = false;
                       
		sipuaport = 0;

		try {
			sipuaport = (new Integer(properties.getProperty("sipUAport", "2020"))).intValue();
		} catch (NumberFormatException nue) {
			System.out.println("H\u00d6H");
			exit();
		}

		// The loop ends only on success or through exit(), which ends the JVM. Each BindException
		// or ComponentException moves the port up by two. Starting from the default 2020, it tries
		// 2020, 2022, 2024 and so on; 65528 still steps to 65530, and a failure there exits.
		while (!freePortFound) {
			try {
				InetAddress localhost = null;

				localhost = InetAddress.getLocalHost();

				String sipServer = properties.getProperty("sipserver");
				String sipDomain = properties.getProperty("sipDomain", "sip.smartservices.example");
				boolean useTCP = true;

				sipUA = sipApp.createNewSIPUA(sipuaport, 
											  sessionController.getUsername(),
											  sipDomain,
											  localhost.getHostAddress(), 
											  sipServer,
											  useTCP);

				freePortFound = true;

			} catch (BindException be) {
				System.out.println("Port " + sipuaport + " reserved, try +2");
				freePortFound = false;
				if (sipuaport < 65530) {
					sipuaport = sipuaport + 2;
				} else {
					System.out.println("Could not create SIP UA: no free ports left!");
					exit();
				}
			} catch (ComponentException ce) {
				System.out.println("Port " + sipuaport + " reserved, try +2");
				freePortFound = false;
				if (sipuaport < 65530) {
					sipuaport = sipuaport + 2;
				} else {
					System.out.println("Could not create SIP UA: no free ports left!");
					exit();
				}
			} catch (Exception e) {
				System.out.println("Caught " + e);

				e.printStackTrace();
				System.out.println("Could not create SIP UA");
				exit();
			}
		}
	}

	/**
	 * Create services from the internal naming convention. 
	 * In more advanced version these should be dynamically loadable 
	 * modules.
	 * 
	 * @param progressListener GUI to show progress
	 */
	private void createServices(ProgressListener progressListener) {

		SortedMap serviceNames = new SortedMap();

		serviceNames.put("home", "fi.talnemex.mediateam.rotuaari.client.service.home.HomeServiceController");
		serviceNames.put("map", "fi.talnemex.mediateam.rotuaari.client.service.map.MapServiceController");
		serviceNames.put("flyers", "fi.talnemex.mediateam.rotuaari.client.service.flyers.FlyerServiceController");
		serviceNames.put("find", "fi.talnemex.mediateam.rotuaari.client.service.query.QueryController");
        serviceNames.put("timemachine", "fi.talnemex.mediateam.rotuaari.client.service.timemachine.TimeMachineServiceController");
		serviceNames.put("messenger", "fi.talnemex.mediateam.rotuaari.client.service.messenger.MessengerServiceController");
		serviceNames.put("buddies", "fi.talnemex.mediateam.rotuaari.client.service.mybuddies.MyBuddiesController");
		serviceNames.put("places", "fi.talnemex.mediateam.rotuaari.client.service.myplaces.MyPlacesController");
		serviceNames.put("news", "fi.talnemex.mediateam.rotuaari.client.service.news.NewsServiceController");
		serviceNames.put("epoletti", "fi.talnemex.mediateam.rotuaari.client.service.epoletti.EpoletController");
		
		/* Create front-end for every service, add services to internal map and GUI */

		Enumeration e = serviceNames.keys();

		while (e.hasMoreElements()) {

			String keyName = (String)e.nextElement();
			String serviceName = (String)serviceNames.get(keyName);

			try {
				debug(" Creating: " + keyName);

				// Each class needs a public no-argument constructor. A failure leaves that key out
				// of both services and dialogs, while the other services are still created.
				Service s = (Service)Class.forName(serviceName).newInstance();

				services.put(keyName, s);
				// Every created service gets an empty dialog vector, which handleDialogs and
				// showLocalDialog expect to find.
				dialogs.put(keyName, new Vector());

				if (progressListener !=  null) {
					progressListener.setProgressMessage(s.getName() + " " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("created"));
				}

			} catch (ClassNotFoundException cnfe) {
				System.out.println("SERVICE CLASS: " + serviceName + " NOT FOUND");
			} catch (Throwable ex) {
				ex.printStackTrace();
				System.out.println("**************************************************************");
				System.out.println("EXCEPTION HAPPENED WHEN CREATING " + keyName + " SERVICE"); 
				System.out.println("**************************************************************");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Initialize all the services added to map as Service-objects. 
	 * Notice that service map has already been created in previous
	 * method: createServices(ProgressListener progressListener).
	 * 
	 * @param progressListener GUI to show progress
	 */
	private void initServices(ProgressListener progressListener) {

		Enumeration e = services.keys();
		
		while (e.hasMoreElements()) {
		
			String keyName = (String)e.nextElement();
			Service service =  (Service)services.get(keyName);

			try {

                showStatusText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
                				.getString("Initializing_") + " " + keyName + "...");

				debug(" Initializing: " + keyName);

				if (progressListener != null) {
					progressListener.setProgressMessage(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
														.getString("Initializing_") + " " 
														+ service.getName());
				}

				// If init throws, the service stays in the map but may never be added to the view.
				service.init(keyName, this);

				view.addService(service, keyName);

				debug(" Initializing: " + keyName + " done!");

			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("**************************************************************");
				System.out.println("EXCEPTION HAPPENED WHEN INITIALIZING " + keyName + " SERVICE");
				System.out.println("**************************************************************");
			}
		}
	}

	/**
	 * Set up all available location sensors for application to use.
	 */
	private void createLocationSensors() {

		showStatusText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources")
						.getString("Starting_location_sensors..."));

		/* Create all the sensors */

		StringTokenizer tok = new StringTokenizer(properties.getProperty("locationsensors", "fi.talnemex.mediateam.rotuaari.client.locating.DummyLocationSensor"), ", ;");		
	
		while (tok.hasMoreTokens()) {
	
			String sensorClass = tok.nextToken();
			
			try {

				LocationSensor locationSensor =
				(LocationSensor)Class.forName(sensorClass).newInstance();

				// Sensors are keyed by their own name; a later sensor with the same name replaces
				// the earlier one.
				locationSensors.put(locationSensor.getName(), locationSensor);
				if (firstLocationSensorName == null) {
					firstLocationSensorName = locationSensor.getName();
				}

			} catch (Throwable io) {
				io.printStackTrace();
				System.out.println("**************************************************************");
				System.out.println("EXCEPTION INITIALIZING " +  sensorClass + " LOCATION SENSOR");
				System.out.println("**************************************************************");
			}
		}
	}   

	public void sensorStopped() {
		allowAutomaticLocating(false);
	}
    	    
	/**
	 * Location determined. Destination location where we
	 * are movin is added with new location.
	 *
	 * @param newLocation location, which contains floor number and x&y
	 * coordinates represents in pixels.
	 */		
	public void locationChanged(Location newLocation) {
		view.setPositioningStatus(true);
		setLocation(newLocation);
	}

	/**
	 * Location not determined.
	 */		
	public void locationNotFound() {
		view.setPositioningStatus(false);
	}

	/**
	 * @param l
	 */
	public void setLocation(Location l) {
		// Locations are ignored while automatic locating is off.
		if (allowAutomaticLocating) {
			super.setLocation(l);
			getCurrentUser().setLocation(l);
		}
	}

	/**
	 * Set mood (= emotional state) to the new value. 
	 * 
	 * @param mood
	 */
	public void setMood(String mood) {
		User curr = getCurrentUser();
		curr.setAttribute("/entity/mood", mood);

		Vector moodVector = new Vector();
		moodVector.addElement("PUBLIC");

		curr.setVisibility("/entity/mood", moodVector);

		if (view != null) {
			view.setMood(mood);
		}
		
		// Choosing a mood closes the mood dialog opened by changeMoodAsked.
		if (moodDialog != null) {
			moodDialog.dispose();
			moodDialog = null;
		}
	}

	public void start() {
	}

	/**
	 * Notifies the application that it has been stopped. All running threads
	 * should halt their execution. This method is normally called at the end
	 * of the applets normal life cycle. 
	 */
	public void stop() {

		getCurrentUser().setAttribute("/entity/online", new Boolean(false));
		
		/* Stop the location sensor */
		
		try {
			// With no sensor selected this throws a NullPointerException, which the catch only
			// logs.
			locationSensor.stop();
		} catch (Exception e) {
			System.out.println("Stopping " + locationSensor + " failed!");
		}
	
		/* Shut down all background threads and destroy all running services */

		Enumeration e = services.keys();
		
		while (e.hasMoreElements()) {
			// Each service is destroyed in its own try, so one failure does not stop the others.
			try {
				String keyName = (String)e.nextElement();
				System.out.println("stopping: " + keyName);
				Service service =  (Service)services.get(keyName);

				service.destroy();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	
		// If userPool.stop throws, entityPool.stop is skipped.
		try {
			userPool.stop();
			entityPool.stop();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			sessionController.logout();
		} catch (Exception ire) {
		}

		exit();
	}

	/**
	 * To the front! Just to make sure the application is on top. At least
	 * in Pocket PC the application get hidden behind panels.
	 */	
	public void toFront() {

		String osName = System.getProperty("os.name");

		System.out.println(osName);

		// Outside Windows CE, the nearest enclosing Window is brought forward and the walk stops
		// there.
		if (!osName.startsWith("Windows CE")) {

			Container parent = this.getParent();
		
			while (parent != null) {
			
				if (parent instanceof Window) {
					((Window)parent).toFront();
					System.out.println("TO FRONT!");
					return;
				}

				parent = parent.getParent();
			}

		} else {
			System.out.println("EVMToFront");
			new JNIClient().EVMToFront();
		}
	}
	
	/**
	 * Private method, which visible/invisible panels (dialogs) when 
	 * changing the tabs.
	 * 
	 * @param newServiceName
	 */	
	private void handleDialogs(String newServiceName) {
	   
		// Both the old and the new name must be keys in dialogs. Only services created in
		// createServices have a vector; for any other name get returns null and isEmpty throws.
		Vector dialogVector = (Vector)dialogs.get(currentServiceName);

		if (!dialogVector.isEmpty()) {
			// Hide dialogs having current service name
			for (int i = (dialogVector.size() - 1); i >= 0; i--) {
				Window dialog = (Window)dialogVector.elementAt(i);
				dialog.setVisible(false);
			}
		}
		
		dialogVector = (Vector)dialogs.get(newServiceName);	
		if (!dialogVector.isEmpty()) {
			// Show dialogs having new service name
			for (int i = (dialogVector.size() - 1); i >= 0; i--) {
				Window dialog = (Window)dialogVector.elementAt(i);
				dialog.setVisible(true);
			}           
		}
	}

	// FIXME: Refactor all these event handler methods out of here to some
	// 		  external place... basically put their idea structure to some
	// 		  ActionListener or something similar and refactor views to relay
	// 		  events to that...
	
	/**
	 * Exit was asked. Show the exit view.
	 */		
	public void exitAsked() {
		ExitView exitView = new ExitView(dialogOwner(), this);
        // Centred in the applet. For example, width 240 and minimum width 200 give x = 20.
        exitView.setLocation(new Point((this.getSize().width -  exitView.getMinimumSize().width) / 2,
                            (this.getSize().height - exitView.getMinimumSize().height) / 2));
             
		exitView.setResizable(false);
		exitView.setVisible(true);
	}

	/**
	 * Change mood was asked. 
	 */		
	public void changeMoodAsked() {
		moodDialog = showGlobalDialog(mood, true);
	}

	/**
	 * Status statusButton was pressed. Button index tells the number of the button
	 * in case there are more than one buttons. If receiving the info button click,
	 * show info in dialog.
	 */		
	public void statusButtonPressed(int buttonIndex, boolean status) {
		if (buttonIndex == 0) {
	        
			// Only one help dialog is kept; a second press replaces the first.
			if (infoDialog != null) {
				infoDialog.dispose();
			}
	        
			Panel infoPanel = new Panel(new BorderLayout());
			// GridLayout fills row by row: the green swatch with the online text, then the red
			// swatch with the offline text.
			Panel helpPanel = new Panel(new GridLayout(2,2));
		    
			MultilineLabel2 onlineLabel = new MultilineLabel2(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Online_desc"));
			onlineLabel.setSize(100,80);
		    
			Panel greenPanel = new Panel();
			greenPanel.setSize(22,8);
			greenPanel.setBackground(Color.green);
		    
			Panel redPanel = new Panel();
			redPanel.setSize(22,8);
			redPanel.setBackground(Color.red);
	        
			MultilineLabel2 offlineLabel = new MultilineLabel2(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Offline_desc"));
			offlineLabel.setSize(100,80);
		    
			helpPanel.add(greenPanel);
			helpPanel.add(onlineLabel);
			helpPanel.add(redPanel);
			helpPanel.add(offlineLabel);
		    
			Button okButton = new Button("OK");
			okButton.setActionCommand("ok_online_help");
			okButton.addActionListener(new DialogActionListener(this, ""));
		    
			infoPanel.add(helpPanel, BorderLayout.CENTER);
			infoPanel.add(okButton, BorderLayout.SOUTH);
	        
			infoDialog = showGlobalDialog(infoPanel, false);
			infoDialog.setTitle(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").getString("Help"));
		}
	}

	/**
	 * Normal close without any warnings if asked. 
	 */		
	public void exit() {

		/* Exit the JVM */
		System.exit(0);
	}

	/**
	 * User has changed the location sensor.
	 * 
	 * NOTE: This and all the location sensor stuff is abosolutely not in its 
	 * final shape!
	 *
	 * @param name of location sensor.
	 */		
	public void locationSensorSelected(String name) {

		LocationSensor newSensor =  (LocationSensor)locationSensors.get(name);

		// Selecting the current sensor again, or an unknown name, changes nothing.
		if (newSensor != null && !newSensor.equals(locationSensor)) {

			if (allowAutomaticLocating) {
		
				if (locationSensor != null) {
					locationSensor.stop();
				}

				locationSensor = newSensor;
				
				allowAutomaticLocating(true);
	
			} else {

				// With automatic locating off, the sensor is only remembered; it starts when
				// allowAutomaticLocating(true) is called.
				locationSensor = newSensor;
			}
		}
	}

	/**
	 * Last service's id.
	 *
	 * @return lastServiceID
	 */
	public String getLastServiceID() {
		return lastServiceID;
	}

	/**
	 * Name of location sensor.
	 */		
	public String getLocationSensorName() {
		String returnString = null;
		
		try {
			// A null sensor throws here and the catch returns an empty name.
			returnString = locationSensor.getName();
		} catch (Exception ex) {
			returnString = "";
		}
		
		return returnString;
	}

	/**
	 * Name of location sensors.
	 *
	 * @return elements
	 */
	public Enumeration getLocationSensorNames() {
		return locationSensors.keys();
	}

	/**
	 * locale has changed
	 *
	 * @param locale the new locale
	 * @param atStart
	 */		
	public void localeSelected(Locale locale, boolean atStart) {

		Locale.setDefault(locale);
		System.gc();
		
		try {

			// The applicationpath value is joined directly, so it must end with a path separator.
			String propertiesPath = properties.getProperty("applicationpath") + "smartservices.properties";
			
			FileInputStream fis = new FileInputStream(propertiesPath);
			Properties temp = new Properties();
			
			try {
				temp.load(fis);
			} finally {
				fis.close();
			}

			// Stored as language_country, e.g. "fi_FI" for Finnish in Finland.
			temp.put("currentlocale", locale.getLanguage() + "_" + locale.getCountry());

			FileOutputStream fos = new FileOutputStream(propertiesPath);
			try {
				temp.save(fos, "Settings for smartservices");
			} finally {
				fos.close();
			}

		} catch (Exception e) {
			System.out.println("Selecting locale failed: " + e);
		}
	}

	/**
	 * locales
	 *
	 * @return properties values.
	 */		
	public Enumeration getAvailableLocales() {		
		StringTokenizer tok = new StringTokenizer(properties.getProperty("locales", "en_US"), ", ;");	
		Vector v = new Vector();

		while (tok.hasMoreTokens()) {
	
			String token = tok.nextToken();		
			// Each token must have the form "ll_CC": "en_US" gives language "en" and country "US".
			// A token shorter than three characters throws StringIndexOutOfBoundsException.
			Locale locale = new Locale(token.substring(0,2), token.substring(3));

			v.addElement(locale);
		}

		return v.elements();
	}

	/**
	 * view for configurations
	 *
	 * @param serviceName name of service
	 */		
	public void showOptions(String serviceName) {

		OptionsView ow = new OptionsView(dialogOwner(), true);

		/* Build a list of names and view components for the options dialog */

		Enumeration e = services.keys();
		Hashtable h = new Hashtable();
		Hashtable n = new Hashtable();

		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Service s = (Service)services.get(key);
			Component c = s.getOptionsView();

			// Only services with an options view are listed, and the two tables share the same
			// keys.
			if (c != null) {
				h.put(key, c);
			}

			String sn = s.getName();

			if (c != null) {
				n.put(key, sn);
			}
		}

		ow.setOptionViews(h, n);
		ow.showService(serviceName);
		ow.pack();
		ow.setLocation(new Point((this.getSize().width - ow.getMinimumSize().width) / 2,
                               (this.getSize().height - ow.getMinimumSize().height) / 2));
             
		ow.setResizable(false);
		ow.setVisible(true);
	}

	/**
	 * service needs attention
	 *
	 * @param serviceName id of service
	 */		
	public void attentionAsked(String serviceName) {
		if (view != null) {
			view.highlightService(serviceName);
		}
	}

	/**
	 * Get user data from userPool. No SIP call.
	 * 
	 * @param userID
	 * @return user with given id.
	 */
	public User getUser(String userID) {
		return userPool.getUser(userID);
	}

	/**
	 * see if all over possible networks is this user found
	 * 
	 * @param userID user id
	 * @param receiver receiver of user
	 */
	public void getUser(String userID, UserReceiver receiver) {
		if (useSIP) {
			// With SIP enabled the lookup may go over the network and answers through the
			// receiver; otherwise the receiver is told at once that the user was not found.
			userPool.getUser(userID, receiver);
		} else {
			receiver.requestedUserNotFound(userID);
		}
	}
 
	/**
	 * place
	 *
	 * @param placeID id of place
	 * @return place with given id
	 */
	public Place getPlace(String placeID) {
		return (Place)entityPool.getEntity(placeID);
	}

	/**
	 * properties for information
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * flyer
	 *
	 * @param flyerID id of flyer
	 * @return flyer with given id
	 */
	public Flyer getFlyer(String flyerID) {

		if (flyerID == null) {
			return null;
		}

		return (Flyer)entityPool.getEntity(flyerID);
	}
 
	/**
	 * services
	 */
	public Enumeration getAvailableServiceNames() {
		return services.keys();
	}

	/**
	 * current user registerd
	 */
	public User getCurrentUser() {
		return userPool.getUser(sessionController.getUserID());
	}

	/**
	 * session
	 *
	 * @return session id
	 */
	public String getSessionID() {
		return sessionController.getSessionID();
	}

	// this probably does not actually belong here
	/**
	 * status text
	 *
	 * @param status
	 */
	public void showStatusText(String status) {
		if (view != null) {
			view.showStatusText(status);
		}
	}

	/* bit of maintenance */
	public void switchToService(String serviceName) {

		// On the first switch there is no old service, so old and new are the same name.
		// handleDialogs then hides that service's dialogs and shows them again, and lastServiceID
		// equals the new name.
		if (currentServiceName == null) {
			currentServiceName = serviceName;
		}
		lastServiceID = currentServiceName;
	
		this.showStatusText("");

		// Null for a name with no created service; selectedNotify below would then throw a
		// NullPointerException.
		Service service = (Service)services.get(serviceName);

		view.showService(serviceName);
		handleDialogs(serviceName);
		// This must stay after handleDialogs, which reads currentServiceName as the old service
		// whose dialogs it hides.
		currentServiceName = serviceName;

		service.selectedNotify();
	}

	// FIXME: Consider killing this one!
	/* Refreshes service view */
	public void refreshServiceView(String serviceName) {
		view.refreshServiceView(serviceName);
	}

	/**
	 * The hidden owner frame of the dialogs, made on first use.
	 */
	private Frame dialogOwner() {
		if (dialogOwner == null) {
			dialogOwner = new Frame();
		}
		return dialogOwner;
	}

	/**
	 * Private method to create the dialog
	 */
	private Dialog createDialog(Component component, boolean fullscreen) {
		Dialog dialog = new Dialog(dialogOwner());

		// Before the first switchToService, currentServiceName is null and getCurrentService
		// returns null: during init nothing is on the screen yet (the launcher shows the view
		// after init), so the dialog is placed over this container at the screen's top left.
		Service currentService = this.getCurrentService();
		Component serviceView = currentService != null ? currentService.getView() : this;
		Point origin = serviceView.isShowing() ? serviceView.getLocationOnScreen() : new Point(0, 0);

		if (!fullscreen) {
			dialog.add(component);
			dialog.pack();
			Dimension dialogSize = dialog.getSize();
			// Only the free width is halved and added to the screen x of the service view. For
			// example, view at x=0 with width 240 and a dialog 180 wide gives 30; the same view at
			// x=100 gives 100+(240-180)/2 = 130.
			int x = origin.x + 
								(serviceView.getSize().width -
								dialogSize.width) / 2;
			int y = origin.y +
								(serviceView.getSize().height -
								dialogSize.height) / 2;
			dialog.setLocation(new Point(x, y));
		} else {
			// Full-screen dialogs scroll their content and cover the service view exactly.
			ScrollPane scrollPane = new ScrollPane();
			scrollPane.add(component);
			dialog.add(scrollPane);
			dialog.setSize(serviceView.getSize());
			dialog.setLocation(origin);
			dialog.validate();
		}

		dialog.setResizable(true);
		dialog.addWindowListener(new DialogWindowListener());

		return dialog;
	}

	/**
	 * Show a local dialog, it will be hidden on service change
	 * 
	 * @param component 
	 * @param serviceName service id
	 * @param fullscreen
	 * @return dialog
	 */
	public Dialog showLocalDialog(Component component, String serviceName, boolean fullscreen) {

		Dialog dialog = createDialog(component, fullscreen);

		// A dialog for a service that is not shown stays hidden and that service's tab is
		// highlighted. Registering it below lets handleDialogs show it when the user switches
		// there.
		if (serviceName.equals(currentServiceName)) {
			dialog.setVisible(true);
		    dialog.validate();
		} else {
		    dialog.setVisible(false);
		    view.highlightService(serviceName);
		}

		// serviceName must be a created service, or this vector is null.
		Vector dialogVector = (Vector)dialogs.get(serviceName);
		dialogVector.addElement(dialog);

		return dialog;
	}

	/**
	 * Show an application-wide dialog, shown regardless of the current service
	 * 
	 * @param component 
	 * @param fullscreen
	 * @return dialog
	 */
	public Dialog showGlobalDialog(Component component, boolean fullscreen) {
		Dialog dialog = createDialog(component, fullscreen);
		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * simpler version
	 */
	public Dialog showMessageDialog(String message, int messageLevel) {
		SimpleMsgDlg md = new SimpleMsgDlg(message, messageLevel);
		md.show();
		return md;
	}
		
	/**
	 * Show URL in user's intenet browser.
	 * 
	 * @param urlString string (url).
	 */
	public void showURL(String urlString) {

		try {

			URL url = new URL(urlString);

			try {

				String osName = System.getProperty("os.name");

				System.out.println(osName);

				if (osName.startsWith("Windows CE")) {
					System.out.println("IELaunch");
					(new JNIClient()).launchBrowser(url.toString());
				} else {
					String command = properties.getProperty("browser", "explorer.exe") + " \"" + url + "\"";
					// Only cmdarray is executed; command is built for the log line. The browser setting
					// is the command and its arguments, split at spaces.
					String[] cmdarray = (properties.getProperty("browser", "explorer.exe") + " " + url).split(" ");
					System.out.println("OSNAME: " + osName + " COMMAND: " + command + "!");
					Runtime.getRuntime().exec(cmdarray);
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}

		} catch (MalformedURLException e2) {

			System.out.println("malformed url: " + urlString);

			if (wrongUrlDialog != null) {
				wrongUrlDialog.dispose();
			}

			String[] text = new String[1];
			text[0] = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Sorry") + 
			" " + urlString + " " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("is_no_valid_adress");
			String[] buttons = new String[1];
			String[] buttonCommands = new String[1];
			buttons[0] = "OK";
			buttonCommands[0] = "wrongUrlDialog_ok_dispose";

			MessageDialog wrongUrlPanel = new MessageDialog("text", text, buttons, buttonCommands, null, new DialogActionListener(this, currentServiceName));

			// The error dialog belongs to the service shown at the time, so it hides when the user
			// switches tabs.
			wrongUrlDialog = showLocalDialog(wrongUrlPanel, currentServiceName, false);
		}
	}

	/**
	 * service
	 *
	 * @param serviceName service id
	 * @return service with given id
	 */
	public Service getService(String serviceName) {
		return (Service)services.get(serviceName);
	}
	
	/**
	 * current service 
	 */
	public Service getCurrentService() {
		if (currentServiceName != null) {
			return (Service)services.get(currentServiceName);
		}	
		return null;
	}

	/** 
	 * size of service's GUI
	 */
	public Dimension getServiceGUISize() {	
		return this.getCurrentService().getView().getSize();
	}
	
	/**
	 * launch applicaion
	 *
	 * @param applicationPath path, which application is launched
	 * @param parameters parameters for application
	 */
	public void launchApplication(String applicationPath, String parameters) {
		try {
			// parameters reach the program as one argument, unsplit.
			String[] array = {applicationPath, parameters};
			Runtime.getRuntime().exec(array);			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Allow the application to use as much power to locate as possible.
	 * Notice: should be called after creating location senors.
	 *
	 * @param allow
	 */
	public void allowAutomaticLocating(boolean allow) {
		
		// The flag is stored even when no sensor is selected, so a sensor chosen later starts
		// according to it.
		allowAutomaticLocating = allow;

		if (locationSensor != null) {
			if (allowAutomaticLocating) {
				if (!locationSensor.isRunning()) {
					
					try {
						locationSensor.start(this);
						view.setPositioningStatus(true);
					} catch (IOException io) {
						Label info = new Label(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Starting") + " " +
						locationSensor.getName() + " " + 
						ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("_failed!"));
						
						showGlobalDialog(info, false);
						
						// A start failure turns the flag back off, so isAutomaticLocating reports
						// false.
						allowAutomaticLocating = false;
					}
				
				} else {
					// If the sensor is already running, the user is given its last location at
					// once, without waiting for the next update.
					if (locationSensor.getLastLocation() != null) {
						getCurrentUser().setLocation(locationSensor.getLastLocation());
					}
			}
			} else {
				if (locationSensor.isRunning()) {
					locationSensor.stop();
				}
				view.setPositioningStatus(false);
			}
		}
	}
	
	/**
	 * See if application has power to use as much power to locate as possible.      
	 *
	 * @return allowAutomaticLocating
	 */
	public boolean isAutomaticLocating() {
		return allowAutomaticLocating;
	}	

	/**
	 * Figure out, if we are online.
	 *
	 * @return boolean (online or not)
	 */
	public synchronized boolean isOnline() {

		// Synchronized so concurrent checks do not race on lastTry, online and the lazily built
		// sensor.
		lastTry = System.currentTimeMillis();

		try {
			goOnline();
		} catch (IOException io) {
			goOffline();
		}
		
		return online;
	}

	/**
	 * goOnline
	 *
	 * @throws IOException if the network sensor reports offline
	 */
	public void goOnline() throws IOException {

		// The sensor is built once. A missing or non-numeric port becomes an IOException, which
		// isOnline handles as offline.
		if (onlineSensor == null) {
			InetAddress serveraddr = InetAddress.getByName(properties.getProperty("soapserver"));

			try {
				int port = Integer.parseInt(properties.getProperty("soapserverport"));
				onlineSensor = new SocketNetworkSensor(serveraddr, port);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				throw new IOException(nfe.getMessage());
			}
		}

		// The view only shows online after a positive check, and before init creates the view only
		// the flag changes.
		if (!onlineSensor.isOnline()) {
			throw new IOException("Network sensor said we are offline...");
		}

		if (view != null) {
			view.setNetworkStatus(true);
		}

		online = true;
	}

	/**
	 * goOffline
	 */
	public void goOffline() {
		if (view != null) {
			view.setNetworkStatus(false);
		}

		online = false;
	}

	/**
	 * SIP UA
	 * 
	 * @return sipUA
	 */
	public SIPUA getSIPUA() {
		return sipUA;
	}

	/**
	 * Session expired, log in again to get a new one.
	 */
	public synchronized void sessionExpired() {
		// Synchronized so that two expiries do not log in at the same time.
		System.out.println("Session expired, relogin...");
		tryLogin(null);
	}

	/**
	 * Show a modal dialog.
	 */ 
	// FIXME: What a hack... Why do we need this?!
	private void showModalDialog(Component component) {
	}

/* Inner classes */

/* Dialog Listener */
class DialogActionListener implements ActionListener {

	private ServiceContainer serviceContainer;
	private String serviceID;

	public DialogActionListener(ServiceContainer inputServiceContainer, String inputServiceID) {
		super();
		
		serviceContainer = inputServiceContainer;
		serviceID = inputServiceID;
	}

	public void actionPerformed(ActionEvent actionEvent) {
	
		String command = actionEvent.getActionCommand();
	            
		// The == compares String references, so a command matches only when it is the very object
		// of the literal; Java shares string literals within a program, which is what lets the
		// commands set at 838 and 1270 match here.
		if (command == "wrongUrlDialog_ok_dispose") {
		    if (wrongUrlDialog != null) {
		    	wrongUrlDialog.dispose();
		    }
		}
		            
		if (command == "ok_online_help") {
	        
			if (infoDialog != null) {
				infoDialog.dispose();
			}
	     	        
		}
	}
} 

class DialogWindowListener extends WindowAdapter {

    public void windowDeactivated(WindowEvent we) {
    }

    /**
     * dispose() leads to windowClosed, which unregisters the dialog.
     */
    public void windowClosing(WindowEvent we) {

        ((Window)we.getComponent()).dispose();
        
    }

    public void windowClosed(WindowEvent we) {

        // Removal looks only in the vector of the service current when the window closes. Global
        // dialogs sit in no vector, so closing one removes nothing.
        Vector dialogVector = (Vector)dialogs.get(currentServiceName);
        ((Window)we.getComponent()).removeWindowListener(this);
        
        if (!dialogVector.isEmpty()) {
            dialogVector.removeElement(we.getComponent());
        }
    }
}

/* Login Listener */
class LoginDialogWindowListener extends WindowAdapter {

	private boolean closing = false;
    public void windowDeactivated(WindowEvent we) {
		// Keeps the login window in front until it starts closing.
		if (!this.closing) {
        	we.getWindow().toFront();
		}
    }

    public void windowClosing(WindowEvent we) {
        ((Window)we.getComponent()).dispose();
		this.closing = true;
    }
}

}
