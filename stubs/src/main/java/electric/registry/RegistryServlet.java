/* Part of the stand-in for the SOAP/XML library's registry (stubs/): the servlet that HTTP.startup mounts.
   GET <name>.wsdl: 200 and a short description when <name> is published, else 404.
   POST <name>.wsdl: runs the call (format in Registry) on the published object and answers with the result
   or the fault. */
package electric.registry;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegistryServlet extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Object[] service = service(request);
        if (service == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Document doc = new Document();
        // GET answers with a one-element <service> document that names the interface, whereas the
        // library's registry serves a WSDL description at a .wsdl address.
        doc.setRoot("service").setAttribute("interface", ((Class) service[1]).getName());
        send(response, doc);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Object[] service = service(request);
        if (service == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Document answer = new Document();
        try {
            Element call = new Document(request.getInputStream()).getRoot();
            List<Object> args = new ArrayList<>();
            for (Elements e = call.getElements("arg"); e.hasMoreElements();) {
                args.add(new EncodedReader(e.next()).readObject());
            }
            Method method = method((Class) service[1], call.getAttribute("method"), args);
            Object result;
            try {
                result = method.invoke(service[0], args.toArray());
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            new EncodedWriter(answer.setRoot("result")).writeObject(result);
        } catch (Throwable t) {
            if (t instanceof RuntimeException || t instanceof Error) {
                t.printStackTrace();
            }
            Element fault = answer.setRoot("fault");
            fault.setAttribute("class", t.getClass().getName());
            new EncodedWriter(fault).writeObject(t.getMessage());
        }
        send(response, answer);
    }

    private static Object[] service(HttpServletRequest request) {
        String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        return Registry.SERVICES.get(name.endsWith(".wsdl") ? name.substring(0, name.length() - 5) : name);
    }

    /** The method of the interface with that name that takes those arguments. */
    private static Method method(Class iface, String name, List<Object> args) throws NoSuchMethodException {
        for (Method m : iface.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            boolean fits = m.getName().equals(name) && types.length == args.size();
            for (int i = 0; fits && i < types.length; i++) {
                Object arg = args.get(i);
                fits = arg == null ? !types[i].isPrimitive() : boxed(types[i]).isInstance(arg);
            }
            if (fits) {
                return m;
            }
        }
        throw new NoSuchMethodException(iface.getName() + "." + name + " for " + args);
    }

    /** The class of the values a parameter of that type takes (the wrapper of a primitive). */
    private static Class<?> boxed(Class<?> type) {
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
    }

    private static void send(HttpServletResponse response, Document doc) throws IOException {
        response.setContentType("text/xml; charset=UTF-8");
        response.getOutputStream().write(doc.getBytes());
    }
}
