package fi.talnemex.mediateam.rotuaari.server.logging;

import electric.xml.Element;

/**
 * LoginEvent is logged when a client tries to login.
 *
 * <I>Note:</I> the password itself is not logged, only a mask.
 */
public class LoginEvent extends AbstractLogEvent {
    private String username;
    private String password;
    private boolean succeeded;

    public LoginEvent(String username, String password, boolean succeeded) {
        this.username = username;
        this.password = password;
        this.succeeded = succeeded;
    }

    public Element getBody() {
        String tString = null;
        Element body = new Element("body");
        body.addElement("username").setText(username);
        // A non-null password always becomes five asterisks, so its length is not recorded. Null
        // stays null, so a missing password remains distinguishable.
        body.addElement("password").setText(password != null ? "*****" : null);
        body.addElement("succeeded").setBoolean(succeeded);
        return body;
    }
}
