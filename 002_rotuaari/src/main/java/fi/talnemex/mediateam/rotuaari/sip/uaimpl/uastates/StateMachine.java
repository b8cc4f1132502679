/*
 * Offers a static event entry point that returns null whatever it receives.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates;

/**
 *  UA state machine.
 *
 */
public class StateMachine {
	
	public static Object event( int event, StateObject state, Object data ) {
		return null;
	}

}
