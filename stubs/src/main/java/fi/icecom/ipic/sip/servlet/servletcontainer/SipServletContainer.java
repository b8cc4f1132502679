/* Stand-in for the SIP servlet container (a host program): reads a descriptor (servlets by role, their init
   parameters, context attributes, the registrar's properties file), listens on TCP and UDP, keeps the location
   service and hands REGISTER to the registrar and then to the presence servlet, SUBSCRIBE and NOTIFY for the presence
   agent to the presence servlet and every other request to the proxy. Requests for a contact that registered over
   TCP go back over that connection. */
package fi.icecom.ipic.sip.servlet.servletcontainer;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.abnf.StringPair;
import fi.icecom.ipic.core.message.Message;
import fi.icecom.ipic.core.message.MessageCoder;
import fi.icecom.ipic.sip.message.SIPFactory;
import fi.icecom.ipic.sip.message.SIPRequest;
import fi.icecom.ipic.sip.message.SIPResponse;
import fi.icecom.ipic.sip.message.uri.SIPURL;
import fi.icecom.ipic.transport.NetworkConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ietf.sip.Contact;
import org.ietf.sip.ParseException;
import org.ietf.sip.ServletConfig;
import org.ietf.sip.SipAddress;
import org.ietf.sip.SipServlet;
import org.ietf.sip.SipServletContext;
import org.ietf.sip.SipTransaction;
import org.ietf.sip.SipURL;

public class SipServletContainer implements SipServletContext {

    /** Where a message is written: a TCP connection, a UDP peer or the container itself. */
    interface Link {
        void send(String text) throws Exception;
    }

