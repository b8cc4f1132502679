package fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.message.header.Header;
import fi.icecom.ipic.sip.message.SIPFactory;
import fi.icecom.ipic.sip.message.SIPRequest;
import fi.icecom.ipic.sip.message.SIPResponse;
import fi.icecom.ipic.sip.message.header.SIPExpiresParameters;
import fi.icecom.ipic.sip.message.uri.SIPURL;
import fi.talnemex.mediateam.rotuaari.sip.ua.UAStates;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAEvents;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAImpl;

import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Title: Rotuaari SIP interface and JEMU client
 * </p>
 * 
 * <p>
 * Description: SIP State machine class
 * </p>
 */
public class UANotLoggedIn extends StateMachine {
    /**
     * UA event handler.
     * 
     * @param event
     *            event from SIP user agent
     * @param state
     *            <code>StateObject</code> wrapping the SIP user agent instance
     */
    public static Object event(int event, StateObject state, Object data) {
	// Only a SIPUAImpl state and event 101 are handled. Any other state or event code returns
	// false with no side effects.
	if (state instanceof SIPUAImpl) {
	    switch (event) {
	    case SIPUAEvents.LOGIN: {
		boolean loginSucceeded = false;
		try {
		    // data is expected to be an Integer expiry in seconds, and null passes the cast. Any
		    // other type throws ClassCastException, and login is retried with null, which leaves
		    // out the Expires header.
		    loginSucceeded = login((SIPUAImpl) state, (Integer) data);
		} catch (ClassCastException cce) {
		    loginSucceeded = login((SIPUAImpl) state, null);
		}
		// Only failure fires an event here. Success is reported through the returned value and the
		// state change in login.
		if (!loginSucceeded) {
		    ((SIPUAImpl) state).fireEventLoginFailed();
		}
		return new Boolean(loginSucceeded);
	    }
	    }
	}

	return new Boolean(false);
    }

    /**
     * Tries to log in the UA.<br>
     * 
     * Makes sure (by catching all possible errors) that if the connection
     * to the proxy cannot be established, the method returns false.
     * 
     * @param state
     *            <code>StateObject</code> wrapping the SIP user agent instance
     */
    public synchronized static boolean login(SIPUAImpl state, Integer expires) {
	try {
	    // The connection is set up before any request is built. Any exception returns false, and
	    // the state stays unchanged.
	    state.establishConnectionToProxy();
	} catch (Exception e) {
	    System.out
		    .println("ERROR: connection to SIP proxy failed.");
	    return false;
	}

	// The state moves to 201 before the REGISTER is sent, so that a fast answer finds it there.
	// True only means the REGISTER was encoded and sent; on failure the state goes back to 200.
	state.setState(UAStates.LOGGING_IN);
	boolean retval = register(state, expires);

	if (retval == false) {
	    state.setState(UAStates.NOT_LOGGED_IN);
	}

	return retval;
    }

    /**
     * Sends a SIP REGISTER request to proxy.
     * 
     * @param state
     *            <code>StateObject</code> wrapping the SIP user agent instance
     */
    private synchronized static boolean register(SIPUAImpl state, Integer expires) {
	try {
	    String rqmsg = null;
	    String rsmsg = null;
	    Header x = null;
	    SIPURL url = null;
	    SIPRequest rq = null;
	    SIPResponse rs = null;

	    SIPFactory icefac = state.getRSIPFactory().getSIPFactory();

	    int port = state.getPort();
	    String domain = state.getDomain();
	    SIPURL userURL = state.getUserURL();
	    String localhost = state.getLocalHost();

	    // register to local domain
	    rq = icefac.createRequest("REGISTER", "sip:" + domain);

	    // from header
	    userURL.getHost();

	    x = icefac.createFrom(userURL.getHost().getData(), 5060,
		    userURL.getUser(), null, false);
	    rq.addHeader(x);

	    // to header
	    rq.addHeader(icefac.createTo(userURL.getHost().getData(),
		    5060, userURL.getUser(), null, true));

	    // CallID
	    rq.addHeader(icefac.createCallID());

	    // CSeq
	    rq.addHeader(icefac.createCSeq("REGISTER", 1));

	    // Contact header
	    rq.addHeader(icefac.createContact(localhost, port, userURL
		    .getUser(), ""));

	    // With a null expires no Expires header is sent.
	    if (expires != null) {
		// Expires header
		x = icefac.createHeader("Expires");
		((SIPExpiresParameters) x.getParameters())
		.setDeltaSeconds(expires.intValue());
		rq.addHeader(x);
	    }

	    // Via header
	    rq.addHeader(icefac.createVia(localhost, port));

	    rqmsg = state.getRSIPFactory().getStackMsgCoder().encodeMessage(
		    rq);

	    if (state.isDebug()) {
		System.out.println("Send REGISTER:\n" + rqmsg);
	    }

	    // The request goes to the proxy host and port, not to the domain named in the request URI.
	    state.sendMessageToNetwork(rqmsg.getBytes(StandardCharsets.UTF_8), state
		    .getProxy().getHost().getData(), state.getProxy()
		    .getPort());

	} catch (ComponentException e) {
	    if (state.isDebug()) {
		System.out
			.println("UANotLoggedIn.register - Component Exception");
		e.printStackTrace();
	    }

	    // Only ComponentException is turned into false. Runtime exceptions propagate to the caller
	    // of login.
	    return false;
	}

	return true;
    }

    /**
     * Calls <code>UAImpl.uninit()</code> to perform shutdown.
     * 
     * @param state
     *            <code>StateObject</code> wrapping the SIP user agent instance
     */
    public static boolean quit(SIPUAImpl state) {
	// uninit runs before the state moves to 206.
	state.uninit();
	state.setState(UAStates.STOP);
	return true;
    }
}
