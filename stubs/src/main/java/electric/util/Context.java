/* Stand-in for the SOAP/XML library's electric.util.Context: a small working replacement (stubs/).
   The application context: one shared instance of a published object serves every caller, which is how
   every object is published here. */
package electric.util;

public class Context {

    private static final Context APPLICATION = new Context();

    public static Context application() {
        return APPLICATION;
    }
}
