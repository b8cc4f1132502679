package fi.talnemex.mediateam.rotuaari.server.portal;

import java.util.Vector;

public interface PortalManager {

	public Vector getUserIDsByUserName(String userName, String sessionID);

	public Vector getUsersByUserName(String userName, String sessionID);

	public Vector getUserIDsByName(String name, String sessionID);

	public Vector getUsersByName(String name, String sessionID);

	public String getAttribute(String sessionID, String userID, String attributeName);

	public String[] getArrayAttribute(String sessionID, String userID, String attributeName);

	public Vector getAttributeNames(String sessionID, String userID);

	public boolean setAttribute(String sessionID, String userID, String attributeName, String value);

	public boolean setArrayAttribute(String sessionID, String userID, String attributeName, String value);

	public String getXML(String sessionID, String userID);

	public boolean setVisibility(String sessionID, String userID, String attributeName, String visibility);

	public Vector getVisibility(String sessionID, String userID, String attributeName);

	public boolean setWritability(String sessionID, String userID, String attributeName, String writability);

	public Vector getWritability(String sessionID, String userID, String attributeName);

	public boolean createGroup(String sessionID, String groupName, String userID);

	public boolean removeGroup(String sessionID, String groupName);

	public boolean addUserToGroup(String sessionID, String userID, String groupName);

	public boolean removeUserFromGroup(String sessionID, String userID, String groupName);

	public Vector getGroupMembers(String sessionID, String groupName);
	
	public String getGroupName(String groupID);
	
	public Vector getGroups(String sessionID);
	
	public String createUser(String sessionID, String userName, String password);

	public boolean removeUser(String sessionID, String userID);

	public boolean changePassword(String sessionID, String userName, String oldPassword, String newPassword);

	public boolean checkSession(String sessionID);

	public String getUserID(String userName);

	public String login(String userName, String password);

	public boolean logout(String sessionID);

}
