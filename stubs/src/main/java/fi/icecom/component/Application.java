/* Stand-in for the SIP stack's application: holds the components a user agent is built of. */
package fi.icecom.component;

import java.util.ArrayList;
import java.util.List;

public class Application {
    private final List<AppComponent> components = new ArrayList<>();

    public void addComponent(AppComponent c) throws ComponentException {
        if (c == null) throw new ComponentException("no component");
        components.add(c);
    }
}
