/*
 * Holds one lazily created remote ResourceManager proxy, bound through the electric Registry at
 * the URL from the ResourceManagerURL property, and uses it to fetch category resources. The first
 * call to instance creates the handler, and that constructor performs the bind. getCategories asks
 * the proxy for "resources/categories". If that call throws a RuntimeException, it rebinds once
 * and retries. All state is static, including the retry flag shared by every caller.
 */
package fi.talnemex.mediateam.rotuaari.cpi;

import electric.registry.Registry;
import electric.registry.RegistryException;

import fi.talnemex.mediateam.rotuaari.server.resource.ResourceManager;

import java.util.Hashtable;

public class ResourceManagerHandler
{
	private static ResourceManagerHandler singleton = null;
	private static String resourceManagerURL = null;
	private static ResourceManager resourceManager = null;
	/**
	 * Cleared while a retry is running, so a second failure ends the recursion instead of
	 * rebinding again; getCategories sets it back to true before returning.
	 */
	private static boolean retry = true;
	private static int debug = 4;

	
	private ResourceManagerHandler()
	{
		if (debug > 2) System.out.println("ResourceManagerHandler.ResourceManagerHandler()");


		resourceManagerURL = CPIProperties.instance().getProperty("ResourceManagerURL");

		if (debug > 2) System.out.println(">>> Binding to " + resourceManagerURL);
		try
		{
			// A failed bind is only printed and leaves resourceManager null. The first
			// getCategories call then throws NullPointerException, which is a RuntimeException and
			// so takes the rebind path.
			resourceManager = (ResourceManager)Registry.bind(resourceManagerURL, fi.talnemex.mediateam.rotuaari.server.resource.ResourceManager.class);
		}
		catch (RegistryException rex)
		{
			rex.printStackTrace();
		}
	}


	public static ResourceManagerHandler instance()
	{
		if (debug > 2) System.out.println("<static>ResourceManagerHandler.instance()");
		
		if (singleton == null)
		{
			singleton = new ResourceManagerHandler();
		}
		return singleton;
	}

	
	private ResourceManager getManager()
	{
		if (debug > 2) System.out.println("ResourceManagerHandler.getManager()");

		return resourceManager;
	}

	public Hashtable getCategories(String language, String country)
	{
		if (debug > 2) System.out.println("ResourceManagerHandler.getResources(language=" + language + ", country=" + country + ", resources/categories)");
		
		Hashtable result = null;
		try
		{
			result = getManager().getResources(language, country, "resources/categories");
			System.out.println(result);
		}
		catch (RuntimeException rex)
		{
			// Rebind once and try again before giving up.
			if (retry)
			{
				retry = false;
				reBind();
				// The recursive call runs with retry false, so a second failure prints the trace
				// and returns null; the outer call then resets retry.
				result = getCategories(language, country);
			}
			else
				rex.printStackTrace();
		}
		retry = true;
		return result;
	}

	
	/**
	 * Returns whether binding succeeded; getCategories ignores the result and retries either way.
	 */
	private boolean reBind()
	{
		if (debug > 2) System.out.println("ResourceManagerHandler.reBind()");
		
		if (debug > 3) System.out.println(">>> Binding to resourceManager interface on R-server");
		try
		{
			resourceManager = (ResourceManager) Registry.bind(resourceManagerURL, fi.talnemex.mediateam.rotuaari.server.resource.ResourceManager.class);
		}
		catch (RegistryException rex)
		{
			if (debug > 2) System.out.println(">>> Binding failed! Cause: " + rex.getCause());
			rex.printStackTrace();
			return false;
		}
		return true;
	}
}
