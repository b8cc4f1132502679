/*
 * Displays a tiled map in an AWT panel. setCenter fetches the tile covering a location from
 * MapManager, anchors that tile's northWestPoint so the location lands at the panel centre, and
 * drops tiles that no longer overlap the panel. It then starts a thread that adds neighbouring
 * tiles until the panel is covered. visibleMaps, centerMap and the anchors are shared between that
 * thread, painting, and the drag and highlight threads. Zoom, drag and location-change events all
 * go back through showLocation, which reports status text and floor to the MapImagePanelListener.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionDispatcher;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionListener;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.WinJDK118Toolkit;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;
import fi.talnemex.mediateam.rotuaari.server.map.MapManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The MapImagePanel class does the main work for displaying the map.
 * MapImagePanelListener is required for some event routing and
 * synchronizing. MapCoordinateConverter is implemented in order to allow
 * EntityMapView -objects to draw themselves on the map and know where
 * to paint themselves.
 */

public class MapImagePanel extends Panel implements MapCoordinateConverter, ZoomListener, MouseActionListener,
    PropertyChangeListener {

  /**A map where the marker is located. */
  private Map centerMap;

  /**The location of a marker. MapImagePanel tries to center the maps on it. */
  private Location center;

  /**The maps currently shown on the panel, keyed by map ID. */
  private Hashtable visibleMaps;

  /**Here we get our maps from */
  private MapManager mapManager;

  /**Zoom level of the currently shown maps. */
  private int currentZoomLevel;

  /**The number of steps one can zoom in and out*/
  private int zoomLevels;

  /**Preferred size of the MapImagePanel*/
  private Dimension preferredSize;

  /**
   * Supplies the session ID, user location and locating mode, and receives status text and floor
   * changes.
   */
  private MapImagePanelListener listener;

  /**
   * Opened at the clicked point by showPopupAsked; it is built with the listener and this panel.
   */
  private PopupMenu popup;

  /**
   * Map location last picked through the popup. The first showLocation call seeds it; it is the
   * zoom anchor when centring is not forced, and locateMeAsked reads it.
   */
  private Location cursorLocation;

  /**
   * Toggled by showRuler; paintScreen draws the scale bar only while it is true.
   */
  private boolean showRuler;

  /**A location of an entity which is highlighted.*/
  private Location highlightLocation = null;

  /**
   * While true, location property changes recentre the map if the new position falls outside the
   * panel.
   */
  private boolean followUser = true;

  /**Radius of the automatic locating error circle, in pixels.*/
  private int locatingRadius = -1;


  /**
   * mapManager may be null; zoomLevels is then 0 and setCenter fails because no map can be
   * fetched.
   */
  public MapImagePanel(
    MapManager mapManager, MapImagePanelListener listener
  ) {
    this.mapManager = mapManager;
    this.listener = listener;
    visibleMaps = new Hashtable();

    // With no layout manager, child components keep the positions they are given; paintScreen only
    // resets their sizes.
    setLayout(null);

    setSize(240, 233);

    // Registers this panel to receive the drag and popup callbacks through the dispatcher.
    MouseActionDispatcher dispatcher = new MouseActionDispatcher(
        this, false);
    dispatcher.addMouseActionListener(this);

    popup = new MapPopupMenu(listener, this);
    add(popup);

    // Starting zoom level; zoomIn and zoomOut step it by one from here.
    currentZoomLevel = 2;
    zoomLevels = mapManager == null ? 0 : mapManager.getZoomLevels();
  }


  public void followUser(boolean follow) {
    followUser = follow;
  }

  public Location getShownLocation() {
    return center;
  }


  /**
   * startTime is set by showLocation; setCenterCallTime holds the stamp of the most recent
   * setCenter call, used for the staleness check.
   */
  private long startTime = 0;
  private long setCenterCallTime;

  /**
   * The body is empty, so every debug call has no effect.
   */
  private void debug(String ds) {
  }


  /**
   * Returns true only when a tile is obtained and this is still the latest call. keepZoomLevel
   * makes a tile at another zoom level count as failure; useFloor is passed on to
   * MapManager.getMap.
   */
  private boolean setCenter(Location l, boolean keepZoomLevel, boolean useFloor) {
    // Stamps this call so that, after the possibly slow getMap returns, an earlier call can tell
    // it has been superseded.
    long thisCallTime = (new Date()).getTime();
    setCenterCallTime = thisCallTime;
    debug(".setCenter(): getting map from MapManager");

    Map cMap = mapManager == null ? null : mapManager.getMap(listener.getSessionID(), l, currentZoomLevel, useFloor);

    debug(".setCenter(): map " + cMap + " received");
    // a newer call has started meanwhile; let it win
    if (setCenterCallTime != thisCallTime) {
      return false;
    }
    // Treating a tile at a different zoom level as failure lets zoomChanged roll back to its
    // previous state.
    if (keepZoomLevel && cMap != null && cMap.zoomLevel != currentZoomLevel) {
      cMap = null;
    }
    if (cMap != null) {
      center = l;

      // The zoom level changed, so every current tile is discarded and its image removed from the
      // toolkit cache; tiles of two zoom levels are never painted together.
      if (cMap.zoomLevel != currentZoomLevel) {
        Hashtable oldVisibleMaps = visibleMaps;
        visibleMaps = new Hashtable();
        removeImagesFromCache(oldVisibleMaps);
      }

      // An already visible tile object is reused so its northWestPoint stays the one being
      // painted; a new tile is added and its image starts loading with this panel as observer.
      if (!visibleMaps.containsKey(cMap.ID)) {
        visibleMaps.put(cMap.ID, cMap);
        prepareImage(cMap.getMapImage(), -1, -1, this);

        centerMap = cMap;
      } else {
        centerMap = (Map)(visibleMaps.get(cMap.ID));
      }
      debug(".setCenter(): map set as centerMap");

      // Adopts the tile's zoom level, which can differ from the requested one when keepZoomLevel
      // is false.
      currentZoomLevel = centerMap.zoomLevel;


      // Anchor equals the panel centre minus the location's offset inside the tile. Example: a
      // 240x233 panel has centre (120,116); a location at (300,50) in the tile puts northWestPoint
      // at (-180,66).
      Point centerPoint = new Point(getSize().width / 2, getSize().height / 2);
      Point locationInCenterMapCoordinates = centerMap.convertMapCoordinates(l);
      centerMap.northWestPoint = new Point(centerPoint);
      centerMap.northWestPoint.translate(-locationInCenterMapCoordinates.x,
                                         -locationInCenterMapCoordinates.y);

      debug(".setCenter(): map bound to pixel coordinates");
      // isVisible re-anchors each tile relative to center, so this loop also repositions the
      // remaining tiles. Hidden keys are collected first and removed afterwards, so the Hashtable
      // is not changed while it is being enumerated.
      Vector notVisibleMapKeys = new Vector();
      Enumeration e = visibleMaps.keys();
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        Map possiblyVisibleMap = (Map)(visibleMaps.get(key));
        if (!isVisible(possiblyVisibleMap)) {
          notVisibleMapKeys.addElement(key);
        }
      }
      for (int i = 0; i < notVisibleMapKeys.size(); i++) {
        Map m = (Map)(visibleMaps.remove(notVisibleMapKeys.elementAt(i)));
        WinJDK118Toolkit.removeImageFromCache(m.getURL());
      }


      debug(".setCenter(): removed nonvisible maps from cache");


      // Neighbour fetching runs on its own thread so this call does not wait for it; tiles added
      // there appear on later repaints.
      Thread t = new Thread(
        new Runnable() {
          public void run() {
            testNeighbours(centerMap);
          }
        }, "visibilityTest");
      t.start();
    } else {

      return false;
    }


    debug(".setCenter(): neighbour maps received");


    // Only reached on success, reporting the floor of the new centre tile.
    listener.mapPositionChanged(centerMap.getFloor());
    return true;
  }


  /**
   * Default: highlight the location, allow a zoom level change, and let MapManager use the floor.
   */
  public boolean showLocation(Location l) {
    return showLocation(l, true, false, true);
  }

  /**
   * Shows a loading message, then replaces it with the floor (or empty text) whether or not
   * centring succeeded.
   */
  protected boolean showLocation(Location l, boolean highlight, boolean keepZoomLevel, boolean useFloor) {
    startTime = System.currentTimeMillis();
    debug("showLocation started");
    if (cursorLocation == null) {
      cursorLocation = l;
    }
    ResourceBundle bundle = ResourceBundle.getBundle(
        "fi/talnemex/mediateam/rotuaari/client/service/map/MapResources");
    listener.showStatusText(bundle.getString("Loading_map..."));
    boolean succeeded = setCenter(l, keepZoomLevel, useFloor);
    if (succeeded) {
      if (highlight) {
        // After 3 seconds this timer clears highlightLocation unconditionally, so an older timer
        // can also clear a newer highlight.
        Runnable highlightTimer = new Runnable() {
          public void run() {
            try {
              Thread.currentThread().sleep(3000);
            } catch (InterruptedException ie) { }
            highlightLocation = null;
            repaint();
          }
        };
        highlightLocation = l;
        Thread t = new Thread(highlightTimer, "Highlighter");
        t.start();
      }
      repaint();
    }
    // Floor 0 clears the status text. On failure centerMap is still the previous tile, so the old
    // floor is shown.
    int fl = centerMap == null ? 0 : centerMap.getFloor();
    if (fl != 0) {
      String st = bundle.getString("floor") + ": " + Integer.toString(fl);
      listener.showStatusText(st);
    } else {
      listener.showStatusText("");
    }
    debug("showLocation finished!");
    return succeeded;
  }


  public void showRuler(boolean show) {
    showRuler = show;
    repaint();
  }



  /**Returns true if the map appears inside the window at the current zoom level, false otherwise. */
  private boolean isVisible(Map map) {
    // Side effect: sets map.northWestPoint so the tile is placed relative to center; painting
    // relies on this. A tile at another zoom level never counts as visible.
    Point centerInMapsCoordinates = map.convertMapCoordinates(center);
    Point centerPoint = new Point(getSize().width / 2, getSize().height / 2);
    map.northWestPoint = new Point(centerPoint);
    map.northWestPoint.translate(-centerInMapsCoordinates.x,
                                 -centerInMapsCoordinates.y);
    Rectangle mapImageRect = new Rectangle(
        map.northWestPoint.x, map.northWestPoint.y,
        map.imageSize.width, map.imageSize.height);
    Rectangle viewportRectangle = new Rectangle(0, 0,
                                                getSize().width,
                                                getSize().height);
    return (mapImageRect.intersects(viewportRectangle) &&
           map.zoomLevel == currentZoomLevel);
  }


  /**
   * Recursive flood fill over the EAST, NORTH, WEST and SOUTH neighbour IDs. It stops at tiles
   * already in visibleMaps or outside the panel, so it ends once the panel is covered. A missing
   * neighbour gets a background tile, which is added without recursion and without preloading an
   * image.
   */
  private void testNeighbours(Map map) {
    String[] neighbours = new String[] {
        map.EAST,
        map.NORTH,
        map.WEST,
        map.SOUTH};
    for (int i = 0; i < neighbours.length; i++) {
      if (neighbours[i] != null) {
        if (!visibleMaps.containsKey(neighbours[i])) {
          Map neighbour = mapManager.getMap(listener.getSessionID(), neighbours[i]);
          debug("Testing " + neighbour);
          if (neighbour != null && isVisible(neighbour)) {
            debug(neighbour + " is visible");
            visibleMaps.put(neighbour.ID, neighbour);
            prepareImage(neighbour.getMapImage(), -1, -1, this);
            testNeighbours(neighbour);
          }
        }
      } else {
        // Direction in degrees, counter-clockwise from east, matching the order of the neighbours
        // array.
        int direction = -1;
        switch (i) {
          case 0: direction = 0; break; //EAST
          case 1: direction = 90; break; //NORTH
          case 2: direction = 180; break; //WEST
          case 3: direction = 270; break; //SOUTH
        }
        Map backgroundMap = Map.createBackgroundMap(map, direction);
        if (backgroundMap != null) {
          boolean isvisible = isVisible(backgroundMap);
          if (isvisible) {
            visibleMaps.put(backgroundMap.ID, backgroundMap);
          }
        }
      }
    }
  }


  /**
   * Replaces the default update, which clears the panel first, so every redraw goes straight to
   * paintScreen.
   */
  public void update(Graphics g) {
    paintScreen(g);
  }


  public void paint(Graphics g) {
    update(g);
  }


  /**
   * Repaints on each new frame or completed image. Returning false once ALLBITS or ABORT is set
   * stops further callbacks for that image.
   */
  public boolean imageUpdate(Image img,
                             int flags,
                             int x, int y, int w, int h) {
    int rate = -1;
    if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
      rate = 0;
    }
    if (rate >= 0) {
      repaint();
    }
    return (flags & (ALLBITS | ABORT)) == 0;
  }


  /**
   * Draw order sets stacking: tiles, then the user marker and guidance lines, then the highlight,
   * then the ruler on top.
   */
  private void paintScreen(Graphics g) {
    Color tempColor = g.getColor();

    Font cf = g.getFont();
    Font f = new Font(cf.getName(), Font.BOLD, cf.getSize());
    g.setFont(f);

    Enumeration e = visibleMaps.elements();
    String loadingText = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                                                 getString("Loading_map...");
    String errorText = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                                                 getString("Error_in_loading_map");
    while (e.hasMoreElements()) {
      Map map = (Map)e.nextElement();
      // Tiles from other zoom levels are skipped; prepareImage returning true means the image is
      // fully loaded.
      if (map.zoomLevel == currentZoomLevel) {
        Image mapImage = map.getMapImage();
        boolean imagePrepared = prepareImage(mapImage, -1, -1, this);
        if (imagePrepared) {
          g.drawImage(mapImage, map.northWestPoint.x, map.northWestPoint.y, this);
        } else {

          // Calculate the intersection between the map's area and the panel's area
          Rectangle mapR = new Rectangle(map.northWestPoint.x, map.northWestPoint.y,
                                         map.imageSize.width, map.imageSize.height);
          // The label goes 2 pixels into the on-screen part of the tile and halfway down it, so a
          // tile that is partly off screen still shows its text.
          Rectangle intersection = new Rectangle(getSize()).intersection(mapR);

          // A load error gives a gray box with error text; otherwise a background-coloured box
          // with loading text. Both cases get a black frame.
          int flags = checkImage(mapImage, this);
          if ((flags & ERROR) != 0) {
            g.setColor(Color.gray);
            g.fillRect(map.northWestPoint.x, map.northWestPoint.y,
                       map.imageSize.width, map.imageSize.height);
            g.setColor(Color.black);
            g.drawString(errorText, intersection.x + 2,
                intersection.y + intersection.height / 2);
          } else {
            g.setColor(getBackground());
            g.fillRect(map.northWestPoint.x, map.northWestPoint.y,
                       map.imageSize.width, map.imageSize.height);
            g.setColor(Color.black);
            g.drawString(loadingText, intersection.x + 2,
                         intersection.y + intersection.height / 2);
          }
          g.setColor(Color.black);
          g.drawRect(map.northWestPoint.x, map.northWestPoint.y,
                     map.imageSize.width, map.imageSize.height);
        }
      }
    }


    g.setColor(tempColor);
    paintCurrentUser(g);


    // Children are reset to their preferred size on every paint.
    Component[] components = getComponents();
    for (int i = 0; i < components.length; i++) {
      components[i].setSize(components[i].getPreferredSize());
    }


    if (highlightLocation != null) {
      paintHighlight(g, highlightLocation);
    }

    if (showRuler) {
      paintRuler(g);
    }
  }


  /**Draws a highlight marker and the measurement time at the specified location. */
  private void paintHighlight(Graphics g, Location loc) {
    // Red flag-shaped polygon whose base corner sits 5 pixels right of and above the point; with
    // r=4 it spans 24 by 24 pixels.
    g.setColor(Color.red);
    Point h = convertMapCoordinates(loc);
    int cx = h.x + 5;
    int cy = h.y - 5;
    int r = 4;
    int[] xcoords = new int[] { cx, cx, cx + r * 1, cx + r * 4, cx + r * 6, cx + r * 3, cx + r * 4 };
    int[] ycoords = new int[] { cy, cy - r * 4, cy - r * 3, cy - r * 6, cy - r * 4, cy - r * 1, cy };
    g.fillPolygon(xcoords, ycoords, 7);


    // draw also the measurement time
    Date time = loc.getMeasureTime();
    // A time of 0 or less counts as no measurement, so the label is skipped. Otherwise the text is
    // centred below the point with a white box running from ascent+1 above the baseline down to
    // descent+1 below it.
    if (time.getTime() > 0) {
      g.setFont(new java.awt.Font(g.getFont().getName(), Font.BOLD, g.getFont().getSize()));
      String timeString = DateFormat.getDateTimeInstance().format(time);

      FontMetrics fm = g.getFontMetrics();
      int sw = fm.stringWidth(timeString);
      int as = fm.getAscent();
      int de = fm.getDescent();
      int below = fm.getHeight();
      g.setColor(Color.white);
      g.fillRect(h.x - (sw / 2), h.y + below - as - 1,
                 sw, as + de + 2);
      g.setColor(Color.red);
      g.drawString(timeString, h.x - (sw / 2), h.y + below);
    }
  }


  /**
   * Bar runs from x=10 to width-10 at y=10 and is 3 pixels thick. The distance between its
   * converted end points is truncated to whole metres. Before any map is shown, only the bar is
   * drawn.
   */
  private void paintRuler(Graphics g) {
    g.setColor(Color.black);
    Point p1 = new Point(10, 10);
    Point p2 = new Point(getSize().width - 10, 10);
    g.fillRect(p1.x, p1.y, getSize().width - 20, 3);
    Location L1 = convertMapCoordinates(p1);
    Location L2 = convertMapCoordinates(p2);
    if (L1 == null || L2 == null) {
      return;
    }
    int distance = (int)(L1.getDistance(L2));
    g.drawString("0", p1.x, p1.y + 15);
    String dist = distance + " m";
    FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
    int distWidth = metrics.stringWidth(dist);
    g.drawString(dist, p2.x - distWidth, p2.y + 15);
  }


  /**
   * Red dot 7 pixels wide with a 10-pixel cross, centred on cursorLocation.
   */
  private void paintCursor(Graphics g) {
    if (cursorLocation != null) {
      Point cursorPoint = convertMapCoordinates(cursorLocation);
      g.setColor(Color.red);
      g.fillOval(cursorPoint.x - 3, cursorPoint.y - 3, 7, 7);
      g.fillRect(cursorPoint.x - 5, cursorPoint.y - 1, 10, 3);
      g.fillRect(cursorPoint.x - 1, cursorPoint.y - 5, 3, 10);
    }
  }


  private void paintCurrentUser(Graphics g) {
    Location l = listener.getUserLocation();
    // Requiring centerMap keeps convertMapCoordinates from returning null here.
    if (l != null && centerMap != null) {
      Point userPoint = convertMapCoordinates(l);
      g.setColor(Color.red);


      // paint the user position at fixed size if the data
      // is not outdated. If it is, paint the user position
      // in a double circle.
      if (System.currentTimeMillis() - l.getMeasureTime().getTime() < 5000) {
        g.fillOval(userPoint.x - 5, userPoint.y - 5, 10, 10);
      } else {
        g.drawOval(userPoint.x - 5, userPoint.y - 5, 10, 10);
        g.drawOval(userPoint.x - 4, userPoint.y - 4, 8, 8);
      }


      // paint the error circle of the automatically located coordinates
      if (listener.isAutomaticLocating()) {
        // Radius is the vertical pixel distance to a point shifted in latitude by 0.000009 times
        // the error. Without a positive error the last radius is reused; zoomChanged resets it to
        // -1 because the pixel scale changes.
        if (l.getError() > 0.0 ) {
          Location l2 = new Location(l.longitude, l.latitude, 0.0);
          l2.latitude += 0.000009 * l.getError();
          Point temp = convertMapCoordinates(l2);
          locatingRadius = Math.abs(temp.y - userPoint.y);
        }
        g.drawOval(userPoint.x - locatingRadius, userPoint.y - locatingRadius,
                   locatingRadius * 2, locatingRadius * 2);
      }


      int fl = l.getFloor();
      if (fl != 0) {
        String st = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                                   getString("floor") + ": " + Integer.toString(fl);
        g.drawString(st, userPoint.x - 15, userPoint.y + 15);
      }
      // Draws a line from the user to the centre of each EntityMapView child that has guidance
      // visible, labelled with a nonzero floor. Children of other types are skipped via
      // ClassCastException.
      Component[] components = getComponents();
      g.setColor(Color.red.brighter());
      for (int i = 0; i < components.length; i++) {
        try {
          EntityMapView emv = (EntityMapView)components[i];
          if (emv.isGuidanceVisible() && emv.getEntity().getLocation() != null) {
            Point p = emv.getLocation();
            Dimension emvSize = emv.getMinimumSize();
            p.translate(emvSize.width / 2, emvSize.height / 2);
            g.drawLine(userPoint.x, userPoint.y, p.x, p.y);
            int fl1 = emv.getEntity().getLocation().getFloor();
            if (fl1 != 0) {
              String st = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                                         getString("floor") + ": " + Integer.toString(fl1);
              g.drawString(st, p.x - 15, p.y + 15);
            }
          }
        } catch (ClassCastException cce) {}
      }
    }
  }


  /**Converts the given map coordinates to pixel coordinates in this panel.
   * Returns null if the location is null or no map is shown yet.
   */
  public Point convertMapCoordinates(Location l) {
    // Adds the anchor to the tile-local pixel: with northWestPoint (-180,66), tile point (300,50)
    // maps to panel point (120,116).
    if (l != null && centerMap != null) {
      Point pointInMapImageCoordinates = centerMap.convertMapCoordinates(l);
      pointInMapImageCoordinates.translate(centerMap.northWestPoint.x,
                                           centerMap.northWestPoint.y);
      return pointInMapImageCoordinates;
    }
    return null;
  }


  /**Converts the given pixel coordinates to map coordinates.
   * Returns null if the point is null or no map is shown yet.
   */
  public Location convertMapCoordinates(Point p) {
    if (p != null && centerMap != null) {
      // Works on a copy, so the caller's point is not moved, before subtracting the anchor.
      p = p.getLocation();
      p.translate(-centerMap.northWestPoint.x,
                  -centerMap.northWestPoint.y);
      return centerMap.convertMapCoordinates(p);
    }
    return null;
  }


  /**
   * Anchors on the shown centre when forced, otherwise on cursorLocation, which stays null until
   * the first showLocation call.
   */
  public void zoomChanged(int oldValue, int newValue, boolean forceCenter) {
    if (forceCenter) {
      zoomChanged(oldValue, newValue, center);
    } else {
      zoomChanged(oldValue, newValue, cursorLocation);
    }
  }


  private void removeImagesFromCache(Hashtable maps) {
    Enumeration en = maps.elements();
    while (en.hasMoreElements()) {
      Map m = (Map)(en.nextElement());
      WinJDK118Toolkit.removeImageFromCache(m.getURL());
    }
  }


  /**
   * Sets the new level and empties visibleMaps before showLocation with keepZoomLevel true, so a
   * tile at another level fails. On failure the old level and tiles are restored; on success the
   * old tile images are evicted. locatingRadius is reset to -1.
   */
  protected void zoomChanged(int oldValue, int newValue, Location location) {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    locatingRadius = -1;

    currentZoomLevel = newValue;

    Hashtable oldVisibleMaps = visibleMaps;
    visibleMaps = new Hashtable();
    boolean succeeded = showLocation(location, false, true, false);

    if (succeeded) {
      removeImagesFromCache(oldVisibleMaps);
    } else {
      currentZoomLevel = oldValue;
      visibleMaps = oldVisibleMaps;
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }


  public void zoomIn(boolean forceCenter) {
    zoomChanged(currentZoomLevel, currentZoomLevel + 1, forceCenter);
  }


  public void zoomOut(boolean forceCenter) {
    zoomChanged(currentZoomLevel, currentZoomLevel - 1, forceCenter);
  }


  /** Called when user asks to locate the current cursor location. */
  public void locateMeAsked() {
    // Requires that cursorLocation is already set; stamps it with the current time and hands it to
    // the listener as the user location.
    cursorLocation.setMeasureTime(new Date());
    listener.setUserLocation(cursorLocation);
  }


  /**
   * Only "/entity/location" events are handled. Those always repaint, and when following they
   * recentre at the same zoom only if the new position lies outside the panel.
   */
  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    if (propertyChangeEvent.getPropertyName().equals("/entity/location")) {
      if (followUser) {
        try {
          Location newLoc = (Location)propertyChangeEvent.getNewValue();
          if (newLoc != null && centerMap != null) {
            Point p = convertMapCoordinates(newLoc);
            if (p != null && !new Rectangle(getSize()).contains(p)) {
              showLocation(newLoc, false, true, false);
            }
          }
        } catch (ClassCastException cce) { }
      }
      repaint();
    }
  }


  /** Shows a popup for the specified location. */
  public void showPopupAsked(Point p) {
    // Ignored before any map is shown. Stores the clicked point's map location with the centre
    // tile's floor, repaints, opens the popup there and prints the location to standard output.
    Point cursorPoint = p;
    if (centerMap == null) {
      return;
    }
    cursorLocation = convertMapCoordinates(cursorPoint);
    cursorLocation.floor = centerMap.getFloor();
    repaint();
    popup.show(this, cursorPoint.x, cursorPoint.y);
    System.out.println(cursorLocation);
  }


  /** Moves the shown map by the dragged distance. */
  public void mouseDragged(Point downPoint, Point upPoint) {
    // Moves of at most 1 pixel on both axes are ignored. The new centre is the panel centre in
    // tile coordinates moved against the drag, so dragging right by 30 shows ground 30 pixels
    // further west. The floor is taken from the user location, and the recentring runs on its own
    // thread.
    int dx = upPoint.x - downPoint.x;
    int dy = upPoint.y - downPoint.y;
    if (centerMap != null && (dx != 0 || dy != 0) && (Math.abs(dx) > 1 || Math.abs(dy) > 1)) {
      Point centerPoint = new Point(getSize().width / 2, getSize().height / 2);
      centerPoint.translate(-centerMap.northWestPoint.x,
                            -centerMap.northWestPoint.y);
      centerPoint.translate(-dx, -dy);
      Location newCenter = centerMap.convertMapCoordinates(centerPoint);
      Location userLocation = listener.getUserLocation();
      if (userLocation != null) {
        newCenter.floor = userLocation.floor;
      }
      Thread t = new Thread(new Navigator(newCenter), "Map dragger");
      t.start();
    }
  }


  /**
   * Recentres from a background thread without highlight, keeping the zoom level and not using the
   * floor.
   */
  private class Navigator implements Runnable {
    private Location loc;
    public Navigator(Location loc) {
      this.loc = loc;
    }
    public void run() {
      boolean succeeded = showLocation(loc, false, true, false);
      if (succeeded) {
        repaint();
      }
    }
  }
}
