/*
 * Declares one operation that opens a chat with a given nick name.
 */
package fi.talnemex.mediateam.rotuaari.client.service.messenger;

public interface MessengerService {

	public void startNewChat(String nickName);

}
