/*
 * Builds library shelf Place entities from a tab-separated shelf file and moves them between that
 * file, an encoded XML export and the server's entity database. It also parses client queries and
 * author limits so a shelf can be matched to a query. Each database method binds SOAP proxies for
 * the session and entity managers, logs in with the service account, works under the returned
 * session ID and then logs out; an exception prints a trace and skips the logout. createPlaces
 * feeds addPlacesToDatabase, getPlacesFromDB feeds updatePlaces, removePlacesFromDB and
 * writePlacesToFile, and readPlacesToDB loads an export back in.
 */
package fi.talnemex.mediateam.rotuaari.server.library;

import electric.registry.Registry;
import electric.xml.Document;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.PlaceQueryDefinition;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility methods for Smart Library integration. These include parsing
 * query and authoring Entities into the database.
 */
public class LibraryUtils {

	/**
	 * Shared by every isBetween call; its strength is set to PRIMARY on each call, so differences
	 * of case and accent do not count when comparing authors with limits.
	 */
	private static Collator collator = Collator.getInstance();

	/**
	 * Cached proxy interface classes, filled by classForName on the first bind and reused by later
	 * binds in any method of this class.
	 */
	static Class sessionManagerClass;
	static Class entityManagerClass;

	/**
	 * Read places from file.
	 */
	public static Vector createPlaces (File textFile)
		throws IOException {

		// Reads with the platform default charset; only lines starting with LUOKKA become places,
		// and every other line is skipped.
		BufferedReader reader = new BufferedReader (new InputStreamReader (new FileInputStream (textFile)));
		Vector places = new Vector ();
		String line = reader.readLine ();
		StringTokenizer tok = null;

		while (line != null) {
			if (line.startsWith ("LUOKKA")) {
				try {
					// Fields are tab-separated: a leading marker, then shelf, class ID, author
					// limits and description, each trimmed; N/A leaves that attribute unset. A
					// line with fewer than five fields throws NoSuchElementException, is reported,
					// and its partly built place is dropped.
					tok = new StringTokenizer (line, "\t");
					tok.nextToken (); // Luokka
					Place p = new Place ();
					String shelf = tok.nextToken ().trim ();
					if (!shelf.equals ("N/A"))
						p.setAttribute ("/entity/shelf", shelf);
					String classID = tok.nextToken ().trim ();
					if (!classID.equals ("N/A"))
						p.setAttribute ("/entity/classID", classID);
					String abLimits = tok.nextToken ().trim ();
					if (!abLimits.equals ("N/A"))
						p.setAttribute ("/entity/ablimits", abLimits);
					String descr = tok.nextToken ().trim ();
					if (!descr.equals ("N/A"))
						p.setAttribute ("/entity/description", descr);
					// The category value is what getPlacesFromDB queries on, so every place made
					// here is later found by it.
					p.setAttribute ("/entity/category", "kirjasto");
					// Example: shelf "2." and class ID "P KKU" give the name "P KKU: shelf 2.".
					// The name is built from the raw values, so an N/A field appears in it as N/A.
					p.setAttribute ("/entity/name", classID + ": shelf " + shelf);
					p.setAttribute ("/entity/url", "http://library.example");
					p.setAttribute ("/entity/imageurl", "http://www.library.example/grafiikka/logot/logo_su.gif");
					p.setAttribute ("/entity/logourl", "http://www.library.example/grafiikka/logot/logo_su.gif");
					// Whole-entity writability goes to the two editor accounts and visibility is
					// PUBLIC.
					Vector writability = new Vector ();
					writability.add ("editor1@library");
					writability.add ("editor2@library");
					Vector visibility = new Vector ();
					visibility.add ("PUBLIC");
					p.setWritability ("/entity", writability);
					p.setVisibility ("/entity", visibility);
					// Visibility is also set on each attribute path, so this loop must follow
					// every setAttribute call or later attributes miss it.
					Vector attrNames = p.getAttributeNames ();
					for (int i = 0; i < attrNames.size (); i ++) {
						p.setVisibility ((String) attrNames.get (i), visibility);
					}
					places.add (p);
				}
				catch (NoSuchElementException nse) {
					System.out.println ("Error in parsing line \n" + line);
				}
			}
			line = reader.readLine ();
		}
		System.out.println (places.size () + " places generated");
		return places;
	}

