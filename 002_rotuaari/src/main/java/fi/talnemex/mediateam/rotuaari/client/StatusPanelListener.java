/*
 * Callback for StatusPanel's indicator clicks and mood button clicks.
 */
package fi.talnemex.mediateam.rotuaari.client;

public interface StatusPanelListener
{
	public void statusButtonPressed(int id, boolean selected);
	public void moodButtonPressed();
}
