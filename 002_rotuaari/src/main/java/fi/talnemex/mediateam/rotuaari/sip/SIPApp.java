/*
 * Test driver that starts many SIP user agents and has each send a test message. main reads the
 * SIP server and domain from rserver.properties. For each index it builds a SIPApp with its own
 * factory and agent, registers that app as the agent's registry and messenger listener, and logs
 * it in. The callbacks drive the rest: a successful login sends one message after half a second,
 * and a logout logs in again after two seconds. A busy server retries the send after three
 * seconds, and a failed send logs out.
 */
package fi.talnemex.mediateam.rotuaari.sip;

import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessengerListener;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.RSIPFactory;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPRegistryAdapter;
import fi.talnemex.mediateam.rotuaari.sip.uaimpl.SIPUAImpl;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

public class SIPApp extends SIPRegistryAdapter implements SIPMessengerListener{

    private RSIPFactory m_SIPFac=null;
  private SIPUA m_ua;

public SIPApp(boolean debug,int pingfreq){
  m_SIPFac=new RSIPFactory(debug,pingfreq);
  System.out.println("Rotuaari SIP UA v. 1.0.0.2");
}
public static void main( String[] args ){
  // Because i is also incremented at the loop's end, i runs 1, 3, ..., 199, so 100 agents are
  // created, the last on port 2199.
  int max=200;
  // SIP server (host or host:port) and domain from the server's settings
  Properties settings=new Properties();
  // When the resource is missing, load receives null and throws; the error is printed and the
  // defaults below apply.
  try(InputStream in=ClassLoader.getSystemResourceAsStream("rserver.properties")){
    settings.load(in);
  }catch(Exception e){
    e.printStackTrace();
  }
  // every other index is used, so the UA ports are 2001, 2003, ...
  for(int i=1;i<max;i++){
  try{
        SIPApp app=new SIPApp(false,5);
      String localhost=null;
      try{
      localhost=InetAddress.getLocalHost().getHostAddress();
        }catch(Exception e){
            e.printStackTrace();
                System.out.println("ConfigurationManager.ConfigurationManager - WARNING: Unable to get localhost address, set to 127.0.0.1");
                  localhost="127.0.0.1";
      }
      SIPUA ua=app.createNewSIPUA(2000+i,new String(""+i+"entity.manager@sip.example"),settings.getProperty("sipDomain","sip.example"),localhost,settings.getProperty("sipserver","203.0.113.10"),true);
      System.out.println("- created SIPUA nro:"+i);
        // Listeners and the UA are set before login so its callbacks are not missed.
        ua.getSIPRegistry().addSIPRegistryListener(app);
        ua.getSIPMessenger().addSIPMessengerListener(app);
        app.setUA(ua);
        ua.getSIPRegistry().login(null);
  }catch(Exception e){
    e.printStackTrace();
  }
  i++;
}

}
  private void setUA(SIPUA ua){
    m_ua=ua;
  }

  public void loginSucceeded(){
new Thread(new TestSenderThread(m_ua),"SIPApp TestSenderThread").start();
}
class TestSenderThread implements Runnable{
  private SIPUA m_ua=null;
  public TestSenderThread(SIPUA ua){
    m_ua=ua;
}
  public void run(){
    // The body runs once, so each login sends one message.
    for(int i=0;i<1;i++){
      try{
      Thread.currentThread().sleep(500);
      }catch(Exception e){
        e.printStackTrace();
          // An interrupted sleep ends the whole process, not only this agent.
          System.exit(0);
    }
    // to the test user in the agents' own domain
    m_ua.getSIPMessenger().sendMessage("testuser@"+((SIPUAImpl)m_ua).getDomain(),null,"testi viesti","<entity>kkk</entity>");
    }
  }
}
/**
 * Started from loggedOut; logs the same agent in again after a two-second pause.
 */
class LoginThread implements Runnable{
  private SIPUA m_ua=null;
  public LoginThread(SIPUA ua){
    m_ua=ua;
}
 public void run(){
  try{
  Thread.currentThread().sleep(2000);
    }catch(Exception e){
      e.printStackTrace();
        System.exit(0);
  }
  m_ua.getSIPRegistry().login(null);
}
}
  public void finalize ()throws Throwable{
  super.finalize();
}
    public SIPUA createNewSIPUA(int uaport,String userid,String domain,String localhost,String proxy,boolean usetcp)throws Exception{
    return m_SIPFac.createNewSIPUA(uaport,userid,domain,localhost,proxy,usetcp);
}

  public void inviteReceived(String userid,String callid,String subject){}

    public void loggedOut(){
    new Thread(new LoginThread(m_ua),"SIPApp.LoginThread").start();
}

  public void remoteUserLeft(String userid,String callid,String subject){}
  public void sendMessageFailed(String subject,String userid,String callid){
  System.out.println("EI ONNAILLU!!");
    // m_ua is the agent created for this app in main, so only that agent is logged out.
    m_ua.getSIPRegistry().logout();
}
  public void sendMesssageSucceeded(String subject,String userid,String callid){
}

  public void callEnded(String callid,String reason){}
  public void callActive(String callid){}
  public void inviteFailed(String callid){}
  public void messageReceived( String message,String subject,String userid,String callid ){
  System.out.println("MESSU: \n"+subject+"\n\n");
}
  public void remoteUserDataReceived(String data,String userid,String callid){}
  public int connectionFailed(){
  return 0;
}
public void remoteUserDataReceived(fi.talnemex.mediateam.rotuaari.datamodel.User data,String userid,String callid){}

public void serverBusy(){
  System.out.println("SERVER BUSY!! sleep 3 secs.");
    try{
      // The sleep blocks the thread that delivered the callback for three seconds before the send
      // is retried.
      Thread.currentThread().sleep(3000);
      }catch(Exception e){
        e.printStackTrace();
          System.exit(0);
    }
    new Thread(new TestSenderThread(m_ua)).start();
}
}
