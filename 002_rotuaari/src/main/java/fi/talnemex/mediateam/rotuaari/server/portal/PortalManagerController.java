/*
 * Exposes user, group, entity and session operations as a SOAP service by publishing itself under
 * the name "portalmanager" when constructed, and forwards each call to an EntityManager or a
 * SessionManager. Entity edits follow one pattern: load the entity for the session, change it in
 * memory, then write it back with updateEntity. Multi-valued inputs arrive as one
 * semicolon-separated string and are split into a Vector before use. Exceptions almost never reach
 * the caller; they become a null or false return, and unexpected ones are logged first.
 */
package fi.talnemex.mediateam.rotuaari.server.portal;

import com.protomatter.syslog.Syslog;

import electric.registry.Registry;

import fi.talnemex.mediateam.rotuaari.datamodel.Entity;
import fi.talnemex.mediateam.rotuaari.datamodel.GroupException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidUsernameException;
import fi.talnemex.mediateam.rotuaari.datamodel.LockException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.datamodel.UserQueryDefinition;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the front controller for portal stuff. It can manage
 * users, groups and entities.
 */

public class PortalManagerController implements PortalManager {

    /**
     * Handles entity loading and saving, user and group changes, and queries; almost every call
     * passes it the caller's session ID.
     */
    private EntityManager entityManager;
    /**
     * Used only by checkSession, logout, login and getUserID; the entity methods get their session
     * checks through entityManager.
     */
    private SessionManager sessionManager;

    /**
     * Creates a new instance of PortalManagerController
     */
    public PortalManagerController(EntityManager entityManager, SessionManager sessionManager) {
        this.entityManager = entityManager;
        this.sessionManager = sessionManager;

        // A failed publish is logged but not rethrown, so the controller is still built and works
        // for local callers even when the SOAP registration fails.
        try {
            Registry.publish("portalmanager", this, PortalManager.class);
            Syslog.info(this, "SOAP interface published succesfully");
        } catch (Exception e) {
            Syslog.log(this, e);
        }
    }

