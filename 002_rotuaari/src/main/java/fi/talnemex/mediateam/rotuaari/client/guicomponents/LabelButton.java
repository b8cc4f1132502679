/*
 * Turns an AWT Label into a clickable button. A press tints the background with the selection
 * colour and marks it pressed, and a later release sends an ActionEvent carrying the action
 * command. paint adds either a flat frame while pressed or, in 3D mode, a raised or sunken bevel.
 * A local enabled flag gates both mouse handling and the extra drawing. makeSmall fixes the
 * reported sizes to fit the current text.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

public class LabelButton extends Label {
  
  private transient ActionListener actionListener;
  private String actionCommand;
  
  private boolean pressed = false;
  private boolean enabled = true;
  private boolean is3D = false;
  private boolean smallSize = false;
  private Dimension smallSizeDim;
  private Color selectionColor = Color.white;
  
  public LabelButton() {
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    // All three constructors set the same bold 12-point SansSerif font.
    String name = "SansSerif";
    int     size = 12;
    setFont( new Font( name, Font.BOLD, size ) );
    setAlignment(CENTER);
  }
  
  public void setEnabled(boolean enabled) {
    // Only the field changes and super.setEnabled is not called, so this flag alone stops the
    // mouse handling and bevel drawing here.
    this.enabled = enabled;
  }
  
  public LabelButton(String text) {
    super(text);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    // The action command defaults to the label text; the no-argument constructor leaves it null
    // until setActionCommand is called.
    setActionCommand(text);
    String name = "SansSerif";
    int     size = 12;
    setFont( new Font( name, Font.BOLD, size ) );
    setAlignment(CENTER);
  }
  
  public void setIs3D(boolean is3D) {
    this.is3D = is3D;
  }
  
  public LabelButton(String text, int alignment) {
    // This constructor keeps the given alignment instead of forcing CENTER.
    super(text, alignment);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    setActionCommand(text);
    String name = "SansSerif";
    int     size = 12;
    setFont( new Font( name, Font.BOLD, size ) );
  }
  
  public Dimension getMinimumSize() {
    // After makeSmall, all three size getters return the same small Dimension.
    if (smallSize) {
      return smallSizeDim;
    }
    else {
      return super.getMinimumSize();
    }
  }
  
  public Dimension getMaximumSize() {
    if (smallSize) {
      return smallSizeDim;
    }
    else {
      return super.getMaximumSize();
    }
  }
  
  public Dimension getPreferredSize() {
    if (smallSize) {
      return smallSizeDim;
    }
    else {
      return super.getPreferredSize();
    }
  }
  
  public void makeSmall() {
    smallSize = true;
    // Width is the text width plus 3 and height is the font line height, so 40-pixel text with a
    // 15-pixel line gives 43x15; it is computed once, so later text or font changes need another
    // call.
    smallSizeDim = new Dimension(getFontMetrics(getFont()).stringWidth(getText()) + 3, getFontMetrics(getFont()).getHeight());
  }
  
  public Insets getInsets() {
    return new Insets(0, 0, 0, 0);
  }
  
  public synchronized void setActionCommand(String command) {
    actionCommand = command;
  }
  
  public String getActionCommand() {
    return actionCommand;
  }
  
  public void addActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.add(actionListener, al);
  }
  
  public void removeActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.remove(actionListener, al);
  }

  public void processMouseEvent(MouseEvent me) {

    if (enabled) {
      switch(me.getID()) {
        // There is no MOUSE_ENTERED case, so a press cancelled by leaving stays cancelled when the
        // pointer returns.
        case MouseEvent.MOUSE_CLICKED:
          repaint();
          break;
        case MouseEvent.MOUSE_PRESSED:
          pressed = true;
          // Release or exit sets the background back to null, so the label again takes its
          // parent's background.
          setBackground(selectionColor);
          repaint();
          break;
        case MouseEvent.MOUSE_RELEASED:
          // Only a press that started here and did not leave the label fires the action.
          if (pressed) {
              if (actionListener != null) {
                actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
              }
            pressed = false;
            setBackground(null);
          }
          repaint();
          break;
        case MouseEvent.MOUSE_EXITED:
          if (pressed) {
            pressed = false;
            setBackground(null);
          }
          repaint();

          break;    
      }
    }
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    if (enabled) {
      // Unpressed, the bevel is white on the top and left and black on the bottom and right for a
      // raised look; pressed, it swaps the colours to look sunken.
      if (is3D) {
        if (pressed) {
          g.setColor(Color.black);
          g.drawLine(0, 0, 0, getSize().height - 1);
          g.drawLine(0, 0, getSize().width - 1, 0);
          g.setColor(Color.white);
          g.drawLine(getSize().width - 1, getSize().height - 1, 0, getSize().height - 1);
          g.drawLine(getSize().width - 1, getSize().height - 1, getSize().width - 1, 0);
        }
        else {
          g.setColor(Color.white);
          g.drawLine(0, 0, 0, getSize().height - 1);
          g.drawLine(0, 0, getSize().width - 1, 0);
          g.setColor(Color.black);
          g.drawLine(getSize().width - 1, getSize().height - 1, 0, getSize().height - 1);
          g.drawLine(getSize().width - 1, getSize().height - 1, getSize().width - 1, 0);
        }
      }
      else {
        if (pressed) {
          g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        }
      }
    }
  }
    
  public void setSelectionColor(Color color) {
    selectionColor = color;
  }
  
  public void setLabel(String label) {
    super.setText(label);
  }
  
  public Color getSelectionColor() {
    return selectionColor;
  }
}
