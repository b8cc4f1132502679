/* Stand-in for the SIP servlet container: a SIP request handed to or made by a servlet. */
package fi.icecom.ipic.sip.servlet.servletcontainer;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.message.body.ExtensionBody;
import fi.icecom.ipic.core.message.header.Header;
import fi.icecom.ipic.sip.message.SIPRequest;
import fi.icecom.ipic.sip.message.SIPResponse;
import fi.icecom.ipic.sip.message.header.SIPNameAddressParameters;
import fi.icecom.ipic.sip.message.uri.SIPURL;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ietf.sip.Contact;
import org.ietf.sip.SipAddress;
import org.ietf.sip.SipRequest;
import org.ietf.sip.SipResponse;
import org.ietf.sip.SipTransaction;
import org.ietf.sip.SipURL;

class SipRequestImpl implements SipRequest {
    private final SipServletContainer container;
    final SIPRequest message;
    final SipTransactionImpl transaction;
    private static final Pattern EXPIRES = Pattern.compile("(?i);\\s*expires\\s*=\\s*(\\d+)");
    private List contacts;
    private final ExtensionBody body = new ExtensionBody();

    SipRequestImpl(SipServletContainer container, SIPRequest message, SipTransactionImpl transaction) {
        this.container = container;
        this.message = message;
        this.transaction = transaction;
        if (message.getBody() != null) {
            body.setData(message.getBody().getData());
            body.setContentType(message.getBody().getContentType());
            message.setBody(body);
        }
    }

    public String getMethod() {
        return message.getMethod().getMethod();
    }

    public SipURL getRequestURI() {
        return SipServletContainer.toSipURL(message.getRequestURI());
    }

    private SipAddress address(String name) {
        Header h = message.getHeader(name);
        if (h == null) return null;
        SIPURL url = (SIPURL) ((SIPNameAddressParameters) h.getParameters()).getNameAddress().getAddress();
        return new SipAddress(SipServletContainer.toSipURL(url));
    }

    public SipAddress getTo() {
        return address("To");
    }

    public SipAddress getFrom() {
        return address("From");
    }

    public void send(SipURL target) {
        container.send(this, target);
    }

    public SipResponse createResponse() {
        try {
            return new SipResponseImpl(container, (SIPResponse) container.factory.createResponse(message, 200, "OK"),
                transaction);
        } catch (ComponentException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public SipTransaction getTransaction() {
        return transaction;
    }

    /** Contact headers, each may list several addresses; the expires parameter becomes the contact's expiry. */
    public List getContacts() {
        if (contacts == null) {
            List list = new ArrayList();
            for (Header h : message.getHeaders()) {
                if (!h.getTag().equalsIgnoreCase("Contact")) continue;
                for (String entry : h.getParameters().value().split(",")) {
                    if (entry.trim().equals("*")) continue;
                    String[] params = new String[1];
                    try {
                        SIPURL url = (SIPURL) SIPNameAddressParameters.parseNameAddress(entry, params).getAddress();
                        Matcher m = EXPIRES.matcher(params[0]);
                        list.add(new Contact(SipServletContainer.toSipURL(url), m.find() ? m.group(1) : null));
                    } catch (ComponentException e) {
                        System.out.println("SIP container: invalid Contact " + entry);
                    }
                }
            }
            contacts = list.isEmpty() ? null : list;
        }
        return contacts;
    }

    public void setContacts(List list) {
        contacts = list;
        message.removeHeaders("Contact");
        for (Object c : list) {
            addHeader("Contact", "<" + ((Contact) c).getSipURL() + ">");
        }
    }

    public String getHeader(String name) {
        Header h = message.getHeader(name);
        return h == null ? null : h.getParameters().value();
    }

    public void setHeader(String name, String value) {
        message.removeHeaders(name);
        addHeader(name, value);
    }

    public void addHeader(String name, String value) {
        try {
            message.addHeader(container.factory.createHeader(name, value));
        } catch (ComponentException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public String getContentType() {
        return message.getBody() == null ? null : body.getContentType();
    }

    public byte[] getContent() {
        return message.getBody() == null ? new byte[0] : body.getData().getBytes(StandardCharsets.UTF_8);
    }

    public void setContentType(String type) {
        body.setContentType(type);
    }

    public void setContent(byte[] content) {
        body.setData(content == null ? "" : new String(content, StandardCharsets.UTF_8));
        message.setBody(body.getData().length() > 0 ? body : null);
    }
}
