/*
 * Contract for per-user call and messaging operations: sending, accepting or rejecting invites,
 * sending messages and BYE, querying call and message state, and reporting a failed connection.
 * Each operation names the peer by a user string, and results are delivered to registered
 * SIPMessengerListener objects.
 */
package fi.talnemex.mediateam.rotuaari.sip.ua;

public interface SIPMessenger { 

  /**
   * Phase codes in the 10–14 range, kept apart from SIPRegistry's 20 and from the user agent state
   * codes.
   */
  public static final int INVITE_SENT    = 10;
  public static final int INVITE_RECEIVED    = 11;
  public static final int CALL_ACTIVE    = 12;
  public static final int CALL_ENDING   = 13;
  public static final int MESSAGE_SENT  = 14; 
  
  public void acceptInvite(String user_info,String subject);
  public int getMessageState(String destuser);
  public void rejectInvite(String destuser,String reason);
  public boolean addSIPMessengerListener(SIPMessengerListener listener);
  public boolean removeSIPMessengerListener(SIPMessengerListener listener);  
  public void sendBye(String destuser, String subject,String reason);
  public String sendInvite(String destuser,String contentport);
  public String sendMessage(String destuser,String callID, String subject,String msgContent);
  public int getCallState(String destuser);
  public void connectionFailed(String user,String subj,String msg);
}
