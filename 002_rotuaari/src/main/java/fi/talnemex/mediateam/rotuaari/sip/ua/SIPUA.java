/*
 * Top-level user agent contract that reports its state, hands out its messenger and registry
 * parts, and registers SIPUAListener objects; its states are numbered 1–5.
 */
package fi.talnemex.mediateam.rotuaari.sip.ua;

public interface SIPUA {
    
  
  public static final int NOT_LOGGED_IN     = 1;
  public static final int LOGGING_IN		= 2;
  public static final int IDLE				= 3;
  public static final int ACTIVE			= 4;
  public static final int LOGGING_OUT		= 5;
  
  public int getUAState();

	public boolean addSIPUAListener(SIPUAListener listener);
	public SIPMessenger getSIPMessenger();
	public SIPRegistry getSIPRegistry();
	public boolean removeSIPUAListener(SIPUAListener listener);
  
  
}
