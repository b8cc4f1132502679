/* Stand-in for the SOAP/XML library's electric.xml.XPath: a small working replacement (stubs/).
   Only the paths the project uses: element names and the wildcard '*' separated by '/', absolute
   ("/entity/flyer/range") or relative (e.g. a wildcard step, then "tempnow"). The first matching element
   in document order is found. */
package electric.xml;

import java.util.ArrayList;
import java.util.List;

public class XPath {

    private final boolean absolute;
    private final String[] steps;

    public XPath(String path) {
        absolute = path.startsWith("/");
        steps = (absolute ? path.substring(1) : path).split("/", -1);
        for (String step : steps) {
            if (!step.equals("*") && !step.matches("[\\p{L}_][\\p{L}\\p{N}_.:-]*")) {
                throw new XPathException("unsupported path: " + path);
            }
        }
    }

    /** The first element the path selects from the given context, or null. */
    Element first(Parent context) {
        if (absolute) {
            while (context.getParent() != null) {
                context = context.getParent();
            }
            if (context instanceof Element) {
                // a tree without a document: its top element plays the root
                Element top = (Element) context;
                return matches(top, steps[0]) ? find(top, 1) : null;
            }
        }
        return find(context, 0);
    }

    private Element find(Parent context, int step) {
        if (step == steps.length) {
            return context instanceof Element ? (Element) context : null;
        }
        List<Element> children = new ArrayList<>();
        context.collect(children, null);
        for (Element child : children) {
            if (matches(child, steps[step])) {
                Element found = find(child, step + 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean matches(Element element, String step) {
        return step.equals("*") || step.equals(element.getName());
    }

    public String toString() {
        return (absolute ? "/" : "") + String.join("/", steps);
    }
}
