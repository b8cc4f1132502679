/*
 * Callbacks MapImagePanel uses to get session ID, user location and locating mode, and to report
 * floor changes and status text.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

public interface MapImagePanelListener {
  public void mapPositionChanged(int floor);
  public String getSessionID();
  public Location getUserLocation();
  public void setUserLocation(Location l);
  public boolean isAutomaticLocating();

  public void showStatusText(String s);
}
