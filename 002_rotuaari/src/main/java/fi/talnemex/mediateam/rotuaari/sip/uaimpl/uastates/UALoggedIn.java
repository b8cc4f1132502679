/*
 * Handles the SIP traffic of a logged-in user agent. Static helpers build, encode and send
 * REGISTER, SUBSCRIBE, NOTIFY and MESSAGE requests, and answer incoming SUBSCRIBE, NOTIFY and
 * MESSAGE requests. Each helper takes the SIPUAImpl as shared context for the SIP factory, its own
 * addresses, the debug flag and network output. Outgoing messages are built header by header,
 * encoded to text by the stack coder, and sent as UTF-8 bytes to the proxy host. Responses are
 * routed by their CSeq method to success or failure events. Boolean results report whether
 * handling or sending went through; the register helpers return a string built from header tags,
 * or null.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.message.body.ExtensionBody;
import fi.icecom.ipic.core.message.header.ExtensionHeader;
import fi.icecom.ipic.core.message.header.ExtensionParameters;
import fi.icecom.ipic.core.message.header.Header;
import fi.icecom.ipic.core.message.uri.NameAddress;
import fi.icecom.ipic.sip.message.SIPFactory;
import fi.icecom.ipic.sip.message.SIPRequest;
import fi.icecom.ipic.sip.message.SIPResponse;
import fi.icecom.ipic.sip.message.header.SIPCSeqParameters;
import fi.icecom.ipic.sip.message.header.SIPExpiresParameters;
import fi.icecom.ipic.sip.message.header.SIPFromParameters;
import fi.icecom.ipic.sip.message.header.SIPSubjectParameters;
import fi.icecom.ipic.sip.message.header.SIPToParameters;
import fi.icecom.ipic.sip.message.uri.SIPURL;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.MessageData;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPTransactionImpl;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAImpl;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.ThirdPartyData;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.UserData;

import java.nio.charset.StandardCharsets;

public class UALoggedIn {

	/**
	 * Registers again with a one-hour expiry (3600 seconds). The user's toString becomes the XPIDF
	 * body and the data's subject goes in a Subject header; returns reRegister's result, which is
	 * null on failure.
	 */
	protected static String sendUserData( SIPUAImpl uaimpl, UserData data ) {
		return reRegister( uaimpl, data.getUser().toString(), 3600L, data.getSubject() );
	}

	/**
	 * Delegates to the private overload, which registers for the address held in the
	 * ThirdPartyData instead of the agent's own user URL.
	 */
	protected static String thirdPartySendUserData( SIPUAImpl uaimpl, ThirdPartyData data ) {
		return reRegister( uaimpl, data );
	}

	/**
	 * Returns true without sending any response to the INVITE.
	 */
	protected static Boolean inviteReceived( SIPUAImpl uaimpl, SIPRequest req ) {
		req.getMethod().getMethod();

		return new Boolean(true);
	}
	
	protected static Boolean acceptInvite( SIPUAImpl uaimpl, SIPTransactionImpl trans ) {
		return new Boolean(false);
	}

	protected static Boolean rejectInvite( SIPUAImpl uaimpl, SIPTransactionImpl trans ) {
		return new Boolean(false);
	}

	/**
	 * Encodes the already built request unchanged and sends it to the proxy's host and port.
	 * Answers false only when encoding or sending throws ComponentException.
	 */
	protected static Boolean sendInvite( SIPUAImpl uaimpl, SIPRequest req ) {
		try{
			String rqmsg = uaimpl.getRSIPFactory().getStackMsgCoder().encodeMessage(req);

			if( uaimpl.isDebug() )
				System.out.println( "Send INVITE:\n"+rqmsg );
			uaimpl.sendMessageToNetwork( rqmsg.getBytes(StandardCharsets.UTF_8),
				uaimpl.getProxy().getHost().getData(), uaimpl.getProxy().getPort() );
		} catch( ComponentException e ) {
			if( uaimpl.isDebug() ) e.printStackTrace();
			return new Boolean(false);
		}

		return new Boolean(true);
	}

	/**
	 * Answers an incoming SUBSCRIBE with 202, then sends a NOTIFY with state pending to the From
	 * address. Returns false if the 202 could not be built or sent; otherwise returns whether the
	 * NOTIFY went out.
	 */
	protected static Boolean subscribeReceived( SIPUAImpl uaimpl, SIPRequest req ) {
		SIPResponse   res     = null;
		NameAddress   watcherNA;
		String        subject = "";

		try {
			res = (SIPResponse) uaimpl.getRSIPFactory().getSIPFactory().createResponse( req, 202, "FOO" );
		} catch( ComponentException e ) {
			System.out.println( "FATAL ERROR!!" );
			e.printStackTrace();
			return new Boolean(false);
		}

		// Stops before any NOTIFY when the 202 could not be sent, so no NOTIFY follows an
		// unanswered SUBSCRIBE.
		if( !sendResponse( res, uaimpl ) )
			return new Boolean(false);

		SIPFromParameters fp = (SIPFromParameters)req.getHeader("From").getParameters();
		watcherNA = fp.getNameAddress();
		// send notify with extension header
		Boolean retval = sendNotify( uaimpl, watcherNA, "pending" );

		// Subject stays an empty string when the SUBSCRIBE carries no Subject header.
		if( req.getHeader("Subject")!=null ) {
			SIPSubjectParameters params = (SIPSubjectParameters)req.getHeader("Subject").getParameters();
			subject = params.getSubject();
		}

		// let the interface know about incoming SUBSCRIBE request only when the NOTIFY was sent
		if( retval )
			uaimpl.fireEventReceivedRequestToWatch( watcherNA, subject );

		return retval;
	}

	/**
	 * Answers 200 OK first, then reports presence data only when Subscription-State is active or
	 * pending, compared ignoring case. Any other state, a missing header or a missing body returns
	 * true without firing an event.
	 */
	protected static Boolean notifyReceived( SIPUAImpl uaimpl, SIPRequest req ) {
		SIPResponse      res   = null;
		String           value = null;
		
		// create response
		try {
			res = (SIPResponse) uaimpl.getRSIPFactory().getSIPFactory().createResponse( req, 200, "OK" );
		} catch(ComponentException e) {
			System.out.println( "FATAL ERROR!!" );
			e.printStackTrace();
			return new Boolean(false);
		}
		// send response
		if( !sendResponse( res, uaimpl ) )
			return new Boolean(false);

		// parse Subscription-State header
		if( req.getHeader("Subscription-State")!=null ) {
			try {
				// The comparison below uses the whole encoded parameter text of the header, not a
				// separately parsed token.
				value = req.getHeader("Subscription-State").getParameters().encode(null);
			} catch(ComponentException e) {
				if( uaimpl.isDebug() ) e.printStackTrace();
				return new Boolean(false);
			}

			if( value.equalsIgnoreCase("active") || value.equalsIgnoreCase("pending") ) {
				// parse the body
				SIPFromParameters fp = (SIPFromParameters)req.getHeader("From").getParameters();
				String            b  = "";
				if( req.getBody()!=null ) {
					try {
						// If encoding throws, b stays empty and createUser below is still called
						// with the empty string.
						b = req.getBody().encode(null);
					} catch(ComponentException e) {
						if( uaimpl.isDebug() ) {
							System.out.println("UALoggedIn.notifyReceived - ERROR: Unable to encode the NOTIFY body");
							e.printStackTrace();
						}
					}
					// create the user from the body
					User u = uaimpl.getRSIPFactory().createUser(b);

					// Subject defaults to empty when the NOTIFY has no Subject header.
					String subject = "";
					if( req.getHeader("Subject")!=null ) {
						SIPSubjectParameters params = (SIPSubjectParameters)req.getHeader("Subject").getParameters();
						subject = params.getSubject();
					}

					// notify user interface that data was received
					if( value.equalsIgnoreCase("active") )
						uaimpl.fireEventReceivedUserData( fp.getNameAddress(), u, subject, true );
					else
						uaimpl.fireEventReceivedUserData( fp.getNameAddress(), u, subject, false );
				}
			}
			return new Boolean(true);
		}

		return new Boolean(true);
	}

	/**
	 * Dispatches a response by the method named in its CSeq header. For example, a 486 to MESSAGE
	 * fires the message-failed event and falls through to return false, while a 180 to REGISTER
	 * returns true with no event. Responses to any other method return false.
	 */
	protected static Boolean responseReceived( SIPUAImpl uaimpl, SIPResponse res ) {
		SIPCSeqParameters   params = (SIPCSeqParameters)res.getHeader("CSeq").getParameters();

		// For SUBSCRIBE only 404 is handled: it reports the To address as not registered and
		// returns true. Every other code, 2xx included, returns false.
		if( params.getMethod().getMethod().compareTo("SUBSCRIBE")==0 ) {
			if( res.getResultCode()==404 ) {
				SIPToParameters tp = (SIPToParameters)res.getHeader("To").getParameters();
				uaimpl.fireEventUserNotRegistered( tp.getNameAddress() );

				return new Boolean(true);
			}
			return new Boolean(false);
		}

		if( params.getMethod().getMethod().compareTo("REGISTER")==0 ) {
			// Provisional codes below 200 are accepted without an event; only final answers decide
			// success or failure.
			if( res.getResultCode()<200 ) {
				return new Boolean(true);
			} else if( res.getResultCode()<300 ) {
				uaimpl.fireEventSendingUserDataSucceeded( res );
				return new Boolean(true);
			} else if( res.getResultCode()>=300 ) {
				uaimpl.fireEventSendingUserDataFailed( res );
				if( uaimpl.isDebug() )
					System.out.println("RESPONSE error: "+res.getResultCode()+" "+res.getReason());
				return new Boolean(false);
			}
		}

		if( params.getMethod().getMethod().compareTo("MESSAGE")==0 ) {
			if( res.getResultCode()<200 ) {
				return new Boolean(true);
			} else if( res.getResultCode()<300 ) {
				uaimpl.fireEventSendingMessageSucceeded( res );
				return new Boolean(true);
			} else if( res.getResultCode()>=300 ) {
				// After firing the failure event, this branch falls through to the final return
				// false.
				uaimpl.fireEventSendingMessageFailed( res );
				if( uaimpl.isDebug() )
					System.out.println("RESPONSE error: "+res.getResultCode()+" "+res.getReason());
			}
		}

		return new Boolean(false);
	}

	/**
	 * Encodes the response and sends it to the proxy's host and port, not to an address taken from
	 * the request. Returns false when encoding or sending throws ComponentException.
	 */
	protected static Boolean sendResponse( SIPResponse res, SIPUAImpl uaimpl ) {
		try{
			String resmsg = uaimpl.getRSIPFactory().getStackMsgCoder().encodeMessage(res);
			if( uaimpl.isDebug() )
				System.out.println("Send RESPONSE:\n"+resmsg);

			uaimpl.sendMessageToNetwork( resmsg.getBytes(StandardCharsets.UTF_8),
				uaimpl.getProxy().getHost().getData(), uaimpl.getProxy().getPort() );
		} catch( ComponentException e ) {
			if( uaimpl.isDebug() ) e.printStackTrace();
			return new Boolean(false);
		}
		return new Boolean(true);
	}

	/**
	 * The Request-URI is the presence agent of the UA's domain, and To names the presentity. Each call uses a
	 * new Call-ID with CSeq 1.
	 */
	protected static Boolean sendRequestToWatch( SIPUAImpl uaimpl, MessageData presentity ) {
		String      rqmsg  = null;
		Header      x      = null;
		SIPRequest  rq     = null;
		SIPFactory  icefac = uaimpl.getRSIPFactory().getSIPFactory();

		// gather some temporary data for some contact headers 
		int    port      = uaimpl.getPort();
		SIPURL userURL   = uaimpl.getUserURL();
		String localhost = uaimpl.getLocalHost();

	 	// check that the presentity is a valid watchable address
		try {
			// Only the exception matters here. The parsed URL is discarded, and a userID that does
			// not parse as a SIP URL returns false before any request is built.
			icefac.createSIPURL( "sip:"+presentity.getUserID() );
		} catch( ComponentException e ) {
			if( uaimpl.isDebug() )
				System.out.println("UALoggedIn.sendRequestToWatch - ERROR: Invalid presentity address");
			return new Boolean(false);
		}

		try{
			// create a request and link required header to it
			rq = icefac.createRequest("SUBSCRIBE","sip:presence_agent.rotuaari@"+uaimpl.getDomain());

			// FROM
			x = icefac.createFrom( userURL.getHost().getData(), 5060, userURL.getUser(), null, false );
			// The From header just built uses the user URL's host with port 5060 fixed, while Via
			// below carries the local host and the agent's own port.
			rq.addHeader(x);

			// TO
			rq.addHeader( icefac.createTo("sip:"+presentity.getUserID(),"",false) );

			// CALL-ID
			rq.addHeader( icefac.createCallID() );

			// CSEQ
			rq.addHeader( icefac.createCSeq( "SUBSCRIBE", 1 ) );

			// VIA
			rq.addHeader( icefac.createVia( localhost, port ) );

			// Subject
			rq.addHeader( icefac.createSubject( presentity.getSubject() ) );

			// send the message to the network
			rqmsg = uaimpl.getRSIPFactory().getStackMsgCoder().encodeMessage(rq);

			if( uaimpl.isDebug() )
				System.out.println("Send SUBSCRIBE:\n"+rqmsg);
			uaimpl.sendMessageToNetwork( rqmsg.getBytes(StandardCharsets.UTF_8),
				uaimpl.getProxy().getHost().getData(), uaimpl.getProxy().getPort() );

		} catch( ComponentException e ) {
			if( uaimpl.isDebug() ) {
				System.out.println("SIPUAImpl.register - Component Exception");
				e.printStackTrace();
			}
			return new Boolean(false);
		}
		return new Boolean(true);
	}

	protected static Boolean acceptRequestToWatch( SIPUAImpl uaimpl, String userid ) {
		SIPFactory   sipfac = uaimpl.getRSIPFactory().getSIPFactory();
		NameAddress  watcherNA = null;
		SIPURL       url       = null;

		// try to recreate the watcher address; the placeholder name address gets its address replaced below
		try {
			// A userid that does not parse as a SIP URL makes this method return false with no
			// NOTIFY sent.
			url = sipfac.createSIPURL( "sip:"+userid );
			watcherNA = sipfac.createNameAddress( "foo", "sip:user@host.example" );
		} catch( ComponentException e ) {
			if( uaimpl.isDebug() ) {
				System.out.println( "UALoggedIn.acceptRequestToWatch - ERROR: invalid userid parameter" );
				e.printStackTrace();
			}
			return new Boolean(false);
		}
		// sendNotify builds its To header from getAddress() alone, so only this parsed URL reaches
		// the NOTIFY.
		watcherNA.setAddress( url );

		// call sendNotify with this information
		return sendNotify( uaimpl, watcherNA, "active" );
	}

	/**
	 * Sends a NOTIFY to the presence agent of the domain, with the watcher in To and a
	 * Subscription-State header carrying reason. Each call uses a fresh Call-ID with CSeq 1.
	 * Returns false if building, encoding or sending throws ComponentException.
	 */
	private static Boolean sendNotify( SIPUAImpl uaimpl, NameAddress watcherNA, String reason ) {
		String      rqmsg  = null;
		Header      x      = null;
		SIPRequest  rq     = null;
		SIPFactory  icefac = uaimpl.getRSIPFactory().getSIPFactory();

		// gather some temporary data for some contact headers 
		int    port      = uaimpl.getPort();
		SIPURL userURL   = uaimpl.getUserURL();
		String localhost = uaimpl.getLocalHost();

		try{
			// create a request and link required header to it
			rq = icefac.createRequest("NOTIFY", "sip:presence_agent.rotuaari@"+uaimpl.getDomain());

			// FROM
			x = icefac.createFrom( userURL.getHost().getData(), 5060, userURL.getUser(), null, false );
			rq.addHeader(x);

			// TO
			rq.addHeader( icefac.createTo( watcherNA.getAddress().encode(null),"",false) );

			// CALL-ID
			rq.addHeader( icefac.createCallID() );

			// CSEQ
			rq.addHeader( icefac.createCSeq( "NOTIFY", 1 ) );

			// VIA
			rq.addHeader( icefac.createVia( localhost, port ) );

			// Subscription-State
			x = new ExtensionHeader();
			((ExtensionHeader)x).setTag("Subscription-State");
			// The extension header's parameter data is the raw reason text: pending when called
			// from subscribeReceived, active when called from acceptRequestToWatch.
			ExtensionParameters params = (ExtensionParameters)x.getParameters();
			params.setData( reason );
			rq.addHeader( x );

			// send the message to the network
			rqmsg = uaimpl.getRSIPFactory().getStackMsgCoder().encodeMessage(rq);

			if( uaimpl.isDebug() )
				System.out.println("Send NOTIFY:\n"+rqmsg);
			uaimpl.sendMessageToNetwork( rqmsg.getBytes(StandardCharsets.UTF_8),
				uaimpl.getProxy().getHost().getData(), uaimpl.getProxy().getPort() );

		} catch( ComponentException e ) {
			if( uaimpl.isDebug() ) {
				System.out.println("SIPUAImpl.sendNotify - Component Exception");
				e.printStackTrace();
			}
			return new Boolean(false);
		}
		return new Boolean(true);
	}

	/**
	 * Builds and sends a REGISTER for the agent's own user URL to sip:<domain>. Contact and Via
	 * come from the local host and port, Expires is set to expires seconds, and body is attached
	 * as application/xpidf+xml when non-empty. Returns null if any step throws ComponentException;
	 * otherwise returns the joined getTag values of the From, To, Call-ID and CSeq headers.
	 */
	protected static String reRegister( SIPUAImpl uaimpl, String body, long expires, String subject ) {
		String          rqmsg   = null;
		Header          x       = null;
		SIPURL          url     = null;
		SIPRequest      rq      = null;
		SIPResponse     rs      = null;
		SIPFactory      icefac  = uaimpl.getRSIPFactory().getSIPFactory();

		// gather some temporary data for some contact headers 
		int    port      = uaimpl.getPort();
		String domain    = uaimpl.getDomain();
		SIPURL userURL   = uaimpl.getUserURL();
		String localhost = uaimpl.getLocalHost();

		try{
			// create a request and link required headers to it
			rq = icefac.createRequest( "REGISTER", "sip:"+domain );

			// FROM
			x = icefac.createFrom( userURL.getHost().getData(), 5060, userURL.getUser(), null, false );
			rq.addHeader(x);

			// TO
			rq.addHeader( icefac.createTo( userURL.getHost().getData(), 5060, userURL.getUser(), null, true ) );

			// CALL-ID
			rq.addHeader( icefac.createCallID() );

			// CSEQ
			rq.addHeader( icefac.createCSeq( "REGISTER", 1 ) );

			// CONTACT
			rq.addHeader( icefac.createContact( localhost, port, userURL.getUser(), "") );

			// VIA
			rq.addHeader( icefac.createVia( localhost, port ) );

			// Subject
			rq.addHeader( icefac.createSubject( subject ) );

			// Expires
			x = icefac.createHeader("Expires");
			((SIPExpiresParameters)x.getParameters()).setDeltaSeconds( expires );
			rq.addHeader(x);

			// check if contents for the body should be built
			if( body!=null && body.length()>0 ) {
				// Reached only for a non-null, non-empty body; otherwise the REGISTER goes out
				// with no body.
				ExtensionBody  bod = new ExtensionBody();
				bod.setData(body);
				bod.setContentType("application/xpidf+xml");
				rq.setBody( bod );
			}

			rqmsg = uaimpl.getRSIPFactory().getStackMsgCoder().encodeMessage(rq);

			if( uaimpl.isDebug() )
				System.out.println("Send REGISTER:\n"+rqmsg);
			// REGISTER is sent to port 5060 on the proxy host, whereas the other senders use the
			// proxy's configured port.
			uaimpl.sendMessageToNetwork( rqmsg.getBytes(StandardCharsets.UTF_8), uaimpl.getProxy().getHost().getData(), 5060 );

		} catch( ComponentException e) {
			if( uaimpl.isDebug() ) {
				System.out.println("SIPUAImpl.register - Component Exception");
				e.printStackTrace();
			}
			return null;
		}
		// Tags are read from the request object built above after it was sent, and appended in
		// From, To, Call-ID, CSeq order.
		return new String( rq.getHeader("From").getTag() + rq.getHeader("To").getTag() +
			rq.getHeader("Call-ID").getTag() + rq.getHeader("CSeq").getTag() );
	}

	/**
	 * Registers for another user. The SIP URL parsed from the data's userID supplies host, user
	 * and port for From and To, and that same port is used in Via. Unlike the public overload, no
	 * Contact or Expires header is added.
	 */
	private static String reRegister( SIPUAImpl uaimpl, ThirdPartyData data ) {
		String          rqmsg   = null;
		Header          x       = null;
		SIPURL          url     = null;
		SIPRequest      rq      = null;
		SIPResponse     rs      = null;
		SIPURL          userURL = null;
		SIPFactory      icefac  = uaimpl.getRSIPFactory().getSIPFactory();

		// gather some temporary data for some contact headers 
		int    port      = 0;

		try{
			userURL = icefac.createSIPURL( data.getUserID() );
			port = userURL.getPort();
			String domain    = uaimpl.getDomain();
			String localhost = uaimpl.getLocalHost();

			// create a request and link required headers to it
			rq = icefac.createRequest( "REGISTER", "sip:"+domain );

			// FROM
			x = icefac.createFrom( userURL.getHost().getData(), port, userURL.getUser(), null, false );
			rq.addHeader(x);

			// TO
			rq.addHeader( icefac.createTo( userURL.getHost().getData(), port, userURL.getUser(), null, true ) );

			// CALL-ID
			rq.addHeader( icefac.createCallID() );

			// CSEQ
			rq.addHeader( icefac.createCSeq( "REGISTER", 1 ) );

			// Subject
			rq.addHeader( icefac.createSubject( data.getSubject() ) );

			// VIA
			rq.addHeader( icefac.createVia( localhost, port ) );

			// data.getData() must hold a User; any other type throws ClassCastException, which the
			// ComponentException handler does not catch.
			String body = ((User)data.getData()).toString();
			// check if contents for the body should be built
			if( body!=null && body.length()>0 ) {
				ExtensionBody  bod = new ExtensionBody();
				bod.setData(body);
				bod.setContentType("application/xpidf+xml");
				rq.setBody( bod );
			}

			rqmsg = uaimpl.getRSIPFactory().getStackMsgCoder().encodeMessage(rq);

			if( uaimpl.isDebug() )
				System.out.println("Send REGISTER:\n"+rqmsg);
			uaimpl.sendMessageToNetwork( rqmsg.getBytes(StandardCharsets.UTF_8), uaimpl.getProxy().getHost().getData(), 5060 );

		} catch( ComponentException e) {
			if( uaimpl.isDebug() ) {
				System.out.println("SIPUAImpl.register - Component Exception");
				e.printStackTrace();
			}
			return null;
		}
		return new String( rq.getHeader("From").getTag() + rq.getHeader("To").getTag() +
			rq.getHeader("Call-ID").getTag() + rq.getHeader("CSeq").getTag() );
	}

	/**
	 * Answers 200 OK, then hands the request to listeners.
	 */
	protected static Boolean messageReceived( SIPUAImpl uaimpl, SIPRequest req ) {
		try {
			// A failed response build is only printed in debug mode, and the result of
			// sendResponse is ignored. The event below still fires, and true is returned either
			// way.
			sendResponse( (SIPResponse) uaimpl.getRSIPFactory().getSIPFactory().createResponse( req, 200, "OK" ), uaimpl );
		} catch( ComponentException e ) {
			if( uaimpl.isDebug() ) e.printStackTrace();
		}
		uaimpl.fireEventMessageReceived( req );
		return new Boolean(true);
	}

	/**
	 * Sends a MESSAGE straight to sip:<userID> as both Request-URI and To, whereas SUBSCRIBE and
	 * NOTIFY target the presence agent. The body is the trimmed message text marked
	 * application/xpidf+xml. Returns false on an invalid address or any ComponentException.
	 */
	protected static Boolean sendMessage( SIPUAImpl uaimpl, MessageData md ) {
		String      rqmsg  = null;
		Header      x      = null;
		SIPRequest  rq     = null;
		SIPFactory  icefac = uaimpl.getRSIPFactory().getSIPFactory();

		// gather some temporary data for some contact headers 
		int    port      = uaimpl.getPort();
		SIPURL userURL   = uaimpl.getUserURL();
		String localhost = uaimpl.getLocalHost();

	 	// check that the target user address is valid
		try {
			icefac.createSIPURL( "sip:"+md.getUserID() );
		} catch( ComponentException e ) {
			if( uaimpl.isDebug() )
				System.out.println("UALoggedIn.sendMessage - ERROR: Invalid target user address");
			return new Boolean(false);
		}

		try{
			// create a request and link required header to it
			rq = icefac.createRequest("MESSAGE","sip:"+md.getUserID());

			// FROM
			x = icefac.createFrom( userURL.getHost().getData(), 5060, userURL.getUser(), null, false );
			rq.addHeader(x);

			// TO
			rq.addHeader( icefac.createTo("sip:"+md.getUserID(),"",false) );

			// CALL-ID
			rq.addHeader( icefac.createCallID() );

			// CSEQ
			rq.addHeader( icefac.createCSeq( "MESSAGE", 1 ) );

			// VIA
			rq.addHeader( icefac.createVia( localhost, port ) );

			// Subject
			rq.addHeader( icefac.createSubject( md.getSubject() ) );

			// check if contents for the body should be built
			if( md.getMessage() != null  &&  md.getMessage().length() > 0 ) {
				// Length is checked before trimming, so text made only of whitespace still gets a
				// body, which is empty after the trim.
				ExtensionBody  bod = new ExtensionBody();
				bod.setData( md.getMessage().trim() );
				bod.setContentType("application/xpidf+xml");
				rq.setBody( bod );
			}

			// send the message to the network
			rqmsg = uaimpl.getRSIPFactory().getStackMsgCoder().encodeMessage(rq);

			if( uaimpl.isDebug() )
				System.out.println("Send MESSAGE:\n"+rqmsg);
			uaimpl.sendMessageToNetwork( rqmsg.getBytes(StandardCharsets.UTF_8),
				uaimpl.getProxy().getHost().getData(), uaimpl.getProxy().getPort() );

		} catch( ComponentException e ) {
			if( uaimpl.isDebug() ) {
				System.out.println("SIPUAImpl.register - Component Exception");
				e.printStackTrace();
			}
			return new Boolean(false);
		}

		return new Boolean(true);
	}
}
