/* Stand-in for the SOAP/XML library's electric.net.http.WebServer: a small working replacement (stubs/).
   One embedded Jetty server per port, listening on every interface of this machine; the SOAP server of
   HTTP.startup uses the same one when it asks for the same port. */
package electric.net.http;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;

public class WebServer {

    private static final Map<Integer, WebServer> SERVERS = new HashMap<>();

    private final ContextHandlerCollection contexts = new ContextHandlerCollection();

    private WebServer(int port) throws IOException {
        Server server = new Server(port);
        server.setHandler(contexts);
        try {
            server.start();
        } catch (Exception e) {
            try {
                server.stop();
            } catch (Exception ignored) {
            }
            throw new IOException("cannot start a web server on port " + port + ": " + e, e);
        }
    }

    /** The web server of the URL's port, started if there is none yet. */
    public static synchronized WebServer startWebServer(String url) throws IOException {
        URL u = new URL(url);
        int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
        WebServer server = SERVERS.get(port);
        if (server == null) {
            server = new WebServer(port);
            SERVERS.put(port, server);
        }
        return server;
    }

    /** Serves the context under the path (e.g. "/session") and starts its servlets. */
    public void addContext(String path, HTTPContext context) throws Exception {
        context.setContextPath(path);
        contexts.addHandler(context);
        context.start();
    }
}
