/*
 * A contract for reporting a received flyer by its ID and for listing received flyers.
 */
package fi.talnemex.mediateam.rotuaari.client.service.flyers;

import java.util.Vector;

public interface FlyerService {
    
    public void flyerReceived(String flyerID, boolean isNew);

    public Vector getReceivedFlyers();
    
}// FlyerService
