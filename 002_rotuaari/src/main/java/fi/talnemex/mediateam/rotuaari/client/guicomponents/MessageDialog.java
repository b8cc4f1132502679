/*
 * Builds a message box as a Panel, with the text lines stacked in one column on the west, a row of
 * buttons along the south and an optional icon in the centre. Two constructors make buttons from
 * label and command arrays and attach one shared listener to each. The third takes ready-made
 * buttons. The nested ImagePanel loads the icon as a class resource and draws it inside a fixed
 * border.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.Vector;

public class MessageDialog extends Panel {

  public MessageDialog(String title, String[] text, String[] buttons, String[] buttonCommands, String iconName, ActionListener handler) {
    setLayout(new BorderLayout());
      
    int textLines = text.length;
    int numButtons = buttons.length;
    
    Panel textPanel = new Panel();
    Panel buttonPanel = new Panel();
    
    // One row per line; with no lines, GridLayout(0, 1) still gives a single column that grows.
    textPanel.setLayout(new GridLayout(textLines, 1));
    
    for (int i = 0; i < textLines; i++) {
      textPanel.add(new Label(text[i], Label.CENTER));
    }
    
    // buttonCommands must hold at least as many entries as buttons, because index i is read from
    // both arrays.
    for (int i = 0; i < numButtons; i++) {
      Button b = new Button(buttons[i]);
      b.addActionListener(handler);
      b.setActionCommand(buttonCommands[i]);
      buttonPanel.add(b);
    }
    
    if (iconName != null) {
      // Inside MessageDialog this name resolves to the nested Canvas class, not to the
      // package-level ImagePanel.
      ImagePanel imagePanel = new ImagePanel(iconName);
      imagePanel.setSize(new Dimension(50, 50));
      add(imagePanel, BorderLayout.CENTER);
    }
    
    add(textPanel, BorderLayout.WEST);
    add(buttonPanel, BorderLayout.SOUTH);
    
    
  }
  
  public MessageDialog(String title, String[] text, String[] buttons, String[] buttonCommands, String iconName, ActionListener handler, Vector components) {
    setLayout(new BorderLayout());
    
    int textLines = text.length;
    int numComponents = components.size();
    int numButtons = buttons.length;
    
    Panel textPanel = new Panel();
    Panel buttonPanel = new Panel();
    
    // Extra components follow the text lines in the same column, and each Vector element must be a
    // Component or the cast fails.
    textPanel.setLayout(new GridLayout(textLines + numComponents, 1));
    
    for (int i = 0; i < textLines; i++) {
      textPanel.add(new Label(text[i], Label.CENTER));
    }
    
    for (int i = 0; i < numComponents; i++) {
      textPanel.add((Component)components.elementAt(i));
    }
    
    for (int i = 0; i < numButtons; i++) {
      Button b = new Button(buttons[i]);
      b.addActionListener(handler);
      b.setActionCommand(buttonCommands[i]);
      buttonPanel.add(b);
    }
    
    if (iconName != null) {
      ImagePanel imagePanel = new ImagePanel(iconName);
      imagePanel.setSize(new Dimension(50, 50));
      add(imagePanel, BorderLayout.CENTER);
    }
    
    add(textPanel, BorderLayout.WEST);
    add(buttonPanel, BorderLayout.SOUTH);
    
    
  }
  
  public MessageDialog(String[] text, Button[] buttons, String iconName) {
    setLayout(new BorderLayout());
      
    int textLines = text.length;
    int numButtons = buttons.length;
    
    Panel textPanel = new Panel();
    Panel buttonPanel = new Panel();
    
    textPanel.setLayout(new GridLayout(textLines, 1));
    
    for (int i = 0; i < textLines; i++) {
      textPanel.add(new Label(text[i], Label.CENTER));
    }
    
    for (int i = 0; i < numButtons; i++) {
      // Caller-supplied buttons keep whatever listeners and commands they already have.
      buttonPanel.add(buttons[i]);
    }
    
    if (iconName != null) {
      ImagePanel imagePanel = new ImagePanel(iconName);
      imagePanel.setSize(new Dimension(50, 50));
      add(imagePanel, BorderLayout.CENTER);
    }
    
    add(textPanel, BorderLayout.WEST);
    add(buttonPanel, BorderLayout.SOUTH);
    
    
  }
  
  /**
   * A Canvas of fixed size 51 by 51, a 35 by 35 image plus an 8-pixel border on each side.
   */
  class ImagePanel extends Canvas {

    private Dimension border = new Dimension(8, 8);
    private Dimension imageSize = new Dimension(35, 35);
    private Dimension size = new Dimension(imageSize.width + border.width * 2, imageSize.height + border.height * 2);
    private Image image; 
    
    public ImagePanel(String imageName) {
      // getResource resolves the name relative to this class's package unless it starts with a
      // slash.
      image = Toolkit.getDefaultToolkit().getImage(getClass().getResource(imageName));
      setSize(size);
    }
    
    public void paint(Graphics g) {
      if (image != null) {
        g.drawImage(image, border.width, border.height, imageSize.width, imageSize.height, this);
      }
      else {
        // No image: draw a cross as a placeholder
        g.drawLine(border.width, border.height, size.width - border.width * 2, size.height - border.height * 2);
        // With size 51 and border 8, the end points come to 35, so the strokes run from (8,8) to
        // (35,35) and from (8,35) to (35,8).
        g.drawLine(border.width, size.height - border.height * 2, size.width - border.width * 2, border.height);
      }
    }
    
    /**
     * Reports 51 by 51 whatever setSize is given, including the 50 by 50 set by the dialog.
     */
    public Dimension getSize() {
      return size;
    }
  }
}