    final SIPFactory factory = new SIPFactory();
    private final MessageCoder coder = new MessageCoder();
    private final Properties descriptor;
    private final Map<String, Object> attributes = new Hashtable<>();
    private final Map<SipAddress, List> contacts = new HashMap<>();
    private final Map<SipAddress, byte[]> extensionData = new HashMap<>();
    /** host:port of a contact -> the TCP connection it registered over */
    private final Map<String, Link> tcpLinks = new ConcurrentHashMap<>();
    private final Set<TcpLink> connections = ConcurrentHashMap.newKeySet();
    /** Call-ID and CSeq -> the transaction a response belongs to */
    private final Map<String, SipTransactionImpl> transactions = new ConcurrentHashMap<>();
    /** Messages are handled one at a time, in the order they came. */
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SIP container dispatcher");
        t.setDaemon(true);
        return t;
    });
    private final Link local = text -> receive(text, this.local);
    private SipServlet registrar, presence, proxy;
    private ServerSocket tcp;
    private DatagramSocket udp;
    private String host;
    private int port;

    public SipServletContainer(Properties descriptor) {
        this.descriptor = descriptor;
    }

    /** Usage: SipServletContainer [descriptor file]; without one, sipcontainer.properties from the class path. */
    public static void main(String[] args) throws Exception {
        Properties d = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
            : ClassLoader.getSystemResourceAsStream("sipcontainer.properties")) {
            d.load(in);
        }
        new SipServletContainer(d).start();
    }

    /** A descriptor value; a system property of the same name wins. */
    private String setting(String key, String def) {
        return System.getProperty(key, descriptor.getProperty(key, def));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void start() throws Exception {
        host = setting("context.containerhost", "127.0.0.1");
        tcp = new ServerSocket(Integer.parseInt(setting("context.containerport", "5060")), 50, InetAddress.getByName(host));
        port = tcp.getLocalPort();
        udp = new DatagramSocket(new InetSocketAddress(host, port));
        for (String key : descriptor.stringPropertyNames()) {
            if (key.startsWith("context.")) attributes.put(key.substring(8), setting(key, null));
        }
        attributes.put("containerport", "" + port);

        // the registrar reads conf/registrar.properties and the servlets log into ./log
        new File("log").mkdirs();
        new File("conf").mkdirs();
        Properties reg = new Properties();
        for (String key : descriptor.stringPropertyNames()) {
            if (key.startsWith("registrar.properties.")) reg.setProperty(key.substring(21), setting(key, ""));
        }
        try (OutputStream out = new FileOutputStream("conf/registrar.properties")) {
            reg.store(out, "written by the SIP servlet container from its descriptor");
        }
        registrar = servlet("registrar");
        presence = servlet("presence");
        proxy = servlet("proxy");

        thread("SIP container TCP", false, () -> {
            while (!tcp.isClosed()) {
                Socket s = tcp.accept();
                thread("SIP container TCP " + s.getRemoteSocketAddress(), true, () -> serve(s));
            }
        });
        thread("SIP container UDP", true, () -> {
            byte[] b = new byte[65535];
            while (!udp.isClosed()) {
                DatagramPacket p = new DatagramPacket(b, b.length);
                udp.receive(p);
                InetSocketAddress peer = (InetSocketAddress) p.getSocketAddress();
                receive(new String(b, 0, p.getLength(), StandardCharsets.UTF_8), text -> udpSend(text, peer));
            }
        });
        System.out.println("SIP servlet container listening on " + host + ":" + port + " (TCP and UDP)");
    }

    public void stop() {
        try {
            tcp.close();
            udp.close();
        } catch (Exception e) {
            // closing anyway
        }
        for (TcpLink l : connections) {
            l.connection.close();
        }
        dispatcher.shutdown();
        for (SipServlet s : new SipServlet[] {registrar, presence, proxy}) {
            if (s != null) s.destroy();
        }
    }

    private interface Body {
        void run() throws Exception;
    }

    private static void thread(String name, boolean daemon, Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                if (!String.valueOf(e.getMessage()).contains("closed")) System.out.println(name + ": " + e);
            }
        }, name);
        t.setDaemon(daemon);
        t.start();
    }

    private SipServlet servlet(final String role) throws Exception {
        SipServlet s = (SipServlet) Class.forName(setting(role + ".class", null)).getDeclaredConstructor().newInstance();
        s.init(new ServletConfig() {
            public SipServletContext getServletContext() {
                return SipServletContainer.this;
            }

            public String getInitParameter(String name) {
                return setting(role + ".init." + name, null);
            }
        });
        return s;
    }

    private static class TcpLink implements Link {
        final NetworkConnection connection;

        TcpLink(NetworkConnection connection) {
            this.connection = connection;
        }

        public void send(String text) throws ComponentException {
            connection.send(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads one TCP connection message by message; when it ends, its contacts leave the location service. */
    private void serve(Socket s) throws Exception {
        TcpLink link = new TcpLink(new NetworkConnection(s));
        connections.add(link);
        try {
            Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
            char[] chars = new char[8192];
            String buffer = "";
            for (int n; (n = in.read(chars)) > 0; ) {
                buffer = buffer + new String(chars, 0, n);
                for (StringPair p; buffer != null && (p = coder.firstMessage(buffer)) != null; buffer = p.endString) {
                    receive(p.startString, link);
                }
                if (buffer == null) buffer = "";
            }
        } finally {
            link.connection.close();
            connections.remove(link);
            synchronized (contacts) {
                for (Map.Entry<String, Link> e : tcpLinks.entrySet()) {
                    if (e.getValue() != link) continue;
                    tcpLinks.remove(e.getKey());
                    for (List l : contacts.values()) {
                        l.removeIf(c -> key(((Contact) c).getSipURL()).equals(e.getKey()));
                    }
                }
            }
        }
    }

    private void udpSend(String text, InetSocketAddress to) throws Exception {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(b, b.length, to));
    }

    private static String key(SipURL url) {
        return url.getHost().toLowerCase() + ":" + url.getPort();
    }

    private static String key(Message m) {
        return m.getHeader("Call-ID").getParameters().value() + " " + m.getHeader("CSeq").getParameters().value();
    }

    static SipURL toSipURL(SIPURL url) {
        return new SipURL(url.getUser(), url.getHost().getData(), url.getPort());
    }

    private boolean isContainer(SipURL url) {
        return url.getPort() == port && url.getHost().equalsIgnoreCase(host);
    }

    /** The container itself, or an address whose contact is the container (the presence agent). */
    private boolean isLocal(SipURL url) {
        if (isContainer(url)) return true;
        for (Object c : getContacts(new SipAddress(url))) {
            if (isContainer(((Contact) c).getSipURL())) return true;
        }
        return false;
    }

    private void receive(String text, Link from) {
        dispatcher.execute(() -> {
            try {
                handle(coder.decodeMessage(text), from);
            } catch (Exception e) {
                System.out.println("SIP container: message not handled: " + e);
                e.printStackTrace();
            }
        });
    }

    private void handle(Message m, Link from) throws Exception {
        System.out.println("SIP container <- " + m.encodeStartLine());
        if (m instanceof SIPResponse) {
            SipTransactionImpl t = ((SIPResponse) m).getResultCode() >= 200 ? transactions.remove(key(m))
                : transactions.get(key(m));
            if (t == null) return;
            SipResponseImpl res = new SipResponseImpl(this, (SIPResponse) m, t);
            for (SipServlet s : t.listeners) {
                s.gotResponse(res);
            }
            return;
        }
        SipRequestImpl req = new SipRequestImpl(this, (SIPRequest) m, new SipTransactionImpl(this, from, null, null));
        String method = req.getMethod().toUpperCase();
        if (method.equals("REGISTER")) {
            if (from instanceof TcpLink && req.getContacts() != null) {
                for (Object c : req.getContacts()) {
                    tcpLinks.put(key(((Contact) c).getSipURL()), from);
                }
            }
            registrar.gotRequest(req);
            presence.gotRequest(req);
        } else if ((method.equals("SUBSCRIBE") || method.equals("NOTIFY")) && isLocal(req.getRequestURI())) {
            presence.gotRequest(req);
        } else {
            proxy.gotRequest(req);
        }
    }

    /** Sends a request to the container itself, to the contacts of an address or to a contact. */
    void send(SipRequestImpl req, SipURL target) {
        int p = target.getPort() == 5060 ? -1 : target.getPort();
        req.message.setRequestURI(new SIPURL(target.getUser(), target.getHost(), p, null));
        req.transaction.request = req;
        transactions.put(key(req.message), req.transaction);
        String text = req.message.encode();
        if (target.getUser().length() == 0 || isContainer(target)) {
            receive(text, local);
            return;
        }
        List to = getContacts(new SipAddress(target));
        if (to.isEmpty()) to.add(new Contact(target, null));
        for (Object c : to) {
            SipURL url = ((Contact) c).getSipURL();
            Link l = tcpLinks.get(key(url));
            try {
                if (l != null) {
                    l.send(text);
                } else {
                    udpSend(text, new InetSocketAddress(url.getHost(), url.getPort()));
                }
                System.out.println("SIP container -> " + req.message.encodeStartLine() + " to " + url);
            } catch (Exception e) {
                System.out.println("SIP container: cannot reach " + url + ": " + e);
            }
        }
    }

    /** Sends a response back over the link its request came from. */
    void sendBack(SIPResponse res, Link to) {
        if (to == null) return;
        try {
            to.send(res.encode());
            System.out.println("SIP container -> " + res.encodeStartLine());
        } catch (Exception e) {
            System.out.println("SIP container: cannot send response: " + e);
        }
    }

    // SipServletContext

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public SipURL createSipURL(String url) throws ParseException {
        try {
            return toSipURL(SIPURL.parse(url));
        } catch (ComponentException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public SipURL createSipURL(String user, String host) {
        return new SipURL(user, host, -1);
    }

    public SipURL createSipURL(String user, String host, int port) {
        return new SipURL(user, host, port);
    }

    public SipAddress createSipAddress(SipURL url) {
        return new SipAddress(url);
    }

    public Contact createContact(SipAddress address) {
        return new Contact(address.getSipURL(), null);
    }

    public SipTransaction createSipTransaction(SipAddress from, SipAddress to) {
        return new SipTransactionImpl(this, null, from, to);
    }

    /** Live contacts only: those whose expiry (epoch seconds) has passed are dropped. */
    public List getContacts(SipAddress address) {
        synchronized (contacts) {
            List list = contacts.get(address);
            if (list == null) return new ArrayList();
            long now = System.currentTimeMillis() / 1000;
            list.removeIf(c -> ((Contact) c).getExpires() != null && Long.parseLong(((Contact) c).getExpires()) < now);
            return new ArrayList(list);
        }
    }

    public void setContacts(SipAddress address, List list) {
        synchronized (contacts) {
            contacts.put(address, new ArrayList(list));
        }
    }

    public Iterator getAddressesOfDomain(String domain) {
        List out = new ArrayList();
        synchronized (contacts) {
            for (SipAddress a : contacts.keySet()) {
                if (a.getSipURL().getHost().equalsIgnoreCase(domain) && !getContacts(a).isEmpty()) out.add(a);
            }
        }
        return out.iterator();
    }

    public byte[] getExtensionDataFromContact(SipAddress address) {
        synchronized (extensionData) {
            byte[] d = extensionData.get(address);
            return d == null ? new byte[0] : d;
        }
    }

    public void addExtensionDataToContact(SipAddress address, byte[] data) {
        synchronized (extensionData) {
            extensionData.put(address, data);
        }
    }
}
