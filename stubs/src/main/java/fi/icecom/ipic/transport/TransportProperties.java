/* Stand-in for the SIP stack's transport profile properties: the transport layer of the profile. */
package fi.icecom.ipic.transport;

public class TransportProperties {
    private final Object layer;

    protected TransportProperties(Object layer) {
        this.layer = layer;
    }

    public Object getTransportLayer() {
        return layer;
    }
}
