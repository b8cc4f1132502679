/*
 * Pairs a User with a subject string, both stored as given and returned unchanged by the getters.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

import fi.talnemex.mediateam.rotuaari.datamodel.User;

public class UserData {

	User m_user = null;
	String m_subject = null;
	
	public UserData( User user, String subject ) {
		m_user = user;
		m_subject = subject;
	}
	
	/**
	 *  Get user
	 */
	public User getUser() {
		return m_user;
	}
  
  
	/**
	 *  Get subject
	 */
	public String getSubject() {
		return m_subject;
	}
}
