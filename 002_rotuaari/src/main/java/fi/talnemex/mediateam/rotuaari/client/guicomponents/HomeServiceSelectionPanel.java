/*
 * Shows image buttons in a three-column grid over an optional tiled background image. Each button
 * is kept both as an AWT child and in a SortedMap keyed by service name, so font changes and
 * removal can find it by name. addImageButton and removeImageButton keep the two in step, so
 * buttons should only be added or removed through them. A resize triggers a repaint so the tiles
 * cover the new area. paint lays the tiles first and then lets the superclass draw the buttons
 * over them.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import fi.talnemex.mediateam.rotuaari.util.SortedMap;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;

public class HomeServiceSelectionPanel extends Panel {

  private SortedMap serviceButtons;
  private Image background;
  private boolean backImage = false;
  private boolean scaleIt = false;
  private Image bufferImage;
  private Graphics bufferG;
  
  public HomeServiceSelectionPanel() {
    // Component events are enabled so that processComponentEvent receives resizes even when no
    // listener is registered.
    enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    serviceButtons = new SortedMap();
    // Zero rows with three columns lets the grid grow by rows, so seven buttons fill three rows
    // and the last row holds one.
    setLayout(new GridLayout(0, 3));
  }

  protected void processComponentEvent(ComponentEvent ce) {
    switch(ce.getID()) {
      case ComponentEvent.COMPONENT_RESIZED:
          repaint();
    }
    super.processComponentEvent(ce);
  }
  
  public void setBackgroundImage(Image background) {
    backImage = true;
    this.background = background;
    prepareImage(background, this);
  }
  
  public void setFont(Font font) {
    super.setFont(font);
    // Each stored button is given the same font explicitly, one by one, through the map.
    Enumeration e = serviceButtons.keys();
    while(e.hasMoreElements()) {
      Object key = e.nextElement();
      ((ImageButtonLightweight)serviceButtons.get(key)).setFont(font);
    }
  }
  
  public void addImageButton(String serviceName, ImageButtonLightweight imageButton) {
    serviceButtons.put(serviceName, imageButton);
    add(imageButton);
  }
  
  public void removeImageButton(String serviceName) {
    remove((ImageButtonLightweight)serviceButtons.get(serviceName));
    serviceButtons.remove(serviceName);
  }
  
  public void paint(Graphics g) {
    if (backImage) {
      // prepareImage returns true only once the image is fully loaded, so its width and height are
      // known before tiling; until then no tiles are drawn and this panel, as the observer, is
      // called back to repaint.
      boolean imagePrepared = prepareImage(background, this);
      if (imagePrepared) {
        Color bg = getBackground();
        Dimension size = getSize();
        int x = size.width;
        int y = size.height;
        // Tiling example: a 100x80 image on a 250x200 panel is drawn at x 0, 100 and 200 and y 0,
        // 80 and 160, nine tiles with the right and bottom edges clipped.
        if (background != null) {
          // Tile the background image over the whole panel
          for (int i = 0; i < x; i += background.getWidth(this))
            for (int j = 0; j < y; j += background.getHeight(this))
              g.drawImage(background, i, j, bg, this);
        }
      }
    }
    // The buttons come last, over the background.
    super.paint(g);
  }
                                   
}
