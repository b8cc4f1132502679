/*
 * Handles UA events for the idle state: logout, received responses and requests, invites, instant
 * messages, watch requests and third-party user data. event() casts the StateObject to SIPUAImpl,
 * checks that each event carries the expected data type and calls a helper; all but logout come
 * from its superclass chain. Bad data types and unknown events answer null, while an unsupported
 * request method answers Boolean false, so callers must handle both null and Boolean results.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates;

import fi.icecom.ipic.sip.message.SIPRequest;
import fi.icecom.ipic.sip.message.SIPResponse;
import fi.talnemex.mediateam.rotuaari.sip.ua.UAStates;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.MessageData;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPTransactionImpl;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAEvents;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAImpl;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.ThirdPartyData;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.UserData;

/**
 *  This class defines Idle state
 *
 */
public class UAIdle extends UALoggedIn {
    
    /**
     *   Handle event
     */
    public static Object event( int event, StateObject state, Object data ) {
    
    	// Any StateObject other than a SIPUAImpl throws ClassCastException here.
    	SIPUAImpl uaimpl = (SIPUAImpl)state;
    
        Object returnData;
        
        switch( event ){
        	case SIPUAEvents.LOGOUT:
        		// LOGOUT ignores data and returns the Boolean from logout() directly.
        		return logout( uaimpl );
        	case SIPUAEvents.RESPONSE_RECEIVED:
        		if( data instanceof SIPResponse ) {
        			returnData = responseReceived( uaimpl, (SIPResponse)data );
        		}
        		else {
       				if( uaimpl.isDebug() ) {
    					System.out.println( "UAIdle.ResponseReceived - Fatal error, data not a SIPResponse object" );
    				}
   					returnData = null;
        		}
        		break;
        	case SIPUAEvents.REQUEST_RECEIVED:
        		if( data instanceof SIPRequest ) {
        			SIPRequest req = (SIPRequest)data;
            		String method = req.getMethod().getMethod();
        			// Four request methods are routed by exact, case-sensitive name; any other
        			// method, such as BYE, gets Boolean false instead of null.
        			if( method.compareTo( "INVITE" ) == 0 ) {
            			returnData = inviteReceived( uaimpl, req );
        			}
        			else if( method.compareTo( "SUBSCRIBE" ) == 0 ) {
        				returnData = subscribeReceived( uaimpl, req );
        			}
        			else if( method.compareTo( "NOTIFY" ) == 0 ) {
        				returnData = notifyReceived( uaimpl, req );
        			}
					else if( method.compareTo( "MESSAGE" ) == 0 ) {
						returnData = messageReceived( uaimpl, req );
					}
        			else {
        				if( uaimpl.isDebug() ) {
        					System.out.println( "UAIdle.event - REQUEST_RECEIVED - other than INVITE, NOT IMPLEMENTED" );
        				}
						returnData = new Boolean( false );
        			}
        		}
        		else {
        			if( uaimpl.isDebug() ) {
        				System.out.println( "UAIdle.RequestReceived - Fatal error, data not a SIPRequest object" );
        			}
        			returnData = null;
        		}
        		break;
    		case SIPUAEvents.SEND_USER_DATA:
    			if( data instanceof UserData ) {
    				return sendUserData( uaimpl, (UserData)data );
    			}
    			else {
    				if( uaimpl.isDebug() ) {
    					System.out.println( "UAIdle.SendUserData - Fatal error, data not a User object" );
    				}
    				returnData = null;
    			}
    			break;
    		case SIPUAEvents.ACCEPT_INVITE:
    			if( data instanceof SIPTransactionImpl ) {
    				acceptInvite(  uaimpl, (SIPTransactionImpl)data );
    				// Accept and reject answer null whether or not the data type was right, so the
    				// result cannot tell the two cases apart.
    				returnData = null;
    			}
    			else {
    				if( uaimpl.isDebug() ) {
    					System.out.println( "UAIdle.AcceptInvite - Fatal error, data not a User object" );
    				}
    				returnData = null;
    			}
    			break;
    		case SIPUAEvents.REJECT_INVITE:
    			if( data instanceof SIPTransactionImpl ) {
    				rejectInvite( uaimpl, (SIPTransactionImpl)data );
    				returnData = null;
    			}
    			else {
    				if( uaimpl.isDebug() ) {
    					System.out.println( "UAIdle.RejectInvite - Fatal error, data not a User object" );
    				}
    				returnData = null;
    			}
    			break;
        	case SIPUAEvents.SEND_INVITE:
        		if( data instanceof SIPRequest ) {
        			returnData = sendInvite( uaimpl, (SIPRequest)data );
        			break;
        		}
       			else if( uaimpl.isDebug() ) {
    					System.out.println( "UAIdle.SendInvite - Fatal error, data not a SIPRequest object" );
    			}
				returnData = null;
        		break;
        	case SIPUAEvents.SEND_MESSAGE:
        		if( data instanceof MessageData ) {
        			returnData = sendMessage( uaimpl, (MessageData)data );
        			break;
        		}
       			else if( uaimpl.isDebug() ) {
					System.out.println( "UAIdle.SendMessage - Fatal error, data not a MessageData object" );
				}
				returnData = null;
        		break;
        	case SIPUAEvents.SEND_REQUEST_TO_WATCH:
        		// SEND_REQUEST_TO_WATCH takes MessageData, while ACCEPT_REQUEST_TO_WATCH takes a
        		// String.
        		if( data instanceof MessageData  ) {
        			returnData = sendRequestToWatch( uaimpl, (MessageData)data );
        			break;
        		}
       			else if( uaimpl.isDebug() ) {
					System.out.println( "UAIdle.SEND_REQUEST_TO_WATCH - Fatal error, data not a String object" );
				}
				returnData = null;
        		break;
        	case SIPUAEvents.ACCEPT_REQUEST_TO_WATCH:
        		if( data instanceof String  ) {
        			returnData = acceptRequestToWatch( uaimpl, (String)data );
        			break;
        		}
       			else if( uaimpl.isDebug() ) {
					System.out.println( "UAIdle.ACCEPT_REQUEST_TO_WATCH - Fatal error, data not a String object" );
				}
				returnData = null;
        		break;
    		case SIPUAEvents.THIRD_PARTY_SEND_USER_DATA:
    			if( data instanceof ThirdPartyData ) {
    				// THIRD_PARTY_SEND_USER_DATA returns the helper's result directly, bypassing
    				// the shared return.
    				return thirdPartySendUserData( uaimpl, (ThirdPartyData)data );
    			}
    			else {
    				if( uaimpl.isDebug() ) {
    					System.out.println( "UAIdle.ThirdPartySendUserData - Fatal error, data not a ThirdPartyData object" );
    				}
    				returnData = null;
    			}
    			break;
    		default:
    			if( uaimpl.isDebug() ) {
    				System.out.println( "UAIdle - WARNING: Event '" + SIPUAEvents.toString( event ) + "' not allowed" );
    			}
    			returnData = null;
        }
        
       	return returnData;
    }
    
    
    
    /**
     *  Logout
     */
    private static Boolean logout( SIPUAImpl uaimpl ) {
    
    	// The result stays true unless reRegister returns null; reRegister is called with null, 0L
    	// and a status text, and only whether its answer is null is used.
    	Boolean retval = new Boolean( true );
    
		// The state moves to 203 before the REGISTER is sent, so that a fast answer finds it there.
		uaimpl.setState( UAStates.LOGGING_OUT );
		if( UALoggedIn.reRegister( uaimpl, null, 0L, "Logging out..." ) == null ) {
			retval = new Boolean( false );
		}
		
		// On failure the state goes back to 202.
		if( !retval ) {
			uaimpl.setState( UAStates.IDLE );
		}
		return retval;
    }
    
}
