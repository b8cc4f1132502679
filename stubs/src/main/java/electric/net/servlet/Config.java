/* Stand-in for the SOAP/XML library's electric.net.servlet.Config: a small working replacement (stubs/).
   A servlet to host (name, class, load-on-startup order, init parameters); hands on to Jetty's ServletHolder. */
package electric.net.servlet;

import org.eclipse.jetty.servlet.ServletHolder;

public class Config extends ServletHolder {

    public Config(String name, String className) {
        setName(name);
        setClassName(className);
    }

    public void setLoadOnStartup(int order) {
        setInitOrder(order);
    }

    public void addInitParameter(String name, String value) {
        setInitParameter(name, value);
    }
}
