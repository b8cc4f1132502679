package fi.talnemex.mediateam.rotuaari.server;

import com.protomatter.syslog.Syslog;

import electric.registry.Registry;

import fi.talnemex.mediateam.rotuaari.datamodel.Entity;
import fi.talnemex.mediateam.rotuaari.datamodel.GroupException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidUsernameException;
import fi.talnemex.mediateam.rotuaari.datamodel.LockException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.QueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.server.logging.QueryEvent;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

import java.util.Vector;

public class EntityManagerController implements EntityManager
{
	private EntityDBAccess entityDBAccess = new EntityDBAccessHandler();
	private SessionManager sessionManager;
	private SIPUserManager userManager;

	public EntityManagerController(SessionManager sessionManager,
			SIPUserManager userManager)
	{
		this.sessionManager = sessionManager;
		this.userManager = userManager;
		try
		{
			Registry.publish("entitymanager", this, EntityManager.class);
			Syslog.info(this, "SOAP interface published succesfully");
		}
		catch (Exception e)
		{
			Syslog.log(this, e);
		}
	}

	public Entity getEntity(String entityId, String sessionID)
			throws NoSuchEntityException, NoSessionException
	{
		Syslog.debug(this, "getEntity(" + entityId + "," + sessionID + ")");
		String userID = sessionManager.getUserID(sessionID);
		return entityDBAccess.getEntity(entityId, userID);
	}

	public Vector getEntityIds(String sessionID) throws NoSessionException
	{
		Syslog.debug(this, "getEntityIds(" + sessionID + ")");
		// validates the session
		sessionManager.getUserID(sessionID);
		return entityDBAccess.getEntityIds();
	}

	public boolean updateEntity(Entity entity, String entityId, String sessionID)
			throws NoSuchEntityException, LockException, NoSessionException
	{
		Syslog.debug(this, "updateEntity(entity," + entityId + "," + sessionID
				+ ")");
		boolean changed = true;
		String callerID = sessionManager.getUserID(sessionID);
		if (entityId.startsWith("fi.talnemex.mediateam.rotuaari.datamodel.User") &&
				userManager.isStarted())
		{
			userManager.updateUser(entityId, (User) entity.getUpdateEntity());
		}
		else
		{
			changed = entityDBAccess
					.updateEntity(entity.getUpdateEntity(), entityId, callerID);
		}
		entity.savedSuccessfully();

		return changed;
	}

	public String addEntity(Entity entity, String sessionID)
			throws InvalidUsernameException, NoSessionException
	{
		String callerID = sessionManager.getUserID(sessionID);
		return entityDBAccess.addEntity(entity, callerID);
	}

	public String addUser(String userName, String password, User user,
			String sessionID) throws InvalidUsernameException,
			NoSessionException
	{
		// validates the session
		sessionManager.getUserID(sessionID);
		return entityDBAccess.addUser(userName, password, user);
	}

	public void changeUserPassword(String userId, String oldPassword,
			String newPassword, String sessionID)
			throws InvalidPasswordException, NoSessionException
	{
		String callerID = sessionManager.getUserID(sessionID);
		entityDBAccess.changeUserPassword(userId, oldPassword, newPassword,
				callerID);
	}

	public Vector query(QueryDefinition query, String sessionID)
			throws NoSessionException
	{
		String callerID = sessionManager.getUserID(sessionID);
		QueryEvent event = new QueryEvent(query, callerID, "QueryController");
		event.log();
		event = null;
		return entityDBAccess.query(query, callerID);
	}

	/**
	 * Creates a group with the given <code>name</code> with the caller
	 * as the owner. If successful, changes are
	 * committed to the database and group can be queried with
	 * <code>getGroups()</code> method.
	 * 
	 * @param groupId Id of the group.
	 * @param sessionID Session id of the session client is using.
	 * @param name Name of the new group.
	 * @exception GroupException Thrown when something goes wrong.
	 * @exception NoSessionException Thrown if sessionid is not in use.
	 */
	public void createGroup(String groupId, String sessionID, String name)
			throws GroupException, NoSessionException
	{
		String callerID = sessionManager.getUserID(sessionID);
		entityDBAccess.createGroup(groupId, callerID, name);
	}

