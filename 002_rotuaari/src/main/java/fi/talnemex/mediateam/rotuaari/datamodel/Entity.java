package fi.talnemex.mediateam.rotuaari.datamodel;

import electric.xml.Document;

import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * The interface of the datamodel entities.
 */
public interface Entity {

    /** Returs the Object that is in given path*/
    public Object getAttribute(String path);

    /** Returns the names of the attributes
     *@return vector containing the names of the attributes*/
    public Vector getAttributeNames();

    /**Get the location of the entity
     @return Location of the entity */
    public Location getLocation();

    /**
     * Counterpart of getLocation. LocationCondition calls getDistance on the value getLocation
     * returns, so the location must be set before such a condition is evaluated.
     */
    public void setLocation(Location newLocation);

    /**
     *Sets the value of an attribute
     * @param name the name of the attribute
     * @param newAttribute the new value of the attribute*/
    public void setAttribute(String name, Object newAttribute);

    /**Return the names of the changed attributes
       @return Vector containing names of changed attributes*/
    public Vector getChangedAttributes();

    /** Return the names of the removed attributes
     @return Vector containing names of removed attributes*/
    public Vector getRemovedAttributes();

    /**
     Removes an attribute
     @return objects that has been removed
     @param path path to object in object tree*/

    public Object removeAttribute(String path);

    /**
     * Adds a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     *
     * @param l  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener l);

    /**
     * Removes a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     *
     * @param l  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener l);

    /**Returns the identifier of the entity
     @return identifier of the entity*/
    public String getID();

    /**
     * Counterpart of getID, which returns the identifier of the entity.
     */
    public void setID(String newID);

    /**Sets the entity from its serialized xml document presentation
     @param xmlRep the serialized xml document presentation of the entity instance*/
    public void setXML(String xmlRep);

    /**Returns the serialized xml document presentation of the entity instance
     @return the serialized xml document presentation of the entity instance*/
    public String getXML();

    /**Returns true if the entity is an update entity
     @return true if the entity is an update entity*/
    public boolean isUpdateEntity();

    /**Returns the xml document presentation of the entity instance
     @return the xml document presentation of the entity instance*/
    public Document getDocument();

    /**Returns the type of the entity
     @return Type of the entity as a String*/
    public String getType();

    /**
     * Counterpart of getType. Flyer stores its fully qualified class name under /entity/type, and
     * FlyerQueryDefinition queries by that same string.
     */
    public void setType(String type);

    /**Returns the classname of the Java datamodel class that is used as the storage
     @return the classname of the Java datamodel class that is used as the storage      */
    public String getClassName();

    /**
     * This method removes all attributes that are not visible for the user from the entity instance.
     */
    public void removeNotVisibleAttributes(User user);

    /** Sets the usergroups that can see the value of the attribute defined by parameter path.
     * The Vector usergroups contains string objects that represents the name of the user group.
     * @return true if there was not old value for visibility
     * @param path String that presents the path to the attribute
     * @param usernames string vector containing names of users
     */
    public boolean setVisibility(String path, Vector usernames);

    /** Gets the usergroups that can see the value of the attribute defined by parameter path.
     */
    public Vector getVisibility(String path);

    /** Sets the usergroups that can write the value of the attribute defined by parameter path.
     * The Vector usergroups contains string objects that represents the name of the user group.
     * @return true if there was not old value for visibility
     * @param path String that presents the path to the attribute
     * @param usernames string vector containing names of users*/
    public boolean setWritability(String path, Vector usernames);

    /**Gets the usergroups that can write the value of the attribute defined by parameter path.*/
    public Vector getWritability(String path);

    /** Merges the changes of the changedetails instance to entity
     * The classes have to be the same.
     * @throws ClassCastException
     */
    public void merge(Entity changedetails) throws ClassCastException;

    /** Returns the update entity of the abstract entity.
     * @return the updateentity instance*/
    public Entity getUpdateEntity();

    /** Used to clear update information.
     */
    public void savedSuccessfully();

    /**
     * Takes an update entity (see isUpdateEntity and getUpdateEntity). Like merge, it declares
     * ClassCastException, and merge's contract requires both entities to be of the same class.
     */
    public void update(Entity updateEntity) throws ClassCastException;

    /**
     * Takes the original entity to compare against and returns an Entity. It declares
     * ClassCastException the same way merge does, so both entities should be of the same class.
     */
    public Entity diff(Entity original) throws ClassCastException;

    /** Get a new entity instance that is a duplicate of this.*/
    public Entity getDuplicate();

    /** Get a new entity instance that is a duplicate of this. The duplicate instance does not contain the attributes that
        the user 'user' is not allowed to see.*/
    public Entity getDuplicateForUser(User user);

}
