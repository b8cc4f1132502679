/* Stand-in for the SOAP/XML library's electric.server.http.HTTP: a small working replacement (stubs/).
   startup(url) serves the published objects (electric.registry.Registry) at <url>/<name>.wsdl, on the
   web server of the URL's port. */
package electric.server.http;

import electric.net.http.HTTPContext;
import electric.net.http.WebServer;
import electric.net.servlet.Config;

import java.io.IOException;
import java.net.URL;

public class HTTP {

    public static void startup(String url) throws IOException {
        String path = new URL(url).getPath();
        HTTPContext context = new HTTPContext(".");
        context.addConfig("/*", new Config("registry", "electric.registry.RegistryServlet"));
        try {
            WebServer.startWebServer(url).addContext(path.isEmpty() ? "/" : path, context);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot serve " + url + ": " + e, e);
        }
    }
}
