/*
 * Marks a zoom listener as a navigation bar listener without adding methods.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

public interface NavigationBarListener extends ZoomListener {
}
