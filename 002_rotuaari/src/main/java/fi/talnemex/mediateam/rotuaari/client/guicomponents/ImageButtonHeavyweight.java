/*
 * Draws a fixed-size clickable image button on a heavyweight Panel, swapping to a second image
 * when selected and blinking when flashing. A mouse press marks the button pressed and draws a
 * frame. A release after that press fires an ActionEvent carrying the action command to listeners
 * joined by AWTEventMulticaster. When flashing is set, the next paint starts a background thread
 * that toggles the icon and requests repaints until flashing is cleared. That thread and the paint
 * path share the flags isFlashing, flash and graphicIsFlashing.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

public class ImageButtonHeavyweight extends Panel {

  private transient ActionListener actionListener;
  private String actionCommand;
  private String labelName;
  private boolean isSelected = false;
  private boolean isFlashing;
  private boolean graphicIsFlashing = false;
  
  private boolean pressed = false;
  private boolean clicked = false;
  private boolean flash = false;
  
  private boolean hasLabel = false;
  
  private Image icon;
  private Image selectedIcon;

  private Dimension size;
  private Dimension imageSize;
  
  public ImageButtonHeavyweight(String actionName, Image icon, Image selectedIcon, Dimension size) {
    setActionCommand(actionName);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    
    this.icon = icon;
    this.selectedIcon = selectedIcon;
    
    // The size is copied twice, so the caller's Dimension, imageSize and size are three separate
    // objects.
    this.imageSize = new Dimension(size.width, size.height);
    this.size = new Dimension(imageSize.width, imageSize.height);
    super.setSize(this.size);
    
    prepareImage(icon, this);
    prepareImage(selectedIcon, this);
  }
  
  public ImageButtonHeavyweight(Image icon, Dimension size) {

    this("default", icon, icon, size);
  }
  
  public void setImage(Image image) {
    icon = image;
    selectedIcon = image;
  
    prepareImage(this.icon, this);
    prepareImage(this.selectedIcon, this);
      
    repaint();
  }
  
  /**
   * Repaints on every new animation frame or on full load, and returns false once the image is
   * complete or aborted so AWT stops sending updates for it.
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

    // super runs first so registered mouse listeners see the event before the pressed state
    // changes.
    super.processMouseEvent(me);
    switch(me.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        pressed = true;
        repaint();
        break;
      case MouseEvent.MOUSE_RELEASED:
        // Only a press that began on this button and was not cancelled by leaving it fires the
        // action.
        if (pressed) {
          pressed = false;
          if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
          }
        }
        repaint();
        break;
      case MouseEvent.MOUSE_ENTERED:
        // Entering clears any stale press, so a press started elsewhere and released here fires
        // nothing.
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
   * All four size getters return the same stored Dimension, so they report the constructor size
   * whatever setSize is called later.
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
        // graphicIsFlashing lets only a paint with no blink thread running start a new one.
        if (!graphicIsFlashing) {
          graphicIsFlashing = true;
          paintFlashingThread fThread = new paintFlashingThread(this);
          fThread.setName("ImageButtonHeavyWeight.paintFlashingThread");
          fThread.start();
        }
        // While flashing, the icon is drawn only in the visible phase, so it vanishes between
        // beats.
        if (flash) {
          boolean imagePrepared = prepareImage(icon, this);
          if (imagePrepared)
            g.drawImage(icon, 0, 0, imageSize.width, imageSize.height, this);
        }
      }
      else {
        boolean imagePrepared = prepareImage(icon, this);
        if (imagePrepared)
          g.drawImage(icon, 0, 0, imageSize.width, imageSize.height, this);
      }
    }
    
    if (pressed) {
      g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }
  }
  
  /**
   * The thread takes the parent's Graphics only to dispose of it when the loop ends.
   */
  private class paintFlashingThread extends Thread {
    Graphics g;
    Panel p;
  
    public paintFlashingThread(Panel parent) {
      g = parent.getGraphics();
      p = parent;
    }

    public void run() {
      // Each round hides the icon for 300 ms and then shows it for 1000 ms, a 1.3 second cycle;
      // setFlashing(false) ends the loop after the current sleep, and interruptions are ignored.
      while (isFlashing) {
        flash = false;
        p.repaint();
        try { sleep(300); } catch(InterruptedException ie) { }
        flash = true;
        p.repaint();
        try { sleep(1000); } catch(InterruptedException ie) { }
      }
      graphicIsFlashing = false;
      // A repaint after clearing the flag lets a setFlashing(true) that arrived meanwhile start a
      // new thread.
      p.repaint();
      if (g != null) {
        g.dispose();
      }
    }
  }
  
  /**
   * paint draws only the image and the press frame, through drawButton.
   */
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
