package fi.talnemex.mediateam.rotuaari.cpi;

import electric.registry.Registry;
import electric.registry.RegistryException;

import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.server.portal.CPIManager;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;

import java.util.Vector;

/**
 * Wraps the remote CPIManager calls. Most failures are printed and reported as null or false
 * rather than thrown.
 */
public class CPIManagerHandler
{
	// Singleton action
	private static CPIManagerHandler onlyOne = null;
	
	/**
	 * Shared by all callers. It stays null when binding fails, until getManager or reBind binds
	 * again.
	 */
	private static CPIManager cpiManager = null;
	// Location of the CPIManager service, read from the CPI properties
	public static String cpiManagerURL = null;

	// Regular variables for debugging
	public static int debug = 4;

	/** Allows one rebind and retry per call */
	private static boolean retry = true;
	
	/** Constructor is private for singleton purposes */
	private CPIManagerHandler()
	{
		// Output grows with debug: levels above 1, 2 and 3 each add messages, so the default of 4
		// prints everything.
		if (debug > 2) System.out.println("CPIManagerHandler.CPIManagerHandler()");
		
		// The URL is read only here, when the first instance is built. getManager and reBind reuse
		// it.
		cpiManagerURL = CPIProperties.instance().getProperty("CPIManagerURL");
		// Bind to the intervice machine
		if (debug > 2) System.out.println(">>> Binding to "+cpiManagerURL);
		try
		{
			// A failed bind is only printed, so the instance is still created, with a null
			// manager.
			cpiManager = (CPIManager) Registry.bind(cpiManagerURL, CPIManager.class);
		}
		catch (RegistryException rex)
		{
			rex.printStackTrace();
		}
	}
	public static CPIManagerHandler instance()
	{
		if (debug > 2) System.out.println("<static>CPIManagerHandler.instance()");
		// The instance is created on the first call and returned on every later call.
		if (onlyOne == null)
		{
			System.out.println(">>> New (and only) instance of CPIManagerHandler created");
			onlyOne = new CPIManagerHandler();
		}
		
		return onlyOne;
	}
	
	/**
	 * Binds only when no manager is held yet. If binding fails this returns null, and the caller's
	 * remote call then throws NullPointerException. Callers that catch RuntimeException treat that
	 * as a lost connection and rebind.
	 */
	private CPIManager getManager()
	{
		if (debug > 2) System.out.println("CPIManagerHandler.getManager()");
		// Checks if bound to manager -> if not, tries binding:
		if (cpiManager == null)
		{
			if (debug > 3) System.out.println(">>> Binding to cpiManager interface on R-server");
			try
			{
				cpiManager = (CPIManager) Registry.bind(cpiManagerURL, CPIManager.class);
			}
			catch (RegistryException rex)
			{
				if (debug > 2) System.out.println(">>> Binding failed! Cause: "+rex.getCause());
				rex.printStackTrace();
			}
		}
		
		return cpiManager;
	}
	/**
	 * Always binds anew, even when a manager is held. On failure the previous binding is kept and
	 * false is returned.
	 */
	private boolean reBind()
	{
		if (debug > 2) System.out.println("CPIManagerHandler.reBind()");
		if (debug > 3) System.out.println(">>> Binding to cpiManager interface on R-server");
		try
		{
			cpiManager = (CPIManager) Registry.bind(cpiManagerURL, CPIManager.class);
			return true;
		}
		catch (RegistryException rex)
		{
			if (debug > 2) System.out.println(">>> Binding failed! Cause: "+rex.getCause());
			rex.printStackTrace();
			return false;
		}
	}

	/** Load Places with given account ID */
	public Vector loadPlacesForAccount(String account, String sessionID)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.loadPlacesForAccount(account="+account+", sessionID="+sessionID+")");
	
		Vector v = null;
		if (debug > 3) System.out.println(">>> cpiManager.getPlacesForAccount(account="+account+", sessionID="+sessionID+")");
		try
		{
			// Returns null on an expired session. Other exceptions, including runtime ones, reach
			// the caller.
			v = getManager().getPlacesForAccount(account, sessionID);
		}
		catch (NoSessionException nose)
		{
			if (debug > 2) System.out.println(">>> Failed, because session has expired");
		}
		
