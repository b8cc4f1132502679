/*
 * Adapts the shared place popup for a place drawn on the map view: it drops the inherited
 * add-to-map and show-on-map items, adds one item that shows or hides guidance on the
 * PlaceMapView, and registers itself as popup caller so removal requests go to the
 * MapServiceController. Each call to show relabels that item from the view's current guidance
 * state before opening the menu for the stored place ID.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.PlacePopupMenu;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.PopupCaller;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class MapPlacePopupMenu 
extends PlacePopupMenu
implements PopupCaller
{
    private MapServiceController mapController;
    private MenuItem guidanceItem;
    private PlaceMapView view;
    private String ID;
    public MapPlacePopupMenu(MapServiceController c, PlaceMapView view,
        String ID)
    {
        super(c.getServiceContainer(), c, null);
        // Registering itself makes removeEntityCalledFromPopup and popupDone here the callbacks
        // the base menu invokes.
        setPopupCaller(this);
        mapController = c;
        this.view = view;
        this.ID = ID;
        remove(addToMap);
        remove(showOnMap);
        PopupActionListener l = new PopupActionListener();
        guidanceItem = new MenuItem(
            ResourceBundle.getBundle(
                "fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                    getString("Show_guidance")
        );
        guidanceItem.setActionCommand("show");
        guidanceItem.addActionListener(l);
        add(guidanceItem);
    }

    public void removeEntityCalledFromPopup(String ID)
    {
        mapController.removePlaceFromMap(ID);
    }

    public void popupDone()
    {
    }

    public void show(Component c, int x, int y)
    {
        // The action command is set together with the label, so the listener acts on the state
        // shown when the menu opened: visible guidance offers hide, hidden guidance offers show.
        if (view.isGuidanceVisible())
        {
            guidanceItem.setActionCommand("hide");
            guidanceItem.setLabel(
                ResourceBundle.getBundle(
                    "fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                        getString("Hide_guidance")
            );
        }
        else
        {
            guidanceItem.setActionCommand("show");
            guidanceItem.setLabel(
                ResourceBundle.getBundle(
                    "fi/talnemex/mediateam/rotuaari/client/service/map/MapResources").
                        getString("Show_guidance")
            );
        }
        showFor(ID, c, x, y);
    }
    private class PopupActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent actionEvent)
        {
            String ac = actionEvent.getActionCommand(); 
            // Any command other than hide or show leaves the view unchanged.
            if (ac.equals("hide"))
                view.setGuidanceVisible(false);
            if (ac.equals("show"))
                view.setGuidanceVisible(true);
        }
    }
}
