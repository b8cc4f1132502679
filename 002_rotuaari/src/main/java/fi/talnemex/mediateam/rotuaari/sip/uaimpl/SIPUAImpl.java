/*
 * Implements a SIP user agent for presence and messaging. Client calls such as login, sendMessage,
 * sendUserData and watch requests, and every request or non-503 response from the stack, become
 * integer events passed to event(). event() hands them to the static handler for the current
 * state, giving it this object so it can call setState, the send methods and the fire* methods.
 * The fire* methods turn SIP headers into plain strings and notify three listener lists. init must
 * run before anything else, since it sets the factory, the user URL, the proxy address and the
 * sockets that later calls rely on.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.message.Message;
import fi.icecom.ipic.core.message.MessageCoder;
import fi.icecom.ipic.core.message.uri.HostPort;
import fi.icecom.ipic.core.message.uri.NameAddress;
import fi.icecom.ipic.sip.message.SIPRequest;
import fi.icecom.ipic.sip.message.SIPResponse;
import fi.icecom.ipic.sip.message.header.SIPFromParameters;
import fi.icecom.ipic.sip.message.header.SIPSubjectParameters;
import fi.icecom.ipic.sip.message.header.SIPToParameters;
import fi.icecom.ipic.sip.message.uri.SIPURL;
import fi.icecom.ipic.transport.NetworkConnection;
import fi.icecom.ipic.transport.udp.ConnectionlessSocket;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.sip.ua.InvalidAddressException;
import fi.talnemex.mediateam.rotuaari.sip.ua.InvalidUserIDException;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessenger;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessengerListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistry;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistryListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUAListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.UAStates;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates.StateObject;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates.UAIdle;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates.UALoggingIn;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates.UALoggingOut;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates.UANotLoggedIn;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates.UAStart;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SIPUAImpl implements SIPUA, StateObject, SIPMessenger,
		SIPRegistry {
	/**
	 * One of the UAStates constants; it picks the handler in event(). setState changes it, and so
	 * does fireEventConnectionTerminated, which writes it directly.
	 */
	private int m_UAState;

	/**
	 * Listeners are notified in the order they were added. Adding the same listener twice means it
	 * is called twice, and removeElement drops only the first copy.
	 */
	private Vector m_SIPUAListeners = new Vector();

	private Vector m_SIPRegistryListeners = new Vector();

	private Vector m_SIPMessengerListeners = new Vector();

	/**
	 * Keyed by the encoded Call-ID string; both getCall overloads read from it.
	 */
	private Hashtable m_calls = new Hashtable();

	/**
	 * This and m_SIPRegistry both hold this same instance, so getSIPMessenger and getSIPRegistry
	 * return this object under its narrower interfaces.
	 */
	private SIPMessenger m_SIPMessenger = null;

	private SIPRegistry m_SIPRegistry = null;


	/**
	 * Local port of the incoming socket. In UDP mode the outgoing socket binds the next port, so
	 * 5070 gives 5070 in and 5071 out.
	 */
	private int m_port;

	/**
	 * A full SIP URI string; init parses it into m_URL and throws InvalidUserIDException if that
	 * fails.
	 */
	private String m_userid;
	private RSIPFactory m_SIPFac;

	private String m_domain = null;

	private SIPURL m_URL; 

	private String m_localhost;

	private String m_proxyString;

	/**
	 * Built by init from m_proxyString. It is the address getProxy returns and the TCP target of
	 * establishConnectionToProxy.
	 */
	private HostPort m_proxy;

	private boolean m_debug;


	/**
	 * Stays null in TCP mode, where outgoing traffic goes through m_tcpConnection.
	 */
	private ConnectionlessSocket m_socketOut = null; 
 
	private ConnectionlessSocket m_socketIn = null; 

	/**
	 * Created on demand by establishConnectionToProxy and cleared by
	 * fireEventConnectionTerminated, so the next establish call opens a new connection.
	 */
	private NetworkConnection m_tcpConnection = null;

	private StackListenerThread m_listenerThread;

	/**
	 * Milliseconds that TimerWorkerThread passes to Thread.sleep on each loop.
	 */
	private int m_pingFreq;

	private TimerWorkerThread m_timerWorkerThread;

	private Vector m_outMsgQueue;

	private boolean m_useTCP = false;

	/**
	 * The constructor.
	 * 
	 * @param userid
	 *            the userid of the user (sip:userID@domain).
	 * @param localhost
	 *            the local address in the IP network.
	 * @param proxy
	 *            the address of the SIP proxy server.
	 * @param debug
	 *            turns debug print outs on if true.
	 */
	public SIPUAImpl(int port, String userid, String domain, String localhost, String proxy,
			boolean debug, int pingFreq, boolean usetcp) {
		// The constructor only stores settings. No parsing, socket binding or connecting happens
		// until init.
		m_port = port;
		m_userid = userid;
		m_domain = domain;
		m_localhost = localhost;
		m_proxyString = proxy;

		// The machine begins in START, and init's closing START event moves it on from there.
		m_UAState = UAStates.START;
		m_SIPMessenger = this;
		m_SIPRegistry = this;

		m_debug = debug;
		m_pingFreq = pingFreq;
		m_outMsgQueue = new Vector();

		m_useTCP = usetcp;
	}

	/* ##########################################################
	 *                       Interface Methods
	 * ##########################################################*/

	public void init(RSIPFactory fac) throws InvalidUserIDException, InvalidAddressException, Exception {
		// The factory is stored first because getRSIPFactory, and through it
		// convertNameAddressToUserID, depend on it.
		m_SIPFac = fac;
		try {
			// Any parse failure, whatever its cause, is reported only as InvalidUserIDException,
			// and its detail is lost.
			m_URL = fac.createSIPURL(m_userid);
			System.out.println(m_URL.getHost().getData());
		} catch (Exception e) {
			if(m_debug) System.out.println("SIPUAImpl.init - INVALID userid: "+m_userid);
			throw new InvalidUserIDException();
		}
		try {
			// Validates the proxy address, "host" or "host:port"; without a port the proxy is
			// addressed on port 5060, the standard SIP port.
			SIPURL proxyURL = fac.createSIPURL("sip:jeah@"+m_proxyString);
			// Only the host and port of the parsed proxy URL are kept; the user part is thrown
			// away.
			m_proxy = fac.getSIPFactory().createHostPort(proxyURL.getHost().getData(),proxyURL.getPort());
		} catch (Exception e) {
			if(m_debug) System.out.println("SIPUAImpl.init - INVALID proxy address: "+m_proxyString);
			e.printStackTrace();
			throw new InvalidAddressException();
		}
		try {
			// In TCP mode only the listening socket on m_port is bound. In UDP mode there are two
			// sockets, m_port for input and m_port+1 for output.
			if (m_useTCP) {
				m_socketIn = fac.createConnectionlessSocket();
				m_socketIn.setLocalPort(m_port);
			} else {
				m_socketOut = fac.createConnectionlessSocket();
				m_socketOut.setLocalPort(m_port+1);
				m_socketIn = fac.createConnectionlessSocket();
				m_socketIn.setLocalPort(m_port);
			}
		} catch(Exception e) {
			// If creating or binding the second UDP socket fails, the first one is closed so port
			// m_port+1 is not left bound. The original exception is then rethrown unchanged.
			if (m_socketOut != null) {
				m_socketOut.close();
				m_socketOut = null;
			}
			throw e;
		}
		// Everything OK -> INIT_OK
		event(SIPUAEvents.START, null);
	}

	/**
	 * TODO: This does nothing -> to be implemented
	 * 
	 */
	public void uninit() {
		if (m_debug) {
			System.out.println("SIPUAImpl.uninit() - NOT IMPLEMENTED");
		}
	}

	/**
	 * The result is whatever the state handler returns; sendUserData and thirdPartySendUserData
	 * treat a String result as an id. The state is read once, so a setState call made inside a
	 * handler takes effect from the next event. An unknown state logs the event and returns null.
	 */
	public Object event(int event, Object data) {
		if (m_debug) {
			System.out.println("SIPUAImpl.event - UAState:"
					+ UAStates.toString(m_UAState) + " event:"
					+ SIPUAEvents.toString(event));
		}

		switch (m_UAState) {
		case UAStates.START:
			return UAStart.event(event, this, data);
		case UAStates.NOT_LOGGED_IN:
			return UANotLoggedIn.event(event, this, data);
		case UAStates.LOGGING_IN:
			return UALoggingIn.event(event, this, data);
		case UAStates.IDLE:
			return UAIdle.event(event, this, data);
		case UAStates.LOGGING_OUT:
			return UALoggingOut.event(event, this, data);
		default:
			System.out
					.println("Invalid event for SIPUAImpl: "
							+ SIPUAEvents.toString(event));
			return null;
		}
	}

	/**
	 * Changes only the field. Listeners are not told here; handlers call fire* methods for that.
	 */
	public void setState(int newstate) {
		if (m_debug) {
			System.out.println("SIPUAImpl - UA state transfer: "
					+ UAStates.toString(m_UAState) + " -> "
					+ UAStates.toString(newstate));
		}
		m_UAState = newstate;
	}

	public RSIPFactory getRSIPFactory() {
		return m_SIPFac;
	}

	public int getPort() {
		return m_port;
	}

	public String getDomain() {
		return m_domain;
	}
	
	public SIPURL getUserURL() {
		return m_URL;
	}

	public String getLocalHost() {
		return m_localhost;
	}
	
	public boolean isDebug() {
		return m_debug;
	}

	public ConnectionlessSocket getSocketOut() {
		return m_socketOut;
	}

	public ConnectionlessSocket getSocketIn() {
		return m_socketIn;
	}

	public HostPort getProxy() {
		return m_proxy;
	}

	public boolean addSIPUAListener(SIPUAListener listener) {
		// A null listener is refused with false. Duplicates are accepted.
		if (listener == null)
			return false;
		m_SIPUAListeners.addElement(listener);
		return true;
	}

	public SIPMessenger getSIPMessenger() {
		return m_SIPMessenger;
	}

	public SIPRegistry getSIPRegistry() {
		return m_SIPRegistry;
	}

	/**
	 * Removes a registered SIPUAListener from the SIPUA.
	 * 
	 * 
	 * @param listener
	 *            a SIPUAListener to be removed.
	 * @return false if the listener has yet not been registered.
	 */
	public boolean removeSIPUAListener(SIPUAListener listener) {
		if (listener == null)
			return false;
		if (m_SIPUAListeners.contains(listener))
			return m_SIPUAListeners.removeElement(listener);
		else
			return false;
	}

	/*####################################################
	 *                        SIPRegistryListener Notifications
	 *######################################################
	 */
	
	public void fireEventReceivedUserData(NameAddress userNA, User data,
			String subject, boolean online) {
		// userid is null when the address cannot be parsed, and listeners still receive that null.
		String userid = convertNameAddressToUserID(userNA);
		int s = m_SIPRegistryListeners.size();
		for (int i = 0; i < s; i++) {
			((SIPRegistryListener) m_SIPRegistryListeners.elementAt(i))
					.receivedUserData(userid, data, subject, online);
		}
	}

	public void fireEventLoginFailed() {
		int s = m_SIPRegistryListeners.size();
		for (int i = 0; i < s; i++) {
			((SIPRegistryListener) m_SIPRegistryListeners.elementAt(i))
					.loginFailed();
		}
	}

	public void loginSucceeded() {
		int s = m_SIPRegistryListeners.size();
		for (int i = 0; i < s; i++) {
			((SIPRegistryListener) m_SIPRegistryListeners
					.elementAt(i)).loginSucceeded();
		}
	}
	
	public void fireEventSendingUserDataSucceeded(SIPResponse res) {
		int s = m_SIPRegistryListeners.size();
		// The id concatenates the tags of From, To, Call-ID and CSeq in that order, so tags "a",
		// "b", "c", "d" give "abcd". A null tag adds the text "null". The same recipe is used in
		// fireEventSendingUserDataFailed and fireEventMessageReceived.
		String id = new String(res.getHeader("From").getTag()
				+ res.getHeader("To").getTag()
				+ res.getHeader("Call-ID").getTag()
				+ res.getHeader("CSeq").getTag());
		for (int i = 0; i < s; i++) {
			((SIPRegistryListener) m_SIPRegistryListeners.elementAt(i))
					.sendingUserDataSucceeded(id);
		}
	}

	public void fireEventSendingUserDataFailed(SIPResponse res) {
		int s = m_SIPRegistryListeners.size();
		String id = new String(res.getHeader("From").getTag()
				+ res.getHeader("To").getTag()
				+ res.getHeader("Call-ID").getTag()
				+ res.getHeader("CSeq").getTag());
		for (int i = 0; i < s; i++) {
			((SIPRegistryListener) m_SIPRegistryListeners.elementAt(i))
					.sendingUserDataFailed(id);
		}
	}

	/*#######################################################
	 * Message Notifications 
	 * (requests from proxy) 
	 *######################################################
	 */
	public void fireEventMessageReceived(SIPRequest req) {

		int s = m_SIPMessengerListeners.size();
		String id = new String(req.getHeader("From").getTag()
				+ req.getHeader("To").getTag() + req.getHeader("Call-ID").getTag()
				+ req.getHeader("CSeq").getTag());
		String message = "";

		// With no body, or if encoding fails, the message stays "". Otherwise the encoded body is
		// trimmed of surrounding whitespace.
		if (req.getBody() != null) {
			try {
				message = req.getBody().encode(null).trim();
			} catch (ComponentException e) {
				if (isDebug()) {
					System.out
							.println("UALoggedIn.notifyReceived - ERROR: Unable to encode the MESSAGE body");
					e.printStackTrace();
				}
			}
		}

		String subject = "";
		// The Subject header is optional, and the subject defaults to "".
		if (req.getHeader("Subject") != null) {
			SIPSubjectParameters params = (SIPSubjectParameters) (req
					.getHeader("Subject").getParameters());
			subject = params.getSubject();
		}
		SIPFromParameters fp = (SIPFromParameters) req.getHeader(
				"From").getParameters();
		// The sender id comes from the From header and is null if that address cannot be parsed.
		String userid = convertNameAddressToUserID(fp.getNameAddress());

		for (int i = 0; i < s; i++) {
			( (SIPMessengerListener) (m_SIPMessengerListeners
					.elementAt(i))).messageReceived(message, subject, userid, id);
		}
	}
	
	/**
	 * Broadcasts to the registry, messenger and UA listeners in that order. messageReceived calls
	 * it for any 503 response instead of raising an event, so the UA state does not change.
	 */
	public void fireEventServerBusy() {
		// Notify SIPRegistryListeners
		int s = m_SIPRegistryListeners.size();
		for (int i = 0; i < s; i++) {
			( (SIPRegistryListener) (m_SIPRegistryListeners
					.elementAt(i))).serverBusy();
		}
		// Notify SIPMessengerListeners
		s = m_SIPMessengerListeners.size();
		for (int i = 0; i < s; i++) {
			( (SIPMessengerListener) (m_SIPMessengerListeners
					.elementAt(i))).serverBusy();
		}
		// Notify SIPUAListeners
		s = m_SIPUAListeners.size();
		for (int i = 0; i < s; i++) {
			( (SIPUAListener) (m_SIPUAListeners
					.elementAt(i))).serverBusy();
		}
	}

	public void fireEventUserNotRegistered(NameAddress userNA) {
		int s = m_SIPRegistryListeners.size();
		String to = convertNameAddressToUserID(userNA);
		for (int i = 0; i < s; i++) {
			( (SIPRegistryListener) (m_SIPRegistryListeners
					.elementAt(i))).userNotRegistered(to,null);
		}
	}

	/*#######################################################
	 * Watcher Notifications 
	 * (requests from proxy) 
	 *######################################################
	 */
	public void fireEventReceivedRequestToWatch(NameAddress watcherNA, String subject) {
		int s = m_SIPRegistryListeners.size();
		String watcher = convertNameAddressToUserID(watcherNA);

		// An unparsable watcher address drops the request, and no listener is called.
		if(watcher == null) return;
		
		for (int i = 0; i < s; i++) {
			( (SIPRegistryListener) (m_SIPRegistryListeners
					.elementAt(i))).receivedRequestToWatch(watcher, subject);
		}
	}
	
	public void fireEventLoggedOut() {
		// Notify SIPRegistryListeners
		int s = m_SIPRegistryListeners.size();
		for (int i = 0; i < s; i++) {
			( (SIPRegistryListener) (m_SIPRegistryListeners
					.elementAt(i))).loggedOut();
		}
	}
	
	/**
	 * References to the TCP connection and listener thread are dropped so that
	 * establishConnectionToProxy builds new ones on its next call. connectionFailed goes to all
	 * three lists first; then the state is set to NOT_LOGGED_IN directly, without setState and its
	 * debug print, and registry listeners get loggedOut.
	 */
	public void fireEventConnectionTerminated(ConnectionlessSocket udp, NetworkConnection tcp) {
		// Notify SIPRegistryListeners
		int s = m_SIPRegistryListeners.size();
		m_tcpConnection = null;
		m_listenerThread = null;
		for (int i = 0; i < s; i++) {
			( (SIPRegistryListener) (m_SIPRegistryListeners
					.elementAt(i))).connectionFailed();
		}
		// Notify SIPMessengerListeners
		s = m_SIPMessengerListeners.size();
		for (int i = 0; i < s; i++) {
			( (SIPMessengerListener) (m_SIPMessengerListeners
					.elementAt(i))).connectionFailed();
		}
		// Notify SIPUAListeners
		s = m_SIPUAListeners.size();
		for (int i = 0; i < s; i++) {
			( (SIPUAListener) (m_SIPUAListeners
					.elementAt(i))).connectionFailed();
		}
		
		m_UAState = UAStates.NOT_LOGGED_IN;
		fireEventLoggedOut();		// Notify listeners about state change
	}
	
	/*#######################################################
	 * Sending Confirmations (for client) 
	 * (responses from proxy) 
	 *######################################################
	 */
	public void fireEventSendingMessageSucceeded(SIPResponse res) {
		// The Enumeration reads the live Vector. The recipient comes from the To header, and the
		// third callback argument is always null.
		Enumeration i = m_SIPMessengerListeners.elements();
		String subject = "";
		SIPToParameters params = (SIPToParameters)res.getHeader(
				"To").getParameters();
		String to = convertNameAddressToUserID(params.getNameAddress());
		if (res.getHeader("Subject") != null) {
			SIPSubjectParameters subjparams = (SIPSubjectParameters)(res.getHeader(
					"Subject").getParameters());
			subject = subjparams.getSubject();
		}
				
		while (i.hasMoreElements()) {
			( (SIPMessengerListener) i.nextElement()).sendMesssageSucceeded(subject,to,null);
		}
	}
	
	public void fireEventSendingMessageFailed(SIPResponse res) {
		Enumeration i = m_SIPMessengerListeners.elements();
		String subject = "";
		SIPToParameters params = (SIPToParameters)res.getHeader(
				"To").getParameters();
		String to = convertNameAddressToUserID(params.getNameAddress());
		if (res.getHeader("Subject") != null) {
			SIPSubjectParameters subjparams = (SIPSubjectParameters)(res.getHeader(
					"Subject").getParameters());
			subject = subjparams.getSubject();
		}
				
		while (i.hasMoreElements()) {
			( (SIPMessengerListener) i.nextElement()).sendMessageFailed(subject,to,null);
		}
	}
	
	// Converts a NameAddress to "user@host[:port]"; returns null if the address is invalid
	private String convertNameAddressToUserID(NameAddress na) {
		SIPURL url = null;
		try {
			url = getRSIPFactory().createSIPURL(na.getAddress().encode(null));
		} catch (Exception e) {
			if(isDebug()) System.out.println("SIPUAImpl.convertNameAddressToUserID - ERROR: invalid watcher userid");
			return null;
		}
		String retval;
		if (url.getPort() != 5060) {
			retval = url.getUser()+"@"+url.getHost().getData()+":"+url.getPort();
		} else {
			retval = url.getUser()+"@"+url.getHost().getData();
		}
		return retval;
	}

	public void requestToWatchAccepted(NameAddress presentityNA) {
		int s = m_SIPRegistryListeners.size();
		String presentity = convertNameAddressToUserID(presentityNA);
		if(presentity == null) return;
		for (int i = 0; i < s; i++) {
			( (SIPRegistryListener) (m_SIPRegistryListeners
					.elementAt(i))).requestToWatchAccepted(presentity);
		}
	}
	
	/*#############################################
	 *  Input from SIP Stack
	 *#############################################
	 */
	protected void messageReceived(Message msg) {
		// Requests go to the state machine as REQUEST_RECEIVED with the message attached. In debug
		// mode the start line is printed first, and a failure to print is only logged.
		if (msg instanceof fi.icecom.ipic.sip.message.SIPRequest) {
			if (m_debug) {
				try {
					System.out.println("Message received SIPRequest: "
							+ msg.encodeStartLine());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			event(SIPUAEvents.REQUEST_RECEIVED, msg);
			return;
		} else if (msg instanceof fi.icecom.ipic.sip.message.SIPResponse) {
			if (m_debug) {
				try {
					System.out.println("Message received SIPResponse: "
							+ msg.encodeStartLine());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A 503 short-circuits to the server-busy broadcast. All other responses reach the
			// state machine as RESPONSE_RECEIVED. A Message that is neither a request nor a
			// response is ignored.
			if ( ((SIPResponse)msg).getResultCode() == 503) {
				// The server was busy
				fireEventServerBusy();
				return;
			}
			event(SIPUAEvents.RESPONSE_RECEIVED, msg);
			return;
		}
	}

	public void acceptInvite(String userid, String callid) {
		if (m_debug) {
			System.out.println("SIPUAImpl.acceptInvite - NOT IMPLEMENTED");
		}
	}

	// TODO: This does nothing -> to be implemented
	public int getMessageState(String messageid) {
		if (m_debug) {
			System.out.println("SIPUAImpl.getMessageState - NOT IMPLEMENTED");
		}

		return 0;
	}

	public void rejectInvite(String userid, String callid) {
		if (m_debug) {
			System.out.println("SIPUAImpl.rejectInvite - NOT IMPLEMENTED");
		}
	}

	public boolean addSIPMessengerListener(SIPMessengerListener listener) {
		m_SIPMessengerListeners.addElement(listener);
		return true;
	}

	public boolean removeSIPMessengerListener(SIPMessengerListener listener) {
		m_SIPMessengerListeners.removeElement(listener);
		return true;
	}

	public void sendBye(String subject, String userid, String callid) {
		if (m_debug) {
			System.out.println("SIPUAImpl.sendBye - NOT IMPLEMENTED");
		}
	}

	public String sendInvite(String subject, String userid) {
		if (m_debug) {
			System.out.println("SIPUAImpl.sendInvite - NOT IMPLEMENTED");
		}
		return null;
	}


	/**
	 * Triggers sending of a message.
	 * 
	 * 
	 * @param userid
	 *            the userID of the receiver.
	 * @param subject
	 *            the subject of the message.
	 * @param message
	 *            the message to be sent.
	 * @return a fixed placeholder MessageID.
	 */
	public String sendMessage(String userid, String callid, 
			String subject, String message) {
		// The state handler's return value is discarded, so the returned string says nothing about
		// whether sending worked.
		MessageData md = new MessageData(userid, callid, subject, message);
		event(SIPUAEvents.SEND_MESSAGE, md);
		return "kukkuu";
	}


	/**
	 * Sends raw message bytes over TCP or UDP.
	 * 
	 * 
	 * @param msg
	 *            the encoded message.
	 * @param address
	 *            the destination address.
	 */
	public void sendMessageToNetwork(byte[] msg, String address, int port)
			throws ComponentException {
		// Over TCP the address and port are ignored and the bytes go over the single proxy
		// connection. establishConnectionToProxy must have run first, or a ComponentException is
		// thrown. Over UDP the bytes leave from the m_port+1 socket to the given address.
		if (m_useTCP) {
			if (m_debug) System.out.println("ENTER sending TCP message to "+address+":"+port);
			if (m_tcpConnection == null) {
				System.out.println("SIPUAImpl.sendMessageToNetwork: m_tcpConnection == null!!!");
				throw new ComponentException("no TCP connection to the SIP proxy");
			}
			m_tcpConnection.send(msg);
			if (m_debug) System.out.println("EXIT sending TCP message");
		} else {
			m_socketOut.send(msg, address, port);
		}
	}

	// TODO: This does nothing -> to be implemented
	public int getCallState(String callid) {
		if (m_debug) {
			System.out.println("SIPUAImpl.getCallState - NOT IMPLEMENTED");
		}
		return 0;
	}

	public void connectionFailed(String userID, String proxyIP, String userData) {
		if (m_debug) {
			System.out.println("SIPUAImpl.connectionFailed - NOT IMPLEMENTED");
		}
	}

	public boolean removeSIPRegistryListener(SIPRegistryListener listener) {
		return m_SIPRegistryListeners.removeElement(listener);
	}

	public boolean addSIPRegistryListener(SIPRegistryListener listener) {
		m_SIPRegistryListeners.addElement(listener);
		return true;
	}

	/**
	 * Triggers login of the registered userid.
	 * 
	 */
	public void login(Integer expires) {
		if (m_debug) {
			System.out.println("SIPUAImpl.login(Integer expires)");
		}
		event(SIPUAEvents.LOGIN, expires);
	}

	/**
	 * Triggers logout of the registered userid.
	 * 
	 */
	public void logout() {
		if (m_debug) {
			System.out.println("SIPUAImpl.logout()");
		}
		event(SIPUAEvents.LOGOUT, null);
	}

	/**
	 * Triggers start of the userdata sending using SIP PUBLISH.
	 * 
	 */
	public String sendUserData(User userData, String subject) {
		UserData ud = new UserData(userData, subject);
		// A null result while IDLE is treated as a lost connection: listeners get connectionFailed
		// and loggedOut, and the state drops to NOT_LOGGED_IN.
		Object retVal = event(SIPUAEvents.SEND_USER_DATA,ud);
		if (retVal == null) System.out.println("UAIMPL: sending userdata failed!");
		if (retVal == null && m_UAState == UAStates.IDLE) {
			fireEventConnectionTerminated(null,m_tcpConnection);
		}
		// A state that can't send (not logged in, logging in or out) answers false: no id either.
		return retVal instanceof String ? (String)retVal : null;
	}

	public String thirdPartySendUserData(String userid, User userData, String subject) {
		ThirdPartyData tpdata = new ThirdPartyData(userid, userData, subject);
		// Same dispatch as sendUserData, but a null result here does not tear down the connection.
		Object retVal = event(SIPUAEvents.THIRD_PARTY_SEND_USER_DATA,tpdata);
		return retVal instanceof String ? (String)retVal : null;
	}

	// TODO: This does nothing -> to be implemented
	public int getUAState() {
		if (m_debug) {
			System.out.println("SIPUAImpl.getUAState - NOT IMPLEMENTED");
		}
		return 0;
	}

	public boolean sendRequestToWatch(String userid, String subject) {
		// A watch request carries no call id and no message text. The method returns true whatever
		// the handler does.
		MessageData md = new MessageData(userid, null, subject, null);
		event(SIPUAEvents.SEND_REQUEST_TO_WATCH, md);
		return true;
	}

	/** Accepts a request to watch a user.
	 * 
	 * @param userid which requested to watch us
	 */
	public boolean acceptRequestToWatch(String userid) {
		// Returns false whatever the handler does.
		event(SIPUAEvents.ACCEPT_REQUEST_TO_WATCH, userid);
		return false;
	}

	/** Rejects a request to watch a user.
	 * 
	 * @param userid which requested to watch us
	 */
	
	public boolean rejectRequestToWatch(String userid) {
		if (m_debug) {
			System.out.println("SIPUAImpl.rejectRequestToWatch - NOT IMPLEMENTED");
		}
		return false;
	}

	public SIPCallImpl getCall(String callid) {
		return (SIPCallImpl) m_calls.get(callid);
	}

	public SIPCallImpl getCall(SIPRequest req) {
		String callid = null;
		try {
			// The Call-ID is encoded to text to match the keys of m_calls. An encoding failure
			// returns null, the same as an unknown call.
			callid = req.getCallLeg().getCallID().encode(null);
		} catch (ComponentException ce) {
			return null;
		}
		return getCall(callid);
	}

	/**
	 * A static nested class with an explicit owner, through which it reads m_debug and m_pingFreq.
	 */
	private static class TimerWorkerThread extends Thread {
		private ConnectionlessSocket m_udpSocket;
		private MessageCoder m_stackMsgCoder;
		private boolean m_alive;
		private final SIPUAImpl owner;

		public TimerWorkerThread(SIPUAImpl owner, ConnectionlessSocket soc,
				MessageCoder cod) {
			this.owner = owner;
			m_alive = true;
			m_udpSocket = soc;
			m_stackMsgCoder = cod;
		}

		public void run() {
			if (owner.m_debug) {
				System.out.println("SIPUAImpl.TimerWorkerThread.start()");
			}
			// Each pass sleeps m_pingFreq milliseconds. An interrupt is printed only in debug
			// mode, and the loop goes on.
			while (m_alive) {
				try {
					sleep(owner.m_pingFreq); 
				} catch(InterruptedException ie) {
					if(owner.m_debug) ie.printStackTrace();
				}
			}
		}
	}

	public void establishConnectionToProxy() throws Exception {
		// Does nothing in UDP mode. In TCP mode each part is created only while its field is null,
		// so repeated calls reuse the live connection and thread.
		if (m_useTCP) {
			if (m_tcpConnection == null) {
				m_tcpConnection = m_SIPFac.createTCPConnection(m_proxy.getHost().getData(),
						m_proxy.getPort());
				// A null from the factory becomes an exception and leaves m_tcpConnection null, so
				// a later call tries again.
				if (m_tcpConnection == null) {
					throw new Exception("m_tcpConnection null even though tcp connection exists");
				}
			}
			if (m_listenerThread == null) {
				// The listener thread gets both the incoming UDP socket and the TCP connection
				// along with the stack's message coder. It runs on a new named Thread.
				m_listenerThread = new StackListenerThread(this,
						m_socketIn, m_SIPFac.getStackMsgCoder(),
						m_tcpConnection, m_useTCP, m_debug);
				new Thread(m_listenerThread,"SIPUAImpl StackListenerThread").start();
			}
			System.out.println("establishConnectionToProxy finished");
		}
	}
}
