/*
 * Declares the server's entity and group operations. These cover fetching, adding, updating,
 * listing, querying and removing entities, adding users with credentials, changing passwords, and
 * managing groups and their members. Each method except getGroupName takes a session ID and may
 * throw NoSessionException.
 */
package fi.talnemex.mediateam.rotuaari.server;

import fi.talnemex.mediateam.rotuaari.datamodel.Entity;
import fi.talnemex.mediateam.rotuaari.datamodel.GroupException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidUsernameException;
import fi.talnemex.mediateam.rotuaari.datamodel.LockException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.QueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;

import java.util.Vector;

public interface EntityManager
{
	/**
	 * Throws NoSuchEntityException when the ID is unknown, separately from the session failure.
	 */
	public Entity getEntity(String entityID, String sessionID) throws NoSuchEntityException, NoSessionException;

	/**
	 * Takes the new entity and the ID of the one it replaces. The signature also allows a
	 * LockException.
	 */
	public boolean updateEntity(Entity entity, String entityID, String sessionID) throws NoSuchEntityException, LockException, NoSessionException;

	/**
	 * Returns a raw Vector whose element type the signature does not declare.
	 */
	public Vector getEntityIds(String sessionID) throws NoSessionException;

	public String addEntity(Entity entity, String sessionID) throws InvalidUsernameException, NoSessionException;

	/**
	 * Takes the login credentials separately from the User data object.
	 */
	public String addUser(String username, String password, User user, String sessionID) throws InvalidUsernameException, NoSessionException;

	public void changeUserPassword(String userID, String oldPassword, String newPassword, String sessionID) throws InvalidPasswordException, NoSessionException;

	public Vector query(QueryDefinition queryDef, String sessionID) throws NoSessionException;

	/**
	 * Unlike the other methods, the session ID comes before the last argument here, so keep the
	 * argument order in mind when calling it.
	 */
	public void createGroup(String groupID, String sessionID, String name) throws GroupException, NoSessionException;

	/**
	 * This is the only method without a session ID, so it can be called without a session.
	 */
	public String getGroupName(String groupID) throws GroupException;

	public void removeGroup(String groupID, String sessionID) throws GroupException, NoSessionException;

	public Vector getGroups(String sessionID) throws NoSessionException;

	public void addUserToGroup(String userID, String groupID, String sessionID) throws GroupException, NoSuchEntityException, NoSessionException;

	public void removeUserFromGroup(String userID, String groupID, String sessionID) throws GroupException, NoSuchEntityException, NoSessionException;

	public void removeEntity(String entityID, String sessionID) throws NoSuchEntityException, LockException, NoSessionException;
}
