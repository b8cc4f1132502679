package fi.talnemex.mediateam.rotuaari.client.service.query;

/**
 * The values a query form last held (see Query.storeData()).
 */
public abstract class QueryData {

	private String name = "";
	private Integer radius = Integer.valueOf(0);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Radius in metres around the user; 0 means anywhere. */
	public Integer getRadius() {
		return radius;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}
}
