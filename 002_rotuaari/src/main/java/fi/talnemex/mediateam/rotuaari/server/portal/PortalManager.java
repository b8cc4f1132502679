/*
 * Declares the user, group, attribute and session operations of a portal. Almost every operation
 * takes a session ID string, and outcomes come back as booleans, Strings or Vectors. Unlike
 * CPIManager, no method declares a checked exception.
 */
package fi.talnemex.mediateam.rotuaari.server.portal;

import java.util.Vector;

public interface PortalManager {

	public Vector getUserIDsByUserName(String userName, String sessionID);

	public Vector getUsersByUserName(String userName, String sessionID);

	public Vector getUserIDsByName(String name, String sessionID);

	public Vector getUsersByName(String name, String sessionID);

	/**
	 * An attribute is addressed by a path inside the entity named by entityID, and its value comes
	 * back as a String.
	 */
	public String getAttribute(String attributePath, String entityID, String sessionID);

	/**
	 * Same addressing as getAttribute, with the value returned as a String array.
	 */
	public String[] getArrayAttribute(String attributePath, String entityID, String sessionID);

	public Vector getAttributeNames(String entityID, String sessionID);

	public boolean setAttribute(String attributePath, String value, String entityID, String sessionID);

	public boolean setArrayAttribute(String attributePath, String value, String entityID, String sessionID);

	public String getXML(String entityID, String sessionID);

	/**
	 * Visibility and writability are set per attribute path as a single String and read back as a
	 * Vector.
	 */
	public boolean setVisibility(String attributePath, String visibility, String entityID, String sessionID);

	public Vector getVisibility(String attributePath, String entityID, String sessionID);

	public boolean setWritability(String attributePath, String writability, String entityID, String sessionID);

	public Vector getWritability(String attributePath, String entityID, String sessionID);

	public boolean createGroup(String groupID, String name, String sessionID);

	public boolean removeGroup(String groupID, String sessionID);

	public boolean addUserToGroup(String userID, String groupID, String sessionID);

	public boolean removeUserFromGroup(String userID, String groupID, String sessionID);

	public Vector getGroupMembers(String groupID, String sessionID);
	
	/**
	 * Like CPIManager.getGroupName, this lookup takes no session ID.
	 */
	public String getGroupName(String groupID);
	
	public Vector getGroups(String sessionID);
	
	public String createUser(String userName, String password, String sessionID);

	public boolean removeUser(String userID, String sessionID);

	public boolean changePassword(String userID, String oldPassword, String newPassword, String sessionID);

	public boolean checkSession(String sessionID);

	public String getUserID(String sessionID);

	/**
	 * This is the only method besides getGroupName that takes no session ID.
	 */
	public String login(String userName, String password);

	public boolean logout(String sessionID);

}
