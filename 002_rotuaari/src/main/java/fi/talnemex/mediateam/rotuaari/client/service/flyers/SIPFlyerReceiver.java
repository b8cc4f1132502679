package fi.talnemex.mediateam.rotuaari.client.service.flyers;

import electric.xml.Document;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.encoded.EncodedReader;

import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.Condition;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessenger;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessengerListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Connects to the flyer server, and listens for flyers. Incoming
 * flyers are forwarded to <code>FlyerService</code>.
 */
public class SIPFlyerReceiver implements SIPMessengerListener {

	// for invite wait synchronization
	private final int INVITE_ACTIVE = 10;
	private final int INVITE_FAILED = 20;
	private final int INVITE_INACTIVE = 0;
	private int inviteState = INVITE_INACTIVE;
	private Object inviteWaitSync = new Object();
	
	private String callID;	// SIP call id
	private SIPMessenger messenger;
	private FlyerService flyerService;
	private ServiceContainer serviceContainer;	// Other services, preferences, etc. may be needed
	
	/**
	 * Constructor
	 * @param messenger SIP Messenger used to access the functions of SIP User Agent.
	 * @param flyerService
	 */
	public SIPFlyerReceiver(SIPMessenger messenger, FlyerService flyerService, ServiceContainer container) {
		this.messenger = messenger;
		this.flyerService = flyerService;
		this.serviceContainer = container;
		messenger.addSIPMessengerListener(this);
	}
	
	/**
	 * Start receiving (send invite)
	 */
	public void startReceiving() {
		
		// Send invite if active call not present
		if (inviteState != INVITE_ACTIVE) {
			callID = messenger.sendInvite("Send me flyers!", "flyer.manager@sip.flyers.example");
		}
	}
	
		
	/**
	 * Stop receiving (send bye)
	 */
	public void stopReceiving() {
		if (inviteState == INVITE_ACTIVE) {
			messenger.sendBye("Don't send me flyers!", "flyer.manager@sip.flyers.example", callID);
		}
	}

	// Methods required by SIPMessengerListener interface: many of them are not used here!
	public void remoteUserDataReceived(User data, String	userid, String	callid) { }
	public int	connectionFailed() {
		return 0;
	}
	public void	serverBusy() {
		System.out.println("***********SERVER BUSY NOT IMPLEMENTED*************");
		
	}

	/**
	 * Receives incoming message (flyers), and asks it to be processed.
	 */
	public void	messageReceived(String message, String subject, String userid, String	callid) {
		
		// Accept only messages from the entity manager that carry the flyer subject, since
		// the entity manager may also send other messages to the mobile client.
		if (userid.equals(RServer.SIP_ID) && subject.equals("fi.talnemex.mediateam.rotuaari.server.flyer")) {

			// Extract information from the XML document
			Document doc = null;
			Vector newFlyers = null;
			try {
				doc = new Document(message);
				IReader reader = new EncodedReader(doc.getElement("flyers"));
				newFlyers = (Vector)reader.readObject();
			} catch (ParseException e) {
				System.out.println("Message was not valid xml");
                     return; // xml broken, complain.
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			User currentUser = serviceContainer.getCurrentUser();
			Vector received = (Vector)currentUser.getAttribute("/entity/flyer/received");
			Vector discarded = (Vector)currentUser.getAttribute("/entity/flyer/discarded");
			Hashtable pending = (Hashtable)currentUser.getAttribute("/entity/flyer/pending");
			boolean receivedChanged = false;
			boolean pendingChanged = false;
			
			if (received == null)
				received = new Vector();
			Enumeration flyerids = newFlyers.elements();
				
			// Loop through the flyers we got from message.
			while (flyerids.hasMoreElements()) {
				Object flyerID = flyerids.nextElement();
				boolean found = false;
				boolean wasPending = false;
				if (received.contains(flyerID))
					found = true;
				if (discarded != null && discarded.contains(flyerID))
					found = true;
				if (pending != null && pending.containsKey(flyerID)) {
					wasPending = checkPendingParams((Hashtable) pending.get(flyerID));
					found = !wasPending;
					if (wasPending) {
						// Remove from pending, otherwise keep same as before.
						pending.remove(flyerID);
						pendingChanged = true;
					}
				}
				if (!found) {
					// Set flyer received
					if (!received.contains(flyerID)) {
						received.addElement(flyerID);
						receivedChanged = true;
					}
					flyerService.flyerReceived((String)flyerID, !wasPending);
				}
			}
			if (pendingChanged)
				currentUser.setAttribute("/entity/flyer/pending", pending);
			if (receivedChanged)
				currentUser.setAttribute("/entity/flyer/received", received);
		}
	}
	
	/*
	 * Determines whether to notify the user or not. If nothing other happens,
	 * the notification SHALL happen.
	 *
	 * @return true if notification should happen.
	 */
	private boolean checkPendingParams(Hashtable params) {
			// See conditions
			Enumeration e = params.elements();
			try {
				while(e.hasMoreElements()) {
					Condition c = (Condition)e.nextElement();
						if (!c.isFulfilled(serviceContainer.getCurrentUser()))
							return false;
				}
			} catch (NullPointerException npe) {
				System.out.println("Caught NullPointerException - accepting flyer!");
				return true;
			}
	return true;
	}	
	
	
	// Methods required by SIPMessengerListener interface: many of them are not used here!
	
	public void remoteUserDataReceived(String data, String	userid, String	callid) { }
	public void callEnded(String callid, String	reason) { }
	public void remoteUserLeft(String userid, String callid, String	subject) { }
	public void sendMessageFailed(String subject, String userid, String	callid) { }
	public void sendMesssageSucceeded(String subject, String userid, String	callid) { }
	public void inviteReceived(String userid, String callid, String	subject) { }
	public void inviteFailed(String callid) { }
	public void callActive(String callid) { }
}
