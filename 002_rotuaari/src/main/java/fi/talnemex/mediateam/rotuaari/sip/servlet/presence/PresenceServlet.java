/*
 * Runs a SIP presence agent that answers SUBSCRIBE, REGISTER and NOTIFY requests and pushes NOTIFY
 * requests carrying presence bodies to watchers. gotRequest dispatches each request by method.
 * Subscriptions live in m_subscriptions, keyed by the presentity URL string. A REGISTER triggers
 * NOTIFYs to that presentity's watchers and to the configured full monitorers. Bodies come from
 * the container's contact extension data, or from user entities read through a shared
 * EntityDBAccess when the database option is on. In event-subsystem mode, init registers the agent
 * itself, and new subscriptions first get a pending NOTIFY while the agent subscribes to the
 * presentity; a later NOTIFY with state active promotes the watcher. Outgoing requests are kept in
 * m_branches until a matching response arrives.
 */
package fi.talnemex.mediateam.rotuaari.sip.servlet.presence;

import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.datamodel.UserQueryDefinition;
import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ietf.sip.Contact;
import org.ietf.sip.ParseException;
import org.ietf.sip.ServletConfig;
import org.ietf.sip.ServletException;
import org.ietf.sip.SipAddress;
import org.ietf.sip.SipRequest;
import org.ietf.sip.SipResponse;
import org.ietf.sip.SipServlet;
import org.ietf.sip.SipServletContext;
import org.ietf.sip.SipTransaction;
import org.ietf.sip.SipURL;

/**
 *  PresenceServlet class, SIP servlet for presence
 *
 */
public class PresenceServlet implements SipServlet
{
     /**
      * Container context used to build URLs, addresses and transactions and to read or write
      * contact extension data; set in init, so init must run before any request is handled.
      */
     private SipServletContext  m_context;
     private ServletConfig      m_servletConfig;
     /**
      * Maps a presentity's SIP URL string to a Vector of watcher SipAddress objects; keying by the
      * string puts different address objects for the same URL into one list.
      */
     private Hashtable          m_subscriptions;
     /**
      * Holds each request this servlet sends; gotResponse looks up a response's request token here
      * and, on a match, drops the entry and stops listening to that transaction.
      */
     private Vector             m_branches;
     /**
      * Container host and port taken from the "containerhost" and "containerport" context
      * attributes in init.
      */
     private String             m_host;
     private int                m_port;
     /**
      * SipURLs read from init parameters full_monitor_access_1..n; these receive a NOTIFY on every
      * REGISTER and, when they register themselves, one NOTIFY per address in their domain.
      */
     private Vector             m_fullMonitorers=new Vector();
     /**
      * Stays NO_SPECIAL_MODE unless the "special_mode" init parameter equals "event_subsystem",
      * ignoring case.
      */
     private int                m_specialMode=NO_SPECIAL_MODE;
     /**
      * Watcher SipAddress to Watcher object; entries are only added on the event-subsystem path of
      * gotSubscribe.
      */
     private Map                m_watchers=Collections.synchronizedMap(new HashMap());
     /**
      * Set only when the "use_rotuaari_db" init parameter equals "true", ignoring case; it
      * switches both retrieveExtensionData variants and the change-flag check in gotRegister to
      * the database.
      */
     private boolean            m_rotuaariDB=false;
     /**
      * Shared through the "rotuaari_db_access" context attribute, so servlets in the same
      * container use one instance; the first servlet to init with the option creates it.
      */
     private EntityDBAccess     m_rotuaariDBAccess=null;
     /**
      * Base name for the log file; logFileName copies it and log() appends ".txt" or a rotation
      * number plus ".txt".
      */
     private String             m_presenceUALogFileName="./log/presence_log.txt";
     private FileOutputStream   m_logOut=null;

     private static final int NO_SPECIAL_MODE=1;
     private static final int EVENT_SUBSYSTEM_MODE=2;

     /**
      * log() opens a new file once its message counter passes this value.
      */
     private static final int MSGS_PER_LOG_FILE=2000;

     public PresenceServlet()
     {
          // Only the subscription table and branch list are created here; all configuration is
          // read in init.
          m_subscriptions = new Hashtable();
          m_branches=new Vector();
     }

