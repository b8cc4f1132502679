/*
 * Callback pair that receives drag and long-press popup gestures from MouseActionDispatcher.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.Point;

public interface MouseActionListener {

  public void mouseDragged(Point from, Point to);

  public void showPopupAsked(Point p);
}
