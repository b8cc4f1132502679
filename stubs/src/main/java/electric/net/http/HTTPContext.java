/* Stand-in for the SOAP/XML library's electric.net.http.HTTPContext: a small working replacement (stubs/).
   A web context with a document base and servlets; hands on to Jetty's ServletContextHandler. */
package electric.net.http;

import electric.net.servlet.Config;

import org.eclipse.jetty.servlet.ServletContextHandler;

public class HTTPContext extends ServletContextHandler {

    public HTTPContext(String docBase) {
        setResourceBase(docBase);
    }

    /** Serves the servlet at the path (relative to the context). */
    public void addConfig(String path, Config config) {
        addServlet(config, path);
    }
}
