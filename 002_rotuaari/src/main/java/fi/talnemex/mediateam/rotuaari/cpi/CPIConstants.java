package fi.talnemex.mediateam.rotuaari.cpi;

/**
 * AGE_RANGES has seven bounds, so it marks six intervals. FLYER_RANGES is in ascending order.
 */
public class CPIConstants
{
 	// Flyer distribution ranges
 	public static final int[] FLYER_RANGES = {5, 10, 25, 50, 75, 100, 200, 300, 400, 500, 750, 1000, 2000, 3000};
 	
 	// Age ranges
 	public static final int[] AGE_RANGES = { 0, 13, 16, 20, 40, 65, 120 };
 	// Group labels
 	public static final String 
 		AGE_CHILDREN = "Children",
 		AGE_TEENAGERS = "Teenagers",
 		AGE_YOUTH = "Youth",
 		AGE_ADULTS = "Adults",
 		AGE_MIDDLE_AGED = "Middle-aged",
 		AGE_SENIORS = "Seniors",
 		AGE_CUSTOM = "Custom";
 	
	/** Name of the resource bundle that contains the user interface texts. */
	public static final String RESOURCE_BUNDLE = "fi/talnemex/mediateam/rotuaari/cpi/CPI";
	
 	// Private to avoid instantiation
 	private CPIConstants() { }
}
