/*
 * Shows a map image at its natural pixel size and marks the most recently clicked point with a
 * small red cross. A click stores the point and repaints, and callers read it back through
 * getCursorPoint.
 */
package fi.talnemex.mediateam.rotuaari.server.map;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class MapToolImagePanel extends JPanel {
        private BufferedImage mapImage;
        
        
        public MapToolImagePanel() {
            // With no layout manager, the panel keeps the size that setMapImage assigns.
            setLayout(null);
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                	System.out.println(me.getPoint());
                    MapToolImagePanel.this.cursorPoint=me.getPoint();
                    MapToolImagePanel.this.repaint();
                }
            });
        }
        
        public void setMapImage(BufferedImage image) {
        	System.out.println(image);
            mapImage = image;
            // The image must not be null, because its width and height are read here with no
            // check.
            setSize(image.getWidth(), image.getHeight());
            
            validate();
            invalidate();
            repaint();
        }
        
        public Dimension getPreferredSize() {
            if ( mapImage != null ) {
                return new Dimension(mapImage.getWidth(), mapImage.getHeight());
            } else {
                return super.getPreferredSize();
            }
        }
        
        public Dimension getMinimumSize()
        {
        	return new Dimension(10,10);
        }
        
        /**
         * Stays null until the first click, so no cross is drawn before then.
         */
        Point cursorPoint;

        public Point getCursorPoint() {
			return cursorPoint;
		}

		public void paint(Graphics g) {
            if ( mapImage != null ) {
                Graphics2D g2D = (Graphics2D)g;
	            
                // The image is drawn at the origin, so click coordinates are also image pixel
                // coordinates.
                g.drawImage(mapImage, 0,0,this);
            }
            
            // draw a red cross at the clicked point
            if(cursorPoint != null){
            	g.setColor(Color.red);
                // Each arm reaches 5 pixels either side. For example, a click at (100,50) draws
                // lines from (95,50) to (105,50) and from (100,45) to (100,55).
                g.drawLine(cursorPoint.x-5, cursorPoint.y,  cursorPoint.x+5 , cursorPoint.y);
                g.drawLine(cursorPoint.x, cursorPoint.y-5, cursorPoint.x, cursorPoint.y+5);
            }
        }
    }
