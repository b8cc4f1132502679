package fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates;

import fi.talnemex.mediateam.rotuaari.sip.ua.UAStates;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAEvents;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAImpl;

/**
 * <p>
 * Title: Rotuaari SIP interface and JEMU client
 * </p>
 * 
 * <p>
 * Description: SIP State machine class
 * </p>
 */
public class UAStart extends StateMachine {

    /**
     * State machine event handler.
     * 
     * @param event
     *            UA event code
     * @param state
     *            <code>StateObject</code> instance wrapping UA state
     * @param data
     *            not used in this class
     */
    public static Object event(int event, StateObject state, Object data) {
	// Always returns true. Only event 100 on a SIPUAImpl changes the state, to 200.
	if (state instanceof SIPUAImpl) {
	    switch (event) {
	    case SIPUAEvents.START: {
		start((SIPUAImpl) state);
		break;
	    }
	    }
	}
	return new Boolean(true);
    }

    /**
     * Moves UA to new state
     * 
     * @param state
     *            <code>StateObject</code> instance wrapping UA state
     */
    public static boolean start(SIPUAImpl state) {
	// switch to the Not Logged In state
	state.setState(UAStates.NOT_LOGGED_IN);
	return true;
    }
}
