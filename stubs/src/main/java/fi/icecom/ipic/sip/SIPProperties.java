/* Stand-in for the SIP stack's SIP profile properties: the message factory and the coder. */
package fi.icecom.ipic.sip;

import fi.icecom.ipic.core.message.MessageCoder;
import fi.icecom.ipic.sip.message.SIPFactory;

public class SIPProperties {
    private final SIPFactory factory = new SIPFactory();
    private final MessageCoder coder = new MessageCoder();

    public SIPFactory getSIPFactory() {
        return factory;
    }

    public MessageCoder getMessageCoder() {
        return coder;
    }
}