	/**
	 * Parse limit string 
	 * @param limitString the string from entity database containing in/excluding limits
	 * @return String[2] an array of Strings: lower and upper bounds for limit
	 */
	public static String[] parseLimitString (String limitString) {

		String start = null, stop = null;
		String[] retVal;
		
		// Only the first hyphen splits. Examples: "A-K" gives {"A","K"}, "-K" gives {null,"K"},
		// "A" gives {"A",null}, "A-" gives {"A",""} and "" gives {null,null}.
		if (limitString.length () > 0) {
			if (limitString.charAt (0) == '-') {
				stop = limitString.substring (limitString.indexOf ('-') + 1);
			}
	    	else {
				int slashindex = limitString.indexOf ('-');
				if (slashindex > 0) {
					stop = limitString.substring (slashindex + 1);
					start = limitString.substring (0, slashindex);
				}
				else {
					start = limitString;
				}
			}
		}
		retVal = new String[2];
		retVal[0] = start;
		retVal[1] = stop;
		return retVal;
	}
	
	/**
	 * Parse query string
	 * @param queryString query from client
	 * @return String[2] an array of Strings: classID (e.g. "P 66.6") and authors ("author1 author2...")
	 */
	public static String[] parseQueryString (String queryString) {

		StringTokenizer tok = new StringTokenizer (queryString, " ");
		String collectionCode = "";
		String authorName = "";
		String[] retVal;
		// The first two or three space-separated words form the collection code and all later
		// words the author, each joined by single spaces. Example: "P KKU Smith John" matches a
		// two-word prefix, giving code "P KKU" and author "Smith John"; "P L 025.3/4 Smith" gives
		// code "P L 025.3/4" and author "Smith".
		int whereWeFindTheAuthorName = 3;
		
		/*
		 * Collection codes starting with one of these prefixes
		 * are two words long, all others three words long.
		 * The following words define the author.
		 */
		if (queryString.startsWith ("P KU") || 
				queryString.startsWith ("P OPPI") ||
				queryString.startsWith ("INFO OPIN") ||
				queryString.startsWith ("SOS OPIN") ||
				queryString.startsWith ("TAL OPIN") ||
				queryString.startsWith ("TAL KAU") ||
				queryString.startsWith ("EU L") ||
				queryString.startsWith ("EU K") ||
				queryString.startsWith ("P KKU"))
			whereWeFindTheAuthorName = 2;

		// With fewer words than the code length, the code takes all of them and the author stays
		// empty.
		for (int t = 0; t < whereWeFindTheAuthorName; t++) {
			if (tok.hasMoreTokens ())
				collectionCode += tok.nextToken () + " ";
		}
		
		while (tok.hasMoreTokens ()) {
			authorName += tok.nextToken () + " ";			
		}
		retVal = new String[2];
		retVal[0] = collectionCode.trim ();
		retVal[1] = authorName.trim ();
		return retVal;
	}
	
	/**
	 * Is the given string between the given start and stop limits?
	 */
	public static boolean isBetween (String s, String start, String end) {
		
		// Bounds are inclusive and a null bound is open, so {null,null} accepts any author. The
		// whole author string is compared: with limits "A" and "K", "Jones" passes, while "Smith"
		// and even "Kallio" sort after "K" and fail.
		collator.setStrength (
			Collator.PRIMARY);
		boolean matchStart = false;
		boolean matchEnd = false;
		if (start != null) {
			if (collator.compare (s, start) >= 0)
				matchStart = true;
		}
		else matchStart = true;
		if (end != null) {
			if (collator.compare (s, end) <= 0)
				matchEnd = true;
		}
		else matchEnd = true;
		
		return matchStart && matchEnd;
	}

