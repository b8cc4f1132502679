package fi.talnemex.mediateam.rotuaari.server.database;

import fi.talnemex.mediateam.rotuaari.datamodel.Entity;
import fi.talnemex.mediateam.rotuaari.datamodel.GroupException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidUsernameException;
import fi.talnemex.mediateam.rotuaari.datamodel.LockException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.QueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.SIPSubscriber;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.util.Set;
import java.util.Vector;

/**
 * An access interface to entity backend. <i>Every</i> method on this
 * class should be thread safe so that two requests from two different
 * users at the same time should never cause any problems.
 */
public interface EntityDBAccess {
    /**
     * Add an entity to the database.
     *
     * @param entity The entity to add
     * @param writerID The ID of the user that wants to use this method
     *
     * @return The entity ID of the new entity
     * 
     * @throws InvalidUsernameException Only thrown when adding a new
     * user (newly registered user still doesn't have user credentials
     * entity)
     */
    public String addEntity(Entity entity, String writerID) throws InvalidUsernameException;

    /**
     * Update entity structure.
     *
     * @param updated Updated entity information that will replace the
     * older values.
     * @param method Name of the method that user is requesting to use
     * @param writerID The ID of the user that wants to use this method
     *
     * @return true if successfully modified, false if no modifications
     * were done
     *
     * @throws NoSuchEntityException If no entity with the given entityID
     * can be found from the database
     * @throws LockException If entity the entity with the given id is
     * locked and the required permissions for the user to write into
     * the entity are lacking.
     */
    public boolean updateEntity(Entity updated, String method, String writerID) 
        throws NoSuchEntityException, LockException;

    /**
     * Fish entity with a given entity id.
     *
     * @param entityID The entity ID to search from the database.
     * @param readerID The ID which requests reading
     *
     * @return Found entity
     *
     * @throws NoSuchEntityException If no entity with the given entityID
     * can be found from the database
     */
    public Entity getEntity(String entityID, String readerID) 
        throws NoSuchEntityException;
    
    /**
     * Remove entity from the database with a given entity ID.
     *
     * @param entityID The entity ID of the entity that needs to be removed
     * @param writerID The ID of the user that wants to use this method
     *
     * @throws NoSuchEntityException If no entity with the given entityID
     * can be found from the database
     * @throws LockException If the entity is locked and the required
     * permissions for the user to write into the entity are lacking.
     */
    public void removeEntity(String entityID, String writerID)
        throws NoSuchEntityException, LockException;

    /**
     * Add a new user to the database. Username needs to be unique. The
     * userEntity usually contains Name given by the user in registration
     * form, email address or some other information about the user.
     * userEntity doesn't contain user account username or password.
     *
     * @param username Username to use
     * @param password Password to user
     * @param userEntity User entity object to add to database
     *
     * @return Entity ID of the created user entity
     * 
     * @throws InvalidUsernameException If we have already added such
     * a username to the database
     */
    public String addUser(String username, String password, User userEntity)
        throws InvalidUsernameException;
    
    /**
     * Validate username and password and return user id if successful
     *
     *@param username Username of the wanted user
     *@param password Users password
     *@return Entity ID of the user if username and password are correct
     * 
     *@throws InvalidPasswordException
     */
    public String getUserId(String username, String password)
        throws InvalidPasswordException;

    /**
     * Change a user password. To make sure that user knows his/her own
     * password it must also be given.
     *
     * @param username The username of the user whose password needs to
     * be modified.
     * @param oldPassword The current password
     * @param newPassword The new password to set
     * @param verifiedNewPassword The new password to set, entered again
     * to make sure that user doesn't make mistakes...
     *
     * @throws InvalidPasswordException If the user has given wrong
     * username or the provided old password doesn't match to the user
     * credentials in the user database
     */
    public void changeUserPassword(String username, String oldPassword,
				   String newPassword, String verifiedNewPassword)
        throws InvalidPasswordException;

    /**
     * Get a list of entity IDs currently in the database
     * 
     * @return A Vector of entity IDs of the entities in the database
     */   
    public Vector getEntityIds();
    
