/*
 * Numeric user agent state codes 200–206, with a lookup that turns a code into its constant name
 * for logging.
 */
package fi.talnemex.mediateam.rotuaari.sip.ua;

public class UAStates
{

    public static final int  NOT_LOGGED_IN = 200;
    public static final int LOGGING_IN    = 201;
    public static final int IDLE          = 202;
    public static final int LOGGING_OUT   = 203;
    public static final int ACTIVE        = 204;
    public static final int START         = 205;
    public static final int STOP          = 206;
	public UAStates() {
	}
	
	/**
	 * Maps a code to its name; anything outside 200–206, such as SIPUA.IDLE = 3, yields
	 * INVALID_EVENT_CODE, so the two numbering schemes must not be mixed.
	 */
	public static String toString(int i)
	{
		switch(i)
		{
			case NOT_LOGGED_IN:
				return "NOT_LOGGED_IN";
			case LOGGING_IN:
				return "LOGGING_IN";
			case IDLE:
				return "IDLE";
			case LOGGING_OUT:
				return "LOGGING_OUT";
			case ACTIVE:
				return "ACTIVE";
			case START:
				return "START";
			case STOP:
				return "STOP";
			default:
				return "INVALID_EVENT_CODE";
		}
	}
  
  
}
