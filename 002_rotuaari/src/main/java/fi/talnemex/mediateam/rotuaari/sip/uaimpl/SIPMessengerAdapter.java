/*
 * Console-logging adapter for messenger callbacks: each method only prints its name and some of
 * its arguments to standard output, and connectionFailed returns 0. It implements no interface,
 * and its send-result methods take no arguments, unlike the three-argument versions in
 * SIPMessengerListener.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

import fi.talnemex.mediateam.rotuaari.datamodel.User;

public class SIPMessengerAdapter {
	public SIPMessengerAdapter() {
	}
  
  public void inviteReceived(String userid,String callid,String subject) {
    System.out.println("SIPMessengerAdapter.inviteReceived("+userid+","+callid+","+subject+")");  
  }
  
  /**
   * remoteUserLeft
   *
   * @param userid String
   * @param callid String
   * @param subject String
   */
  public void remoteUserLeft(String userid, String callid, String subject) {
    System.out.println("SIPMessengerAdapter.remoteUserLeft("+userid+","+callid+","+subject+")");  
  }

  
  /**
   * sendMessageFailed
   */
  public void sendMessageFailed() 
  {
    System.out.println("SIPMessengerAdapter.sendMessageFailed()"); 
  }
  
  public void sendMesssageSucceeded() {
    System.out.println("SIPMessengerAdapter.sendMesssageSucceeded()"); 
  }
    
  public void callEnded(String callid,String subject) {    
    System.out.println("SIPMessengerAdapter.callEnded("+callid+","+subject+")"); 
  }
  
  public void callActive(String subject) {    
    System.out.println("SIPMessengerAdapter.callActive("+subject+")"); 
  }
  
  
  public void inviteFailed(String subject) {    
    System.out.println("SIPMessengerAdapter.inviteFailed("+subject+")"); 
  }
  
  public void messageReceived(String message, String subject, String fromuserid,  String callid) {    
    // Prints the call id, subject and sender but not the message text; the words "String msg" are
    // printed literally.
    System.out.println("SIPMessengerAdapter.messageReceived(String msg"+callid+","+subject+","+fromuserid+")"); 
  }
  
  /**
   * The String form prints only the sender and call id, never the data; the User overload below
   * does the same.
   */
  public void remoteUserDataReceived(String data, String fromuserid, String callid) {    
    System.out.println("SIPMessengerAdapter.remoteUserDataReceived(String data,"+fromuserid+","+callid+")"); 
  }
  
  public int connectionFailed() {
    System.out.println("SIPMessengerAdapter.connectionFailed()");
    return 0;
  }
  public void remoteUserDataReceived(User data, String fromuserid, String callid){
    System.out.println("SIPMessengerAdapter.remoteUserDataReceived(User data,"+fromuserid+","+callid+")");
  }
}
