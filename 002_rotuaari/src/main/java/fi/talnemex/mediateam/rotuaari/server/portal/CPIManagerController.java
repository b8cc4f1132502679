/*
 * Publishes itself as a SOAP service named "cpimanager" when constructed, and passes the flyer,
 * place and group calls to the EntityManager it was given. Flyers and places share the same
 * generic entity calls. Their type is picked out either by casting the returned entity or by
 * filtering IDs on a class-name prefix. Account and name lookups first run a query definition to
 * get IDs, then fetch each entity with the same session ID. Session failures reach the caller,
 * while lock and some lookup failures turn into false, null or skipped entries.
 */
package fi.talnemex.mediateam.rotuaari.server.portal;

import com.protomatter.syslog.Syslog;

import electric.registry.Registry;

import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.FlyerQueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.GroupException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidUsernameException;
import fi.talnemex.mediateam.rotuaari.datamodel.LockException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.PlaceQueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.QueryDefinition;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

import java.util.Iterator;
import java.util.Vector;

public class CPIManagerController implements CPIManager {

	private EntityManager entityManager;
	
	/**
	 * These are filled lazily on first use through classForName and then reused by both the
	 * constructor and main.
	 */
	static Class cpiManagerClass;
	static Class sessionManagerClass;
	
	public CPIManagerController(EntityManager manager) {
		this.entityManager = manager;

		// publish interface
        try {
            // If publishing fails, the exception is only logged. The object is still built and
            // usable locally, but it is not reachable through the registry.
            Registry.publish ("cpimanager", this, cpiManagerClass == null? (cpiManagerClass = classForName( "fi.talnemex.mediateam.rotuaari.server.portal.CPIManager")): cpiManagerClass);
			Syslog.info(this, "SOAP interface published succesfully");
        } catch (Exception e) {
        	Syslog.log(this,e);
        }
	}

	public String addFlyer(Flyer flyer, String sessionID) throws NoSessionException {
		Syslog.debug(this, "addFlyer(" + "flyer[not printed]" + ", " + sessionID + ")");
		
		try {
			return entityManager.addEntity(flyer,sessionID);
		}
		catch (InvalidUsernameException iue) {
			return null;
		}
	}


	public Flyer getFlyer(String flyerID, String sessionID) throws NoSuchEntityException, NoSessionException {
		Syslog.debug(this, "getFlyer(" + flyerID, "," + sessionID + ")");

		return (Flyer) entityManager.getEntity(flyerID, sessionID);
	}
	
	public String addPlace(Place place, String sessionID) throws NoSessionException {
		Syslog.debug(this, "addPlace(" + "place[not printed]" + ", " + sessionID + ")");
		
		try {
			return entityManager.addEntity(place,sessionID);
		}
		catch (InvalidUsernameException iue) {
			return null;
		}
	}

	public Vector getFlyerIDs(String sessionID) throws NoSessionException {
		Syslog.debug(this, "getFlyerIDs(" + sessionID + ")");
		
		Vector entityIDs = entityManager.getEntityIds(sessionID);
		Vector flyerIDs = new Vector();
		
		// Entity IDs begin with the entity's class name and "!", so the prefix test keeps only
		// flyers. For example, an ID starting with the Place class name is skipped here.
		for (Iterator i=entityIDs.iterator();i.hasNext();){
			String id = (String) i.next();
			if (id.startsWith("fi.talnemex.mediateam.rotuaari.datamodel.Flyer!")) flyerIDs.add(id);
		}

		return flyerIDs;
	}

	
	public Vector getFlyersForAccount (String account,String sessionID) throws NoSessionException {
	    
		
	    FlyerQueryDefinition fqd = new FlyerQueryDefinition();
	    fqd.setAccountFlyersQuery (account);
		
		Vector ids = entityManager.query (fqd, sessionID);
		// The initial capacity equals the number of matches and the Vector grows in steps of 50;
		// with no result from the query the capacity is 0.
		Vector flyers = new Vector (ids == null ? 0 : ids.size(), 50);
		
		if (ids != null) {
		
			for (Iterator i=ids.iterator();i.hasNext();){
				
				try {
				    String id = (String) i.next();
					flyers.add(entityManager.getEntity(id, sessionID));
				}
				catch (NoSessionException nse) { // if session is invalid rethrow the exception
				    throw nse;
				}
				catch (Exception e) {
				    e.printStackTrace();
				}
				
			}
			
	       
			return flyers;
		}
		else 
			return null;
	}
	
