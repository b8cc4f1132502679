package fi.talnemex.mediateam.rotuaari.server;

import com.protomatter.syslog.Syslog;

import electric.net.soap.ISOAPInterceptor;
import electric.net.soap.SOAPMessage;

/**
 * SOAP message interceptor that logs the messages as debug output.
 */
class SOAPMessageInterceptor implements ISOAPInterceptor {
    /**
     * Logs the full text of every intercepted message at debug level.
     */
    public void intercept(SOAPMessage message) {
        Syslog.debug(this, message.toString());
    }
}
