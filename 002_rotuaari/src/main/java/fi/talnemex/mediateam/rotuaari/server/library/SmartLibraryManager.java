package fi.talnemex.mediateam.rotuaari.server.library;

import java.util.Vector;

/**
 * Published over SOAP by SmartLibraryManagerController as "smartlibrarymanager".
 */
public interface SmartLibraryManager {

	/**
	 * Gets hyllyID (= Place) from classification code and author (or publisher)
	 * @param classificationStr classification (e.g. "P KKU FOO BAR")
	 * @return hyllyIDs
	 */
	public Vector getShelfIDs (String classificationStr);
}
