package fi.talnemex.mediateam.rotuaari.sip.ua;

import fi.talnemex.mediateam.rotuaari.datamodel.User;

/**
 * Callbacks a messenger reports to: incoming invites, a remote user leaving, message send success
 * or failure, call start and end, failed invites, received messages and remote user data. It
 * extends SIPUAListener and repeats connectionFailed and serverBusy with the same signatures, so
 * one implementation serves both interfaces.
 */
public interface SIPMessengerListener extends SIPUAListener{

  public void inviteReceived(String invitingUserid,String callid,String subject);
  public void remoteUserLeft(String userid, String callid, String subject);
  public void sendMessageFailed(String subject, String userid, String callid);
  public void sendMesssageSucceeded(String subject, String userid, String callid);
  public void callEnded(String callid,String subject);
  public void callActive(String subject);
  public void inviteFailed(String subject); 
  public void messageReceived(String message, String subject, String fromuserid,  String callid);
  /**
   * remoteUserDataReceived is overloaded: this form takes the data as a String, the one below as a
   * User object.
   */
  public void remoteUserDataReceived(String data, String fromuserid, String callid);
  public int connectionFailed();
  public void remoteUserDataReceived(User data, String fromuserid, String callid);
  public void serverBusy();
}
