/* Stand-in for the SIP stack's SIP factory: builds URLs, requests, headers and responses. */
package fi.icecom.ipic.sip.message;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.message.Message;
import fi.icecom.ipic.core.message.header.ExtensionParameters;
import fi.icecom.ipic.core.message.header.Header;
import fi.icecom.ipic.core.message.uri.HostPort;
import fi.icecom.ipic.core.message.uri.NameAddress;
import fi.icecom.ipic.sip.message.header.SIPCSeqParameters;
import fi.icecom.ipic.sip.message.header.SIPExpiresParameters;
import fi.icecom.ipic.sip.message.header.SIPFromParameters;
import fi.icecom.ipic.sip.message.header.SIPNameAddressParameters;
import fi.icecom.ipic.sip.message.header.SIPSubjectParameters;
import fi.icecom.ipic.sip.message.header.SIPToParameters;
import fi.icecom.ipic.sip.message.uri.SIPURL;

import java.util.UUID;

public class SIPFactory {

    public SIPURL createSIPURL(String url) throws ComponentException {
        return SIPURL.parse(url);
    }

    public HostPort createHostPort(String host, int port) {
        return new HostPort(host, port);
    }

    public SIPRequest createRequest(String method, String requestURI) throws ComponentException {
        return new SIPRequest(method, SIPURL.parse(requestURI));
    }

    /** The default port 5060 is left out of the address. */
    private static SIPURL url(String host, int port, String user) {
        return new SIPURL(user, host, port == 5060 ? -1 : port, null);
    }

    public Header createFrom(String host, int port, String user, String display, boolean b) {
        return new Header("From", new SIPFromParameters(new NameAddress(display, url(host, port, user)), null));
    }

    public Header createTo(String host, int port, String user, String display, boolean b) {
        return new Header("To", new SIPToParameters(new NameAddress(display, url(host, port, user)), null));
    }

    public Header createTo(String uri, String display, boolean b) throws ComponentException {
        return new Header("To", new SIPToParameters(new NameAddress(display, SIPURL.parse(uri)), null));
    }

    public Header createCallID() {
        return new Header("Call-ID", new ExtensionParameters(UUID.randomUUID().toString()));
    }

    public Header createCSeq(String method, int seq) {
        return new Header("CSeq", new SIPCSeqParameters(seq, method));
    }

    public Header createContact(String host, int port, String user, String display) {
        return new Header("Contact", new ExtensionParameters(new NameAddress(display, url(host, port, user)).encode(null)));
    }

    public Header createVia(String host, int port) {
        String branch = "z9hG4bK" + UUID.randomUUID().toString().replace("-", "");
        return new Header("Via", new ExtensionParameters("SIP/2.0/TCP " + host + ":" + port + ";branch=" + branch));
    }

    public Header createSubject(String subject) {
        return new Header("Subject", new SIPSubjectParameters(subject));
    }

    public Header createHeader(String name) {
        if (name.equalsIgnoreCase("Expires")) return new Header(name, new SIPExpiresParameters(0));
        return new Header(name, new ExtensionParameters(""));
    }

    /** A header read from SIP text, typed by its name. */
    public Header createHeader(String name, String value) throws ComponentException {
        String[] params = new String[1];
        if (name.equalsIgnoreCase("From")) {
            return new Header("From", new SIPFromParameters(SIPNameAddressParameters.parseNameAddress(value, params), params[0]));
        } else if (name.equalsIgnoreCase("To")) {
            return new Header("To", new SIPToParameters(SIPNameAddressParameters.parseNameAddress(value, params), params[0]));
        } else if (name.equalsIgnoreCase("Subject")) {
            return new Header("Subject", new SIPSubjectParameters(value));
        }
        try {
            if (name.equalsIgnoreCase("Expires")) {
                return new Header("Expires", new SIPExpiresParameters(Long.parseLong(value.trim())));
            } else if (name.equalsIgnoreCase("CSeq")) {
                String[] parts = value.trim().split("\\s+");
                return new Header("CSeq", new SIPCSeqParameters(Long.parseLong(parts[0]), parts[1]));
            }
        } catch (RuntimeException e) {
            throw new ComponentException("invalid " + name + " header: " + value, e);
        }
        return new Header(name, new ExtensionParameters(value));
    }

    /** A response to the request, with its Via, From, To, Call-ID and CSeq. */
    public Message createResponse(SIPRequest req, int code, String reason) throws ComponentException {
        if (req.getHeader("CSeq") == null || req.getHeader("Call-ID") == null) {
            throw new ComponentException("request without CSeq or Call-ID");
        }
        SIPResponse res = new SIPResponse(code, reason);
        for (Header h : req.getHeaders()) {
            if (h.getTag().equalsIgnoreCase("Via")) res.addHeader(h);
        }
        for (String name : new String[] {"From", "To", "Call-ID", "CSeq"}) {
            if (req.getHeader(name) != null) res.addHeader(req.getHeader(name));
        }
        return res;
    }

    public NameAddress createNameAddress(String display, String uri) throws ComponentException {
        return new NameAddress(display, SIPURL.parse(uri));
    }
}
