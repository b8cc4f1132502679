package fi.talnemex.mediateam.rotuaari.client.service.map;

/**
 * Notified to zoom the map in or out, with or without animation.
 */
public interface ZoomListener {

    public void zoomIn(boolean animate);
    public void zoomOut(boolean animate);
}
