/*
 * Shows one user as a marker on the map and keeps it in step with that user's data. Each position
 * comes from converting the user's Location to map pixels, then shifting by half the inherited
 * size so the marker is centred on the point. The constructor picks a logo image, registers the
 * view for its own mouse actions, sets the displayed name and places the marker. propertyChange
 * moves the marker on location events, and asks the controller to remove the user on online
 * events. The current user is painted as a red square; other users are painted with the logo.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionDispatcher;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionListener;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.Entity;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

public class UserMapView extends EntityMapView 
implements PropertyChangeListener,
MouseActionListener {

    private String userID;

    private MapCoordinateConverter converter;

    private MapServiceController controller;

    private ServiceContainer container;

    private boolean isCurrentUser;

    private Image image;

    public UserMapView(String userID, 
            MapCoordinateConverter converter,
            MapServiceController controller,
            boolean isCurrentUser) {
        this.userID = userID;
        this.converter = converter;
        this.isCurrentUser = isCurrentUser;
        this.controller = controller;

        container = controller.getServiceContainer();

        String logourl = (String)container.getUser(userID).getAttribute("/entity/logourl");
        String pathUrl = controller.getServiceContainer().getProperties().getProperty("WebDataURL");

        // The logo URL is the WebDataURL property with the user's logourl attribute appended; if
        // either part is null, the bundled smile.gif is used unscaled instead.
        String imageUrl = pathUrl + logourl;
        try {
            if (logourl != null && pathUrl != null) {
                image = Toolkit.getDefaultToolkit().getImage(new URL(imageUrl)).getScaledInstance(size, size, Image.SCALE_DEFAULT);
            } else {
                image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/smile.gif"));
            }
        } catch (MalformedURLException e) {
            System.out.println("PlaceMapView.init(): logourl " 
                    + logourl 
                    + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").getString("_is_not_valid"));
            // A malformed URL falls back to the bundled image, scaled two pixels smaller than the
            // marker.
            image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/smile.gif")).getScaledInstance(size-2, size-2, Image.SCALE_DEFAULT);
        }


        // The view acts as both the dispatcher's component and its listener, so mouse actions on
        // the marker come back to this class.
        MouseActionDispatcher dispatcher = new MouseActionDispatcher(this, true);
        dispatcher.addMouseActionListener(this);

        try {
            // If the user lookup or the cast fails, the name falls back to "XX" and construction
            // goes on.
            setEntityName((String)container.getUser(userID).getAttribute("/entity/name"));
        } catch (Exception e) {
            e.printStackTrace();
            setEntityName("XX");
        }

        setGuidanceVisible(true);
        updateLocation();
    }

    public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
        // An "xml" event counts as both a location change and an online change, so both blocks run
        // for it.
        if (propertyChangeEvent.getPropertyName().equals("/entity/location") || 
                propertyChangeEvent.getPropertyName().equals("xml")) {
            // A null location or a null conversion result throws NullPointerException, which is
            // caught, so the marker stays where it was.
            try {
                User user = (User) propertyChangeEvent.getSource();
                Location newLocation = user.getLocation();
                Point newPoint = converter.convertMapCoordinates(newLocation);
                // Example: with size 10 and a converted point (100,50), the top-left corner
                // becomes (95,45).
                newPoint.translate(-size/2, -size/2);
                setLocation(newPoint);            
            } catch (NullPointerException npe) {}
        }
        if (propertyChangeEvent.getPropertyName().equals("/entity/online") || 
                propertyChangeEvent.getPropertyName().equals("xml")) {
            User user = (User) propertyChangeEvent.getSource();

            Boolean online = (Boolean) user.getAttribute("/entity/online");

            // Only Boolean.TRUE keeps the marker; false or an absent attribute removes the user.
            boolean remove = false;
            if (online != null) {
                if (online == false) {
                    remove = true;
                }
            } else {
                remove = true;
            }

            if (remove) {
                controller.removeUserFromMap(user.getID());
            }
        }
    }

    public boolean isMovable() {
        // Only the current user can be moved, and only while automatic locating is off.
        if (isCurrentUser == false) {return false;}
        return (controller.isAutomaticLocating() == false);
    }

    public void updateLocation() {
        // Reads the location from the container rather than from an event; if it is null, the
        // position is left unchanged and a message is printed.
        Location newLocation = container.getUser(userID).getLocation();

        if (newLocation != null) {
            Point newPoint = converter.convertMapCoordinates(newLocation);
            newPoint.translate(-size/2, -size/2);
            setLocation(newPoint);
        } else {
            System.out.println("Error: location of " 
                    + userID 
                    + " was null!");
        }
    }

    public void paint(Graphics g) {
        Color c = null;
        if (isCurrentUser) {
            c = Color.red;
            // Brighter red means the marker can be moved, darker red means it is fixed.
            if (isMovable()) {
                c = c.brighter();
            } else {
                c = c.darker();
            }
            g.setColor(c);
            g.drawRect(0, 0, size, size);
            g.setColor(c);
            g.fillRect(1, 1, size-1, size-1);
            c = Color.white;
            g.setColor(c);
            int half = size/2;
            // A one-pixel white dot marks the exact centre of the location.
            g.fillRect(half,half,1,1);
        } else {
            // drawImage returns false while the image is still loading; a yellow circle is drawn
            // meanwhile, and this view, as observer, is notified as more of the image arrives.
            boolean imageDrawn = g.drawImage(image, 0, 0, this);
            if (imageDrawn == false) {
                c = Color.yellow;
                g.setColor(c);
                g.fillOval(0,0,size,size);
            }
        }

        if (nameVisible) {
            g.setColor(Color.white);
            g.getFont();
            FontMetrics metrics = g.getFontMetrics();
            g.setColor(Color.black);
            // The name sits right of the marker, with its baseline at the font ascent so the text
            // top lines up with the marker top.
            g.drawString(entityName, size, metrics.getAscent());
        }
    }

    public void showPopupAsked(Point p) {
        popup.show(this,p.x, p.y);
    }

    public void mouseDragged(Point downPoint, Point upPoint){
    }


    public Entity getEntity() {
        return container.getUser(userID);
    }


}