	/**
	 * Add the given places to the database.
	 */
	public static void addPlacesToDatabase (Vector places) {

		// All places are added under one session, and what addEntity returns is printed for each;
		// a failure ends the loop, so places after the failing one are not added.
		try {
			SessionManager sm = (SessionManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("sessionmanager"),
							   (sessionManagerClass == null) ? (sessionManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.session.SessionManager")): sessionManagerClass);
			EntityManager em = (EntityManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("entitymanager"),
							   (entityManagerClass == null) ? (entityManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.EntityManager")): entityManagerClass);
			// This session ID authorizes each entity manager call below, and logout releases it.
			String sessionID = sm.login ("service@server.example", "password");
			Iterator i = places.iterator ();
			while (i.hasNext ()) {
				System.out.println (em.addEntity ((Place) (i.next ()), sessionID));
			}
			sm.logout (sessionID);
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Add the given place to the database.
	 */
	public static void addPlaceToDatabase (Place p) {

		// Same bind, login and logout steps as addPlacesToDatabase, for a single place.
		try {
			SessionManager sm = (SessionManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("sessionmanager"),
							   (sessionManagerClass == null) ? (sessionManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.session.SessionManager")): sessionManagerClass);
			EntityManager em = (EntityManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("entitymanager"),
							   (entityManagerClass == null) ? (entityManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.EntityManager")): entityManagerClass);
			String sessionID = sm.login ("service@server.example", "password");
			System.out.println (em.addEntity (p, sessionID));
			sm.logout (sessionID);
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Queries for IDs whose category equals kirjasto, then fetches each entity in a separate call
	 * under the same session. Returns null, not an empty vector, when any step fails.
	 */
	public static Vector getPlacesFromDB () {

		try {
			SessionManager sm = (SessionManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("sessionmanager"),
							   (sessionManagerClass == null) ? (sessionManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.session.SessionManager")): sessionManagerClass);
			EntityManager em = (EntityManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("entitymanager"),
							   (entityManagerClass == null) ? (entityManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.EntityManager")): entityManagerClass);
			String sessionID = sm.login ("service@server.example", "password");

			// find all Entities with category "kirjasto" and add them to a vector

			PlaceQueryDefinition pqd = new PlaceQueryDefinition ();
			pqd.setStringQueryEquals ("/entity/category", "kirjasto");

			// The query returns IDs only; the loop below turns each into a full entity.
			Vector ids = em.query (pqd, sessionID);

			System.out.println ("found " + ids.size () + " places");

			Vector places = new Vector ();
			for (int i = 0; i < ids.size (); i ++) {
				places.add (em.getEntity ((String) ids.get (i), sessionID));
			}
			sm.logout (sessionID);
			return places;

		} catch (Exception e) {
			e.printStackTrace ();
			return null;
		}
	}

	/**
	 * Remove the given places from the database.
	 */
	public static void removePlacesFromDB (Vector places) {

		try {
			SessionManager sm = (SessionManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("sessionmanager"),
							   (sessionManagerClass == null) ? (sessionManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.session.SessionManager")): sessionManagerClass);
			EntityManager em = (EntityManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("entitymanager"),
							   (entityManagerClass == null) ? (entityManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.EntityManager")): entityManagerClass);
			String sessionID = sm.login ("service@server.example", "password");

			// Removes each place by its own ID; the count printed is the input size and is reached
			// only if every removal succeeded.
			for (int i = 0; i < places.size (); i ++) {
				Place p = (Place) places.get (i);
				em.removeEntity (p.getID (), sessionID);
			}

			System.out.println ("Removed " + places.size () + " places");
			sm.logout (sessionID);

		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Query the database to alter the writability and visibility of entities
	 */
	public static void updatePlaces (Vector places) {

		try {
			SessionManager sm = (SessionManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("sessionmanager"),
							   (sessionManagerClass == null) ? (sessionManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.session.SessionManager")): sessionManagerClass);
			EntityManager em = (EntityManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("entitymanager"),
							   (entityManagerClass == null) ? (entityManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.EntityManager")): entityManagerClass);
			String sessionID = sm.login ("service@server.example", "password");

			// Resets only whole-entity writability and visibility; unlike createPlaces, the
			// per-attribute visibility is left as it is.
			Vector writability = new Vector ();
			writability.add ("editor1@library");
			writability.add ("editor2@library");
			Vector visibility = new Vector ();
			visibility.add ("PUBLIC");
			for (int i = 0; i < places.size (); i ++) {
				Place p = (Place) places.get (i);
				p.setWritability ("/entity", writability);
				p.setVisibility ("/entity", visibility);
				// The place's own ID names the entity to overwrite with the changed place.
				em.updateEntity (p, p.getID (), sessionID);
			}
			sm.logout (sessionID);

		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Query the database for places named "TS346" and move them to floor 3
	 */
	public static void updatePlace () {

		try {
			SessionManager sm = (SessionManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("sessionmanager"),
							   (sessionManagerClass == null) ? (sessionManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.session.SessionManager")): sessionManagerClass);
			EntityManager em = (EntityManager)
				Registry.bind (SOAPUtil.getServerSOAPAddress ("entitymanager"),
							   (entityManagerClass == null) ? (entityManagerClass = classForName ("fi.talnemex.mediateam.rotuaari.server.EntityManager")): entityManagerClass);
			String sessionID = sm.login ("service@server.example", "password");

			PlaceQueryDefinition pqd = new PlaceQueryDefinition ();
			// Matches the name exactly; each match gets floor 3 on its Location, and setLocation
			// stores the changed Location back before updateEntity writes the place.
			pqd.setStringQueryEquals ("/entity/name", "TS346");

			Vector ids = em.query (pqd, sessionID);

			System.out.println ("found " + ids.size () + " places");

			Vector places = new Vector ();
			for (int i = 0; i < ids.size (); i ++) {
				places.add (em.getEntity ((String) ids.get (i), sessionID));
			}

			for (int i = 0; i < places.size (); i ++) {
				Place p = (Place) places.get (i);
				Location loc = p.getLocation ();
				loc.setFloor (3);
				p.setLocation (loc);
				em.updateEntity (p, p.getID (), sessionID);
			}
			sm.logout (sessionID);

		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	* Writes places to file.
	*/

	public static void writePlacesToFile (
			File file) {

		// The export holds the places as fetched from the database at this moment.
		Vector places = getPlacesFromDB ();


		try {
			// The element name places must match the name readPlacesToDB reads back.
			IWriter writer = new EncodedWriter ("places");
			writer.writeObject ("places", places);

			FileOutputStream fout = new FileOutputStream (file);
			// The finally block closes the stream even when writing fails; any error is printed as
			// a one-line message rather than a stack trace.
			try {
				fout.write (writer.getDocument ().getBytes());
				fout.flush();
			} finally {
				fout.close ();
			}
		} catch (Exception e) {
			System.out.println ("Could not write places to path: " + file
					+ ", " + e.getMessage ());
		}
	}

	public static void readPlacesToDB (
			File file) {
		try {
			// Parses an export written by writePlacesToFile, decodes the vector stored under
			// places and adds every place through addPlacesToDatabase.
			Document doc = new Document (file);
			IReader reader = new EncodedReader (doc);
			Vector places = (Vector) reader.readObject ("places");
			addPlacesToDatabase (places);
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Removes from the given vector all places that don't match both
	 * the class ID and the shelf number, and returns the vector.
	 */
	public static Vector findPlaces (
		Vector places, 
		String classID, 
		String shelfNumber) {

		// Filters in place through the iterator, so the caller's vector shrinks and is also the
		// returned object. Matching is exact and case-sensitive, and a place lacking either
		// attribute is removed. For a non-empty vector, a null classID or shelfNumber throws on
		// the first place, and a new empty vector is returned instead.
		try {
			Iterator i = places.iterator ();
			while (i.hasNext ()) {
				Place p = (Place) i.next ();
				String cid = (String) p.getAttribute ("/entity/classID");
				String sno = (String) p.getAttribute ("/entity/shelf");
				if (!classID.equals (cid) || 
					!shelfNumber.equals (sno))
					i.remove ();
			}
			return places;
		} catch (Exception e) {
			e.printStackTrace ();
			return new Vector ();
		}
	}

	public static void main (String[] args) {

		try {
			Properties properties = new Properties ();
			// getSystemResourceAsStream returns null when the properties file is not on the
			// classpath, and load then throws, so the run ends in the catch; the shelffile
			// property falls back to a built-in path.
			properties.load (ClassLoader.getSystemResourceAsStream ("smartservices.properties"));
			File f = new File (properties.getProperty ("shelffile", "R:/development/project_r/external_resources/library/Hyllykoordinaatit.txt"));
			// An optional command works on the places through the server: add (the shelf file's places), update and
			// remove (the library places in the database), export <file>, import <file>.
			if (args.length > 0) {
				// export and import take the file name from args[1], so they need a second
				// argument. An unknown command does nothing, and the return skips the local
				// listing below.
				if (args[0].equals ("add"))
					addPlacesToDatabase (createPlaces (f));
				else if (args[0].equals ("update"))
					updatePlaces (getPlacesFromDB ());
				else if (args[0].equals ("remove"))
					removePlacesFromDB (getPlacesFromDB ());
				else if (args[0].equals ("export"))
					writePlacesToFile (new File (args[1]));
				else if (args[0].equals ("import"))
					readPlacesToDB (new File (args[1]));
				return;
			}
			// Without a command, the shelf file is parsed locally without contacting the server,
			// and the places with class ID P KKU on shelf 2. are printed.
			Vector places = LibraryUtils.createPlaces (f);
			System.out.println (findPlaces (places, "P KKU", "2.").toString ());
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

    /**
     * A missing class becomes NoClassDefFoundError, an Error, so the catch (Exception) blocks
     * around the binds do not catch it.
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
