package fi.talnemex.mediateam.rotuaari.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>ResourceBundleWrapper</p>
 * <p>Wraps <code>ResourceBundle</code>.</p>
 */

public class ResourceBundleWrapper
{
	/**
	 * <code>initialized</code> is a control variable to know when this wrapper are initialized for use
	 */
	private boolean initialized = false;
	
	/**
	 * <code>locale</code> holds the locale used for the ResourceBundle
	 */
	private Locale locale = null;

	/**
	 * <code>fileName</code> holds filename for ResourceBundle
	 */
	private String fileName = null;

	/**
	 * <code>resourceBundle</code> holds a language dependent resources
	 */
	private ResourceBundle resourceBundle = null;
	
	/**
	 * Constructor.
	 */
	public ResourceBundleWrapper( String fileName )
	{
        this.fileName = fileName;
        // The default locale is read once here; later changes to the JVM default do not reload the
        // bundle.
        locale = Locale.getDefault();
        
        loadResourceBundle( this.fileName, locale );
	}
	
	/**
	 * ResourceBundleWrapper( String fileName, java.util.Locale locale )
	 *
	 * @param  fileName   Filename for ResourceBundle
	 * @param  locale     Locale for ResourceBundle
	 */
	public ResourceBundleWrapper( String fileName, Locale locale )
	{
        // A null locale or empty name leaves the wrapper uninitialized with no bundle.
        this.fileName = fileName;
        this.locale = locale;
        
        loadResourceBundle( this.fileName, this.locale );
	}
	
	/**
	 * @return boolean
	 */
	public boolean isInitialized()
	{
		return initialized;
	}
	
	/**
	 * <b>getFileName</b><br>
	 * Get the filename for ResourceBundle
	 *
	 * @return java.lang.String
	 */
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * Provides a translated string by its key. This uses the ResourceBundle file to do
	 * the key to string mapping.
	 *
	 * @param  key  key of the string
	 * @return java.lang.String
	 */
	public String getString (String key)
	{
		// Throws MissingResourceException for an unknown key, and NullPointerException if no
		// bundle has ever loaded.
		return resourceBundle.getString(key);
	}
	
	/**
	 * <b>setFileName</b><br>
	 * Set the filename for ResourceBundle
	 *
	 * @param  fileName  File name for the ResourceBundle file
	 */
	public void setFileName( String fileName)
	{
        // A null or empty name is ignored, keeping the current name and bundle.
        if( fileName!=null && fileName.length() > 0 ) {
            this.fileName = fileName;
            loadResourceBundle( this.fileName, locale );
        }
	}
	
	/**
	 * getLocale()
	 * Get locale.
	 *
	 * @return java.util.Locale
	 */
	public Locale getLocale()
	{
		return locale;
	}
	
	/**
	 * setLocale(java.util.Locale locale)
	 * Set locale
	 *
	 * @param locale  Locale
	 */
	public void setLocale( java.util.Locale locale )
	{
        // A null locale is ignored, keeping the current locale and bundle.
        if( locale != null ) {
            this.locale = locale;
            loadResourceBundle( fileName, this.locale );
        }
	}
	
	/**
	 * ResourceBundle getResourceBundle()
	 * Returns current resource bundle.
	 */
    public ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }
	
	/**
	 * loadResourceBundle( String fileName, Locale locale )
	 * Loads and initializes resource bundle
	 */
	private void loadResourceBundle( String fileName, Locale locale )
	{
        // On invalid input the previously loaded bundle stays in place, but isInitialized() turns
        // false.
        if( fileName != null && fileName.length() > 0 && locale != null ) {
            @SuppressWarnings( "unused" )
            ResourceBundle temp = resourceBundle;
            // If no bundle is found, getBundle throws MissingResourceException, and both the
            // bundle and the initialized flag keep their previous values.
            resourceBundle = ResourceBundle.getBundle( fileName, locale );
            initialized = true;
        } else {
            initialized = false;
        }
	}
}
