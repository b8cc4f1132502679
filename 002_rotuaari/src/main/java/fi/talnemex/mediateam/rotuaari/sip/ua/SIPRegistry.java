package fi.talnemex.mediateam.rotuaari.sip.ua;

import fi.talnemex.mediateam.rotuaari.datamodel.User;

/**
 * Contract for logging in and out, sending the user's own or a third party's User data, and
 * asking, accepting or rejecting a request to watch another user, each with listener registration.
 * It declares getUAState and the SIPUA listener methods with the same signatures as SIPUA without
 * extending it, so a class implementing both shares one body for each.
 */
public interface SIPRegistry {
	
	public static final int USER_DATA_SENT    = 20;
	
	public boolean removeSIPRegistryListener(SIPRegistryListener listener);
	
	public boolean addSIPRegistryListener(SIPRegistryListener listener);

  public void login(Integer in_reg_validity);

	public void logout();
	
	public String sendUserData(User data, String withCallID);
	
	public String thirdPartySendUserData(String destuser, User data,String withCallID);
  
  public int getUAState();

	public boolean addSIPUAListener(SIPUAListener listener);
  public boolean removeSIPUAListener(SIPUAListener listener);
	
	public boolean sendRequestToWatch(String userWhoToWatch, String request_subject);
	public boolean acceptRequestToWatch(String subj);
	public boolean rejectRequestToWatch(String subj);

}
