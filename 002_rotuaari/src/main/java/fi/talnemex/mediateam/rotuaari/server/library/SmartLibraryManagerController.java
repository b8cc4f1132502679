package fi.talnemex.mediateam.rotuaari.server.library;

import com.protomatter.syslog.Syslog;

import electric.registry.Registry;

import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.PlaceQueryDefinition;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.util.Vector;

/**
 * The Smart Library Manager Controller is responsible
 * to find correct shelves (= Places) for user query given
 * in the form of classification code and author/publisher.
 */
public class SmartLibraryManagerController
	implements SmartLibraryManager {

	private EntityManager entityManager;
	private SessionManager sessionManager;
	/**
	 * Loaded once in the constructor and never refreshed. If loading fails, it holds the places
	 * read so far (none if the query fails), and getShelfIDs looks only at those.
	 */
	private Vector places = null;

	static Class smartLibraryManagerClass;
	static Class sessionManagerClass;
	static Class entityManagerClass;

	/**
	 * Initialize with connection to entity manager and session manager,
	 * load all library places and publish the SOAP interface.
	 */
	public SmartLibraryManagerController (
			EntityManager entityManager,
			SessionManager sessionManager) {

		this.entityManager = entityManager;
		this.sessionManager = sessionManager;

		// Get all places
		try {
			// If login or loading fails, the error is printed and the service is still published
			// below.
			String sessionID = sessionManager.login ("service@server.example", "password");

			// find all Entities with category "kirjasto" and add them to a vector

			PlaceQueryDefinition pqd = new PlaceQueryDefinition ();
			pqd.setStringQueryEquals ("/entity/category", "kirjasto");

			Vector ids = entityManager.query (pqd, sessionID);

			System.out.println ("found " + ids.size () + " places");
			places = new Vector ();
			for (int i = 0; i < ids.size (); i ++) {
				places.add (entityManager.getEntity ((String) ids.get (i), sessionID));
			}
			sessionManager.logout (sessionID);

		} catch (Exception e) {
			e.printStackTrace ();
			if (places == null)
				places = new Vector ();
		}
		try {
			// Publishing comes after loading, so callers see the loaded places. A failure here is
			// only logged.
			Registry.publish ("smartlibrarymanager", this, 
				(smartLibraryManagerClass == null) ? (smartLibraryManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.library.SmartLibraryManager")): smartLibraryManagerClass);
			Syslog.info (this, "SOAP interface published succesfully");
		} catch (Exception e) {
			Syslog.log (this, e);
		}
	}

	/**
	 * Gets user query, and returns a vector of shelfIDs (= Place IDs).
	 * General algorithm: get placelist by collection code, then keep the places
	 * whose author limits include the given author.
	 */
	public Vector getShelfIDs(String classificationStr) {
		
		Vector retVal = new Vector ();

		// next, find shelf places using the ranges given...
		String[] parsedQueryString = LibraryUtils.parseQueryString (classificationStr);

		String collectionCode = parsedQueryString[0];
		String author = parsedQueryString[1];

		// A place matches when its class ID equals the collection code, ignoring case. Its author
		// limits apply only if they are non-empty and the query names an author. Otherwise any
		// author matches. "P KKU FOO BAR" matches a place "p kku" with limits "A-K", since "FOO
		// BAR" sorts between A and K.
		for (int i = 0; i < places.size (); i ++) {

			Place p = (Place) places.get (i);
			String classID = (String) p.getAttribute ("/entity/classID");
			if (classID != null && collectionCode.equalsIgnoreCase (classID)) {
				String ablimits = (String) p.getAttribute ("/entity/ablimits");
				if (ablimits != null) {
					if (ablimits.length () > 0) {
						if (author.length () > 0) {
							String[] limitsDB = LibraryUtils.parseLimitString (ablimits);
							if (LibraryUtils.isBetween (author, limitsDB[0], limitsDB[1])) {
								retVal.add (p.getID ());
							}
						}
						else
							retVal.add (p.getID ());
					}
					else
						retVal.add (p.getID ());
				}
				else
					retVal.add (p.getID ());
			}
		}
		return retVal;
	}

	public static void main (String [] args) {
		try {
			SessionManager sm = (SessionManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("sessionmanager"),
							   (sessionManagerClass == null) ? (sessionManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.session.SessionManager")): sessionManagerClass);
			EntityManager em = (EntityManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("entitymanager"),
							   (entityManagerClass == null) ? (entityManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.EntityManager")): entityManagerClass);
			SmartLibraryManager slm = new SmartLibraryManagerController (em, sm);
			// No two-word prefix applies, so all three words form the code and the author is
			// empty. Every place with that class ID matches.
			System.out.println (slm.getShelfIDs ("P L 025.3/4"));
		} catch (Exception e) {
			e.printStackTrace ();
			System.exit (1);
		}
	}

    /**
     * Turns the checked exception into an error so the lookup can sit inside the class-caching
     * expressions without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
