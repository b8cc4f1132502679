/*
 * Forwards SIP requests to the registered contacts of their target and relays the responses back.
 * gotRequest looks up contacts in the servlet context and answers 404 when there are none.
 * Otherwise it registers itself as a listener on the request's transaction and sends one copy of
 * the request to each contact. gotResponse forwards each response that carries a Via header, and
 * it drops the transaction's entry once a final response arrives. init must run first, because it
 * sets the context reference and creates the transaction map.
 */
package fi.talnemex.mediateam.rotuaari.sip.servlet.proxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ietf.sip.Contact;
import org.ietf.sip.ServletConfig;
import org.ietf.sip.ServletException;
import org.ietf.sip.SipAddress;
import org.ietf.sip.SipRequest;
import org.ietf.sip.SipResponse;
import org.ietf.sip.SipServlet;
import org.ietf.sip.SipServletContext;
import org.ietf.sip.SipURL;


public class ProxyServlet implements SipServlet
{
    /**
     * Maps each forwarded request's transaction to a table of branches; gotResponse uses this
     * entry to decide when to stop listening.
     */
    Map m_branchedRequests;
    SipServletContext m_context;
    ServletConfig m_config;
    
    public ProxyServlet() {   
        
        m_branchedRequests = null;
        m_context = null;
        m_config = null;
  
    }

    public void init(ServletConfig config) {

        m_context = config.getServletContext();
        m_branchedRequests = Collections.synchronizedMap(new HashMap());
        m_config = config;

    }
    public boolean gotRequest(SipRequest req) throws ServletException {
 
        List contacts = null;
        String method = req.getMethod();
        // SUBSCRIBE and NOTIFY are routed by their request URI, and all other methods by the To
        // address.
        if( method.compareToIgnoreCase("subscribe") == 0 || method.compareToIgnoreCase("notify") == 0 ) {
     
            SipAddress addr = m_context.createSipAddress(req.getRequestURI());
            contacts = m_context.getContacts(addr);
 
        }
        else {   
		
            contacts = m_context.getContacts(req.getTo());

        }

        // REGISTER is passed on unchanged to its own request URI, without forking, and the
        // contacts found above are ignored.
        if (method.compareToIgnoreCase("register") == 0) {

            req.send(req.getRequestURI());
            return true;

        }

        Iterator it = contacts.iterator();
        if (it.hasNext() == false) {

            System.out.println("ProxyServlet.gotRequest - destination not registered");

            // An ACK never receives a response, so for an unknown target its handling ends here.
            if( req.getMethod().toLowerCase().compareTo("ack") == 0 ) {

                System.out.println("ACK received - no response ;) ");
                return true;

			}

            SipResponse res = req.createResponse();
            res.setStatus(404, "Requested URI not registered for this server");
            res.send();
            return true;

        }

        // Listening on the transaction is what routes the contacts' responses to gotResponse.
        req.getTransaction().addListener(this);

        it = contacts.iterator();
        Hashtable branches = new Hashtable();
        m_branchedRequests.put(req.getTransaction(), branches);
        while (it.hasNext()) {

            Contact contact = (Contact) it.next();
            // Contacts without a SIP URL are skipped and only logged. A request whose contacts all
            // lack one is therefore forwarded nowhere and gets no 404.
            if (contact.getSipURL() != null) {
                req.send(contact.getSipURL());
                System.out.println("PROXY SEND - " + contact.getSipURL().toString());
            }
            else {
                System.out.println("ProxyServlet.gotRequest() - Contact entry not a valid SipURL");
            }

        }
        return true;

    }

    class Branch {

        private SipURL m_sipURL;
        private int m_expires;

        protected Branch(SipURL url, int exp) {
            m_sipURL = url;
            m_expires = exp;
        }

        protected SipURL getSipURL() {
            return m_sipURL;
        }

        protected int getBranchID() {
            return m_expires;
        }

    }

    public boolean gotResponse(SipResponse res) throws ServletException {

        Hashtable branches = (Hashtable) m_branchedRequests.get(res.getTransaction());

		// Responses without a Via header are discarded rather than forwarded.
		String via = res.getHeader("via");	
		if( via != null ) {
	        System.out.println("ProxyServlet: send response, via = " + via);
			res.send();
		}
		else {
			System.out.println("ProxyServlet: received vial-less response -> dump");
		}

    	// a provisional (1xx) response leaves the transaction open: its final response follows
    	if( (branches != null) && branches.isEmpty() && res.getStatus() >= 200 ) {
        	// Listening stops and the map entry is freed only for a tracked transaction with a
        	// final response (status 200 or above).
        	res.getTransaction().removeListener(this);
        	m_branchedRequests.remove(res.getTransaction());
		}

		return false;

    }

    public void destroy() {

        System.out.println("ProxyServlet.destroy - NOT IMPLEMENTED");
    
	}

    public ServletConfig getServletConfig() {

        System.out.println("ProxyServlet.getServletConfig - NOT IMPLEMENTED");
		return null;

    }

    public String getServletInfo() {

        System.out.println("ProxyServlet.getServletInfo - NOT IMPLEMENTED");
		return null;
	
	}

}
