package fi.talnemex.mediateam.rotuaari.server.portal;

import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;

import java.util.Vector;

public interface CPIManager {

	/**
	 * Adds a flyer to database.
	 * 
	 * @param flyer
	 *            the flyer object to add
	 * @param sessionID
	 *            sessionID
	 * @throws NoSessionException
	 * @return id of a new flyer
	 */
	public String addFlyer(Flyer flyer, String sessionID) throws NoSessionException;


	/**
	 * Updates the flyer having the ID flyerID in storage.
	 * 
	 * @param flyer
	 *            flyer
	 * @param flyerID
	 *            ID
	 * @param sessionID
	 *            session under which the flyer is updated
	 * @return true if successful
	 * @throws NoSessionException
	 */
	public boolean setFlyer(Flyer flyer, String flyerID, String sessionID) throws NoSuchEntityException,
			NoSessionException;


	/**
	 * Removes flyer having the ID flyerID from database.
	 * 
	 * @param flyerID
	 *            ID
	 * @param sessionID
	 *            session under which the flyer is removed
	 * @return true if successful
	 * @throws NoSessionException
	 * @throws NoSuchEntityException 
	 */
	public boolean removeFlyer(String flyerID, String sessionID) throws NoSuchEntityException, NoSessionException;


	/**
	 * Returns the flyer with flyerID from storage.
	 * 
	 * @param flyerID
	 *            Flyer ID
	 * @param sessionID
	 *            ID of session
	 * @return flyer object
	 * @throws NoSessionException
	 * @throws NoSuchEntityException 
	 */
	public Flyer getFlyer(String flyerID, String sessionID) throws NoSuchEntityException, NoSessionException;

	/**
	 * Returns a vector of all Flyer IDs.
	 * 
	 * @param sessionID
	 * @throws NoSessionException
	 */
	public Vector getFlyerIDs(String sessionID) throws NoSessionException;


	/**
	 * Returns a Vector of Flyer objects belonging to the given account.
	 */
	public Vector getFlyersForAccount(String account, String sessionID) throws NoSessionException;
	
	/**
	 * Returns the name of the group as a string.
	 * 
	 * @param groupID
	 * @throws NoSuchEntityException
	 */
	public String getGroupName(String groupID) throws NoSuchEntityException;
	
	/**
	 * Returns a Vector of the groups.
	 * @param sessionID
	 * @throws NoSessionException
	 */
	public Vector getGroups(String sessionID) throws NoSessionException;
	
	/**
	 * Adds a place to database.
	 * 
	 * @param place
	 *            the place object to add
	 * @param sessionID
	 *            sessionID
	 * @throws NoSessionException
	 * @return id of a new place
	 */
	public String addPlace(Place place, String sessionID) throws NoSessionException;

	/**
	 * Removes place having the ID placeID from database.
	 * 
	 * @param placeID
	 *            ID
	 * @param sessionID
	 *            session under which the place is removed
	 * @return true if successful
	 * @throws NoSessionException
	 * @throws NoSuchEntityException 
	 */
	public boolean removePlace(String placeID, String sessionID) throws NoSuchEntityException, NoSessionException;


	/**
	 * Returns the place with placeID from storage.
	 * 
	 * @param placeID
	 *            Place ID
	 * @param sessionID
	 *            ID of session
	 * @return place object
	 * @throws NoSessionException
	 * @throws NoSuchEntityException 
	 */
	public Place getPlace(String placeID, String sessionID) throws NoSuchEntityException, NoSessionException;

	
	/**
	 * Updates the place having the ID placeID in storage.
	 * 
	 * @param place
	 *            place
	 * @param placeID
	 *            ID
	 * @param sessionID
	 *            session under which the place is updated
	 * @return true if successful
	 * @throws NoSessionException
	 */
	public boolean setPlace(Place place, String placeID, String sessionID) throws NoSuchEntityException,
			NoSessionException;

	/**
	 * Returns a Vector with IDs of all places.
	 *
	 * @return Vector
	 * @throws NoSessionException
	 */
	public Vector getPlaceIDs(String sessionID) throws NoSessionException;

	/**
	 * Returns a Vector of Place objects belonging to the given account.
	 *
	 * @return Vector
	 * @throws NoSessionException
	 */
	public Vector getPlacesForAccount(String accountID, String sessionID) throws NoSessionException;


	/**
	 * Returns a vector of all place names.
	 * 
	 * @param sessionID
	 * @throws NoSessionException
	 */
	public Vector getPlaceNames(String sessionID) throws NoSessionException;

	public Vector getPlacesByName(String placeName, String sessionID) throws NoSessionException;
	
}
