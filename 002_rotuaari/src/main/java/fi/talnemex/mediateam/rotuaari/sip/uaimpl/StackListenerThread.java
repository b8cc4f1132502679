/*
 * Reads SIP traffic from either a UDP socket or a TCP connection on its own thread and passes each
 * message to the SIPUAImpl it was built with. TCP reading stays inside startToListenTCP until it
 * gives up, after which the owner is told the connection ended; UDP reading handles one datagram
 * per pass of run(). Both paths turn bytes into text as UTF-8 and hand it to the MessageCoder for
 * decoding. Only messages that decode without an exception are forwarded, and each transport stops
 * after five consecutive failed receives.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.abnf.StringPair;
import fi.icecom.ipic.core.message.Message;
import fi.icecom.ipic.core.message.MessageCoder;
import fi.icecom.ipic.transport.NetworkConnection;
import fi.icecom.ipic.transport.tcp.TCPTransportLayer;
import fi.icecom.ipic.transport.udp.ConnectionlessSocket;

import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class StackListenerThread implements Runnable {
	
	private ConnectionlessSocket m_udpSocket = null;
	private MessageCoder m_stackMsgCoder = null;
	private int m_lifeSpan;
	private TCPTransportLayer m_tcpRoot = null;
	private NetworkConnection m_tcpConnection = null;

	
	private boolean m_debug = false;
	
	private SIPUAImpl m_uaimpl = null;
	
	private boolean m_useTCP = false;
	
	/**
	 * Counts consecutive failed UDP receives; each successful receive resets it to zero, and run()
	 * checks it against five.
	 */
	private int m_udpErrorCount = 0;
	
	public StackListenerThread( SIPUAImpl uaimpl, ConnectionlessSocket soc, MessageCoder cod, NetworkConnection tcp, boolean useTCP, boolean debug ) {
		m_udpSocket = soc;
		m_stackMsgCoder = cod;
		m_tcpConnection = tcp;
		m_useTCP = useTCP;
		m_debug = debug;
		
		m_uaimpl = uaimpl;
		
	}
    
    
    public void run() {
    
  		// One 66000-byte buffer serves every datagram; each receive overwrites it and only the
  		// first msgLen bytes become text, so bytes left from a longer earlier datagram are not
  		// read.
  		byte[] msg = new byte[66000];
		/* Listen socket */
	   	while( m_udpErrorCount < 5 ) {
	   		// In TCP mode the listener runs once, reports the connection as terminated and ends
	   		// the thread. In UDP mode it loops until five consecutive receives have failed.
	   		if( m_useTCP ) {
		   		startToListenTCP();
		   		
		   		m_uaimpl.fireEventConnectionTerminated( m_udpSocket, m_tcpConnection );
		   		break;
	   		}
	   		else {
	   			startToListenUDP( msg );
	   		}
    	}
       
    }
    
    
    public void startToListenTCP() {
    
		boolean running = true;
		int errorCount = 0;
		String remainingMessage = null;
		byte[] bytes = new byte[ 66000 ];
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput( CodingErrorAction.REPLACE ).onUnmappableCharacter( CodingErrorAction.REPLACE );
		// Sized 66004 so that a full 66000-byte read still fits after the leftover bytes of an
		// unfinished UTF-8 character, at most three, kept from the previous read.
		ByteBuffer pendingBytes = ByteBuffer.allocate( 66004 );
		while( running == true ) { 
			try {
				int szRead = m_tcpConnection.receive( bytes );
				
				if( szRead != -1 ) {
					errorCount = 0;
					// Bytes are turned into text as UTF-8.
					// An incomplete character at the end of a read is kept for the next read.
					pendingBytes.put( bytes, 0, szRead ).flip();
					// UTF-8 gives no more chars than bytes (a four-byte character gives two
					// chars), so remaining() is enough room for the decoded text.
					CharBuffer chars = CharBuffer.allocate( pendingBytes.remaining() );
					decoder.decode( pendingBytes, chars, false );
					// compact() moves the undecoded tail to the front so that the next put appends
					// after it instead of overwriting it.
					pendingBytes.compact();
					chars.flip();
					String msg = chars.toString();
					if( remainingMessage != null ) {
						msg = remainingMessage + msg;
						remainingMessage = null;
					}
					// Splits off complete messages one at a time; firstMessage returns null while
					// the text holds no complete message, and that text waits in remainingMessage
					// to be joined to the front of the next read.
					while( msg != null ) {
						StringPair stringPair = m_stackMsgCoder.firstMessage( msg );
						if( stringPair == null ) {
							remainingMessage = msg;
							break;
						}
						else {
							msg = stringPair.endString;
							messageReceived( stringPair.startString );
						}
					
					}
				}
				else {
					// A -1 read counts as a failure; five in a row, with no successful read
					// between them, end the loop.
					errorCount += 1;
					if( errorCount == 5 ) {
						running = false;
						if( m_debug ) {
							System.out.println( "Disconnect TCP/IP to SIP server" );
						}
					}
				}
			}
			catch( ComponentException ce ) {
				// Only socket errors count toward the five; other ComponentExceptions are logged
				// and reading goes on.
				if( ce.getNestedException() instanceof SocketException ){
						
					errorCount += 1;
					if( errorCount == 5 ) {
						running = false;
					}
				}
				else {
					System.out.println( "Thread: SipUAImpl$StackListener.run: ComponentException: tcp.receive" + ce.getMessage() );
					ce.printStackTrace();
				}		
			
		
			}
		}
    
    }
    
    
    
    /**
     * Handles one datagram per call. A failed receive is logged and counted; run() stops calling
     * this after five consecutive failures.
     */
    private void startToListenUDP( byte[] msg ) {
    	
        int msgLen = 0;
       	try {
            msgLen = m_udpSocket.receive( msg );
            m_udpErrorCount = 0;
            messageReceived( msg, msgLen );
        }
        catch( ComponentException ce ) {
           	m_udpErrorCount += 1;
           	System.out.println( "Thread: StackListener.startToListen ComponentException: udp.receive" + ce.getMessage() );
           	System.out.println( "reason: " + ce.getReason() );
        }
    
    }
    
    
    private void messageReceived( byte[] msg, int len ) {
    	messageReceived( new String( msg, 0, len, StandardCharsets.UTF_8 ) );
    }
    
    
    private void messageReceived( String msg ) {
      	Message decmsg = null;
       	boolean check = true;
       	try {
	        decmsg = m_stackMsgCoder.decodeMessage( msg );
       	}
       	catch( ComponentException ce ) {
       		if( m_debug ) {
	       		System.out.println( "Thread: StackListener.startToListen ComponentException: decodeMessage" + ce.getMessage() );
	       		System.out.println( "\nreason: " + ce.getReason() + "\n" );

	        	ce.printStackTrace();
				
				System.out.println( "\nReceived bytes:\n" + new String( msg ).trim() + "\n" );
			}
			else {
				System.out.println( "SipUA received a malformed SIP message" );
			}
        	check = false;
      	}
        // Only a message that decoded without an exception reaches the SIPUAImpl; malformed input
        // is dropped after logging.
        if( check ) {
        	m_uaimpl.messageReceived( decmsg );
        }    
    }
    
    public void finalize() throws Throwable {
    
    	super.finalize();
    
    }
    

}
