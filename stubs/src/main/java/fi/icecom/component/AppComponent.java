/* Stand-in for the SIP stack's application component: wraps one profile, whose properties give the stack's parts. */
package fi.icecom.component;

public class AppComponent {
    private final Object profile;

    public AppComponent(Object profile) throws ComponentException {
        if (profile == null) throw new ComponentException("no profile");
        this.profile = profile;
    }

    /** The profiles of this stand-in are their own properties. */
    public Object getProperties() {
        return profile;
    }
}