     public void init(ServletConfig config)
     {
          String dt="Presence Servlet 1.0.0.6, by Alex Doe 22th October 2002";
          System.out.println(dt);
          // messageCounter starts above MSGS_PER_LOG_FILE, so this first log call rotates and
          // opens the log file before anything is written.
          log(dt);

          m_servletConfig=config;
          m_context = config.getServletContext();
          m_host = (String)m_context.getAttribute("containerhost");

          // Falls back to 5060 when the attribute is missing or not numeric, because new
          // Integer(null) or a bad string throws.
          try{
               String po=(String)m_context.getAttribute("containerport");
               m_port=(new Integer(po)).intValue();
          }
          catch(Exception e){
               e.printStackTrace();
               m_port=5060;
          }

          String mode=config.getInitParameter("special_mode");

          if(mode!=null  &&  mode.compareToIgnoreCase("event_subsystem")==0){
               m_specialMode=EVENT_SUBSYSTEM_MODE;
          }

          // full monitor access
          String nofm=m_servletConfig.getInitParameter("no_of_full_monitorers");
          int fm=0;

          // A missing or non-numeric "no_of_full_monitorers" leaves the count at zero, so no
          // monitorers are read.
          try{
               fm=(new Integer(nofm)).intValue();
          }
          catch(Exception e){
               log("init - no full monitorers");
               fm=0;
          }

          // Reads parameters 1 to fm inclusive; for example fm=2 reads full_monitor_access_1 and
          // full_monitor_access_2, and an entry that fails to parse is skipped, so the list can be
          // shorter than fm.
          for(int i=1;i<=fm;i++){
               String value=m_servletConfig.getInitParameter("full_monitor_access_"+i);
               SipURL url=null;

               try{
                    url=m_context.createSipURL(value);
               }
               catch(ParseException e){
                    log("init - ERROR: invalid full monitorer SIP URL: "+value);
                    url=null;
               }

               if(url!=null){
                    m_fullMonitorers.add(url);
                    log("init - Full monitorer: "+url.toString());
               }
               else{
                    log("AAAAAA");
               }
          }

          // rotuaari database
          String value=m_servletConfig.getInitParameter("use_rotuaari_db");

          if(value!=null  &&  value.compareToIgnoreCase("true")==0){
               m_rotuaariDB=true;

               // Reuses an access object another servlet already stored in the context, and
               // creates and publishes one only when none exists.
               Object o=m_context.getAttribute("rotuaari_db_access");

               if(o==null){
                    m_rotuaariDBAccess=new EntityDBAccessHandler();
                    m_context.setAttribute("rotuaari_db_access",m_rotuaariDBAccess);
               }
               else{
                    m_rotuaariDBAccess=(EntityDBAccess)o;
               }
          }

          if(m_specialMode==EVENT_SUBSYSTEM_MODE){
               m_servletConfig.getServletContext().setAttribute("presence_agent.rotuaari","presence-agent");

               // send REGISTER to start receiving subscriptions
               SipRequest req=createRegisterMessage("presence_agent.rotuaari",360000);

               String domain=m_servletConfig.getInitParameter("domainname");
               if(domain==null){
                    domain=new String("127.0.0.1");
               }
               SipURL url = m_servletConfig.getServletContext().createSipURL(null,domain);

               req.send(url);
          }
     }

     public synchronized boolean gotRequest(SipRequest req)
     throws ServletException
     {
          // The method is lowercased, so "Subscribe" and "SUBSCRIBE" match alike; other methods
          // are ignored, and true is returned in every case.
          String method=req.getMethod().toLowerCase();

          if(method.compareTo("subscribe")==0){
               gotSubscribe(req);
          }
          else if(method.compareTo("register")==0){
               gotRegister(req);
          }
          else if(method.compareTo("notify")==0){
               gotNotify(req);
          }
          return(true);
     }

     public synchronized boolean gotResponse(SipResponse res)
     throws ServletException
     {
          Object token=res.getRequestToken();

          // Only responses to requests this servlet recorded end its listener registration; other
          // responses pass through unchanged.
          if(m_branches.contains(token)){
               m_branches.remove(token);
               res.getTransaction().removeListener(this);
          }
          return(true);
     }

     public void destroy()
     {
          System.out.println("PresenceServlet.destroy()  - NOT IMPLEMENTED");
          // Closes the stream log() writes to, under the same lock log() uses, so a close cannot
          // interleave with a write.
          synchronized(this){
               if(logOut!=null){
                    try{
                         logOut.close();
                    }
                    catch(Exception e){
                         e.printStackTrace();
                    }
                    logOut=null;
               }
          }
     }