    /**
     *See the javadoc from PortalManager.
     */
    public Vector getWritability(String attributePath, String entityID, String sessionID) {
        Syslog.debug(this, "getWritability(" + attributePath + "," + entityID + "," + sessionID + ")");

        // Stays null when the entity is missing or the session is invalid, and the null check
        // below then returns null.
        Entity e = null;
        try {
            e = entityManager.getEntity(entityID, sessionID);
        } catch (NoSuchEntityException nse) {
        } catch (NoSessionException nse) {
        }
        if (e != null) {
            return e.getWritability(attributePath);
        }
        return null;

    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public boolean setAttribute(String attributePath, String attribute, String entityID, String sessionID) {

        try {
            Syslog.debug(this, "setAttribute(" + attributePath + "," + attribute + "," + entityID + "," + sessionID + ")");
            Entity e = null;

            // Read-modify-write: the change exists only in this in-memory copy until updateEntity
            // stores it, and updateEntity's boolean becomes the result.
            e = entityManager.getEntity(entityID, sessionID);
            e.setAttribute(attributePath, attribute);
            return entityManager.updateEntity(e, entityID, sessionID);
        } catch (NullPointerException ne) {
            Syslog.log(this, ne);
            return false;
        } catch (LockException le) {
            Syslog.debug(this, "LockException caught in setAttribute; returning false");
            return false;
        } catch (NoSuchEntityException nse) {
            return false;
        } catch (NoSessionException nse) {
            return false;
        } catch (Exception e) {
            Syslog.log(this, e);
            return false;
        }
    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public boolean setArrayAttribute(String attributePath, String attribute, String entityID, String sessionID) {
        try {
            Syslog.debug(this, "setArrayAttribute(" + attributePath + "," + attribute + "," + entityID + "," + sessionID + ")");
            Vector v = new Vector();
            // Splits on ';' and StringTokenizer drops empty tokens, so "a;;b;" becomes the
            // two-element Vector [a, b] and "" becomes an empty Vector.
            StringTokenizer tok = new StringTokenizer(attribute, ";");
            while (tok.hasMoreTokens()) {
                v.add(tok.nextToken());
            }
            Entity e = entityManager.getEntity(entityID, sessionID);
            // The attribute is stored as a Vector, which is the form getArrayAttribute expects
            // when it reads the value back as an array.
            e.setAttribute(attributePath, v);
            return entityManager.updateEntity(e, entityID, sessionID);
        } catch (NullPointerException ne) {
            Syslog.log(this, ne);
            return false;
        } catch (LockException le) {
            Syslog.debug(this, "LockException caught in setAttribute; returning false");
            return false;
        } catch (Exception ne) {
            Syslog.log(this, ne);
            return false;
        }
    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public boolean changePassword(String userID, String oldPassword, String newPassword, String sessionID) {
        try {
            // Passwords are masked as *** so they never reach the debug log.
            Syslog.debug(this, "changePassword(" + userID + ",***,***," + sessionID + ")");
            // Success means only that no exception was thrown; the call's own result is not
            // checked.
            entityManager.changeUserPassword(userID, oldPassword, newPassword, sessionID);
            return true;
        } catch (InvalidPasswordException e) {
            Syslog.log(this, e);
            return false;
        } catch (NoSessionException nse) {
            return false;
        } catch (Exception e) {
            Syslog.log(this, e);
            return false;
        }
    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public String getAttribute(String attributePath, String entityID, String sessionID) {
        Syslog.debug(this, "getAttribute(" + attributePath + "," + entityID + "," + sessionID + ")");
        Entity e = null;
        Object value = null;
        try {
            e = entityManager.getEntity(entityID, sessionID);
            value = e.getAttribute(attributePath);
        } catch (NoSessionException nse) {
            return null;
        } catch (NoSuchEntityException nse) {
            return null;
        } catch (Exception ex) {
            Syslog.log(this, ex);
            return null;
        }
        // Missing attributes are reported as null, the same as a failed lookup, so callers cannot
        // tell the two apart.
        if (value == null) {
            return null;
        }
        try {
            // A multi-valued attribute is a Vector, so this cast fails and the method returns null
            // after printing the stack trace to standard error rather than to Syslog.
            return (String) value;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            return null;
        }

    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public String[] getArrayAttribute(String attributePath, String entityID, String sessionID) {
        Syslog.debug(this, "getArrayAttribute(" + attributePath + "," + entityID + "," + sessionID + ")");
        Entity e = null;
        Object value = null;

        try {
            e = entityManager.getEntity(entityID, sessionID);
            value = e.getAttribute(attributePath);
        } catch (Exception ex) {
            return null;
        }
        Syslog.debug(this, "getArrayAttribute(): return " + value);
        if (value == null) {
            return null;
        }

        Vector v = null;
        try {
            // A Vector value is copied element by element; for [x, y] the result is {"x", "y"}.
            v = (Vector) value;
            String[] array = new String[v.size()];
            for (int i = 0; i < array.length; i++) {
                // A non-String element also throws ClassCastException; the catch below then finds
                // value is a Vector, not a String, and returns null.
                array[i] = (String) v.get(i);
            }
            return array;

        } catch (ClassCastException cce) {

            // a single-valued attribute is returned as a one-element array
            if (value instanceof String) {
                // For example, a stored value "x" comes back as {"x"}.
                String[] temp = new String[1];
                temp[0] = (String) value;
                return temp;
            } else {
                return null;
            }

        }

    }

    /* Method: getGroupMembers
     * See the JavaDoc from PortalManager.
     */
    public Vector getGroupMembers(String groupID, String sessionID) {

        // The query matches users by group membership; the query result goes back unchanged, so an
        // empty group returns an empty Vector rather than null.
        UserQueryDefinition qd = new UserQueryDefinition();
        qd.setGroupQuery(groupID);
        try {
            Vector v = entityManager.query(qd, sessionID);
            Syslog.debug(this, "getGroupMembers(" + groupID + "," + sessionID + "): " + v);
            return v;
        } catch (NoSessionException nse) {
            return null;
        } catch (Exception e) {
            Syslog.log(this, e);
            return null;
        }
    }

    /*Method: setVisibility
    * See the JavaDoc from PortalManager.
    */
    public boolean setVisibility(String attributePath, String visibility, String entityID, String sessionID) {
        // The string is split before the try block, using the same ';' rules as setArrayAttribute.
        Vector visibilityV = new Vector();
        StringTokenizer tok = new StringTokenizer(visibility, ";");
        while (tok.hasMoreTokens()) {
            visibilityV.add(tok.nextToken());
        }
        try {
            Entity e = entityManager.getEntity(entityID, sessionID);
            // A false from the entity means the visibility was refused; the method returns false
            // without writing anything back.
            if (!e.setVisibility(attributePath, visibilityV)) return false;
            // The boolean from updateEntity is ignored here, so true is returned whenever the
            // store throws nothing, unlike setAttribute.
            entityManager.updateEntity(e, entityID, sessionID);
            Syslog.debug(this, "setVisibility(" + attributePath + "," + visibilityV + "," + entityID + "," + sessionID + ")");
            return true;
        } catch (LockException le) {
            Syslog.debug(this, "LockException caught in setVisibility; returning false");
            return false;
        } catch (NoSuchEntityException nsee) {
            return false;
        } catch (NoSessionException nse) {
            return false;
        } catch (Exception e) {
            Syslog.log(this, e);
            return false;
        }
    }

    /* Method: getGroupName
     * See the JavaDoc from PortalManager.
     */
    public String getGroupName(String groupID) {
        try {
            // No session is needed to look up a group's name.
            String name = entityManager.getGroupName(groupID);
            Syslog.debug(this, "getGroupName(" + groupID + "): " + name);
            return name;

        } catch (GroupException ge) {

            // A GroupException is treated as "group not found" and gives null.
            Syslog.debug(this, "Group " + groupID + " not found from " + " database: returning null");
            return null;
        } catch (Exception e) {
            Syslog.log(this, e);
            return null;
        }
    }

    /* Method: removeGroup
     * See the JavaDoc from PortalManager.
     */
    public boolean removeGroup(String groupID, String sessionID) {
        Syslog.debug(this, "removeGroup(" + groupID + "," + sessionID + ")");
        try {
            // A GroupException from this call is logged as a missing right and returns false.
            entityManager.removeGroup(groupID, sessionID);
            return true;
        } catch (GroupException ge) {
            Syslog.debug(this, "Caller " + sessionID + " did not have rights to remove group " + groupID);
            return false;
        } catch (NoSessionException nse) {
            return false;
        } catch (Exception e) {
            Syslog.log(this, e);
            return false;
        }
    }

    /* Method: getUserIDsByUserName
     * See the JavaDoc from PortalManager.
     */
    public Vector getUserIDsByUserName(String userName, String sessionID) {
        Syslog.debug(this, "getUserByUserName(" + userName + "," + sessionID + ")");
        UserQueryDefinition qd = new UserQueryDefinition();
        // A '*' anywhere in the name selects a custom match: "jo*" uses setStringQueryCustom,
        // while "john" uses an exact match.
        if (userName.indexOf("*") == -1) {
            qd.setStringQueryEquals("/entity/username", userName);
        } else {
            qd.setStringQueryCustom("/entity/username", userName);
        }
        try {
            Vector v = entityManager.query(qd, sessionID);
            // An empty result is turned into null, so callers see null both for "no match" and for
            // a failed query.
            if (v.size() == 0) {
                return null;
            } else {
                return v;
            }
        } catch (NoSessionException nse) {
            return null;
        } catch (Exception e) {
            Syslog.log(this, e);
            return null;
        }
    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public Vector getUsersByUserName(String userName, String sessionID) {
        // Only IDs come back from the query, so each match is loaded again below to build its
        // summary.
        Vector v = getUserIDsByUserName(userName, sessionID);
        if (v == null) {
            return null;
        }
        if (v.size() == 0) {
            return null;
        }
        // Each summary is a HashMap with keys "id", "username" and "name", sized for one entry per
        // matched ID.
        Vector users = new Vector(v.size());
        Iterator i = v.iterator();
        while (i.hasNext()) {
            String id = (String) i.next();
            try {
                Entity entity = entityManager.getEntity(id, sessionID);
                HashMap user = new HashMap();
                user.put("id", id);
                user.put("username", entity.getAttribute("/entity/username"));
                user.put("name", entity.getAttribute("/entity/name"));
                users.add(user);
            } catch (NoSuchEntityException nsee) {
                // A user that cannot be found is skipped and the loop continues: with IDs [a, b,
                // c] where b is missing, two maps are returned.
                nsee.printStackTrace();
            } catch (NoSessionException nse) {
                // A lost session or any other failure drops all results gathered so far and
                // returns null.
                return null;
            } catch (Exception e) {
                Syslog.log(this, e);
                return null;
            }
        }
        return users;
    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public Vector getUsersByName(String name, String sessionID) {
        // Same as getUsersByUserName, but the IDs come from the substring match on the display
        // name in getUserIDsByName.
        Vector v = getUserIDsByName(name, sessionID);
        if (v == null) {
            return null;
        }
        if (v.size() == 0) {
            return null;
        }
        Vector users = new Vector(v.size());
        Iterator i = v.iterator();
        while (i.hasNext()) {
            String id = (String) i.next();
            try {
                Entity entity = entityManager.getEntity(id, sessionID);
                HashMap user = new HashMap();
                user.put("id", id);
                user.put("username", entity.getAttribute("/entity/username"));
                user.put("name", entity.getAttribute("/entity/name"));
                users.add(user);
            } catch (NoSuchEntityException nsee) {
                // Missing users are skipped; the other users are still returned.
                nsee.printStackTrace();
            } catch (NoSessionException nse) {
                return null;
            } catch (Exception e) {
                Syslog.log(this, e);
                return null;
            }
        }
        return users;
    }

    /* Method: removeUser
     * See the JavaDoc from PortalManager.
     */
    public boolean removeUser(String userID, String sessionID) {
        Syslog.debug(this, "removeUser(" + userID + "," + sessionID + ")");
        try {
            // Users are removed as plain entities; LockException, reported as a lack of rights,
            // and a missing user both give false.
            entityManager.removeEntity(userID, sessionID);
            return true;
        } catch (LockException le) {
            Syslog.debug(this, "Caller " + sessionID + " did not have rights to remove user " + userID);
            return false;
        } catch (NoSuchEntityException nsee) {
            Syslog.debug(this, "User " + userID + " does not exist in database; cannot remove him! ");
            return false;
        } catch (NoSessionException nse) {
            return false;
        } catch (Exception e) {
            Syslog.log(this, e);
            return false;
        }
    }

    /* Method: createGroup
     * See the JavaDoc from PortalManager.
     */
    public boolean createGroup(String groupID, String name, String sessionID) {
        Syslog.debug(this, "createGroup(" + groupID + "," + name + "," + sessionID + ")");
        try {
            // The EntityManager takes the session ID before the name, which is a different order
            // from this method's parameters.
            entityManager.createGroup(groupID, sessionID, name);
            Syslog.debug(this, "createGroup(" + groupID + "," + name + "," + sessionID + ")");
            return true;
        } catch (GroupException ge) {
            // A GroupException here is reported as the group already existing.
            Syslog.debug(this, "Group " + groupID + " already exists; can't create a new group!");
            return false;
        } catch (NoSessionException nse) {
            return false;
        } catch (Exception e) {
            Syslog.log(this, e);
            return false;
        }
    }

    /**
     * Get the entity as an XML document through SOAP.
     * @param entityID id of the entity
     * @param sessionID id of the session
     * @return The XML document describing the entity or null on failure.
     */
    public String getXML(String entityID, String sessionID) {
        String entity_xml = null;
        try {
            Syslog.debug(this, "getXML(" + entityID + "," + sessionID + ")");
            Entity e = entityManager.getEntity(entityID, sessionID);
            // The XML comes from the loaded entity; null is returned on any lookup or conversion
            // failure.
            entity_xml = e.getXML();
        } catch (NoSuchEntityException nsee) {
            return null;
        } catch (NoSessionException nse) {
            return null;
        } catch (Exception ex) {
            Syslog.log(this, ex);
            return null;
        }
        return entity_xml;
    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public Vector getVisibility(String attributePath, String entityID, String sessionID) {

        try {
            Entity e = entityManager.getEntity(entityID, sessionID);
            // The Vector comes straight from the entity, and the debug line labels it as
            // writability.
            Vector v = e.getVisibility(attributePath);
            Syslog.debug(this, "getWritability(" + attributePath + "," + entityID + "," + sessionID + "):" + v);
            return v;
        } catch (NoSuchEntityException nsee) {
            return null;
        } catch (NoSessionException nse) {
            return null;
        } catch (Exception ex) {
            Syslog.log(this, ex);
            return null;
        }
    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public String createUser(String userName, String password, String sessionID) {
        Syslog.debug(this, "createUser(" + userName + ",***," + sessionID + ")");
        // The new user's "/entity" writability is set to PRIVATE before it is stored, so the user
        // is saved with that setting from the start.
        User u = new User();
        Vector v = new Vector();
        v.add("PRIVATE");
        u.setWritability("/entity", v);
        try {
            // Returns the ID chosen by the EntityManager; a rejected user name, an invalid session
            // or any other failure gives null.
            String uid = entityManager.addUser(userName, password, u, sessionID);
            Syslog.debug(this, "createUser succeeded, returning:" + uid);
            return uid;

        } catch (InvalidUsernameException iue) {
            return null;
        } catch (NoSessionException nse) {
            return null;
        } catch (Exception e) {
            Syslog.log(this, e);
            return null;
        }

    }

    /**
     * See the JavaDoc from PortalManager.
     */
    public boolean setWritability(String attributePath, String writability, String entityID, String sessionID) {
        // Mirrors setVisibility: the ';'-separated string is split first, and a refusal from the
        // entity returns false before anything is stored.
        Vector writabilityV = new Vector();
        StringTokenizer tok = new StringTokenizer(writability, ";");
        while (tok.hasMoreTokens()) {
            writabilityV.add(tok.nextToken());
        }
        try {
            Entity e = entityManager.getEntity(entityID, sessionID);
            if (!e.setWritability(attributePath, writabilityV)) return false;
            // As in setVisibility, the result of updateEntity is not checked; only an exception
            // makes the method return false.
            entityManager.updateEntity(e, entityID, sessionID);
            Syslog.debug(this, "setWritability(" + attributePath + "," + writabilityV + "," + entityID + "," + sessionID + ")");
            return true;
        } catch (LockException le) {
            Syslog.debug(this, "LockException caught in setVisibility; returning false");
            return false;
        } catch (NoSuchEntityException nsee) {
            return false;
        } catch (NoSessionException nse) {
            return false;
        } catch (Exception e) {
            Syslog.log(this, e);
            return false;
        }
    }

    /* Method: getAttributeNames
     * See the JavaDoc from PortalManager.
     */
    public Vector getAttributeNames(String entityID, String sessionID) {
        try {
            Syslog.debug(this, "getAttributeNames(" + entityID + "," + sessionID + ")");
            Entity e = entityManager.getEntity(entityID, sessionID);
            // Returns the names straight from the loaded entity; a missing entity or session gives
            // null.
            return e.getAttributeNames();

        } catch (NoSuchEntityException nsee) {
            return null;
        } catch (NoSessionException nse) {
            return null;
        } catch (Exception e) {
            Syslog.log(this, e);
            return null;
        }
    }

    /* Method: addUserToGroup
     * See the JavaDoc from PortalManager.
     */
    public boolean addUserToGroup(String userID, String groupID, String sessionID) {
        Syslog.debug(this, "addUserToGroup(" + userID + "," + groupID + "," + sessionID + ")");
        try {
            // GroupException is logged as the caller lacking the right to change the group, and
            // NoSuchEntityException as the user not existing.
            entityManager.addUserToGroup(userID, groupID, sessionID);
            return true;
        } catch (GroupException ge) {
            Syslog.debug(this, "User " + sessionID + " is not allowed to add user " + userID + " to group " + groupID + "!");
            return false;
        } catch (NoSuchEntityException nsee) {
            Syslog.debug(this, "User " + userID + " does not exist in database; cannot add to group " + groupID);
            return false;
        } catch (NoSessionException nse) {
            return false;
        } catch (Exception e) {
            Syslog.log(this, e);
            return false;
        }
    }

    /* Method: removeUserFromGroup
     * See the JavaDoc from PortalManager.
     */
    public boolean removeUserFromGroup(String userID, String groupID, String sessionID) {
        Syslog.debug(this, "removeUserFromGroup(" + userID + "," + groupID + "," + sessionID + ")");
        try {
            // The same exception mapping as addUserToGroup applies.
            entityManager.removeUserFromGroup(userID, groupID, sessionID);
            return true;
        } catch (GroupException ge) {
            Syslog.debug(this, "User " + sessionID + " is not allowed to remove user " + userID + " from group " + groupID + "!");
            return false;
        } catch (NoSuchEntityException nsee) {
            Syslog.debug(this, "User " + userID + " does not exist in database; cannot remove from group " + groupID);
            return false;
        } catch (NoSessionException nse) {
            return false;
        } catch (Exception e) {
            Syslog.log(this, e);
            return false;
        }
    }

    /* Method: getUserIDsByName
    * See the JavaDoc from PortalManager.
    */
    public Vector getUserIDsByName(String name, String sessionID) {
        try {
            Syslog.debug(this, "getUserByName(" + name + "," + sessionID + ")");
            UserQueryDefinition qd = new UserQueryDefinition();
            // Matches users whose "/entity/name" contains the given text; as in
            // getUserIDsByUserName, an empty result becomes null.
            qd.setStringQueryContaining("/entity/name", name);
            Vector v = entityManager.query(qd, sessionID);
            if (v.size() == 0) {
                return null;
            } else {
                return v;
            }
        } catch (NoSessionException nse) {
            return null;
        } catch (Exception e) {
            Syslog.log(this, e);
            return null;
        }
    }

    /* Method: getGroups
     * See the JavaDoc from PortalManager.
     */
    public Vector getGroups(String sessionID) {
        try {
            Syslog.debug(this, "getGroupIDs(" + sessionID + ")");
            // The group list comes back unchanged; any exception gives null.
            return entityManager.getGroups(sessionID);

        } catch (NoSessionException nse) {
            return null;
        } catch (Exception e) {
            Syslog.log(this, e);
            return null;
        }
    }

    /**
     * A session counts as valid only if it maps to a non-null user ID without throwing.
     */
    public boolean checkSession(String sessionID) {
        try {
            String userID = sessionManager.getUserID(sessionID);
            if (userID == null) {
                return false;
            } else {
                return true;
            }
        } catch (NoSessionException nse) {
            return false;
        }

    }

    /* Method: logout
     * See the JavaDoc from PortalManager.
     */
    public boolean logout(String sessionID) {
        // Passed straight through; no exception is caught here, and the SessionManager's result is
        // returned as is.
        return sessionManager.logout(sessionID);
    }

    /* Method: login
     * See the JavaDoc from PortalManager.
    */
    public String login(String userName, String password) {
        try {
            // A wrong user name or password gives null instead of a session ID.
            return sessionManager.login(userName, password);
        } catch (InvalidPasswordException ipe) {
            return null;
        }
    }

    /* Method: getUserID
     * See the JavaDoc from PortalManager.
     */
    public String getUserID(String sessionID) {
        // An unknown or expired session gives null rather than an exception.
        try {
            return sessionManager.getUserID(sessionID);
        } catch (NoSessionException nse) {
            return null;
        }
    }
}
