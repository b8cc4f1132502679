/*
 * Polls a remote location service for each registered user and records the results. run binds
 * three service proxies through Registry.bind, using WSDL names appended to the configured
 * address, and then logs in. Until the static TimeToDie flag becomes true, it walks
 * Location.UserVector every ten seconds, asks for each IP's position and passes it to
 * Location.dbUpdate. When the loop ends, it logs the session out.
 */
package bf;

import electric.registry.Registry;
import electric.registry.RegistryException;

import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.LocationManager;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

class GetLocation implements Runnable 
{
   fi.talnemex.mediateam.rotuaari.datamodel.Location sijainti = null;
   
   String ipstring;
   double xkoordinaatti = 0;
   double ykoordinaatti = 0;
   int index = 0;
   /**
    * The field is volatile so that a value set by request threads in Location is seen by the
    * polling thread at its next check.
    */
   volatile static boolean TimeToDie = false;
   
   static Class entityManagerClass;
   static Class sessionManagerClass;
   static Class locationManagerClass;
  
  public void run()
  {
    System.out.println("Location: Running");
    
    Thread.currentThread();
 
            
             try
             {
                 System.out.println("Location: Connecting to EntityManager");
                 // Each Class object is looked up on first use and cached in its static field, so
                 // later runs reuse it.
                 EntityManager entityManager = (EntityManager)Registry.bind( ConfReader.getROTUAARI_ADDRESS() + "entitymanager.wsdl", entityManagerClass == null ? (entityManagerClass = classForName( "fi.talnemex.mediateam.rotuaari.server.EntityManager" )) : entityManagerClass );
                 System.out.println("Location:  -Connected Connecting to SessionManager");
                 SessionManager sessionManager = (SessionManager)Registry.bind( ConfReader.getROTUAARI_ADDRESS() + "sessionmanager.wsdl", sessionManagerClass == null ? (sessionManagerClass = classForName( "fi.talnemex.mediateam.rotuaari.server.session.SessionManager" )) : sessionManagerClass );
                 System.out.println("Location:  -Connected Connecting to LocationManager");
                 LocationManager locationManager = (LocationManager)Registry.bind( ConfReader.getROTUAARI_ADDRESS() + "ekahaulocationmanager.wsdl", locationManagerClass == null ? (locationManagerClass = classForName( "fi.talnemex.mediateam.rotuaari.server.LocationManager" )) : locationManagerClass );
                 
                 String sessionId = sessionManager.login(ConfReader.getROTUAARI_USER(), ConfReader.getROTUAARI_PW());
                 System.out.println("Location: -Connected. SessionID: "+ sessionId);


                 // If the flag was set while connecting, the loop is skipped and the session is
                 // logged out at once.
                 if(TimeToDie == true)
                 {
                     System.out.println("Location: Kuolema tulee");
                 }
                 //GOIN' IN DA LOOP
                 while(TimeToDie == false)
                 {
                   System.out.println("Location: In da Loop");
                    
                   // size is re-read on every iteration, so a user added during a pass is still
                   // polled in that pass.
                   for(index = 0; index < Location.UserVector.size(); index++)
                   {
                     System.out.println("Location: Get Location");
                     ipstring = (String)Location.UserVector.elementAt(index);
                     System.out.println(ipstring);
                     try{
                         sijainti = locationManager.getLocation(ipstring, sessionId);
                         // Latitude becomes x and longitude becomes y; findClosestBar compares
                         // them with the bar table's x and y, so that table must use the same
                         // order.
                         xkoordinaatti = sijainti.getLatitude();
                         System.out.println("Location: X-Koordinaatti:"+xkoordinaatti);
                         ykoordinaatti = sijainti.getLongitude();
                         System.out.println("Location: Y-Koordinaatti:"+ykoordinaatti);
                         Location.dbUpdate(ipstring, xkoordinaatti, ykoordinaatti);
                     }catch(Exception e)
                         {
                         System.out.println("Location: error:"+e.getMessage());
                         // Any failure for one IP, including a null location, records 0,0, which
                         // dbUpdate treats as no location, and polling moves on to the next user.
                         Location.dbUpdate(ipstring, 0, 0);
                     }
                     
                   }
                 
                 try
                 {
                    // An interrupt from Location.addUser cuts the wait short, so the flag is
                    // checked sooner.
                    Thread.sleep(10000);
                 }
                 catch(InterruptedException e)
                 {
                    System.out.println("Location: kosh");
                 }
                 }
                 
                 System.out.println("Location: Logging out from SW-server");
                 sessionManager.logout(sessionId);
            }
  
             
             catch ( RegistryException e )
             {
            	System.out.println("Location: kosh");
                e.printStackTrace();
             }
             catch (InvalidPasswordException e) {
	            System.out.println("Location: kosh");
			e.printStackTrace();
		}
            
  }
  /**
   * Wraps the checked ClassNotFoundException in an Error so the lookup can be used inside the
   * expressions above.
   */
  static Class classForName( String name )
  {
      try 
      {
          return Class.forName( name );
      } 
      catch ( ClassNotFoundException ex ) 
      {
          throw new NoClassDefFoundError( ex.getMessage() );
      }
  } 
}
