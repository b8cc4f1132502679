/*
 * Handles events while the user agent is logging out. A timeout or a 2xx response sets
 * NOT_LOGGED_IN and fires the logged-out event; any other event returns false.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates;

import fi.icecom.ipic.sip.message.SIPResponse;
import fi.talnemex.mediateam.rotuaari.sip.ua.UAStates;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAEvents;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAImpl;

public class UALoggingOut {

	public static Boolean event( int event, StateObject state, Object data ) {
		// state must be a SIPUAImpl; any other StateObject throws ClassCastException before the
		// switch runs.
		SIPUAImpl  uaimpl = (SIPUAImpl) state;
		SIPResponse res;

		switch( event ) {
			// time elapsed
			case SIPUAEvents.TIMEOUT:
				// go to notregistered state
				state.setState( UAStates.NOT_LOGGED_IN );
				// notify the user interface
				uaimpl.fireEventLoggedOut();
				return new Boolean(true);

			case SIPUAEvents.RESPONSE_RECEIVED:
				res = (SIPResponse)data;

				if( res.getResultCode()<200 ) {
					return new Boolean(true);
				} else if( res.getResultCode()>299 ) {
					// A 3xx-6xx answer counts as handled but leaves the state unchanged, so logout
					// completes only on a timeout or a 2xx.
					return new Boolean(true);
				}

				state.setState( UAStates.NOT_LOGGED_IN );
				// notify the user interface
				uaimpl.fireEventLoggedOut();
				return new Boolean(true);

			default:
				if( uaimpl.isDebug() )
					System.out.println("UALoggingOut.event - WARNING: invalid event \""+
						SIPUAEvents.toString( event ));
				return new Boolean(false);
		}
	}
}
