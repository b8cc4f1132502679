/*
 * Holds the shared list of user IPs and controls the polling thread. addUser starts a new
 * GetLocation thread when the first user arrives, and removeUser asks it to stop when the last
 * user leaves. The thread reports each position back through dbUpdate.
 */
package bf;

import java.io.IOException;
import java.util.Vector;

public class Location
{
  
  public static Vector UserVector = new Vector();                        //UserList
  static Thread kutsu = null;                                            //pollaava säie
  
   public static void main(String[] args) throws IOException
  {
     System.out.println("Main started");
     
   }
   
  
  
  public static synchronized void addUser(String ip) 
  {
     int i = 0;
   
     if(UserVector.size() == 0)
       {
         // An empty list means any earlier thread was already told to stop, so join waits for it
         // to log out before a new one starts.
         if(kutsu != null)                 //edellinen säie herätetään ja se kirjautuu ulos ennen uutta
         {
           kutsu.interrupt();
           try { kutsu.join(); } catch(InterruptedException e) { }
         }
         // The flag is cleared only after join; clearing it first would keep the old thread
         // looping, and join would never return.
         GetLocation.TimeToDie = false;
         
         try
         {
           BarPosition.readPositionTable();
         }
         catch(IOException e)
         {
           System.out.println("Location: barfly.pos: " + e.getMessage());
         }
         
         GetLocation GetSijainti = new GetLocation();
         
         System.out.println("Location: Thread started");
            
         kutsu = new Thread(GetSijainti);
         
         kutsu.start();
       }
     
     
        // Duplicate IPs are ignored, so a single removeUser call drops the user.
        if(!UserVector.contains(ip)) 
        {
                
          UserVector.addElement(ip);
        }  
        
        System.out.println("Location: User Added");
  }
  public static synchronized void removeUser(String ip)
  {
    
        UserVector.removeElement(ip); 
        
        if(UserVector.size() == 0)
        {
          System.out.println("Location: UserVector is EMPTY");
          
          GetLocation.TimeToDie = true;
        }
        System.out.println("Location: User Removed");
  }
  
  public static void dbUpdate(String ip,double x, double y)
  {
      // Settings come from ConfReader, so readConfiguration must have run before this.
      mysqlhandler.openConnection(ConfReader.getDB_NAME(), ConfReader.getDB_USER(), ConfReader.getDB_PW(), ConfReader.getDB_ADDRESS());
      System.out.println("Tietokantaan: "+ip+", "+x+", "+y+"\n");
      mysqlhandler.saveLocation(ip,x,y);
      mysqlhandler.saveBar(ip, (x == 0 && y == 0) ? "" : BarPosition.findClosestBar(x, y)); // 0,0: ei sijaintia
      mysqlhandler.closeConnection();
  }
  
  
  public static void Disconnect()
  {
    GetLocation.TimeToDie = true;
  }
}
