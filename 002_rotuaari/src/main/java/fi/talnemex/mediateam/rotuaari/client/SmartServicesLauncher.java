package fi.talnemex.mediateam.rotuaari.client;

import fi.talnemex.mediateam.rotuaari.util.CopyOutputStream;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Shows a startup panel in a window over a frame, then replaces it with the SmartServices view
 * once init returns.
 */
public class SmartServicesLauncher {

	private Frame launcherFrame;
	private Window launcherWindow;
	private Dimension size;
	private StartupPanel startupPanel;
	private String userName;
	private String password;


	// Load the native libraries
	static {
		// Native libraries load once with the class. A failure is printed and startup continues.
		String osName = System.getProperty("os.name");

		// load the library if running Windows CE
		if (osName.startsWith("Windows CE")) {
			try {
				System.loadLibrary("IELaunch");
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
		// Load commapi for GPS
		try {
			System.loadLibrary("commapi");
		}catch(Throwable t) {
			System.out.println("Could not load commapi: " + t + "; " + t.getMessage());
		}
	}	
	
	public SmartServicesLauncher(String userName, String password) {

		// Set username and password to have them in all classes used
		this.userName = userName;
		this.password = password;
		
		// A fixed 240x295 size is shared by the frame, the window and the SmartServices container.
		size = new Dimension(240,295);

		// Create the frame and the window
		launcherFrame = new Frame("SmartServices");
		launcherFrame.addWindowListener(new FrameWindowListener());
		// Content lives in a Window owned by the frame. FrameWindowListener keeps the window
		// aligned with the frame.
		launcherWindow = new Window(launcherFrame);
		launcherWindow.setLayout(new BorderLayout());
		// A window is focusable only while it holds a focusable component, and its peer decides
		// that when it is shown: the window itself stands in for one, so that typing reaches the
		// text fields the services show later.
		launcherWindow.setFocusTraversalPolicy(new DefaultFocusTraversalPolicy() {
			public Component getDefaultComponent(Container c) {
				Component d = super.getDefaultComponent(c);
				return (d != null) ? d : c;
			}
		});
		setSize(size);
		// The frame is shown before init runs, so the startup panel is visible while SmartServices
		// loads.
		launcherFrame.show();
		// Create startup panel and pass it to smartservices frame
		startupPanel = new StartupPanel();
		startupPanel.setTitle(
				ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Loading..." ));
		launcherWindow.add(startupPanel, BorderLayout.CENTER);
		launcherWindow.validate();
		// Initialize smartservices container
		SmartServices smartServices = new SmartServices(userName, password);
		smartServices.setSize(size);
		// init receives the startup panel so it can report progress. The view is swapped in only
		// after init returns.
		smartServices.init(startupPanel); 
		// Remove startupPanel and display full app screen
		launcherWindow.removeAll();
		launcherWindow.add(smartServices.getView(), BorderLayout.CENTER);
		launcherWindow.validate();
		smartServices.getView().validate();
	}

	public SmartServicesLauncher() {
		this(null, null);
	}

	
	private void setSize(Dimension size) {
		this.size = size;
		launcherFrame.setSize(size);
		launcherWindow.setSize(size);
		launcherWindow.validate();
	}

	
	public static void main(String[] args) {
		boolean printout = true;
		// Use old Toolkit in version 1.1.8
		Properties sysprops = System.getProperties();
		sysprops.put("awt.image.incrementaldraw", "false");
		String toolkitName = sysprops.getProperty("awt.toolkit");
		if(toolkitName != null && toolkitName.equals("sun.awt.windows.WToolkit")) {
			sysprops.put("awt.toolkit", "fi.talnemex.mediateam.rotuaari.client.guicomponents.WinJDK118Toolkit");
		}

		System.setProperties(sysprops);
		Properties properties = null;
		// Get last used locale from properties
		try {
		properties = new Properties();
		// A missing file, or a missing or malformed currentlocale key, ends the program with exit
		// code 1.
		java.io.InputStream in = ClassLoader.getSystemResourceAsStream("smartservices.properties");
		try {
			properties.load(in);
		} finally {
			if (in != null) in.close();
		}
		String currentLocale = properties.getProperty("currentlocale");
		// The locale is split around one separator character. For example, "fi_FI" gives language
		// "fi" and country "FI".
		Locale locale = new Locale(currentLocale.substring(0,2),currentLocale.substring(3));
		Locale.setDefault(locale);
		// debug defaults to true. Any value other than "true" (case-insensitive) stops console
		// echo of the -log output.
		printout = new Boolean(properties.getProperty("debug", "true")).booleanValue();
		System.out.println("printout: "+printout);
		}
		catch(Exception e) {
			e.printStackTrace();
			System.out.println("Failed to read property file smartservices.properties!");
			System.exit(1);
		}


		String userName = null;
		String password = null;
		if (args.length > 0) {
			// Check arguments to see if e.g. logging is needed
			for (int i = 0; i < args.length; i++) {
				// -log takes up to two following arguments, the log file then the error file,
				// defaulting to out.log and errors.log. For example, "-log a.txt" sends errors to
				// errors.log. The following arguments are also checked as options.
				if (args[i].equals("-log")){
					String logfile = null;
					String errorfile = null;
					try{
						logfile = args[i+1];
					}
					catch (ArrayIndexOutOfBoundsException e){
						logfile = "out.log";
					}
					// An option name right after -log is no file name: both files keep their defaults.
					boolean noFiles = logfile.equals("-username") || logfile.equals("-password") || logfile.equals("-log");
					if (noFiles) logfile = "out.log";
					try{
						errorfile = args[i+2];
						if (noFiles || errorfile.equals("-username") || errorfile.equals("-password") || errorfile.equals("-log")) {
							errorfile = "errors.log";
						}
					}
					catch (ArrayIndexOutOfBoundsException e){
						errorfile = "errors.log";
					}
					try {
						File errFile = new File(errorfile);
						File logFile = new File(logfile);

						// Both files are truncated. Errors go to the file and to the original
						// stderr.
						FileOutputStream err = new FileOutputStream(errFile);
						FileOutputStream out = new FileOutputStream(logFile);
						OutputStream[] errstreams = {err,System.err};
						
						OutputStream[] outstreams;
						
						// stdout is copied to the console only when printout is true.
						if(printout){
							OutputStream[] temp = {out,System.out};
							outstreams = temp;
						}
						else{
							OutputStream[] temp = {out};
							outstreams = temp;
						}

						CopyOutputStream errcopier = new CopyOutputStream(errstreams);
						CopyOutputStream outcopier = new CopyOutputStream(outstreams);

						System.setErr(new PrintStream(errcopier));
						System.setOut(new PrintStream(outcopier));
					}catch(IOException io){
						io.printStackTrace();
					}catch(ArrayIndexOutOfBoundsException e){
						e.printStackTrace();
					}
				}
				
				// -username
				if (args[i].equals("-username")) {
					try {
						// If no value follows, the exception is printed and the name stays null.
						userName = args[i+1];
					}
					catch (ArrayIndexOutOfBoundsException e){
						e.printStackTrace();
					}
				}
				
				// -password
				if (args[i].equals("-password")) {
					try {
						// If no value follows, the exception is printed and the password stays
						// null.
						password = args[i+1];
					}
					catch (ArrayIndexOutOfBoundsException e){
						e.printStackTrace();
					}
				}
				
			}
		}
		System.out.println(" -- SmartServicesLauncher --");
		// Start the container with username and password
		new SmartServicesLauncher(userName, password);
	}// main ends

	class MouseMotionListener extends MouseMotionAdapter {
		public void mouseDragged(MouseEvent me) {
			Point p = me.getPoint();
			launcherFrame.setLocation(p);
			launcherWindow.setLocation(p);
		}
	}

	
	/**
	* Keeps the launcher window over the frame and disposes
	* it when the frame is closed.
	*/

	class FrameWindowListener extends WindowAdapter {

		private boolean stop = false;

		public void setStop(boolean s) {
			stop = s;
		}

		/**
		 * On activation the window is moved and resized to cover the frame, and shown if it is not
		 * yet (showing it again would raise it over the dialogs the client has opened).
		 */
		public void windowActivated(WindowEvent we) {
			try {
				launcherWindow.setLocation(launcherFrame.getLocation());
				launcherWindow.setSize(launcherFrame.getSize());
				if (!launcherWindow.isVisible()) launcherWindow.show();
			} catch (Exception e){}
		}

		public void windowDeactivated(WindowEvent we) {
		}

		/**
		 * Closing the frame disposes the content window.
		 */
		public void windowClosed(WindowEvent we) {
			try {
				launcherWindow.dispose();
			} catch (Exception e) {}
		}
	}
}
