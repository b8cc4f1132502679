/*
 * Boots the server process and can also act as its own remote control. The constructor loads
 * rserver.properties from the classpath, starts the SOAP server and logs the shared SIP account
 * in. It then builds each manager controller around one session manager and finally publishes its
 * own admin operations under "adminmanager". The main method either starts this sequence or, with
 * -stop or -flyer, binds to the already running instance's adminmanager WSDL on localhost, calls
 * it and exits. Shutdown unpublishes the services, logs the SIP account out and ends the JVM five
 * seconds later from a timer thread.
 */
package fi.talnemex.mediateam.rotuaari.server;

import com.protomatter.syslog.Syslog;
import com.protomatter.syslog.Syslogger;

import electric.registry.Registry;
import electric.registry.RegistryException;

import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.server.flyer.FlyerManagerController;
import fi.talnemex.mediateam.rotuaari.server.library.SmartLibraryManagerController;
import fi.talnemex.mediateam.rotuaari.server.map.MapManagerController;
import fi.talnemex.mediateam.rotuaari.server.portal.CPIManagerController;
import fi.talnemex.mediateam.rotuaari.server.portal.PortalManagerController;
import fi.talnemex.mediateam.rotuaari.server.resource.ResourceManagerController;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManagerController;
import fi.talnemex.mediateam.rotuaari.server.weather.WeatherManagerController;
import fi.talnemex.mediateam.rotuaari.util.CopyOutputStream;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class RServer implements AdminManager
{
	/**
	 * This is the SIP identity the server logs in with. SYSTEM_ID prefixes it with the User class
	 * name and '!' to form the matching entity id, which SIPUserManager.updateUser strips back to
	 * the part after the last '!'.
	 */
	public static final String SIP_ID = "entity.manager@sip.server.example";
	public static final String SYSTEM_ID = 
		"fi.talnemex.mediateam.rotuaari.datamodel.User!" + SIP_ID;
	
	private Syslog stored = Syslog.getInstance();
	private SIPUserManager userManager;
	private FlyerManagerController flyerManager;
	
	private Properties properties;

	public RServer()
	{		
		// The global log mask is set before anything else logs, so startup messages are already
		// filtered.
		Syslog.setLogMask(Syslog.atOrAbove(1));
		
		try{
			properties = new Properties();
			// When the file is missing, getSystemResourceAsStream returns null and Properties.load
			// throws. The catch below turns that into a fatal exit, and the null check in finally
			// avoids a second exception on close.
			InputStream is = ClassLoader.getSystemResourceAsStream(
				"rserver.properties");				
			try{
				properties.load(is);
			}
			finally{
				if(is != null)
					is.close();
			}
		}
		catch(Exception e){
			Syslog.log(this,e);
			Syslog.fatal(this, "Could not load rserver.properties; not found from classpath. Exiting...");
			System.exit(1);		
		}
		
		try
		{					
			// The port defaults to 80 when soapport is absent, and a non-numeric value ends the
			// process through the catch below. soapserver has no default, so a missing key passes
			// null on.
			int port = Integer.parseInt(properties.getProperty("soapport","80"));
			String IP = properties.getProperty("soapserver");
			

			// start Rotuaari's SOAP server
			SOAPUtil.startSOAPServer (port,IP);
		}
		catch (Exception e)
		{
			Syslog.log(this, e);
			Syslog.fatal(this, "exiting...");
			System.exit(1);
		}
		
		// The SIP account is logged in before the controllers are built, because
		// EntityManagerController routes user updates through userManager only when isStarted() is
		// true. A failed start is only logged and startup continues.
		userManager = new SIPUserManager (SIP_ID);
		boolean started = userManager.start ();
		if (! started)
			Syslog.error(this,"SIPUserManager did not start properly");

		// The same session manager instance is handed to every controller that takes one, so they
		// all resolve session ids against it.
		SessionManagerController sessionManager 
			= new SessionManagerController (properties);
		EntityManager entityManager = new EntityManagerController (sessionManager
				, userManager);
		flyerManager = new FlyerManagerController(sessionManager
				, userManager, properties);
		// These instances are not stored and this class never calls them again; they are created
		// only for what their constructors do.
		new PortalManagerController (entityManager, sessionManager);
		new CPIManagerController (entityManager);
		new MapManagerController();
		new EkahauLocationManager (sessionManager);
		new SmartLibraryManagerController (entityManager, sessionManager);
		new WeatherManagerController ();
		new ResourceManagerController();
		
		try
		{
			// publish own methods to SOAP
			Registry.publish("adminmanager", this, AdminManager.class);
		}
		catch (RegistryException re)
		{
			re.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		//		write logging to files
		if(args.length>0){
			// Arguments are scanned in order. -log only redirects output, while -stop and -flyer
			// each end the JVM once handled, so later arguments are ignored and no server is
			// started.
			for(int i = 0;i<args.length;i++){		
				if(args[i].equals("-log")){
					try{
						// FileOutputStream truncates both files on each run.
						File errFile = new File("rserver_errors.log");
						File logFile = new File("rserver_out.log");
						FileOutputStream err =
							new FileOutputStream(errFile);
						FileOutputStream out =
							new FileOutputStream(logFile);
						OutputStream[] errstreams =
							{ err, System.err};
						// Each CopyOutputStream gets a file and the original console stream, so
						// after redirection every write goes to both.
						OutputStream[] outstreams =
							{ out, System.out};
						//Make a 'long' OutputStream.
						CopyOutputStream errcopier =
							new CopyOutputStream(errstreams);
						CopyOutputStream outcopier =
							new CopyOutputStream(outstreams);
						//make PrintStream, and redirect system.out & err
						System.setErr(new PrintStream(errcopier));
						System.setOut(new PrintStream(outcopier));
					}catch(IOException io){
						io.printStackTrace();
					}
				}				
				
				if(args[i].equals("-stop")){					
					
					try{
						
						// stop rserver
						Properties prop =  new Properties();						
						// This reads the same properties the server uses, so the port in the WSDL
						// URL matches the running server's soapport, with the same default of 80.
						prop.load(ClassLoader.getSystemResourceAsStream("rserver.properties"));
						
						
						AdminManager am = (AdminManager) Registry.bind("http://localhost:" + prop.getProperty("soapport","80") + "/rotuaari/adminmanager.wsdl", AdminManager.class);
						boolean stopped=am.shutDown();
						
						if(stopped){
							System.out.println("Shutdown succeeded!");
						}
						else{
							System.out.println("Shutdown did not succeed!");
						}
						
					}
					catch(Exception e){
						e.printStackTrace();
						System.exit(1);
					}					
					System.exit(0);
				}
				
				if(args[i].equals("-flyer")){
					
					try{
						
						// send a flyer through the running rserver
						Properties prop =  new Properties();
						prop.load(ClassLoader.getSystemResourceAsStream("rserver.properties"));
						AdminManager am = (AdminManager) Registry.bind("http://localhost:" + prop.getProperty("soapport","80") + "/rotuaari/adminmanager.wsdl", AdminManager.class);
						// The two arguments after -flyer are taken as user id, then flyer id.
						am.sendFlyer(args[i+1],args[i+2]);
					}
					catch(Exception e){
						e.printStackTrace();						
						System.exit(1);
					}					
					System.exit(0);
				}
					
			}
		}
		
		new RServer();
	}

	/* (non-Javadoc)
	 * @see fi.talnemex.mediateam.rotuaari.server.AdminManager#shutDown()
	 */
	public boolean shutDown()
	{
		// The service names are unpublished in turn. If any step throws, the rest are skipped and
		// false is returned, so the SIP logout and exit do not happen.
		try
		{
			Syslog.debug(this, "shutdown()");

			Registry.unpublish("adminmanager");
			Registry.unpublish("mapmanager");
			Registry.unpublish("querymanager");
			Registry.unpublish("entitymanager");
			Registry.unpublish("flyermanager");
			Registry.unpublish("sessionmanager");
			Registry.unpublish("portalmanager");
			Registry.unpublish("cpimanager");

			userManager.stop ();
			Syslog.info (this,"shutdown in 5 seconds...");
			Timer timer = new Timer ();
			// The exit is deferred to a timer thread so that this SOAP call can still return true
			// to the -stop client before the JVM ends.
			timer.schedule (new ShutdownTask (this),5000);
			return true;
		}
		catch (Exception e)
		{
			Syslog.log (this,e);
		}
		return false;
	}

	public boolean sendFlyer(String userID, String flyerID)
		throws NoSuchEntityException
	{
		// The arguments are passed to FlyerManagerController in the opposite order, flyer id
		// first. The method returns true whenever the call does not throw.
		flyerManager.sendFlyer (flyerID,userID);
		return true;
	}

	//	The Logger will receive the logging events generated by the server
	//	via a SOAP call.
	public void sendSyslogTo(String soapAddress){
		try
		{		
			// If binding the remote logger fails, the error is printed and Syslog's loggers stay
			// unchanged.
			Syslogger logger = (Syslogger)Registry.bind(soapAddress,Syslogger.class);
			Syslog.addLogger(logger);
			Syslog.debug(this,"Logger "+logger+" added to Syslog");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Timer task that ends the JVM when it runs.
	 */
	private static class ShutdownTask extends TimerTask
	{

		private final RServer outer;

		private ShutdownTask (RServer outer)
		{
			this.outer = outer;
		}

		public void run ()
		{
			System.exit(0);
		}

	}

}
