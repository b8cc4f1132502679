package fi.talnemex.mediateam.rotuaari.client.service.flyers;

/*
 * Contains the listeners for actions on the GUI.
 */
public interface ReminderPanelListener {
	public void remindCancelled(String flyerID);
	public void remindLocationConditionAsked(String flyerID);
	public void remindTimeConditionAsked(String flyerID, int minutes);
	public void remindSelectionDone();
	public void newRemindSelection(String flyerID);
}