     public synchronized ServletConfig getServletConfig()
     {
          System.out.println("PresenceServlet.getServletConfig()  - NOT IMPLEMENTED");
          return(null);
     }

     public synchronized String getServletInfo()
     {
          System.out.println("PresenceServlet.getServletInfo()  - NOT IMPLEMENTED");
          return(null);
     }

     private synchronized boolean gotSubscribe(SipRequest req)
     {
          log("Got SUBSCRIBE, to: "+req.getTo().getSipURL().toString()+" from: "
            +req.getFrom().getSipURL().toString());

          // Fetched before either path, with the presentity (To) as target and the subscriber
          // (From) as receiver; in database mode this is null when either user lookup fails.
          byte [] data=retrieveExtensionData(req.getTo(),req.getFrom());

          if(m_specialMode==EVENT_SUBSYSTEM_MODE){
               // One Watcher per subscriber, with one dialog per presentity; setting PENDING even
               // on an existing dialog restarts it.
               if(!m_watchers.containsKey(req.getFrom())){
                    m_watchers.put(req.getFrom(),new Watcher(req.getFrom()));
               }
               Watcher w=(Watcher)m_watchers.get(req.getFrom());
               if(!w.containsDialog(req.getTo())){
                    w.addDialog(req.getTo());
               }
               w.setDialogState(req.getTo(),Watcher.PENDING);

               // Dropping any existing subscription stops gotRegister from sending active NOTIFYs
               // to this watcher until the presentity confirms through a NOTIFY handled in
               // gotNotify.
               removeSubscription(req.getTo(),req.getFrom());

               SipResponse resp=req.createResponse();
               resp.setStatus(200,"OK");
               resp.send();
               // The watcher is answered 200 and told "pending" before the agent asks the
               // presentity itself in sendSubscribe.
               sendNotify(req.getFrom(),req.getTo(),"pending",data,req.getHeader("Subject"));

               log(" Registered PENDING subscription To: "+req.getTo().getSipURL().toString()+" From: "
                 +req.getFrom().getSipURL().toString());

               // probe the presentity for watching
               sendSubscribe(req.getTo(),req.getFrom(),req.getHeader("Subject"));
               return(true);
          }

          // Example: Expires "0" removes the subscription; "3600", a missing header and a
          // non-numeric value such as "abc" all add it.
          boolean isadded=true;

          String expval=req.getHeader("Expires");

          if(expval!=null){
               try{
                    int expires=(new Integer(expval)).intValue();
                    if(expires==0){
                         isadded=false;
                    }
               }
               catch(NumberFormatException e){
                    isadded=true;
               }
          }

          if(isadded){
               addSubscription(req.getTo(), req.getFrom());
          }
          else{
               removeSubscription(req.getTo(),req.getFrom());
          }

          SipResponse res = req.createResponse();
          res.setStatus(202, "Accepted");
          res.send();

          // send notify
          sendNotify(req.getFrom(), req.getTo(), data, req.getHeader("Subject"));
          log(" Registered subscription To: "+req.getTo().getSipURL().toString()+" From: "
            +req.getFrom().getSipURL().toString());
          return(true);
     }