    /**
     * Return all entity IDs that the client has provided user id
     * has write permissions to.
     *
     * @param userID The user id to use when searching the user's
     * entities.
     *
     * @return A Vector that contains the entity IDs
     */ 
    public Vector getEntityIds(String userID);

    /**
     * Querying method to find entities in the database that matches
     * given criteria. The return format is the list of entity IDs for
     * the entities that match to a search criteria. Entity IDs can be
     * used to fetch entities with a getEntity call.
     *
     * @param query Query definition to use when querying entities
     * @param readerID ID of the user that is making the query
     *
     * @return A Vector containing entity IDs of the entities that match
     * to the required query parameters
     */
    public Vector query(QueryDefinition query, String readerID);
    
    /***************************************************************
     *                         Group methods                       *
     ***************************************************************/

    /**
     * Creates a group with a groupName.  If a group with this name already 
     * exists, then throw a GroupException.  Also a GroupException is thrown 
     * if the writerID doesn't have enough permissions to create a new group.
     *
     * @param groupName The name of the group to be created
     * @param writerID The userID of the writer (must have enough 
     * permissions to create a group)
     * @param password The password that is required to access the group 
     * (in some cases)
     * 
     * @throws GroupException If the group with this name already exists,
     *    or if the user who is writing doesn't have enough permissions
     *    to create a group.
     */
    public void createGroup(String groupName, String writerID, 
	String password)
        throws GroupException;

    /**
     * Removes a group with a specified groupName.  A GroupException is thrown
     * if a group with this name doesn't exists, or if the user who is writing
     * doesn't have enough permissions to removeGroup.
     *
     * @param groupName The name of the group to be removed
     * @param writerName The userID of the writer (must have enough 
     * permissions to 
     * removeGroup)
     * 
     * @throws GroupException If the group with this name doesn't exist,
     *    or if the user who is writing doesn't have enough permissions
     *    to remove a group.
     */
    public void removeGroup(String groupName, String writerName)
        throws GroupException;
    
    /**
     * A method that returns a vector of all the group names in the database
     *
     * @return The vector of all the groupNames in the database
     */
    public Vector getGroups();

    /** 
     * Returns true if the user specified by writerID has writing rights
     * to the group with name groupName, and false if <i>not</i>.
     *
     * @param groupName The name of the group
     * @param writerID ID of the writer
     * 
     * @return True if writer has write rights to the specified group, false
     *    <b>otherwise</b>
     *
     * @throws NoSuchEntityException If no group with the given entityID
     * can be found from the database
     */
    public boolean groupWritableBy(String groupName, String writerID)
        throws NoSuchEntityException;
    
    /**
     * A method that given a groupName returns the name of the group
     *
     * @param groupName The groupName that is to be returned again
     *
     * @return The group name that was given
     */
    public String getGroupName(String groupName) 
        throws GroupException;

    /**
     * A method to save subscriptions which the entity manager has made
     * to various users. These are saved without any regard to the previous
     * subscriptions as the whole subscription list is given as a parameter!
     *
     * @param subscriptions A list of <code>SIPSubscriber</code> objects 
     * that the entity manager has made for other users
     */
    public void saveSIPSubscriptions(SIPSubscriber[] subscriptions);

    /**
     * Returns the set of the stored SIP subscribers 
     *
     * @return A <code>Set</code> containing <code>SIPSubscriber</code> 
     * objects of all the subscriptions that are currently in the database 
     */
    public Set getSIPSubscribers();

    /**
     * Returns the set of the stored SIP subscribers 
     *
     * @param type A <code>String</code> naming the subscriber object 
     * type that is searched for
     * @param event A <code>int</code> naming the event type
     * that is searched for.
     *
     * @return A <code>Set</code> containing <code>SIPSubscriber</code> 
     * objects of all the subscriptions that are currently in the database 
     */
    public Set getSIPSubscribers(String type, int event);

    /**
     * Returns the user IDs that the specified user is watching
     * @param userID The ID of the watching user
     * @param event A <code>int</code> naming the event type
     * that is searched for.
     *
     * @return A <code>Set</code> of the watched users
     */
    public Set getWatchedUsers(String userID, int event);
}
