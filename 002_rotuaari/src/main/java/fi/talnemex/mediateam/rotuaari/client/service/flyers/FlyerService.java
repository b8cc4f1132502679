package fi.talnemex.mediateam.rotuaari.client.service.flyers;

import java.util.Vector;

public interface FlyerService {
    
    public void flyerReceived(String content, boolean text);

    /**
     * Returns a raw Vector; the element type is set by the implementing class.
     */
    public Vector getReceivedFlyers();
    
}// FlyerService
