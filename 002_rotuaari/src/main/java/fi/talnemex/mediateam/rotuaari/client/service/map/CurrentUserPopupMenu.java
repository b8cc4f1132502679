/*
 * Provides a map popup menu for the current user with two items, each switching between a pair of
 * action commands. The show/hide item keeps its own state: each click sends the matching
 * visibility to the controller, then swaps its command and label to the opposite action. The
 * locating item holds no state of its own. Its command and label are rebuilt from the controller
 * every time the menu is shown, so it follows changes made elsewhere.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * User options popup menu on map
 */
public class CurrentUserPopupMenu extends PopupMenu {

    /**
     * Shared by both listeners and set once in the constructor.
     */
    private MapServiceController controller;

    private MenuItem showItem, locatingItem;

    /**
     * Initialize current user popup with a controller
     *
     * @param mapController Controller
     */
    public CurrentUserPopupMenu(MapServiceController mapController) {

        controller = mapController;

        // Menu for switching between manual and automatic locating
        locatingItem = new MenuItem("Locate manually");
        // This starting command is overwritten in show before the menu is first displayed.
        locatingItem.setActionCommand("manual");
        locatingItem.addActionListener(new LocatingActionListener());
        add(locatingItem);

        // Menu item for hiding and showing user
        showItem = new MenuItem("Hide me");
        showItem.setActionCommand("hide");
        showItem.addActionListener(new ShowItemActionListener());
        add(showItem);
    }

    /**
     * Show me / Hide me menu item
     */
    private class ShowItemActionListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {

            String ac = actionEvent.getActionCommand();

            // Because the command was read into ac before the swap, the second check still sees
            // "hide" and does not undo the change.
            if (ac.equals("hide")) {
                controller.setUserVisibility(false);

                showItem.setActionCommand("show");
                showItem.setLabel("Show me");
            }
            if (ac.equals("show")) {
                controller.setUserVisibility(true);

                showItem.setActionCommand("hide");
                showItem.setLabel("Hide me");
            }
        }
    }

    public void show(Component invoker, int x, int y) {

        // Change locating menu item depending on current locating type
        if (controller.isAutomaticLocating()) {
            locatingItem.setActionCommand("manual");
            locatingItem.setLabel("Locate manually");
        } else {
            locatingItem.setActionCommand("automatic");
            locatingItem.setLabel("Locate automatically");
        }
        super.show(invoker, x, y);
    }

    private class LocatingActionListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {

            String ac = actionEvent.getActionCommand();

            // Only the controller is updated here; the label is corrected on the next show.
            if (ac.equals("manual"))
                controller.locateAutomatically(false);
            if (ac.equals("automatic"))
                controller.locateAutomatically(true);
        }
    }
}
