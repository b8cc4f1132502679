/*
 * Callbacks from popup menus for removing an entity and reporting completion.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

public interface PopupCaller
{
    public void removeEntityCalledFromPopup(String entityID);
    public void popupDone();
}
