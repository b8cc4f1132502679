/*
 * Acts as a SIP registrar. Each REGISTER request is checked against the configured domain and, if
 * enabled, an allow list; its contacts are then stored in the servlet context with absolute expiry
 * times. An application/xpidf+xml body is stored either on the contact or in a shared entity
 * database. init must run first, because it loads conf/registrar.properties, gets the context and
 * sets up the database handle used by gotRequest and storeExtensionData. Two rotating log files
 * record activity, one for general events and one for stored XML bodies. Both are guarded by the
 * servlet's own lock, which destroy also takes to close them.
 */
package fi.talnemex.mediateam.rotuaari.sip.servlet.registrar;

import fi.icecom.ipic.sip.servlet.servletcontainer.SipConstantsImpl;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.datamodel.UserQueryDefinition;
import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.ietf.sip.Contact;
import org.ietf.sip.ServletConfig;
import org.ietf.sip.ServletException;
import org.ietf.sip.SipAddress;
import org.ietf.sip.SipRequest;
import org.ietf.sip.SipResponse;
import org.ietf.sip.SipServlet;
import org.ietf.sip.SipServletContext;
import org.ietf.sip.SipURL;


public class RegistrarServlet implements SipServlet {

    private SipServletContext m_context = null;
    private Properties m_registrarProperties = null;
    
    private String m_registrarConfFileName = "conf/registrar.properties";

    /**
     * Expiry in seconds given to a contact when neither the Expires header nor the contact itself
     * supplies one.
     */
    private int m_defaultExpires = 3600;

	/**
	 * Set from the use_rotuaari_db init parameter; when false, XML bodies go to the servlet
	 * context instead of the database.
	 */
	private boolean m_rotuaariDB = false;
	private EntityDBAccess m_rotuaariDBAccess = null;

    private String m_registrarLogFileName = "./log/registrar_log.txt";

    /**
     * Both log methods start a new file after this many writes.
     */
    private static final int MSGS_PER_LOG_FILE = 2000;

    public void init(ServletConfig config) {

       	String dt = "Registrar Servlet 1.0.0.3, by Sample Author 4th July, 2002";
        System.out.println(dt);
        // Logging already works at this point because the first log call opens the log file
        // itself.
        log(dt);

    	m_context = config.getServletContext();
		
        m_registrarProperties = new Properties();
        // A missing or unreadable configuration file stops the whole JVM with System.exit(0);
        // gotRequest reads registrardomain and the allow list from these properties.
        try { 
            FileInputStream in = new FileInputStream(m_registrarConfFileName);
            try {
                m_registrarProperties.load(in);
            }
            finally {
                in.close();
            }
        }
        catch(IOException e) {

	    System.out.println("ConfigurationManager: Unable to open container configuration file!!");
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.exit(0);
        }

		// The database handle is shared through the context attribute rotuaari_db_access. The
		// first servlet to initialize creates it and later ones reuse the same object, which
		// storeExtensionData also locks on.
		if( (config.getInitParameter("use_rotuaari_db")).compareToIgnoreCase("true") == 0 ) {
			m_rotuaariDB = true;

			Object attribute = m_context.getAttribute("rotuaari_db_access");
		
			if( attribute == null ) {


				m_rotuaariDBAccess = new EntityDBAccessHandler();
				m_context.setAttribute("rotuaari_db_access", m_rotuaariDBAccess);

			}
			else {
				m_rotuaariDBAccess = (EntityDBAccess) attribute;
			}

		}
			

    }