     private synchronized boolean gotRegister(SipRequest req)
     {
          log("Got REGISTER to: "+req.getTo().getSipURL().toString()+" from: "
            +req.getFrom().getSipURL().toString());

          // full monitor part
          if(m_fullMonitorers.contains(req.getFrom().getSipURL())){
               log(" sender is a full monitorer");
               Iterator i=m_context.getAddressesOfDomain(req.getFrom().getSipURL().getHost());

               while(i.hasNext()){
                    SipAddress addr=(SipAddress)i.next();

                    byte [] d=retrieveExtensionData(addr,req.getFrom());

                    if(d==null){
                         d=(new String("No presence data available")).getBytes();
                         continue;
                    }
                    // send NOTIFY to sender
                    sendNotify(req.getFrom(),addr,"active",d,req.getHeader("Subject"));
               }
          }

          // In database mode the presentity's contact extension data serves as a change flag: "0"
          // ends processing here, an empty value counts as "1", and any other value is reset to
          // "0" before notifying. So a REGISTER after a change sends NOTIFYs, and the next one
          // without a change returns early.
          if(m_rotuaariDB){
               // check if there is new data in DB
               byte [] temp=m_context.getExtensionDataFromContact(req.getTo());

               if(temp.length==0){
                    // no data found
                    log(" BUGI TIETOKANTA H\u00c4KISS\u00c4");
                    temp=(new String("1")).getBytes();
               }

               if((new String(temp)).compareTo("0")==0){
                    log(" there is NO new data in DB to be distributed");
                    return(true);
               }
               log(" there is new data in DB, send notifies");

               // set new state into database
               m_context.addExtensionDataToContact(req.getTo(),(new String("0")).getBytes());
          }

          // watchers subscribed to this presentity
          List watchers=(List)m_subscriptions.get(req.getTo().getSipURL().toString());

          Iterator it=null;

          // send notifys when needed
          if(watchers!=null){
               log(" notify watchers");

               it=watchers.iterator();

               while(it.hasNext()){
                    SipAddress receiver=(SipAddress)it.next();

                    // The three-argument variant can use this REGISTER's body as the new presence
                    // data and returns only what changed for this watcher; a null result means
                    // nothing to send, so the watcher is skipped.
                    byte [] data=retrieveExtensionData(req.getTo(),receiver,req);

                    if(data==null){
                         data=(new String("No presence data available")).getBytes();
                         continue;
                    }
                    sendNotify(receiver,req.getTo(),"active",data,req.getHeader("Subject"));
               }
          }

          // notify full monitorers
          it=m_fullMonitorers.iterator();

          if(it.hasNext()){
               log(" notify full monitorers");
          }

          while(it.hasNext()){
               SipURL rec=(SipURL)it.next();
               SipAddress receiver=m_context.createSipAddress(rec);

               // Full monitorers get the registering user's data through the two-argument variant,
               // which ignores the request body.
               byte [] data=retrieveExtensionData(req.getTo(),receiver);

               if(data==null){
                    data=(new String("No presence data available")).getBytes();
                    continue;
               }
               sendNotify(receiver,req.getTo(),"active",data,req.getHeader("Subject"));
          }

          // presence subsystem
          Iterator pending=getPendingSubscriptions(req.getTo());

          while(pending.hasNext()){
               SipAddress pender=(SipAddress)pending.next();
               sendSubscribe(req.getTo(),pender,"will you please let me?");
          }
          return(true);
     }

     private synchronized Iterator getPendingSubscriptions(SipAddress presentity)
     {
          Iterator watchers=m_watchers.keySet().iterator();
          // Results are copied into a new Vector, so the returned iterator is not tied to
          // m_watchers.
          Vector retval=new Vector();

          while(watchers.hasNext()){
               Watcher w=(Watcher)m_watchers.get(watchers.next());

               if(w.getDialogState(presentity)==Watcher.PENDING){
                    retval.add(w.getWatcherSipAddress());
               }
          }
          return(retval.iterator());
     }

     private synchronized boolean gotNotify(SipRequest req)
     {
          log("Got NOTIFY to: "+req.getTo().getSipURL().toString()+" from: "
            +req.getFrom().getSipURL().toString());

          // NOTIFYs are acted on only in event-subsystem mode, where they come from a presentity
          // answering the agent's SUBSCRIBE sent for a watcher.
          if(m_specialMode==EVENT_SUBSYSTEM_MODE){

               String state=req.getHeader("Subscription-State");

               m_watchers.keySet().iterator();

               // may be watcher
               if(m_watchers.containsKey(req.getTo())){
                    Watcher w=(Watcher)m_watchers.get(req.getTo());
                    if(state.compareToIgnoreCase("active")==0){
                         w.setDialogState(req.getFrom(),Watcher.ACTIVE);

                         log(" Watcher: "+req.getTo().getSipURL().toString()
                           +" ACTIVE for Presentity: "+req.getFrom().getSipURL().toString());

                         // Roles are swapped relative to gotSubscribe: here From is the presentity
                         // and To the watcher, matching the direction of the SUBSCRIBE built in
                         // sendSubscribe.
                         addSubscription(req.getFrom(),req.getTo());
                         byte[] data=retrieveExtensionData(req.getFrom(),req.getTo());
                         // The now-active watcher immediately receives the presentity's current
                         // data.
                         sendNotify(req.getTo(),req.getFrom(),"active",data,req.getHeader("Subject"));
                    }
                    else if(state.compareToIgnoreCase("terminated")==0){
                         w.setDialogState(req.getFrom(),Watcher.TERMINATED);
                    }
               }
               return(true);
          }
          return(true);
     }

