package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

/**
 * <p>Description: Holds the user id, call id, subject and content of a message</p>
 */
public class MessageData {

  private String m_userid = null;
  private String m_callid = null;
  private String m_subject = null;
  private String m_message = null;

  /**
   * Stores all four values as given, nulls included. There are no setters, so the values stay
   * fixed after construction.
   */
  public MessageData(final String userid,final String callid,final String subject,final String message) {
    m_userid = userid;
    m_callid = callid;
    m_subject = subject;
    m_message = message;
  }
  
  public String getUserID() {return m_userid;}
  public String getCallID() {return m_callid;}
  public String getSubject() {return m_subject; }
  public String getMessage() {return m_message;}

}