    public boolean gotRequest(SipRequest req) throws ServletException  {

		// Each failed check below overwrites this code, so when several checks fail the response
		// carries the last one. For example, a wrong domain (488) together with a non-empty
		// request URI user ends as 400.
		int statuscode = 200;


        // Requests other than REGISTER get no response from this servlet.
        if( req.getMethod().toLowerCase().compareTo("register") == 0 ) {

            String domain = m_registrarProperties.getProperty("registrardomain");
    	    
            log("Got REGISTER, from: " + req.getFrom().getSipURL());

            SipURL requri = req.getRequestURI();

			// The request URI host must equal registrardomain, compared case-insensitively.
			if(domain.toLowerCase().compareTo(requri.getHost().toLowerCase()) != 0 ) {
                
				log(" Registry not accepted - invalid registrar domain: " + requri.getHost());


                log(" -> the registrar SHOULD invoke proxy to forward the register request");
				statuscode = 488;

            }

			// A registration request URI must name only the domain, so any user part is rejected.
			if( requri.getUser().toLowerCase().compareTo("") != 0 ) {

                log(" Registry not accepted - requri username not null: " + requri.getHost());
                statuscode = 400; 

            }

            if( req.getFrom().getSipURL() == null ) {

                log(" Registry not accepted, From value not a valid SipURL");
                statuscode = 400;

            }
			else {
				String useallow = m_registrarProperties.getProperty("use_allow");
				// With use_allow set to true, the configuration file doubles as the allow list:
				// the To user, lowercased, must appear as a property key.
				if( useallow != null && useallow.toLowerCase().compareTo("true") == 0 ) { 


                    if( !(m_registrarProperties.containsKey(req.getTo().getSipURL().getUser().toLowerCase())) ) {


                        log(" Registry not accepted - user not accepted: " + 
                                  req.getTo().getSipURL().getUser() );
                        statuscode = 401;


					}

				}

            }

        
            SipResponse res = req.createResponse();
            String exp = null;
			// Contacts and XML data are stored only when every check passed.
			if( statuscode == 200 ) {

                if(req.getContacts() != null) {

                    exp = req.getHeader("Expires");
                    
                    List contacts = req.getContacts();
                    Iterator iterator = contacts.iterator();
                    while(iterator.hasNext()) {
                        Contact c = (Contact) iterator.next();
                        // An Expires header overrides every contact's own value. Without the
                        // header, only contacts that lack a value get m_defaultExpires, for
                        // example "3600".
                        if( exp ==  null ) {
                            if( c.getExpires() == null || c.getExpires().length() == 0 ) {
                                c.setExpires(new String(""+m_defaultExpires) );
                            }
                        }
                        else {
                            c.setExpires(exp);
                        }
                        log(" add contact: " + c.getSipURL().toString() + " exp: " + c.getExpires() );
                    }


                    // Contacts whose expiry is zero or cannot be parsed are left out of the stored
                    // list, so Expires: 0 leaves the To address without those contacts.
                    List abs = transformExpireTimes(req.getContacts());
                    m_context.setContacts(req.getTo(), abs);


                }
                else {
                    log(" gotRequest - Client sent REGISTER with empty Contact-field, do not update");
                }

                // Only an application/xpidf+xml body is stored, and it is also written to the
                // second log together with the To URL.
                if( req.getContentType() != null &&
                    req.getContentType().toLowerCase().compareTo("application/xpidf+xml") == 0 ) {


                    storeExtensionData(req.getTo(), req.getContent(), req.getHeader("Subject"));
                    log(" stored ext data, length: " + req.getContent().length);
                    log(1, "" + req.getTo().getSipURL().toString() + "\r\n" +
                                new String(req.getContent()) + "\r\n\r\n");
                }


                // Only an Expires header of exactly "0" is logged as un-registration; zero
                // expiries given on individual contacts are still logged as registered.
                if( exp != null) {
                
                    if( exp.compareTo("0") == 0 ) {
                        log(" User un-registered: " + req.getTo().getSipURL().toString());
                    }
                    else {
                        log(" User registered: " + req.getTo().getSipURL().toString());
                    }
                }
	    	    else {
                    log(" User registered: " + req.getTo().getSipURL().toString());
                }

			}

            // The reason phrase comes from the container's table for the chosen code.
            res.setStatus(statuscode, SipConstantsImpl.toString(statuscode));
            res.send();

        }
        return true;

    }

    public boolean gotResponse(SipResponse res) throws ServletException {

		System.out.println("RegistrarServlet.gotResponse(SipResponse res)  - NOT IMPLEMENTED");
        return false;

    }
   