     /** Adds a watcher to the subscriptions of a presentity
      *
      *@param  presentity someone who's presence we are interested about
      *@param  watcher    someone who wants to receive updates
      *@return            always true
      */
     private synchronized boolean addSubscription(SipAddress presentity, SipAddress watcher)
     {
          List list;

          // The list is created with the first watcher; List.contains prevents a second entry for
          // an equal SipAddress.
          if(!m_subscriptions.containsKey(presentity.getSipURL().toString())){
               list=new Vector();
               m_subscriptions.put(presentity.getSipURL().toString(),list);
          }
          else{
               list=(List)m_subscriptions.get(presentity.getSipURL().toString());
          }

          if(!list.contains(watcher)){
               list.add(watcher);
          }
          return(true);
     }

     private synchronized SipRequest createRegisterMessage(String user,int ttl)
     {
          // The REGISTER has user@domainname as both To and From, and a Contact of
          // user@containerhost:port with Expires set to ttl; for example ttl 360000 gives the
          // header "360000".
          String host=(String)m_servletConfig.getServletContext().getAttribute("containerhost");

          String sport = (String)m_servletConfig.getServletContext().getAttribute("containerport");
          // Defaults to 5060 if the "containerport" attribute is missing or not numeric.
          int port=5060;

          try{
               port=(new Integer(sport)).intValue();
          }
          catch(Exception e){
               log(" createRegisterMessage - WARNING invalid \"containerport\" value");
          }

          String domain=m_servletConfig.getInitParameter("domainname");

          if(domain==null){
               log(" createRegisterMessage, WARNING: domain name not specified");
               domain=new String("127.0.0.1");
          }
          SipURL url = m_servletConfig.getServletContext().createSipURL(user, domain);
          SipAddress addr = m_servletConfig.getServletContext().createSipAddress(url);

          SipTransaction trans = m_servletConfig.getServletContext().createSipTransaction(addr, addr);
          // Listening on this transaction makes the REGISTER response reach gotResponse.
          trans.addListener(this);

          SipRequest req = trans.createRequest("REGISTER", "presence-agent");

          url = m_servletConfig.getServletContext().createSipURL(user, host,port);
          addr = m_servletConfig.getServletContext().createSipAddress(url);
          Contact contact = m_servletConfig.getServletContext().createContact(addr);
          Vector contacts = new Vector();
          contacts.add(contact);
          req.setContacts(contacts);
          req.setHeader("Expires",new String(""+ttl));

          return(req);
     }

     private synchronized boolean removeSubscription(SipAddress presentity, SipAddress watcher)
     {
          // Returns false only when the presentity has no list; it returns true even when the
          // watcher was absent, and an emptied list stays in the table.
          if(!m_subscriptions.containsKey(presentity.getSipURL().toString())){
               return(false);
          }
          List list=(List)m_subscriptions.get(presentity.getSipURL().toString());

          if(list.contains(watcher)){
               list.remove(watcher);
          }
          log(" removed subscription - presentity: "+presentity.getSipURL().toString()
            +" watcher: "+watcher.getSipURL().toString());
          return(true);
     }

     private synchronized boolean sendNotify(SipAddress watcher, SipAddress presentity, byte [] data, String subject)
     {
          SipURL url = m_context.createSipURL("PresenceAgent_007", m_host, m_port);
          m_context.createSipAddress(url);

          // The transaction runs from presentity to watcher, so the NOTIFY carries the presentity
          // as From and the watcher as To; the request goes straight to the watcher's URL.
          SipTransaction trans = m_context.createSipTransaction(presentity, watcher);

          SipRequest req = trans.createRequest("NOTIFY", "presence-agent");
          if(subject!=null){
               req.setHeader("Subject",subject);
          }
          req.setContentType("application/xpidf+xml");
          req.setContent(data);

          trans.addListener(this);

          // Recorded so gotResponse can match the reply and detach this servlet from the
          // transaction.
          m_branches.add(req);

          // The substitute only affects the logged length; the request already carries the
          // original data, so a null body is logged as "body.length: 1".
          if(data==null){
               data=new byte[1];
          }

          log(" send NOTIFY, to:"+req.getTo().getSipURL().toString()
            +", from:"+req.getFrom().getSipURL().toString()+" body.length: "+data.length);
          req.send(watcher.getSipURL());
          return(true);
     }