	public String getGroupName(String groupID) throws GroupException
	{
		return entityDBAccess.getGroupName(groupID);
	}

	/**
	 * Removes a group with given <code>groupID</code>. If successful, changes
	 * are committed to the database.
	 * 
	 * @param groupID Id of the group to remove.
	 * @param sessionID Session id of the session client is using.
	 * @exception GroupException Thrown when something goes wrong.
	 * @exception NoSessionException Thrown if sessionid is not in use.
	 */
	public void removeGroup(String groupID, String sessionID)
			throws GroupException, NoSessionException
	{
		String callerID = sessionManager.getUserID(sessionID);
		entityDBAccess.removeGroup(groupID, callerID);
	}

	/**
	 * Returns the ids of all groups.
	 * 
	 * @param sessionID Session id of the session client is using.
	 * @return Vector of Strings of group id's.
	 * @exception NoSessionException Thrown if sessionid is not in use.
	 */
	public Vector getGroups(String sessionID) throws NoSessionException
	{
		// validates the session
		sessionManager.getUserID(sessionID);
		return entityDBAccess.getGroups();
	}

	/**
	 * Adds the given <code>userID</code> to group denoted by
	 * <code>groupID</code>. If successful, changes are committed to
	 * database. Only groups writable by the user are valid parameters.
	 * 
	 * @param userID Id of user to be added.
	 * @param groupID Id of group to be modified.
	 * @param sessionID Session id of the session client is using.
	 * @exception GroupException Thrown if something goes wrong.
	 * @exception NoSuchEntityException Thrown if userID points to non-existant
	 *                user.
	 * @exception NoSessionException Thrown if sessionid is not in use.
	 */
	public void addUserToGroup(String userID, String groupID, String sessionID)
			throws GroupException, NoSuchEntityException, NoSessionException
	{
		String callerID = sessionManager.getUserID(sessionID);
		if (!entityDBAccess.groupWritableBy(groupID, callerID))
			throw new GroupException(groupID + " not writable by " + callerID);
		User user = (User) entityDBAccess.getEntity(userID,
				"fi.talnemex.mediateam.rotuaari.datamodel.User!"
						+ "entity.manager@sip.server.example");
		Vector groups = (Vector) user.getAttribute("/entity/groups");
		if (groups == null)
			groups = new Vector();
		if (!groups.contains(groupID))
		{
			groups.add(groupID);
			user.setAttribute("/entity/groups", groups);
			userManager.updateUser(userID, (User) user.getUpdateEntity());
		}
	}

	/**
	 * Removes given <code>userID</code> from group denoted by
	 * <code>groupID</code>. If successful, changes are committed to
	 * database. Only groups writable by the user are valid parameters.
	 * 
	 * @param userID Id of user to be removed.
	 * @param groupID Id of group to be modified.
	 * @param sessionID Session id of the session client is using.
	 * @exception GroupException Thrown if something goes wrong.
	 * @exception NoSuchEntityException Thrown if userID points to non-existant
	 *                user.
	 * @exception NoSessionException Thrown if sessionid is not in use.
	 */
	public void removeUserFromGroup(String userID, String groupID,
			String sessionID) throws GroupException, NoSuchEntityException,
			NoSessionException
	{
		String callerID = sessionManager.getUserID(sessionID);
		if (!entityDBAccess.groupWritableBy(groupID, callerID))
			throw new GroupException(groupID + " not writable by " + callerID);
		User user = (User) entityDBAccess.getEntity(userID,
				"fi.talnemex.mediateam.rotuaari.datamodel.User!"
						+ "entity.manager@sip.server.example");
		Vector groups = (Vector) user.getAttribute("/entity/groups");
		if (groups != null && groups.remove(groupID))
		{
			user.setAttribute("/entity/groups", groups);
			userManager.updateUser(userID, (User) user.getUpdateEntity());
		}
	}

	public void removeEntity(String entityId, String sessionID)
			throws NoSuchEntityException, LockException, NoSessionException
	{
		String callerID = sessionManager.getUserID(sessionID);
		entityDBAccess.removeEntity(entityId, callerID);
	}

	public static void main(String[] args) {}

}
