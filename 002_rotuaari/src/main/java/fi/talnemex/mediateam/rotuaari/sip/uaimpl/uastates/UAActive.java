/*
 * Handles UA events for the active state as static calls that take the SIPUAImpl as the
 * StateObject. event() checks the event code and the type of its data, then passes the work to
 * helpers; all but sendBye come from its superclass chain. Wrong data types and events outside its
 * list are logged in debug mode and answered with Boolean false.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.sip.message.SIPRequest;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPTransactionImpl;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAEvents;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAImpl;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.UserData;

public class UAActive extends UALoggedIn {

    public static Object event( int event, StateObject state, Object data ) {
    
    	// The cast assumes the caller passed a SIPUAImpl; any other StateObject throws
    	// ClassCastException here.
    	SIPUAImpl uaimpl = (SIPUAImpl)state;
    
        // False is returned unless a helper's result replaces it; ACCEPT_INVITE and REJECT_INVITE
        // drop their helpers' results, so they always answer false.
        Object returnData = new Boolean( false );
        
        switch( event ){
        	case SIPUAEvents.REQUEST_RECEIVED:
        		if( data instanceof SIPRequest ) {
        			SIPRequest req = (SIPRequest)data;
            		String method = req.getMethod().getMethod();
        			// Only INVITE is handled in this state; any other request method gets false.
        			if( method.compareTo( "INVITE" ) == 0 ) {
            			returnData = inviteReceived( uaimpl, req );
        			}
        			else {
        				if( uaimpl.isDebug() ) {
        					System.out.println( "UAActive.event - REQUEST_RECEIVED - other than INVITE, NOT IMPLEMENTED" );
        				}
						returnData = new Boolean( false );
        			}
        		}
        		else {
        			if( uaimpl.isDebug() ) {
        				System.out.println( "UAActive.RequestReceived - Fatal error, data not a SIPRequest object" );
        			}
        			returnData = new Boolean( false );
        		}
        		break;
    		case SIPUAEvents.SEND_USER_DATA:
    			if( data instanceof UserData ) {
    				// SEND_USER_DATA, SEND_INVITE and SEND_BYE return the helper's result directly
    				// instead of breaking out to the shared return.
    				return sendUserData( uaimpl, (UserData)data );
    			}
    			else {
    				if( uaimpl.isDebug() ) {
    					System.out.println( "UAActive.SendUserData - Fatal error, data not a User object" );
    				}
    				returnData = new Boolean( false );
    			}
    			break;
    		case SIPUAEvents.ACCEPT_INVITE:
    			if( data instanceof SIPTransactionImpl ) {
    				acceptInvite(  uaimpl, (SIPTransactionImpl)data );
    			}
    			else {
    				if( uaimpl.isDebug() ) {
    					System.out.println( "UAActive.AcceptInvite - Fatal error, data not a User object" );
    				}
    				returnData = new Boolean( false );
    			}
    			break;
    		case SIPUAEvents.REJECT_INVITE:
    			if( data instanceof SIPTransactionImpl ) {
    				rejectInvite( uaimpl, (SIPTransactionImpl)data );
    			}
    			else {
    				if( uaimpl.isDebug() ) {
    					System.out.println( "UAActive.RejectInvite - Fatal error, data not a User object" );
    				}
    				returnData = new Boolean( false );
    			}
    			break;
        	case SIPUAEvents.SEND_INVITE:
        		if( data instanceof SIPRequest ) {
        			return sendInvite( uaimpl, (SIPRequest)data );
        		}
        		else {
       				if( uaimpl.isDebug() ) {
    					System.out.println( "UAActive.SendInvite - Fatal error, data not a SIPRequest object" );
    				}
   					returnData = new Boolean( false );
        		}
        		break;
        	case SIPUAEvents.SEND_BYE: // end call
        		if( data instanceof SIPRequest ) {
        			return sendBye( uaimpl, (SIPRequest)data );
        		}
        		else {
       				if( uaimpl.isDebug() ) {
    					System.out.println( "UAActive.EndCall - Fatal error, data not a SIPRequest object" );
    				}
   					returnData = new Boolean( false );
        		}
        		break;
 			default:
				if( uaimpl.isDebug() ) {
					System.out.println( "UAIdle - WARNING: Event '" + SIPUAEvents.toString( event ) + "' not allowed" );
				}
				returnData = new Boolean( false );
        }
        
       	return returnData;
    }
    
    
    
    /**
     * Encodes the BYE with the stack's MessageCoder and sends the bytes to the proxy's host and
     * port; true means encoding and sendMessageToNetwork finished without a ComponentException.
     */
    private static Boolean sendBye( SIPUAImpl uaimpl, SIPRequest bye ) {
    
    	uaimpl.getCall( bye );

 		 try {
	    	String rqmsg = uaimpl.getRSIPFactory().getStackMsgCoder().encodeMessage( bye );
	        if( uaimpl.isDebug() ) {
	    		System.out.println( "Send BYE:\n" + rqmsg );
	    	}
	      	uaimpl.sendMessageToNetwork( rqmsg.getBytes(), uaimpl.getProxy().getHost().getData(), uaimpl.getProxy().getPort() );
    
       	} 
       	catch( ComponentException ce ) {
       		if( uaimpl.isDebug() ) {
       			ce.printStackTrace();
       		}
        	// An encode or send failure gives false, and the stack trace is printed only in debug
        	// mode.
        	return new Boolean( false );
       	}
       	return new Boolean( true );
    
    }

}