     private synchronized boolean sendNotify(SipAddress watcher, SipAddress presentity, String reason, byte [] data, String subject)
     {
          SipURL url = m_context.createSipURL("PresenceAgent_007", m_host, m_port);
          m_context.createSipAddress(url);

          SipTransaction trans = m_context.createSipTransaction(presentity, watcher);

          SipRequest req = trans.createRequest("NOTIFY", "presence-agent");
          // Same as the four-argument variant, plus a Subscription-State header carrying the given
          // state, such as "active" or "pending".
          req.addHeader("Subscription-State",reason);

          if(subject!=null){
               req.setHeader("Subject",subject);
          }
          req.setContentType("application/xpidf+xml");
          req.setContent(data);

          trans.addListener(this);

          m_branches.add(req);

          if(data==null){
               data=new byte[1];
          }

          log(" send NOTIFY, to:"+req.getTo().getSipURL().toString()
            +", from:"+req.getFrom().getSipURL().toString()+" body.length: "+data.length);
          req.send(watcher.getSipURL());
          return(true);
     }

     private synchronized boolean sendSubscribe(SipAddress presentity, SipAddress watcher, String subject)
     {
          // The transaction runs from watcher to presentity, so the presentity sees the SUBSCRIBE
          // as coming from the watcher; it is sent to the presentity's URL.
          SipTransaction trans = m_context.createSipTransaction(watcher, presentity);

          SipRequest req = trans.createRequest("SUBSCRIBE", "presence-agent");
          if(subject!=null){
               req.setHeader("Subject",subject);
          }

          trans.addListener(this);
          m_branches.add(req);

          log(" send SUBSCRIBE, to:"+req.getTo().getSipURL().toString()
            +", from:"+req.getFrom().getSipURL().toString());
          req.send(presentity.getSipURL());
          return(true);
     }

     private synchronized byte [] retrieveExtensionData(SipAddress target, SipAddress datareceiver)
     {
          // Without the database the raw contact extension data of the target is returned
          // unchanged.
          if(!m_rotuaariDB){
               return(m_context.getExtensionDataFromContact(target));
          }
          User targetuser=null;

          // Queries hold the monitor of the shared access object, since other servlets may use the
          // same instance; notifyAll then wakes any thread waiting on it.
          synchronized(m_rotuaariDBAccess){

               // find target user from the DB
               UserQueryDefinition qd=new UserQueryDefinition();

               qd.setStringQueryEquals("/entity/username",target.getSipURL().getUser()+"@"+target.getSipURL().getHost());
               Vector v=m_rotuaariDBAccess.query(qd,RServer.SYSTEM_ID);

               // Several matching targets are only reported and the first id is used, whereas
               // several matching receivers make the method return null.
               if(v.size()>1){
                    System.out.println("AAARG! More than 1 user found from database");
               }
               if(v.size()==0){
                    log(" retrieveExtensionData - WARNING: user not found from the DB");
                    log(" -> tried string: \""+target.getSipURL().getUser()+"\"");
                    return(null);
               }
               String targetuserid=(String)v.elementAt(0);

               // find data receiver from the DB
               qd=new UserQueryDefinition();

               qd.setStringQueryEquals("/entity/username",datareceiver.getSipURL().getUser()+"@"+datareceiver.getSipURL().getHost());
               v=m_rotuaariDBAccess.query(qd,RServer.SYSTEM_ID);

               if(v.size()>1){
                    log("More than 1 user found from database");
                    return(null);
               }
               if(v.size()==0){
                    log(" retrieveExtensionData - WARNING_2: user not found from the DB");
                    log(" -> tried string: \""+datareceiver.getSipURL().getUser()+"\"");
                    return(null);
               }
               String receiveruserid=(String)v.elementAt(0);

               try{
                    // get target user entity
                    targetuser=(User)m_rotuaariDBAccess.getEntity(targetuserid,receiveruserid);
               }
               catch(Exception e){
                    e.printStackTrace();
                    return(null);
               }
               m_rotuaariDBAccess.notifyAll();
          }
          return(targetuser.getXML().getBytes());
     }

