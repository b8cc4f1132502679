/*
 * Shows one image stretched to a fixed size given at construction, with no layout manager. Every
 * size getter returns that Dimension.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class ImagePanel extends Panel {

  private Image image;
  private boolean scaleIt = false;
  private Dimension size; 
  private int imageWidth = -1;
  private int imageHeight = -1;

  public ImagePanel(Image image, Dimension size) {
  
    this.size = size;
    
    setLayout(null);
    this.image = image;
    // These can be -1 while the image is still loading.
    imageWidth = image.getWidth(this);
    imageHeight = image.getHeight(this);
    
    prepareImage(image, this);
  }
  
  public void scaleImage() {
    // Swaps in a smoothly scaled copy; paint stretches to size either way.
    image = image.getScaledInstance(size.width, size.height, Image.SCALE_SMOOTH);
    scaleIt = true;
  }
  
  public Dimension getPreferredSize() {
    return size;
  }
  
  public Dimension getSize() {
    return size;
  }
  
  public Dimension getMinimumSize() {
    return size;
  }
  
  public Dimension getMaximumSize() {
    return size;
  }
  
  public void paint(Graphics g) {
    
    if (image != null) {
        g.drawImage(image, 0, 0, size.width, size.height, this);
    }
    
  }

}
