package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

/**
 *  Class for data to be send to another user
 *
 */
public class ThirdPartyData {

	private String m_userid;
	private Object m_data;
	private String m_subject;
	
	/**
	 * A null user ID is stored as an empty string, so getUserID never returns null. Data and
	 * subject are kept as given.
	 */
	public ThirdPartyData( String userid, Object data, String subject ) {
		if( userid == null ) {
			userid = "";
		}
		m_userid = userid;
		m_data = data;
		m_subject = subject;
	}
	
	/**
	 *  Get user ID
	 */
	public String getUserID() {
		return m_userid;
	}
  
  
	/*
	 *  Get data
	 */
	public Object getData() {
		return m_data;
	}
  
  
  	public String getSubject() {
		return m_subject;
  	}

}