     private synchronized byte [] retrieveExtensionData(SipAddress target, SipAddress datareceiver, SipRequest request)
     {
          if(!m_rotuaariDB){
               return(m_context.getExtensionDataFromContact(target));
          }
          try{
               // Only a non-empty body of type application/xpidf+xml is treated as the target's
               // new presence document; any other request falls back to the stored data.
               if(request.getContentType().compareToIgnoreCase("application/xpidf+xml")==0  &&
                  request.getContent().length>0){
                    // the body carries the new XPIDF+XML data of the target user
                    User targetuser=new User();
                    targetuser.setXML((new String(request.getContent())).trim());
                    User receiver=null;

                    // find data receiver from the DB
                    synchronized(m_rotuaariDBAccess){
                         UserQueryDefinition qd=new UserQueryDefinition();

                         qd.setStringQueryEquals("/entity/username",datareceiver.getSipURL().getUser()+"@"+datareceiver.getSipURL().getHost());
                         Vector v=m_rotuaariDBAccess.query(qd,RServer.SYSTEM_ID);

                         if(v.size()>1){
                              log("More than 1 user found from database for receiver");
                              return(null);
                         }
                         if(v.size()==0){
                              log(" retrieveExtensionData - WARNING_2: user not found from the DB");
                              log(" -> tried string: \""+datareceiver.getSipURL().getUser()+"\"");
                              return(null);
                         }

                         try{
                              String receiveruserid=(String)v.elementAt(0);
                              receiver=(User)m_rotuaariDBAccess.getEntity(receiveruserid,RServer.SYSTEM_ID);
                         }
                         catch(NoSuchEntityException e){
                              e.printStackTrace();
                              return(null);
                         }
                         m_rotuaariDBAccess.notifyAll();
                    }
                    // The receiver-specific duplicate is sent only if it has changed or removed
                    // attributes, so unchanged presence yields null and no NOTIFY for that
                    // watcher.
                    User tmpResult=(User)targetuser.getDuplicateForUser(receiver);

                    // send only if something has changed for this receiver
                    if(tmpResult.getChangedAttributes().size()>0  ||
                       tmpResult.getRemovedAttributes().size()>0){
                         return(tmpResult.getXML().getBytes());
                    }
                    return(null);
               }
               else{
                    return(retrieveExtensionData(target,datareceiver));
               }
          }
          catch(NullPointerException npe){
               // A NullPointerException, for example from a request with no content type, also
               // falls back to the two-argument lookup.
               return(retrieveExtensionData(target,datareceiver));
          }
     }

     
     // LOGGING
     private int messageCounter=2001;
     private int messageLoggers=0;
     private FileOutputStream logOut=null;
     private String logFileName=m_presenceUALogFileName;
     
     private void log(String log) 
     {
        Calendar cal=Calendar.getInstance();
        String shour;
        // Hour, minute and second are zero-padded, so 9:05:07 becomes "09:05:07".
        int i=cal.get(Calendar.HOUR_OF_DAY);
        
        if(i < 10)
            shour = new String("0"+i);
        else
            shour = new String(""+i);
        
        
        String sminute;
        i = cal.get(Calendar.MINUTE);
        
        if(i < 10)
            sminute = new String("0"+i);
        else
            sminute = new String(""+i);
        
        String ssecond;
        i = cal.get(Calendar.SECOND);
        
        if(i < 10)
            ssecond = new String("0"+i);
        else
            ssecond = new String(""+i);
        
        String time = new String(shour+":"+sminute+":"+ssecond);
        
        synchronized(this)
        {
            // After a rotation resets the counter to 0, messages 1 to 2000 follow and the next one
            // rotates again, so each file holds 2001 lines.
            messageCounter++;
            if(messageCounter > MSGS_PER_LOG_FILE)
            {
                // rotate the log file
                try
                {
                    messageCounter = 0;
                    messageLoggers++;
                    if(logOut != null)
                        logOut.close();
                    // The current file is renamed with a number before a new one is opened; the
                    // number goes 1, 2, 3, 4 and then starts again at 1.
                    File file = new File(logFileName+".txt");
                    File oldfile=new File(logFileName+""+messageLoggers+".txt");
                    file.renameTo(oldfile);
                    file = new File(logFileName+".txt");
                    file.createNewFile();
                    logOut=new FileOutputStream(file);
                    if(messageLoggers > 3)
                        messageLoggers = 0;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    System.out.println("RegistrarServlet.log() ERROR: Unable to open registrar_log.txt file");
                    logOut = null;
                }
            }
            try
            {
                // If opening the file failed, logOut is null and this write throws; the exception
                // is caught and printed instead.
                logOut.write(new String(time+"  "+log+"\r\n").getBytes());
            }
            catch(Exception e)
            {
                System.out.println("log() - FILE EXCEPTION");
                e.printStackTrace();
            }
        }
    }

}
