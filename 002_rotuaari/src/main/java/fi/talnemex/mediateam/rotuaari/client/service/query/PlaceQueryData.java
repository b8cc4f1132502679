package fi.talnemex.mediateam.rotuaari.client.service.query;

/**
 * The values a place query form last held.
 */
public class PlaceQueryData extends QueryData {

	private String category = "";

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
