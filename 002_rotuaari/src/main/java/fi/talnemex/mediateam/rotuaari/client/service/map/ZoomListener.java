package fi.talnemex.mediateam.rotuaari.client.service.map;

/**
 * Notified to zoom the map in or out, around the shown centre or the cursor.
 */
public interface ZoomListener {

    public void zoomIn(boolean forceCenter);
    public void zoomOut(boolean forceCenter);
}
