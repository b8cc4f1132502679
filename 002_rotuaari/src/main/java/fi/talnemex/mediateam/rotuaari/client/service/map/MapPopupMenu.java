package fi.talnemex.mediateam.rotuaari.client.service.map;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Popup menu in the map main area. Makes zooming easy and also gives
 * popup menu for locating user on the map to where the mouse pointer
 * is pointing.
 */
public class MapPopupMenu extends PopupMenu
{
    /**
     * Used only to ask whether automatic locating is on.
     */
    private MapImagePanelListener container;
    private MapImagePanel mapImagePanel;
    private MenuItem locateMeItem;
    
    /** Creates popup menu with zoom-in and zoom-out menu options +
     ** option for placing the artificial user to where the mouse pointer
     ** is at the moment.
     */
    public MapPopupMenu(MapImagePanelListener container, MapImagePanel mapImagePanel_)
    {
        this.container = container;
        mapImagePanel = mapImagePanel_;
        // Labels come from the MapResources bundle for the default locale, so item texts change
        // with it.
        MenuItem zoomInItem = new MenuItem(
            ResourceBundle.getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                    getString("Zoom_in")
        );
        zoomInItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Both zoom actions go to the same panel. The menu itself keeps no zoom state.
                    mapImagePanel.zoomIn(false);
                }
            }
        );
        MenuItem zoomOutItem = new MenuItem(
             ResourceBundle.getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                    getString("Zoom_out")
        );
        zoomOutItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    mapImagePanel.zoomOut(false);
                }
            }
        );
        
        
        locateMeItem = new MenuItem(
            ResourceBundle.getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                    getString("Move_me_here")
        );
        locateMeItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    mapImagePanel.locateMeAsked();
                }
            }
        );
        // Moving the user by hand is offered only while automatic locating is off.
        locateMeItem.setEnabled(!container.isAutomaticLocating());
        add(zoomInItem);
        add(zoomOutItem);        
        add(locateMeItem);
    }
    
    public void show(Component origin, int x, int y)
    {
        // Checked again on every show, because the locating mode can change after the menu is
        // built.
        locateMeItem.setEnabled(!container.isAutomaticLocating());
        super.show(origin, x, y);
    }
}
