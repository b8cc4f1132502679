package fi.talnemex.mediateam.rotuaari.client.service.query;

/**
 * The values a user query form last held.
 */
public class UserQueryData extends QueryData {

	private String username = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
