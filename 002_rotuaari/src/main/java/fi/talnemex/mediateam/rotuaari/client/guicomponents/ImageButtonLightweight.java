/*
 * Draws a fixed-size image button as a lightweight Component, with an optional text label in a
 * strip under the image. A release following a press inside it fires an ActionEvent with the
 * action command, and selection swaps to the second image. Flashing only stores the flag and
 * repaints, and the icon is drawn the same as when not flashing. All size getters return one
 * shared Dimension, which setLabel enlarges.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

public class ImageButtonLightweight extends Component {

  private transient ActionListener actionListener;
  private String actionCommand;
  private String labelName;
  private boolean isSelected = false;
  private boolean isFlashing;
  
  private boolean pressed = false;
  
  private boolean hasLabel = false;
  
  private Image icon;
  private Image selectedIcon;

  private Dimension size;
  private Dimension imageSize;
  
  public ImageButtonLightweight(String actionName, Image icon, Image selectedIcon, Dimension size) {
    setActionCommand(actionName);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    
    this.icon = icon;
    // With no icon, an empty 10 by 10 image is requested from the component instead.
    if (icon == null)
      this.icon = createImage(10, 10);
    this.selectedIcon = selectedIcon;
    
    this.imageSize = new Dimension(size.width, size.height);
    this.size = new Dimension(imageSize.width, imageSize.height);
    super.setSize(this.size);
    
    prepareImage(icon, this);
    prepareImage(selectedIcon, this);
  }
  
  public void setLabel(String labelName) {
    this.labelName = labelName;
    // The label adds a 20-pixel strip under the icon while imageSize stays the same: a 64x64 icon
    // gives a 64x84 button. Further calls keep that height.
    size.height = imageSize.height + 20;
    super.setSize(size);
    // hasLabel switches on the label drawing in drawButton.
    hasLabel = true;
  }
  
  /**
   * Repaints on each animation frame or on full load, and returns false after completion or abort
   * so updates stop.
   */
  public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {

    int rate = -1;
        
    if ( (flags & ImageObserver.FRAMEBITS ) != 0)
      rate = 0;
    if ( (flags & ImageObserver.ALLBITS) != 0)
      rate = 0;

    if (rate >= 0)  
      repaint();
    
    return (flags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
  }
  
  public synchronized void setActionCommand(String command) {
    actionCommand = command;
  }
  
  public String getActionCommand() {
    return actionCommand;
  }
  
  public Insets getInsets() {
    return new Insets(0, 0, 0, 0);
  }
  
  public void addActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.add(actionListener, al);
  }
  
  public void removeActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.remove(actionListener, al);
  }

  public void processMouseEvent(MouseEvent me) {

    // super.processMouseEvent is not called, so mouse listeners added to this component receive no
    // events.
    switch(me.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        pressed = true;
        repaint();
        break;
      case MouseEvent.MOUSE_RELEASED:
        // The listener runs while pressed is still true, and pressed is cleared only afterwards.
        if (pressed) {
          if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
          }
          pressed = false;
        }
        repaint();
        break;
      case MouseEvent.MOUSE_ENTERED:
        pressed = false;
        break;
      case MouseEvent.MOUSE_EXITED:
        if (pressed) {
          pressed = false;
        }
        repaint();

        break;    
    }
  }

  /**
   * The stored Dimension, which setLabel mutates, keeps getSize and layout in step with the label
   * strip.
   */
  public Dimension getSize() {
    return size;
  }
  
  public Dimension getMinimumSize() {
    return size;
  }
  
  public Dimension getMaximumSize() {
    return size;
  }
  
  public Dimension getPreferredSize() {
    return size;
  }
  
  public void drawButton(Graphics g) {
    
  
    if (isSelected) {
      boolean imagePrepared = prepareImage(selectedIcon, this);
      if (imagePrepared)
       g.drawImage(selectedIcon, 0, 0, imageSize.width, imageSize.height, this);
    }
    else {
      if (isFlashing) {
        boolean imagePrepared = prepareImage(icon, this);
        if (imagePrepared)
          g.drawImage(icon, 0, 0, imageSize.width, imageSize.height, this);
      }
      else {
        boolean imagePrepared = prepareImage(icon, this);
        if (imagePrepared)
          g.drawImage(icon, 0, 0, imageSize.width, imageSize.height, this);
      }
    }
    
    if (hasLabel) {
      // The label is centred under the image; for a 64-pixel icon and 40-pixel text, x = 32 - 20 =
      // 12, with its baseline 5 pixels below the image.
      g.drawString(labelName, imageSize.width / 2 - getFontMetrics(getFont()).stringWidth(labelName) / 2, imageSize.height + 5);
    }
    
    // The press frame spans the full size, including any label strip.
    if (pressed) {
      g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }
  }
    
  /**
   * update goes straight to drawButton, the same as paint, with no background clear first.
   */
  public void update(Graphics g) {
    drawButton(g);
  }
  
  public void paint(Graphics g) {
    drawButton(g);
  }
  
  public void setSelected(boolean isSelected) {
    this.isSelected = isSelected;
    repaint();
  }

  public void setFlashing(boolean isFlashing) {
    this.isFlashing = isFlashing;
    repaint();
  }
}