    public void destroy() {

        System.out.println("RegistrarServlet.destroy() - closing log files");

        // Takes the same lock as the log methods, so no write runs while the streams are being
        // closed.
        synchronized(this) {
            try {
                if(logOut != null) {
                    logOut.close();
                }
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            logOut = null;
            try {
                if(logOut1 != null) {
                    logOut1.close();
                }
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            logOut1 = null;
        }

    }

    public ServletConfig getServletConfig() {

        System.out.println("RegistrarServlet.getServletConfig()  - NOT IMPLEMENTED");
		return null;

    }

    public String getServletInfo() {
    
        System.out.println("RegistrarServlet.getServletInfo()  - NOT IMPLEMENTED");
		return null;

    }

    // Turns relative expiry times (seconds) into absolute ones; contacts expiring now are dropped
    private List transformExpireTimes(List contacts) {

        List retval = new Vector();

        Iterator iterator = contacts.iterator();
        long abstime = 0;
        while( iterator.hasNext() ) {

            Contact c = (Contact) iterator.next();
            String deltatime = c.getExpires();
            long delta;
            try {
                // A non-numeric value is treated as zero and is therefore dropped like an explicit
                // zero.
                delta = (new Long(deltatime)).longValue();
            }
            catch(Exception e) {
                log(" transformExpireTimes - ERROR: invalid exp. time");
                delta = 0;
            }

            if( delta != 0 ) {
                // The absolute time is in seconds since the epoch. For example, with the clock at
                // 1,000,000,000 s and a delta of 3600, the stored value is 1000003600.
                abstime = System.currentTimeMillis()/1000 + delta;
        
                c.setExpires(new Long(abstime).toString());
                retval.add(c);
            }
        }
        return retval;
	}

    private boolean storeExtensionData(SipAddress target, byte[] data, String subject) {

		// Without the database, the raw body is attached to the target's contact entry.
		if( !m_rotuaariDB ) {
            m_context.addExtensionDataToContact(target, data);
            return true;
        }

        // Locking the shared handle makes database updates made through it run one at a time.
        synchronized(m_rotuaariDBAccess) {

			String userxml = new String(data).trim();
			User newuser = new User();
			newuser.setXML(userxml);

			UserQueryDefinition qd = new UserQueryDefinition();
            // The user is looked up by an entity username of the form user@host, taken from the To
            // URL.
            qd.setStringQueryEquals("/entity/username", (target.getSipURL().getUser() + "@" + target.getSipURL().getHost()));

        	Vector v = m_rotuaariDBAccess.query(qd,
										RServer.SYSTEM_ID);


            // Exactly one matching entity is required; with none or several, the database is left
            // untouched and false is returned.
            if( v.size() > 1 ) {

            	log(" storeExtensionData - ERROR: more than 1 entry in DB");
                return false;

            }
            else if( v.size() == 0 ) {

            	log(" storeExtensionData - WARNING: entry not found from DB");
                log("  -> queried entry: " +  target.getSipURL().getUser());
                return false;

            }

            String userid = (String)v.elementAt(0);

            try {

                System.out.println("ENTER DB ACCESS");
                // The returned flag tells whether the entity changed. It is stored on the contact
                // as the one-byte body "1" or "0" instead of the XML.
                boolean isDirty = m_rotuaariDBAccess.updateEntity(newuser, userid, userid);
                System.out.println("EXIT DB ACCESS");
                byte[] x;
            	if ( isDirty ) {
        			x = new String("1").getBytes();
          			log( " Rotuaari DB updated");
          		} else {
        			x = new String("0").getBytes();
          			log( " Rotuaari DB NOT updated");
          		}

                m_context.addExtensionDataToContact(target, x);

            }
            catch(Exception e) {

                e.printStackTrace();
                return false;

            }

            // Wakes any threads waiting on the handle; this is allowed here because the lock is
            // held.
            m_rotuaariDBAccess.notifyAll();

            return true;

        }

    }

    
    /**
     * Starts above MSGS_PER_LOG_FILE so that the first log call takes the rotation branch and
     * opens the file. For example, 2001 becomes 2002, which exceeds 2000.
     */
    private int messageCounter = 2001;
    /**
     * Suffix of the next archived file. It cycles 1 to 4, so the archives are registrar_log1.txt
     * to registrar_log4.txt.
     */
    private int messageLoggers = 0;
    private FileOutputStream logOut = null;
    private String logFileName = "./log/registrar_log";

    private void log(String log) {


        // Builds a zero-padded HH:MM:SS stamp; for example, 9:05:03 becomes "09:05:03".
        Calendar cal = Calendar.getInstance();
        String shour,sminute,ssecond;
        int value = cal.get(Calendar.HOUR_OF_DAY);
        if(value < 10) {
            shour = new String("0" + value);
        }
        else {
            shour = new String("" + value);
        }
        value = cal.get(Calendar.MINUTE);
        if(value < 10) {
            sminute = new String("0" + value);
        }
        else {
            sminute = new String("" + value);
        }
        value = cal.get(Calendar.SECOND);
        if(value < 10) {
            ssecond = new String("0" + value);
        }
        else {
            ssecond = new String("" + value);
        }
        String time = new String(shour + ":" + sminute + ":" + ssecond);

        // The counter, the rotation and the write share one lock, so concurrent requests cannot
        // interleave lines or rotate twice.
        synchronized(this) {

            messageCounter++;
            // Rotate the log file once enough messages have been written
            if(messageCounter > MSGS_PER_LOG_FILE) {
			
                try {
	
                    messageCounter = 0;
                    messageLoggers++;
        
                    if(logOut != null) {
                        logOut.close();
                    }

                    // The current file is moved to the numbered archive name, and a fresh, empty
                    // registrar_log.txt is opened.
                    File file = new File(logFileName + ".txt");
                    File oldfile = new File(logFileName + messageLoggers + ".txt");
                    file.renameTo(oldfile);
			
                    file = new File(logFileName + ".txt");
                    file.createNewFile();
                    logOut = new FileOutputStream(file);

                    if(messageLoggers > 3) {
                        messageLoggers = 0;
                    }

                }
                catch(Exception e) {
                
                    // If reopening fails the stream stays null, so each write below throws and is
                    // reported only on the console until the next rotation.
                    e.printStackTrace();
                    System.out.println("RegistrarServlet.log() ERROR: Unable to open registrar_log.txt file");
                    logOut = null;
			
                }

            }

            try {

                logOut.write((new String(time + "  " + log + "\r\n").getBytes()));

            }
            catch(Exception e) {
                System.out.println("log() - FILE EXCEPTION");
                e.printStackTrace();
            }

        }


    }

    	/**
    	 * Same scheme as the general log, used for the XML body log, but the archives cycle
    	 * through six suffixes, XML_to_DB_log1.txt to XML_to_DB_log6.txt.
    	 */
    	private int messageCounter1 = 2001;
	private int messageLoggers1 = 0;
	private FileOutputStream logOut1 = null;
	private String logFileName1 = "./log/XML_to_DB_log";


	private void log(int type,String log){


		Calendar cal = Calendar.getInstance();
		String shour,sminute,ssecond;
		int value = cal.get(Calendar.HOUR_OF_DAY);
		if(value < 10) {
			shour = new String("0" + value);
		}
		else {
			shour = new String("" + value);
		}
		value = cal.get(Calendar.MINUTE);
		if(value < 10) {
			sminute = new String("0" + value);
		}
		else {
			sminute = new String("" + value);
		}
		value = cal.get(Calendar.SECOND);
		if(value < 10) {
			ssecond = new String("0" + value);
		}
		else {
			ssecond = new String("" + value);
		}
		String time = new String(shour + ":" + sminute + ":" + ssecond);
		// Only type 1 is handled; any other type is formatted and then discarded.
		switch(type) {


			case(1):
        	        	synchronized(this) {
		                	messageCounter1++;
		                	if(messageCounter1 > MSGS_PER_LOG_FILE) {

			                	try {

					                messageCounter1 = 0;
					                messageLoggers1++;

        			                if(logOut1 != null) {
                        				logOut1.close();
                			        }

			                        File file = new File(logFileName1 + ".txt");
			                        File oldfile = new File(logFileName1 + messageLoggers1 + ".txt");
			                        file.renameTo(oldfile);

			                        file = new File(logFileName1 + ".txt");
			                        file.createNewFile();
			                        logOut1 = new FileOutputStream(file);

			                        if(messageLoggers1 > 5) {
			                                messageLoggers1 = 0;
        			                }

                			  }
		                  	  catch(Exception e) {

        			                  e.printStackTrace();
                        			  System.out.println("RegistrarServlet.log() ERROR: Unable to open " + logFileName1 + ".txt" + " file");
			                          logOut1 = null;

			                  }

                        	}

                			try {

                                        logOut1.write((new String(time + "  " + log + "\r\n").getBytes()));

                                }
                                catch(Exception e) {
                                        System.out.println("log() - FILE EXCEPTION");
                                        e.printStackTrace();
					// After a failed write the stream is dropped, so later lines are lost until a
					// rotation opens a new file.
					logOut1 = null;
                                }

                        }
			break;

		}


	}

}
