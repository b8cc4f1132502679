/* Stand-in for the SIP servlet container: a transaction, the link its request came over (null when a servlet made it)
   and the servlets listening for its responses. */
package fi.icecom.ipic.sip.servlet.servletcontainer;

import fi.icecom.ipic.sip.message.SIPRequest;
import fi.icecom.ipic.sip.message.uri.SIPURL;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ietf.sip.SipAddress;
import org.ietf.sip.SipRequest;
import org.ietf.sip.SipServlet;
import org.ietf.sip.SipTransaction;
import org.ietf.sip.SipURL;

class SipTransactionImpl implements SipTransaction {
    private final SipServletContainer container;
    final SipServletContainer.Link origin;
    private final SipAddress from;
    private final SipAddress to;
    final List<SipServlet> listeners = new CopyOnWriteArrayList<>();
    /** The request last sent in this transaction. */
    SipRequestImpl request;

    SipTransactionImpl(SipServletContainer container, SipServletContainer.Link origin, SipAddress from, SipAddress to) {
        this.container = container;
        this.origin = origin;
        this.from = from;
        this.to = to;
    }

    public void addListener(SipServlet servlet) {
        if (!listeners.contains(servlet)) listeners.add(servlet);
    }

    public void removeListener(SipServlet servlet) {
        listeners.remove(servlet);
    }

    public SipRequest createRequest(String method, String handler) {
        SipURL f = from.getSipURL();
        SipURL t = to.getSipURL();
        int p = t.getPort() == 5060 ? -1 : t.getPort();
        SIPRequest m = new SIPRequest(method, new SIPURL(t.getUser(), t.getHost(), p, null));
        m.addHeader(container.factory.createVia(container.getHost(), container.getPort()));
        m.addHeader(container.factory.createFrom(f.getHost(), f.getPort(), f.getUser(), null, false));
        m.addHeader(container.factory.createTo(t.getHost(), t.getPort(), t.getUser(), null, false));
        m.addHeader(container.factory.createCallID());
        m.addHeader(container.factory.createCSeq(method, 1));
        return new SipRequestImpl(container, m, this);
    }
}
