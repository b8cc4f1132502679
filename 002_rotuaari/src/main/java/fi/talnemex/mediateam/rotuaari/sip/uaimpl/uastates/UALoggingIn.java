package fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates;

import fi.icecom.ipic.sip.message.SIPResponse;
import fi.talnemex.mediateam.rotuaari.sip.ua.UAStates;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAEvents;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAImpl;

public class UALoggingIn extends StateMachine {

	/**
	 * A timeout or a response of 300 or above moves to UNREGISTERED and reports failure. 2xx
	 * completes login, and 1xx is ignored. Unknown events return false with no state change.
	 */
	public static Object event( int event, StateObject state, Object data ) {

		switch( event ) {
			case SIPUAEvents.TIMEOUT:
				// go to the UNREGISTERED state
				state.setState( UAStates.NOT_LOGGED_IN );
				// notify user that login failed
				((SIPUAImpl)state).fireEventLoginFailed();
				return new Boolean(true);
			case SIPUAEvents.RESPONSE_RECEIVED:
				SIPResponse res = (SIPResponse)data;
				// check the received response code
				if( res.getResultCode()<200 ) {
					return new Boolean(true);
				} else if( res.getResultCode()>299 ) {
					// go to the UNREGISTERED state
					state.setState( UAStates.NOT_LOGGED_IN );
					// notify user that login failed
					((SIPUAImpl)state).fireEventLoginFailed();
					return new Boolean(true);
				}
				// go to the REGISTERED state
				state.setState( UAStates.IDLE );

				String body = null;

				( (SIPUAImpl) state).loginSucceeded();
				return new Boolean(true);
			default:
				return new Boolean(false);
		} // end of switch

	}

	public static boolean rejected( SIPUAImpl state ) {
		return false;
	}

	public static boolean timeout( SIPUAImpl state ) {
		return false;
	}

	public static boolean accepted( SIPUAImpl state ) {
		return false;
	}

}
