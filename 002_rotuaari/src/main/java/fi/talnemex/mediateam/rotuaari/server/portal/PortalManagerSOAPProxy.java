/*
 * Gives a client one local object for the Rotuaari portal and session SOAP services. The
 * constructor binds two remote proxies from WSDL addresses on the same host and port, and the
 * methods then pass their arguments unchanged to one of them. Portal data calls (users, groups,
 * attributes, writability, visibility) go to the portal proxy, while login, logout and session
 * lookups go to the session proxy. Both fields are set only in the constructor, so it must finish
 * before any call, and the sessionID arguments are meant to come from login.
 */
package fi.talnemex.mediateam.rotuaari.server.portal;

import electric.registry.Registry;
import electric.registry.RegistryException;

import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidUsernameException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Typed only as a SessionManager, so callers that need the portal operations must hold a reference
 * of this class type.
 */
public class PortalManagerSOAPProxy implements SessionManager {
	/**
	 * Remote proxy returned by Registry.bind in the constructor and never reassigned afterwards.
	 */
	private SessionManager sessionManager;
	private PortalManager portalManager;

	/**
	 * Throws UnknownHostException if serverAddress cannot be resolved and RegistryException if a
	 * WSDL cannot be bound. If the portal binding fails, the session binding is never tried.
	 */
	public PortalManagerSOAPProxy(String serverAddress, String serverPort) throws UnknownHostException, RegistryException {
		// Resolved once so both URLs use the same numeric host text from getHostAddress.
		InetAddress hostAddress = InetAddress.getByName(serverAddress);

		//Portal Manager
		{
			String PMSoapAddress = "http://" + hostAddress.getHostAddress() + ":" + serverPort + "/rotuaari/portalmanager.wsdl";
			System.out.println("Binding PortalManagerSOAPProxy to " + PMSoapAddress);

			portalManager = (PortalManager) Registry.bind(PMSoapAddress, PortalManager.class);
		}
		
		// Session manager
		{
			String SMSoapAddress = "http://" + hostAddress.getHostAddress() + ":" + serverPort + "/rotuaari/sessionmanager.wsdl";
			System.out.println("Binding PortalManagerSOAPProxy to " + SMSoapAddress);
			
			// Same host and port as the portal binding; only the WSDL name differs.
			sessionManager = (SessionManager) Registry.bind(SMSoapAddress, SessionManager.class);
		}

	}

	/**
	 * Each portal method is one remote SOAP call, and its declared exceptions pass through without
	 * being caught here.
	 */
	public Vector getGroups(String sessionID) throws NoSessionException {
		return portalManager.getGroups(sessionID);
	}

	public String createUser(String userName, String password, String sessionID)
							throws InvalidUsernameException, NoSessionException {
		return portalManager.createUser(userName, password, sessionID);
	}

	public boolean setArrayAttribute(String attributePath, String attribute, String entityID, String sessionID)
									throws NoSuchEntityException, NoSessionException {
		return portalManager.setArrayAttribute(attributePath, attribute,entityID, sessionID);
	}

	public Vector getUserIDsByName(String name, String sessionID) throws NoSessionException {
		return portalManager.getUserIDsByName(name, sessionID);
	}

	public boolean createGroup(String groupID, String name, String sessionID) throws NoSessionException {
		return portalManager.createGroup(groupID, name, sessionID);
	}

	public Vector getUsersByUserName(String userName, String sessionID) throws NoSessionException {
		return portalManager.getUsersByUserName(userName, sessionID);
	}

	public String getXML(String entityID, String sessionID) throws NoSuchEntityException, NoSessionException {
		return portalManager.getXML(entityID,sessionID);
	}

	public String getAttribute(String attributePath, String entityID, String sessionID)
									throws NoSuchEntityException, NoSessionException {
		return portalManager.getAttribute(attributePath, entityID, sessionID);
	}

	public boolean removeGroup(String groupID, String sessionID) throws NoSessionException {
		return portalManager.removeGroup(groupID,sessionID);
	}

	public boolean removeUserFromGroup(String userID, String groupID, String sessionID) throws NoSessionException {
		return portalManager.removeUserFromGroup(userID, groupID, sessionID);
	}

	public String[] getArrayAttribute(String attributePath, String entityID, String sessionID)
									throws NoSuchEntityException, NoSessionException {
		return portalManager.getArrayAttribute(attributePath, entityID, sessionID);
	}

	public boolean removeUser(String userID, String sessionID) throws NoSessionException {
		return portalManager.removeUser(userID, sessionID);
	}

	/**
	 * Unlike the other portal calls it takes no sessionID.
	 */
	public String getGroupName(String groupID) {
		return portalManager.getGroupName(groupID);
	}

	public Vector getUsersByName(String name, String sessionID) throws NoSessionException {
		return portalManager.getUsersByName(name, sessionID);
	}

	public boolean setAttribute(String attributePath, String attribute, String entityID, String sessionID)
								throws NoSuchEntityException, NoSessionException {
		return portalManager.setAttribute(attributePath, attribute, entityID, sessionID);
	}

	public boolean setWritability(String attributePath, String writability, String entityID, String sessionID)
                                throws NoSuchEntityException, NoSessionException {
		return portalManager.setWritability(attributePath, writability, entityID, sessionID);
	}

	public Vector getGroupMembers(String groupID, String sessionID) throws NoSessionException {
		return portalManager.getGroupMembers(groupID, sessionID);
	}

	public boolean changePassword(String userID, String oldPassword, String newPassword, String sessionID)
								throws NoSessionException {
		return portalManager.changePassword(userID, oldPassword, newPassword, sessionID);
	}

	public Vector getWritability(String attributePath, String entityID, String sessionID)
								throws NoSuchEntityException, NoSessionException {
		return portalManager.getWritability(attributePath, entityID, sessionID);
	}

	public Vector getUserIDsByUserName(String userName, String sessionID) throws NoSessionException {
		return portalManager.getUserIDsByUserName(userName, sessionID);
	}

	public Vector getAttributeNames(String entityID, String sessionID)
                                throws NoSuchEntityException, NoSessionException {
		return portalManager.getAttributeNames(entityID, sessionID);
	}

	public boolean addUserToGroup(String userID, String groupID, String sessionID) throws NoSessionException {

		return portalManager.addUserToGroup(userID, groupID, sessionID);
	}

	public Vector getVisibility(String attributePath, String entityID, String sessionID)
                                throws NoSuchEntityException, NoSessionException {

		return portalManager.getVisibility(attributePath, entityID, sessionID);
	}

	public boolean setVisibility(String attributePath, String visibility, String entityID, String sessionID)
                                 throws NoSuchEntityException, NoSessionException {

		return portalManager.setVisibility(attributePath, visibility, entityID, sessionID);
	}

	/**
	 * Session calls go to the service bound from sessionmanager.wsdl, not to the portal service.
	 */
	public boolean logout(String sessionID) {
		return sessionManager.logout(sessionID);
	}

	/**
	 * Returns the sessionID that the portal methods above expect; InvalidPasswordException passes
	 * through uncaught.
	 */
	public String login(String userName, String password)
						throws InvalidPasswordException {
		return sessionManager.login(userName, password);
	}

	public User getSessionUser(String sessionID)
								throws NoSuchEntityException, NoSessionException {
		return sessionManager.getSessionUser(sessionID);
	}

	public String getUserID(String sessionID) throws NoSessionException {

		return sessionManager.getUserID(sessionID);
	}

	public void logoutUser(String userID) {

	}
	  
}
