/*
 * Builds one protocol stack and hands its parts to user agents. The constructor runs initStack,
 * which assembles UDP, SIP, SDP, address-map and TCP components into one Application and then
 * pulls the SIP and SDP factories, the message coder and both transport layers out of their
 * properties. Later calls only use those cached objects: URL parsing, UDP socket and TCP
 * connection creation, User building from XML, and createNewSIPUA, which passes the factory's
 * debug flag and ping frequency to each new SIPUAImpl and then hands it this factory through init.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

import fi.icecom.component.AppComponent;
import fi.icecom.component.Application;
import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.message.MessageCoder;
import fi.icecom.ipic.sdp.SDPFullProfile;
import fi.icecom.ipic.sdp.SDPProperties;
import fi.icecom.ipic.sdp.message.SDPFactory;
import fi.icecom.ipic.sip.SIPFullProfile;
import fi.icecom.ipic.sip.SIPProperties;
import fi.icecom.ipic.sip.message.SIPFactory;
import fi.icecom.ipic.sip.message.uri.SIPURL;
import fi.icecom.ipic.transport.AddressMapProfile;
import fi.icecom.ipic.transport.NetworkConnection;
import fi.icecom.ipic.transport.TransportProperties;
import fi.icecom.ipic.transport.tcp.TCPFullProfile;
import fi.icecom.ipic.transport.tcp.TCPTransportLayer;
import fi.icecom.ipic.transport.udp.ConnectionlessSocket;
import fi.icecom.ipic.transport.udp.UDPFullProfile;
import fi.icecom.ipic.transport.udp.UDPTransportLayer;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

/**
 * @brief SIP UserAgent creator part.
 * 
 * Should provide connectionless and connection sockets and
 * MessageCoder
 * 
 *
 */
public class RSIPFactory
{

  // SIP application containing different components
  private AppComponent m_sipStack = null;

  // Factories needed to create SIP Messages
  private SIPFactory            m_sipFactory = null;
  private SDPFactory            m_sdpFactory = null;
  private Application           m_app        = null;
  private MessageCoder          m_stackMsgCoder = null;
  private UDPTransportLayer     m_udpLayer = null;
  private TCPTransportLayer     m_tcpLayer = null;

  /**
   * Turns on console tracing in createUser and is passed on to every user agent created here.
   */
  private boolean m_debug = false;
  /**
   * Not used by the factory itself; it is passed unchanged to each SIPUAImpl.
   */
  private int m_pingFreq = 0;

  /**
   * @param pingfreq registration ping interval
   */
  public RSIPFactory(boolean debug,int pingfreq)
  {
    m_debug = debug;
    m_pingFreq = pingfreq;

    // Every field below is filled here, so all other methods rely on construction having
    // completed.
    initStack();
  }
 
/**
 * Creates Stack elements.
 */
private void initStack()
{
	
  AppComponent udptransport = null;
  AppComponent tcptransport = null;
	AppComponent sipStack     = null;
	AppComponent sdpStack     = null;
  AppComponent addressMap   = null;
  
  Application sipApp = null;

	// All components are created and added to the Application here; if any constructor or
	// addComponent throws ComponentException, the whole process exits with status 1, so
	// construction does not return with a partial stack.
	try {
        udptransport = new AppComponent(new UDPFullProfile());
        tcptransport = new AppComponent(new TCPFullProfile());
	    sipStack = new AppComponent(new SIPFullProfile());
	    sdpStack = new AppComponent(new SDPFullProfile());
        addressMap = new AppComponent(new AddressMapProfile());
        sipApp = new Application();
        sipApp.addComponent(udptransport);
        sipApp.addComponent(sipStack);
        sipApp.addComponent(sdpStack);
        sipApp.addComponent(addressMap); 
        sipApp.addComponent(tcptransport);
	}
	catch(ComponentException e) {
	    System.out.println("TestApp.initStack ComponentException: " + e.getMessage());
	    System.exit(1);
	}

	// The casts assume each component's properties match its profile; sipStack supplies both the
	// SIP factory and the message coder.
	m_sipFactory = ((SIPProperties) sipStack.getProperties()).getSIPFactory();
	m_sdpFactory = ((SDPProperties) sdpStack.getProperties()).getSDPFactory();
  m_stackMsgCoder = ((SIPProperties) sipStack.getProperties()).getMessageCoder();
  m_udpLayer = (UDPTransportLayer)((TransportProperties) udptransport.getProperties()).getTransportLayer();
  m_tcpLayer = (TCPTransportLayer)((TransportProperties) tcptransport.getProperties()).getTransportLayer();
}

/**
 * Creates SIPURl from url string. Exception is thrown if url string is not valid
 */
public SIPURL createSIPURL(String url) throws Exception
{
  return m_sipFactory.createSIPURL(url);
}

/**
 * Prints the stack trace and returns null instead of throwing when the UDP layer fails, so callers
 * must check for null.
 */
public ConnectionlessSocket createConnectionlessSocket()
{
  try
  {
  return m_udpLayer.createConnectionlessSocket();
  }
  catch(Exception e)
  {
    e.printStackTrace();
	return null;
  }
}

public void closeTCPConnection(NetworkConnection c) throws Exception
{
  m_tcpLayer.close(c);
}

/**
 * Passes the address and the int host straight to the TCP layer's connect; any exception reaches
 * the caller.
 */
public void connectTCPConnection(NetworkConnection c,String address,int host) throws Exception
{
  m_tcpLayer.connect(c,address,host);
}

/**
 * Creates and immediately connects the connection; if connect throws, the exception propagates and
 * the new connection is not returned.
 */
public NetworkConnection createTCPConnection(String address,int host) throws Exception
{
  NetworkConnection retval = m_tcpLayer.createConnection();
  m_tcpLayer.connect(retval,address,host);

  return retval;
}

public MessageCoder getStackMsgCoder()
{
 return m_stackMsgCoder; 
}

public SIPFactory getSIPFactory() 
{
  return m_sipFactory;
}

/**
 * With debug on, logs the input length (0 for null) and its text; a null input returns the User as
 * its constructor left it, otherwise the string is applied through setXML.
 */
public User createUser(String user)
{
  if (m_debug) System.out.println("RSIPFactory - createUser: ("+(user != null ? user.length() : 0)+")"+"\n"+user);
  User retval = new User();

  if (user != null)
  retval.setXML(user);
  
  return retval;
}

public SIPUAImpl createNewSIPUA(int uaport, String userid,String domain, String localhost,String proxy,boolean usetcp) throws Exception
{
  // The UA is built first and only then given this factory through init, so its constructor never
  // receives the factory; an exception from either step reaches the caller.
  SIPUAImpl ua = new SIPUAImpl(uaport,userid, domain,localhost, proxy,m_debug,m_pingFreq,usetcp);
  ua.init(this);

  return ua;
}

}