		return v;
	}
	public String[] getAllCategoryKeys() { return null; }
	
	/** Get places in the database, queried by name with query_command */
	public Vector getAllPlaces(String query_command, String sessionID)
	{
		Vector v = null;
		try
		{
			// Returns null on NoSessionException. Runtime exceptions are not caught here.
			v = getManager().getPlacesByName(query_command, sessionID);
		}
		catch (NoSessionException nose) { nose.printStackTrace(); }
		
		return v;
	}
	/**
	 * Get all packed place IDs in the system
	 * @param sessionID    Client's session ID
	 * @return              <code>null</code> if fails, all packed IDs otherwise
	 */
	public Vector getAllPlaceIDs(String sessionID)
	{
		Vector v = null;
		try
		{
			v = getManager().getPlaceIDs(sessionID);
		}
		catch (NoSessionException nose) { nose.printStackTrace(); }
		
		return v;
	}
	/**
	 * Get all packed place names in the system
	 * @param sessionID     Client's session ID
	 * @return               null if fails, all packed names otherwise
	 */
	public Vector getAllPlaceNames(String sessionID)
	{
		Vector v = null;
		try
		{
			v = getManager().getPlaceNames(sessionID);
		}
		catch (NoSessionException nose) { nose.printStackTrace(); }
		
		return v;
	}
	
	/** Load from db routines */
	public Place loadPlace(String id, String sessionID)
	{
		if (debug > 3)
			System.out.println("CPIManagerHandler.loadPlace(id="+id+", sessionID="+sessionID+")");
		
		Place p = null;
		try
		{
			if (debug > 1) System.out.println(">>> cpiManager.getPlace(id="+id+", sessionID="+sessionID+")");
			// RuntimeException is taken as a lost connection.
			p = getManager().getPlace(id, sessionID);
		}
		catch (NoSessionException nose)
		{ nose.printStackTrace(); }
		catch (NoSuchEntityException noen)
		{ noen.printStackTrace(); }
		catch (RuntimeException connex)
		{
			// Should be a connection exception
			System.out.println(">>> Connection lost. Trying to rebind");
			// Retries once: the retried call does not rebind again.
			if (retry && reBind())
			{
				// Rebind succeeded, try again
				retry = false;
				try { return loadPlace(id, sessionID); } finally { retry = true; }
			}
			return null;
		}
		
		return p;
	}

	/**
	 * Add or set a place's values the database, add or set the new id
	 * to the place.
	 * 
	 * @param p                 Value object holdint the place
	 * @param sessionID        Bussiness interface's session id
	 * 
	 * @return                   Returns <code>true</code> if succeeds,
	 *                            otherwise returns <code>false</code>
	 */
	public boolean savePlace(Place p, String sessionID)
	{
		if (debug > 3)
			System.out.println("CPIManagerHandler.saveFlyer(Place p[not printed], String sessionID="+sessionID+")");
		
		// p must not be null. A null ID means the place is new.
		String id = p.getID();
		// If there is no id, we should add the place, otherwise set it :-)
		if (id == null) return addPlace(p, sessionID);
		
		return setPlace(p, sessionID);
	}
	/** Removes a place from database (either temporary or permanently) */
	public boolean deletePlace(String id, String sessionID)
	{
		if (debug > 3)
			System.out.println("CPIManagerHandler.deletePlace(id="+id+", sessionID="+sessionID+")");

		try
		{
			if (debug > 2) System.out.println(">>> cpiManager.removePlace(id="+id+", sessionID="+sessionID+")");
			getManager().removePlace(id, sessionID);
			// Returns true only if the remote call returned without an exception.
			return true;
		}
		catch (NoSuchEntityException noen)
		{ System.out.println(noen.getMessage()); }
		catch (NoSessionException nose)
		{ System.out.println(nose.getMessage()); }
		// Handle connection error
		catch (RuntimeException connex)	
		{
			System.out.println(">>> Connection lost. Trying to rebind");
			// Same single retry as in loadPlace. If rebinding fails, false is returned.
			if (retry && reBind()) // Succeeded -> delete again
			{ retry = false; try { return deletePlace(id, sessionID); } finally { retry = true; } }
		}
		
		return false;
	}
	
	/**
	 * Queries the database for places by name.
	 * 
	 * @param substring             Query pattern
	 * @param sessionID             Athentication: prove that user's calling
	 * @return                       Matching places, or <code>null</code> if the query fails
	 */
	public Vector queryForPlaces(String substring, String sessionID)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.queryForPlaces(substring="+substring+", sessionID"+sessionID+")");
		
		Vector resultSet = null;
		if (debug > 2) System.out.println(">>> cpiManager.getPlacesByName(queryWord"+substring+", sessionID="+sessionID+")");
		
		try
		{
			// Catching Exception means this never throws. Any failure, including a null manager,
			// gives null.
			resultSet = getManager().getPlacesByName(substring, sessionID);
		}
		catch (Exception ex) // Catch if by any means this fails...
		{
			if (debug > 2) System.out.println(">>> Exception occurred while trying to query: "+ex.getMessage());
			ex.printStackTrace(System.err);
		}
		
		return resultSet;		
	}

	// ***
	// *** Private database routines
	// ***
	private boolean addPlace(Place p, String sessionID)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.addPlace(p[not printed], sessionID="+sessionID+")");
		try
		{
			if (debug > 2) System.out.println(">>> cpiManager.addPlace(p, sessionID="+sessionID+")");
			String newID = getManager().addPlace(p, sessionID);
			// The server-assigned ID is written into the caller's Place.
			p.setID(newID);
			
			if (debug > 3) System.out.println(">>> New place's id is "+newID);
			return true;
		}
		catch (NoSessionException nose) // Can't be 'Entity exception' because no id
		{ System.out.println(">>> Exception while trying to add place to database: "+nose.getMessage()); nose.printStackTrace(); }
		// Handle connection error
		catch (RuntimeException connex)	
		{
			System.out.println(">>> Connection lost. Trying to rebind");
			if (retry && reBind()) // Succeeded -> try again
			{ retry = false; try { return addPlace(p, sessionID); } finally { retry = true; } }
		}
		
		return false;
	}
	private boolean setPlace(Place p, String sessionID)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.setPlace(p[not printed], sessionID="+sessionID+")");
		try
		{
			if (debug > 3) System.out.println("cpiManager.setPlace(p, id="+p.getID()+", sessionID="+sessionID+")");
			// The ID sent to the server is taken from the place itself.
			getManager().setPlace(p, p.getID(), sessionID);
			return true;
		}
		catch (NoSessionException nose)
		{ if (debug > 2) System.out.println(">>> Exception when trying to set a place: "+nose.getMessage()); }
		catch (NoSuchEntityException noen)
		{ if (debug > 2) System.out.println(">>> Exception when trying to set a place: "+noen.getMessage()); }
		// Handle connection error
		catch (RuntimeException connex)
		{
			if (debug > 2) System.out.println(">>> Connection lost. Trying to rebind");
			if (retry && reBind()) // Succeeded -> try again
			{ retry = false; try { return setPlace(p, sessionID); } finally { retry = true; } }
		}
		
		return false;
	}
	

	/** Returns group identification keys, which are generated in CPIManager */
	public Vector getGroups(String sessionID)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.getGroups(sessionID="+sessionID+")");
		// This empty Vector is always replaced by the server's result, or by null on a session
		// error.
		Vector groupIDs = new Vector();
		try
		{
			groupIDs = getManager().getGroups(sessionID);
		}
		catch (NoSessionException nose) {  groupIDs = null; if (debug > 2) System.out.println(">>> NoSessionException: "+nose.getMessage()); }
		// Handle connection error
		catch (RuntimeException connex)
		{
			System.out.println(">>> Connection lost. Trying to rebind");
			if (retry && reBind()) // Succeeded -> try again
			{ retry = false; try { return getGroups(sessionID); } finally { retry = true; } }
		
			// Null when rebinding fails, as on a session error.
			return null;
		}
		
		return groupIDs;
	}
	/** Returns the group name that belongs to key */
	public String getGroupName(String key)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.getGroupName(key="+key+")");
		String name = null;
		try
		{
			// This call takes no session ID.
			name = getManager().getGroupName(key);
		}
		catch (NoSuchEntityException noen)
		{ System.out.println(">>> NoSuchEntityException: "+noen.getMessage()); noen.printStackTrace(); }
		// Handle connection error
		catch (RuntimeException connex)
		{
			System.out.println(">>> Connection lost. Trying to rebind");
			if (retry && reBind()) // Succeeded -> try again
			{ retry = false; try { return getGroupName(key); } finally { retry = true; } }
		
			return null;
		}
		
		return name;
	}
	/**
	 * Returns the group's flyers (unorderly)
	 * 
	 * @param group                Group's ID
	 * @param sessionID            Client's session
	 * 
	 * @return                      IDs of flyers, packed in simple values,
	 *                               returns <code>null</code> if call fails
	 */
	public Vector getFlyersForAccount(String group, String sessionID)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.getFlyersForAccount(group="+group+", sessionID"+sessionID+")");
		Vector list = null;
		try
		{
			// Returns null on a session error. Runtime exceptions are not caught, so there is no
			// rebind here.
			list = getManager().getFlyersForAccount(group, sessionID);
		}
		catch (NoSessionException nose)
		{ System.out.println(">>> NoSessionException: "+nose.getMessage()); nose.printStackTrace(); }
		
		return list;
	}
	/**
	 * Removes a flyer from database (either temporary or permanently)
	 * 
	 * @param id                   Flyer's ID
	 * @param sessionID            Client's session ID	  
	 * @return                      Returns <code>true</code>, if success
	 */
	public boolean removeFlyer(String id, String sessionID)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.removeFlyer(id="+id+", sessionID="+sessionID+")");
		
		boolean success = false;
		try
		{
			if (debug > 2) System.out.println("cpiManager.removeFlyer(id="+id+", sessionID="+sessionID+")");
			// The result is the server's own boolean. Only the two checked exceptions are mapped
			// to false.
			success = getManager().removeFlyer(id, sessionID);
		}
		catch (NoSuchEntityException noen)
		{
			System.out.println(">>> Exception: Tried to delete a non-existing entity!");
			noen.printStackTrace();
			return false;
		}
		catch (NoSessionException nose)
		{
			System.out.println(">>> Exception: Tried to delete with a non-existing or wrong session");
			nose.printStackTrace();
			return false;
		}
		
		return success;
	}
	/** Queries the database for specific Flyer by its ID */
	public Flyer getFlyer(String id, String sessionID)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.getFlyer(id="+id+", sessionID="+sessionID+")");
		Flyer f = null;
		try
		{
			if (debug > 2) System.out.println("cpiManager.getFlyer(id="+id+", sessionID="+sessionID+")");
			f = getManager().getFlyer(id, sessionID);
		}
		catch (NoSuchEntityException noen)
		{
			System.out.println(">>> Exception: Tried to load non-existing entity");
		}
		catch (NoSessionException nose)
		{
			System.out.println(">>> Exception: Tried to load with invalid session");
		}
		catch (Exception ex)
		{
			System.out.println(">>> EXCEPTION: "+ex.getMessage());
			ex.printStackTrace();
		}
		return f;
	}
	/**
	 * Adds a new flyer to database
	 * 
	 * @param f                   Flyer's data represented in value object
	 * @param sessionID           Client's session ID
	 * 
	 * @return                     Returns new ID, or <code>null</code> if failed
	 */
	public String addFlyer(Flyer f, String sessionID)
	{
		if (debug > 2) System.out.println("CPIManagerHandler.addFlyer(Flyer f[not printed], sessionID="+sessionID+")");
		String newID = null;
		try
		{
			if (debug > 2) System.out.println("cpiManager.addFlyer(f, sessionID="+sessionID+")");
			// Returns null on a session error. Runtime exceptions reach the caller.
			newID = getManager().addFlyer(f, sessionID);
		}
		catch (NoSessionException nose)
		{ System.out.println("Error: Tried to add new flyer with non-existing session ID"); }
		
		return newID;
	}
	/** Replaces flyer's current values with given ones */
	public boolean setFlyer(Flyer f, String id, String sessionID)
	{
		if (debug > 2)
			System.out.println("CPIManagerHandler.setFlyer(Flyer f[not printed], id="+id+", sessionID="+sessionID+")");
		
		try
		{
			if (debug > 2) System.out.println(">>> cpiManager.setFlyer(f, id="+id+", sessionID="+sessionID+")");
			// False covers both a false reply from the server and the two checked exceptions.
			if (getManager().setFlyer(f, id, sessionID)) return true;
			else if (debug > 2) System.out.println(">>> ERROR: Failed to save flyer to database!");
		}
		catch (NoSuchEntityException noen)
		{
			System.out.println(">>> ERROR: Tried to replace non-existing entity");
			noen.printStackTrace();
		}
		catch (NoSessionException nose)
		{
			System.out.println(">>> ERROR: Tried to replace with invalid session");
			nose.printStackTrace();
		}
		
		return false;
	}
}