	/**
	 * No session ID is needed. A GroupException from storage is turned into NoSuchEntityException,
	 * with the group ID as its message.
	 */
	public String getGroupName(String groupID) throws NoSuchEntityException {
		String name;
		
		try {
			name = entityManager.getGroupName(groupID);
		} catch (GroupException ge) {
			Syslog.debug(this,"Group " + groupID + " not found from  database: returning null");
			throw new NoSuchEntityException(groupID); 
		}
		
		return name;
	}
	
	public Vector getGroups(String sessionID) throws NoSessionException {
		Syslog.debug(this, "getGroupIDs(" + sessionID + ")");
		
		return entityManager.getGroups(sessionID);
	}
	

	public boolean removeFlyer(String flyerID, String sessionID) throws NoSuchEntityException,NoSessionException {
		try {
			Syslog.debug(this, "removeFlyer(" + flyerID + "," + sessionID + ")");
			
			entityManager.removeEntity(flyerID,sessionID);
			return true;
		} catch (LockException le) {
			Syslog.debug(this, "Caught LockException on removeFlyer(" + flyerID + "," + sessionID + "), returning false!");
			return false;
		}
	}

	public Vector getPlaceIDs(String sessionID) throws NoSessionException {
		Syslog.debug(this, "getPlaceIDs(" + sessionID + ")");
		
		Vector entityIDs = entityManager.getEntityIds(sessionID);
		Vector placeIDs = new Vector();
		
		for (Iterator i=entityIDs.iterator();i.hasNext();){
			String id = (String) i.next();
			// Same prefix filtering as getFlyerIDs, but it keeps only IDs that start with the
			// Place class name and "!".
			if (id.startsWith("fi.talnemex.mediateam.rotuaari.datamodel.Place!")) placeIDs.add(id);
		}

		return placeIDs;
	}


	/**
	 * Mirrors getFlyersForAccount, with a PlaceQueryDefinition built for the account ID.
	 */
	public Vector getPlacesForAccount(String accountID, String sessionID)
			throws NoSessionException {
		
	    PlaceQueryDefinition pqd = new PlaceQueryDefinition();
	    pqd.setAccountPlacesQuery(accountID);
		
		Vector ids = entityManager.query (pqd, sessionID);
		Vector places = new Vector (ids == null ? 0 : ids.size(), 50);
		
		if (ids != null) {
		
			for (Iterator i=ids.iterator();i.hasNext();){
				
				try {
				    String id = (String) i.next();
					places.add(entityManager.getEntity(id, sessionID));
				}
				catch (NoSessionException nse) { // if session is invalid rethrow the exception
				    throw nse;
				}
				catch (Exception e) {
				    e.printStackTrace();
				}
				
			}
			
	       
			return places;
		}
		else 
			return null;
	}


	public boolean setFlyer(Flyer flyer, String flyerID, String sessionID)
			throws NoSuchEntityException, NoSessionException {
		try {
			Syslog.debug(this, "setFlyer(" +
			"flyer[not printed]" + "," + flyerID + "," + sessionID + ")");

			entityManager.updateEntity(flyer, flyerID, sessionID);
			return true;
		} catch (NullPointerException ne) {
			Syslog.log(this,ne);
			return false;
		} catch (LockException le) {
			Syslog.debug(this,"LockException caught in setAttribute; returning false");
			return false;
		}catch(NoSessionException nse)
		{
			// The session failure is logged before it is rethrown, so it is both recorded and
			// still visible to the caller.
			Syslog.log(this,nse);
			throw nse;
		}
	}
	
