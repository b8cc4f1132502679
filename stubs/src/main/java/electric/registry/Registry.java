/* Stand-in for the SOAP/XML library's electric.registry.Registry: a small working replacement (stubs/).
   publish() registers an object under a name and an interface; HTTP.startup(url) serves it at
   <url>/<name>.wsdl (RegistryServlet). bind() checks with a GET that the service is there and returns a
   proxy of the interface; each call is a POST of
       <call method="name"><arg ...>first argument</arg><arg ...>...</arg></call>
   (arguments encoded as electric.xml.io.encoded.EncodedWriter writes them) and the answer is
       <result ...>returned value</result>   or   <fault class="thrown exception's class" ...>its message</fault>
   A fault is thrown again on this side as its own class (made with its (String) or no-arg constructor); a
   failed transport is a WrappedException. */
package electric.registry;

import electric.util.Context;
import electric.util.WrappedException;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Registry {

    /** The published objects by name: the object and the interface it is published under. */
    static final Map<String, Object[]> SERVICES = new ConcurrentHashMap<>();

    public static void publish(String name, Object target, Class iface) throws RegistryException {
        if (!iface.isInstance(target)) {
            throw new RegistryException(target + " does not implement " + iface.getName(), null);
        }
        SERVICES.put(name, new Object[] { target, iface });
    }

    /** Publishes one shared instance, as in the application context. */
    public static void publish(String name, Object target, Class iface, Context context) throws RegistryException {
        publish(name, target, iface);
    }

    public static void unpublish(String name) {
        SERVICES.remove(name);
    }

    public static Object bind(String url, final Class iface) throws RegistryException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new RegistryException("no service at " + url + " (HTTP " + code + ")", null);
            }
        } catch (IOException e) {
            throw new RegistryException("cannot bind to " + url + ": " + e, e);
        }
        final String address = url;
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return iface.getName() + " at " + address;
                    }
                }
                return Registry.invoke(address, method.getName(), args);
            }
        });
    }

    /** Calls the named method of the object published at the URL. */
    public static Object invoke(String url, String method, Object[] args) throws Exception {
        Document request = new Document();
        Element call = request.setRoot("call");
        call.setAttribute("method", method);
        EncodedWriter writer = new EncodedWriter(call);
        for (int i = 0; args != null && i < args.length; i++) {
            writer.writeObject("arg", args[i]);
        }
        Element answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes());
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                answer = new Document(in).getRoot();
            }
        } catch (IOException | ParseException e) {
            throw new WrappedException(e);
        }
        Object value = new EncodedReader(answer).readObject();
        if (answer.getName().equals("fault")) {
            throw fault(answer.getAttribute("class"), (String) value);
        }
        return value;
    }

    /** The exception named by a fault, or a RuntimeException telling of it. */
    private static Exception fault(String className, String message) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> c = Class.forName(className, true, loader != null ? loader : Registry.class.getClassLoader());
            if (Exception.class.isAssignableFrom(c)) {
                try {
                    return (Exception) c.getConstructor(String.class).newInstance(message);
                } catch (NoSuchMethodException e) {
                    return (Exception) c.getConstructor().newInstance();
                }
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // told of below
        }
        return new RuntimeException(className + ": " + message);
    }
}
