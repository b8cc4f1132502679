/*
 * Records a logout as an event whose XML body holds a single userid element; log() inherited from
 * AbstractLogEvent sends it through RLogger.
 */
package fi.talnemex.mediateam.rotuaari.server.logging;

import electric.xml.Element;

/**
 * LogoutEvent is logged when a client logs out.
 */
public class LogoutEvent extends AbstractLogEvent {
    private String userid;

    public LogoutEvent(String userid) {
        this.userid = userid;
    }

    public String getVersion() {
        return getClass().getName() + " 0.1";
    }

    public Element getBody() {
        Element body = new Element("body");
        body.addElement("userid").setText(userid);
        return body;
    }
}