	public Place getPlace(String placeID, String sessionID) throws NoSuchEntityException, NoSessionException {
		Syslog.debug(this, "getPlace(" + placeID  + "," + sessionID + ")");
		
		return (Place) entityManager.getEntity(placeID, sessionID);
	}

	public boolean removePlace(String placeID, String sessionID) throws NoSuchEntityException, NoSessionException {
		Syslog.debug(this, "removePlace(" + placeID  + "," + sessionID + ")");
		try {
			entityManager.removeEntity(placeID, sessionID);
			return true;
		}
		catch (LockException le) {
			Syslog.debug(this, "Caught LockException on removePlace(" + placeID  + "," + sessionID + "), returning false!");
			return false;
		}
	}
	
	/**
	 * Same outcome rules as setFlyer: false on a null pointer or a lock, and session and
	 * missing-entity failures are thrown.
	 */
	public boolean setPlace(Place place, String placeID, String sessionID) throws NoSuchEntityException, NoSessionException
	{
		try {
			Syslog.debug(this,"setPlace(" + "place[not printed]" + "," + placeID + "," + sessionID + ")");

			entityManager.updateEntity(place, placeID, sessionID);
			return true;
		} catch (NullPointerException ne) {
			Syslog.log(this,ne);
			return false;
		} catch (LockException le) {
			Syslog.debug(this,"LockException caught in setAttribute; returning false");
			return false;
		}catch(NoSessionException nse)
		{
			Syslog.log(this,nse);
			throw nse;
		}
	}

	/**
	 * Acts as a command-line client. It binds the session manager and this service through their
	 * SOAP addresses, logs in, and prints the results of the two name queries.
	 */
	public static void main(String []args)
	{
		try
		{
			SessionManager sm = (SessionManager) Registry.bind(fi.talnemex.mediateam.rotuaari.util.SOAPUtil.getServerSOAPAddress("sessionmanager"), sessionManagerClass == null ? (sessionManagerClass = classForName("fi.talnemex.mediateam.rotuaari.server.session.SessionManager")): sessionManagerClass);
			System.out.println(sm);
			String sessionID = sm.login("user@mail.example", "password");
			CPIManager cm = (CPIManager) Registry.bind(fi.talnemex.mediateam.rotuaari.util.SOAPUtil.getServerSOAPAddress("cpimanager"), cpiManagerClass == null ? (cpiManagerClass = classForName("fi.talnemex.mediateam.rotuaari.server.portal.CPIManager")): cpiManagerClass);
			Vector names = cm.getPlaceNames(sessionID);
			System.out.println(names);
			names = cm.getPlacesByName("Kes\u00e4hotelli*", sessionID);
			System.out.println(names);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public Vector getPlaceNames(String sessionID) throws NoSessionException {

		try
		{
			QueryDefinition qd = new PlaceQueryDefinition();
			// The third argument is also the name path, and the query result is returned as is,
			// without fetching any entities.
			qd.setStringQueryContaining("/entity/name", "", "/entity/name");
			return entityManager.query(qd, sessionID);
		}
		catch (NoSessionException nse) { // if session is invalid rethrow the exception
		    throw nse;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}

	public Vector getPlacesByName(String placeName, String sessionID) throws NoSessionException {
		QueryDefinition qd = new PlaceQueryDefinition();
		qd.setStringQueryContaining("/entity/name",placeName);
		Vector names = entityManager.query(qd, sessionID);
		// An empty result is returned as an empty Vector, not null.
		if (names == null) return new Vector();
		Vector places = new Vector(names.size());
		

		for (Iterator i=names.iterator();i.hasNext();) {
		    String id = (String) i.next();
		    try {
		        places.add((Place)entityManager.getEntity(id,sessionID));
		    }
		    catch (NoSuchEntityException nse) {
		        nse.printStackTrace();
		    }
		}
		
		
		return places;		
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError. Because that is an
	 * unchecked Error, the lookup can be used inline in the cache expressions above.
	 */
	static Class classForName (String className) {
		try {
		   return Class.forName (className);
		}
		catch (ClassNotFoundException e) {
		   throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
