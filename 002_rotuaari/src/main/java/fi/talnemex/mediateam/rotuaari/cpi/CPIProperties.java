package fi.talnemex.mediateam.rotuaari.cpi;

import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.LocationChoosingPage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Loads CPI properties
 * instance() reads the properties from the file given in propertyFile on the first call
 * and returns the same Properties object afterwards.
 */
public class CPIProperties {
	/** static instance variable */
	private static Properties properties = null;
	
	public static String propertyFile = null;
	
	// Debug level; messages are printed when it is above their threshold
	static int debug=4;
	
	
	public static boolean standAlone;
	public static String menuServletPath;
	public static String flyerServletPath;
	
	public static String placeServletPath;
	public static String staticPath;
	
	/** Returns the properties object, reading it from the property file if not yet loaded.
	*
	*/
	public static Properties instance(){
		if(debug > 2) System.out.println("<static>CPIProperties.instance()");
		// Loads only after propertyFile is set, which CPIPlaceServlet.init does. Until then null
		// is returned.
		if( properties == null && propertyFile!=null) {
			try  {
				// The object is created before loading, so after a failed load an empty or partly
				// filled Properties is kept and later calls do not retry.
				properties = new Properties();
				if(debug > 3 ) System.out.println(">>> Reading property file from "+propertyFile);
				FileInputStream in = new FileInputStream(propertyFile);
				try { properties.load( in ); } finally { in.close(); }
				if(debug > 3 ) System.out.println(">>> PropertyFile read: "+properties.toString());
				
			}catch(FileNotFoundException fnfe) {
				if(debug > 2 ) System.out.println(">>> File("+propertyFile+") not found!");
				fnfe.printStackTrace();
			}
			catch(IOException ioex) {
				if(debug > 2 ) System.out.println(">>> IOException occurred" );
				ioex.printStackTrace();
			}
			
		}
		return properties;
	}
	
	private void initVariables() {
		// Requires the StandAlone key. Any value other than "true", ignoring case, selects the
		// keys without the SA_ prefix.
		String standAloneString = (String)properties.get( "StandAlone" );
		if( standAloneString.equalsIgnoreCase( "true" ) )
			standAlone = true;
		else
			standAlone = false;
		
		if(standAlone)
		{
			staticPath = (String)properties.get("SA_StaticPath");
			placeServletPath = (String)properties.get("SA_PlaceServletPath");
			menuServletPath = (String)properties.get("SA_MenuServletPath");
			flyerServletPath = (String)properties.get("SA_FlyerServletPath");
		}
		else
		{
			staticPath = (String)properties.get("StaticPath");
			placeServletPath = (String)properties.get("PlaceServletPath");
			menuServletPath = (String)properties.get("MenuServletPath");
			flyerServletPath = (String)properties.get("FlyerServletPath");
		}
		
		LocationChoosingPage.xmlFilePath = (String)properties.get( "MapGeneratorXML" );
		LocationChoosingPage.mapPath = (String)properties.get( "MapURL" );
		
	}
}
