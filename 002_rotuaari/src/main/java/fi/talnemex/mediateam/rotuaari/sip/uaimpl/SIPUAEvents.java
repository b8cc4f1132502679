/*
 * Integer event codes for the user agent, from START = 100 to THIRD_PARTY_SEND_USER_DATA = 119,
 * with a toString that returns a constant's name for logging. The codes 103, 105 and 106 are not
 * assigned here, so they fall through to the default text.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

public class SIPUAEvents 
{

	// User events
	public static final int START = 100;
	public static final int LOGIN = 101;
	public static final int CONNECTION_FAILED = 102;
	public static final int TIMEOUT = 104;
	public static final int LOGOUT = 107;
    public static final int QUIT = 108;
    public static final int RESPONSE_RECEIVED = 109;
    public static final int REQUEST_RECEIVED = 110;
    public static final int SEND_USER_DATA = 111;
    public static final int ACCEPT_INVITE = 112;
    public static final int REJECT_INVITE = 113;
    public static final int SEND_INVITE = 114;
    public static final int SEND_BYE = 115;
    public static final int SEND_MESSAGE = 116;
    public static final int SEND_REQUEST_TO_WATCH = 117;
    public static final int ACCEPT_REQUEST_TO_WATCH = 118;
    public static final int THIRD_PARTY_SEND_USER_DATA = 119;

	public SIPUAEvents()
	{
	}
	
	/**
	 * Switches on the code: toString(109) returns RESPONSE_RECEIVED, while toString(103) or a
	 * UAStates value such as 202 returns the default "INVALID SIPUAEvents code!!". A new constant
	 * needs its own case here, or it is logged as invalid.
	 */
	public static String toString(int i)
	{
		switch(i)
		{
			case START:
				return "START";
			case LOGIN:
				return "LOGIN";
			case CONNECTION_FAILED:
				return "CONNECTION_FAILED";
			case TIMEOUT:
				return "TIMEOUT";
			case LOGOUT:
				return "LOGOUT";
            case QUIT:
                return "QUIT";
            case RESPONSE_RECEIVED:
                return "RESPONSE_RECEIVED";
            case REQUEST_RECEIVED:
                return "REQUEST_RECEIVED";
            case SEND_USER_DATA:
                return "SEND_USER_DATA";
            case ACCEPT_INVITE:
                return "ACCEPT_INVITE";
            case REJECT_INVITE:
                return "REJECT_INVITE";
            case SEND_INVITE:
                return "SEND_INVITE";
            case SEND_BYE:
                return "SEND_BYE";
            case SEND_MESSAGE:
                return "SEND_MESSAGE";
            case SEND_REQUEST_TO_WATCH:
                return "SEND_REQUEST_TO_WATCH";
            case ACCEPT_REQUEST_TO_WATCH:
                return "ACCEPT_REQUEST_TO_WATCH";
            case THIRD_PARTY_SEND_USER_DATA:
                return "THIRD_PARTY_SEND_USER_DATA";
			default:
				return "INVALID SIPUAEvents code!!";
		}
	}
  
  
	
}
