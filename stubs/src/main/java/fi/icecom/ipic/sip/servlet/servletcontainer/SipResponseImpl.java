/* Stand-in for the SIP servlet container: a SIP response handed to or made by a servlet. */
package fi.icecom.ipic.sip.servlet.servletcontainer;

import fi.icecom.ipic.core.message.header.Header;
import fi.icecom.ipic.sip.message.SIPResponse;

import org.ietf.sip.SipResponse;
import org.ietf.sip.SipTransaction;

class SipResponseImpl implements SipResponse {
    private final SipServletContainer container;
    final SIPResponse message;
    private final SipTransactionImpl transaction;

    SipResponseImpl(SipServletContainer container, SIPResponse message, SipTransactionImpl transaction) {
        this.container = container;
        this.message = message;
        this.transaction = transaction;
    }

    public void setStatus(int code, String reason) {
        message.setStatus(code, reason);
    }

    public int getStatus() {
        return message.getResultCode();
    }

    public void send() {
        container.sendBack(message, transaction.origin);
    }

    public SipTransaction getTransaction() {
        return transaction;
    }

    public String getHeader(String name) {
        Header h = message.getHeader(name);
        return h == null ? null : h.getParameters().value();
    }

    public Object getRequestToken() {
        return transaction.request;
    }
}
