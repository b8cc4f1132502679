package fi.talnemex.mediateam.rotuaari.client.service.map;

import fi.talnemex.mediateam.rotuaari.datamodel.Entity;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.PopupMenu;

/**
 * Map view component for entities
 */
public abstract class EntityMapView extends Canvas {

    protected boolean nameVisible, guidanceVisible;
    protected int size = 14;
    protected String entityName;
    protected PopupMenu popup;
    protected int visibleFloor = 0;

    /**
     * Sets the floor that is currently visible on the map
     */
    public void setVisibleFloor(int floor) {
        visibleFloor = floor;
    }

    /**
     * @param popup PopupMenu of the entity
     */
    public void setPopupMenu(PopupMenu popup) {
        this.popup = popup;
        // Adding the popup makes this canvas its parent, which PopupMenu.show requires when this
        // component is the invoker.
        this.add(popup);
    }

    public void setEntityName(String name) {
        this.entityName = name;
    }

    public String getEntityName() {
        return this.entityName;
    }

    public abstract Entity getEntity();

    public void setNameVisible(boolean visible) {
        nameVisible = visible;
    }

    public void setGuidanceVisible(boolean visible) {
        guidanceVisible = visible;
    }

    public boolean isGuidanceVisible() {
        return guidanceVisible;
    }

    public Dimension getPreferredSize() {

        // Without a font (not yet in a shown window) the name cannot be measured, so the marker size is used.
        if (nameVisible && getFont() != null) {
            FontMetrics metrics = getFontMetrics(getFont());
            // Width is the name plus room for the marker, e.g. a 40 px name with size 14 gives 54
            // px; height follows the font.
            int width = metrics.stringWidth(entityName);
            return new Dimension(width + size, metrics.getHeight());
        }

        return new Dimension(size, size);
    }

    /**
     * Every entity component has the same minimum size
     */
    public Dimension getMinimumSize() {
        // Independent of name visibility: always size by size, 14 by 14 by default.
        return new Dimension(size, size);
    }

    /**
     * Updates entity location to represent in the right position
     */
    abstract public void updateLocation();
}
