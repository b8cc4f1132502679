/*
 * Turns raw mouse input on one component into two higher-level gestures for registered
 * MouseActionListeners: a drag, reported on release, and a long-press popup request. Each press
 * starts a new animator thread that draws red dots in a circle around the press point. If the
 * button stays down and the pointer does not move past the drag threshold before the circle
 * completes, showPopupAsked fires with the press point. mouseDown, mouseDragged, downPoint and
 * animator are shared between the event thread and the animator thread. A newer press replaces
 * animator, so an older thread stops at its next check.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

public class MouseActionDispatcher implements MouseListener, MouseMotionListener, Runnable {
  private Component source;
  private Container container;

  private MouseActionListener listener;
  private Vector listeners;

  private boolean mouseDown;
  private boolean mouseDragged;

  private Point downPoint;

  private long downTime;

  /**
   * Identifies the single live animator. A thread that is no longer referenced here stops drawing
   * and never requests a popup.
   */
  private volatile Thread animator;

  /**
   * When true, the circle is drawn on the parent container, with the press point shifted by the
   * source's location into parent coordinates.
   */
  private boolean drawOnParent = false;

  /**
   * Movement of more than this many pixels on either axis counts as a drag; a move of exactly 5
   * does not.
   */
  private int dragTreshold = 5;

  /**
   * Registers itself on the source as both mouse and motion listener. With this constructor the
   * circle is drawn on the source itself.
   */
  public MouseActionDispatcher(final Component source) {
    this.source = source;
    drawOnParent = false;
    listeners = new Vector();
    source.addMouseListener(this);
    source.addMouseMotionListener(this);
  }

  public MouseActionDispatcher(final Component source, boolean drawOnParent) {
    this.source = source;
    this.drawOnParent = drawOnParent;
    listeners = new Vector();
    source.addMouseListener(this);
    source.addMouseMotionListener(this);
  }

  public void addMouseActionListener(MouseActionListener listener) {
    listeners.addElement(listener);
  }

  public void removeMouseActionListener(MouseActionListener listener) {
    listeners.removeElement(listener);
  }

  private void invokeShowPopupAsked(Point p) {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      MouseActionListener l = (MouseActionListener) e.nextElement();
      l.showPopupAsked(p);
    }
  }

  private void invokeMouseDragged(Point from, Point to) {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      MouseActionListener l = (MouseActionListener) e.nextElement();
      l.mouseDragged(from, to);
    }
  }

  public void mouseClicked(MouseEvent me) {
  }

  private void screenClicked(Point p) {
    invokeShowPopupAsked(p);
  }

  public void mousePressed(MouseEvent me) {
    downPoint = me.getPoint();
    downTime = System.currentTimeMillis();
    mouseDown = true;

    final Thread contextMenuThread = new Thread(this, "ContextMenu animator");
    animator = contextMenuThread;
    contextMenuThread.start();
  }

  /**
   * Reports a drag from the press and release points alone, whatever the mouseDragged flag says.
   * For example, with threshold 5, press (10,10) and release (13,17) give dy 7 > 5, so
   * mouseDragged fires. After a popup, mouseDown is already false, so the release reports nothing.
   */
  public void mouseReleased(MouseEvent me) {
    if (downPoint != null && mouseDown) {
      Point upPoint = me.getPoint();
      int dx = upPoint.x - downPoint.x;
      int dy = upPoint.y - downPoint.y;
      if (dx != 0 || dy != 0) {
        if (Math.abs(dx) > dragTreshold || Math.abs(dy) > dragTreshold) {
          invokeMouseDragged(downPoint, upPoint);
        }
      }
    }

    // Clearing both flags stops a running animator at its next loop check without a popup.
    mouseDragged = false;
    mouseDown = false;
  }

  /**
   * Only sets the flag that makes the animator abort; listeners hear of the drag on release.
   */
  public void mouseDragged(MouseEvent mouseEvent) {
    if (downPoint != null && mouseDown) {
      Point upPoint = mouseEvent.getPoint();
      int dx = upPoint.x - downPoint.x;
      int dy = upPoint.y - downPoint.y;
      if (dx != 0 || dy != 0) {
        if (Math.abs(dx) > dragTreshold || Math.abs(dy) > dragTreshold) {
          mouseDragged = true;
        }
      }
    }
  }

  public void mouseMoved(MouseEvent mouseEvent) {
  }

  /**
   * Draws dots in a circle around the press point while the button is held;
   * if the circle completes without dragging, a popup is requested.
   */
  public void run() {
    // With y pointing down, starting at minus a quarter turn puts the first dot straight above the
    // press point. Quarter-pi steps up to three halves pi give about eight dots, clockwise, over
    // roughly 60 + 8 × 45 = 420 ms.
    double angle = Math.PI / 4;
    double currentAngle = -Math.PI * 2 / 4;
    double stopAngle = Math.PI * 3 / 2;

    int radius = 15;

    // A copy, so that translating it for parent drawing leaves downPoint, which goes to the
    // listeners, unchanged.
    Point centerPoint = new Point(downPoint);
    Component drawingCanvas = null;
    if (drawOnParent) {
      Point location = source.getLocation();
      Container parent = source.getParent();

      centerPoint.translate(location.x, location.y);
      drawingCanvas = parent;
    }
    else {
      drawingCanvas = source;
    }

    try {
      Thread.currentThread().sleep(60);
    }
    catch (InterruptedException ie) {
      ie.printStackTrace();
    }

    int i = 0;
    // Ends early on release, on a drag, or when a newer press has replaced this thread as
    // animator.
    while (!mouseDragged && currentAngle < stopAngle && mouseDown && Thread.currentThread() == animator) {
      Point p = new Point((int) (centerPoint.x + Math.cos(currentAngle) * radius),
                          (int) (centerPoint.y + Math.sin(currentAngle) * radius));
      // Dots are painted through getGraphics, outside the normal paint cycle, so the next repaint
      // erases them.
      Graphics g = drawingCanvas.getGraphics();
      g.setColor(Color.red);
      g.fillOval(p.x - 4, p.y - 4, 8, 8);
      g.dispose();

      currentAngle += angle;

      try {
        Thread.currentThread().sleep(45);
      }
      catch (InterruptedException ie) {
        ie.printStackTrace();
      }

      i++;
    }

    // The popup fires only after an uninterrupted long press. Clearing mouseDown afterwards keeps
    // the coming release from being read as a drag.
    if (mouseDown && !mouseDragged && Thread.currentThread() == animator) {
      screenClicked(downPoint);
      mouseDown = false;
    }

    // Erases the dots whether or not a popup was requested.
    drawingCanvas.repaint();
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * Returns the current treshold for dragging
   *
   * @return
   */
  public int getDragTreshold() {
    return dragTreshold;
  }

  /**
   * Sets the treshold that is used to determine whether given mouse input is
   * considered as dragging or not
   *
   * @param dragTreshold
   */
  public void setDragTreshold(int dragTreshold) {
    this.dragTreshold = dragTreshold;
  }
}
