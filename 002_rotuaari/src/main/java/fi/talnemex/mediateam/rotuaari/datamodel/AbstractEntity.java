/*
 * Keeps an entity's data as an XML document with an entity root element. Each value is stored as a
 * child element, serialized by the electric.xml encoded writer and read back by the encoded
 * reader, and each element is marked as either a user attribute or a system attribute. Reads,
 * writes and removals take an absolute path that is checked against the root name. Writes and
 * removals of user attributes are logged in two system lists, one of changed paths and one of
 * removed paths, kept inside the same document. getUpdateEntity uses these lists to build a copy
 * that holds only the changed values, update applies such a copy to another instance, and
 * savedSuccessfully clears the lists. Per-element visibility and writability strings name the
 * groups allowed to see or write a value, and removeNotVisibleAttributes strips the values a user
 * may not read.
 */
package fi.talnemex.mediateam.rotuaari.datamodel;

import electric.xml.Attribute;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.XPath;
import electric.xml.XPathException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.schema.SchemaException;

import fi.talnemex.mediateam.rotuaari.util.Equalizer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All state except the listeners lives in the document: values, access strings, change lists and
 * the update flag. Copying the XML therefore copies the whole entity, as getDuplicate and
 * getUpdateEntity do.
 */
public class AbstractEntity implements Entity {

    /**
     *  Special system attribute that keeps track of changed attributes.
     */
    private static final String CHANGED_PATH = "/entity/changedAttributes";

    /**
     * Special system attribute that keeps track of removed attributes.
     */
    private static final String REMOVED_PATH = "/entity/removedAttributes";

    /**
     * Only used in isFixedAttribute here, which keeps this path out of the change lists.
     */
    private static final String STATE_PATH = "/entity/state";
    /**
     * System Boolean that marks a copy built by getUpdateEntity; update picks its partial-apply
     * path when this flag is true.
     */
    private static final String UPDATE_PATH = "/entity/isUpdateEntity";

    /**
     *  Elements with this attribute are treated as system attributes.
      */
    private static final String SYSTEM_ATTR = "system";

    /**
     *  Elements with this attribute are treated as used defined attributes.
      */
    private static final String ENTITY_ATTR = "attribute";

    /**
     * Public and replaceable through setDocument and setXML; edits made directly on it bypass
     * change tracking and events.
     */
    public Document document;
    /**
     * Created lazily on first registration and transient, so instances made by getDuplicate or
     * getUpdateEntity start without listeners.
     */
    private transient Vector propertyChangeListeners;


    public AbstractEntity(){

        try {
          String entityxml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<entity>\n</entity>";
          document = new Document(entityxml);

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Written with events off, and /entity/classname is a fixed path, so a new entity starts
        // with no entry in its changed list.
        setAttribute("/"+document.getRoot().getName()+"/classname", getClass().getName(),
                     ENTITY_ATTR, false);
    }

    /**
     * Any failure returns null instead of throwing, including a stored value of another class,
     * which raises ClassCastException.
     */
    public Location getLocation() {
        try {
            return (Location)getAttribute("/"+document.getRoot().getName()+"/location");
        }
        catch(Exception e) {
           return null;
        }
    }

    /**
     * A missing element counts as the right type, so a path not yet created can be written as
     * either kind. Otherwise the element must carry the named marker with a value that parses as
     * true. For example, attribute="true" passes, while an unmarked container gives a null value,
     * Boolean false and a false result.
     */
    protected boolean rightAttributeType(Element element, String type) {

        try {
            if(element==null)
                        return true;
            return new Boolean(element.getAttributeValue(type)).booleanValue();
        }
        catch(NullPointerException npe) {
           return false;
        }
    }

    /**
     * Same check by path; an XPath that cannot be parsed counts as the wrong type.
     */
    protected boolean rightAttributeType(String attributePath, String type) {

        Element attributeElement = null;
        boolean res = false;

        try {

            attributeElement =  document.getElement(new XPath(attributePath));
            res = rightAttributeType(attributeElement, type);

        }
        catch(XPathException ex) {
            System.out.println("problems parsing XPath");
            return false;

        }
        return res;
    }

    public Object getAttribute(String attributePath) {


        return getAttribute(attributePath, ENTITY_ATTR);
    }

    /**
     * A bad XPath, a wrong marker, a missing element and a decoding failure all return null, so
     * callers cannot tell these cases apart.
     */
    protected Object getAttribute(String attributePath, String type) {

        validatePath(attributePath);
        Element attributeElement = null;

        try {

            attributeElement =  document.getElement(new XPath(attributePath));
            // A missing element passes this check and is caught by the null test below.
            if( !rightAttributeType(attributeElement, type) ) return null;

        }
        catch(XPathException ex) {
            return null;

        }
        if(attributeElement == null) {
            return null;
        }
        Object obj = null;
        IReader objectReader = new EncodedReader(attributeElement);

        try {

            obj = objectReader.readObject();
        }
        catch(SchemaException se) {
            se.printStackTrace();
            return null;
        }

        catch(IOException io) {
              return null;

        }

        return obj;
    }

    public Object removeAttribute(String attributePath) {
        Object result;

        result = removeAttribute(attributePath, ENTITY_ATTR, true);

        return result;

    }

    /**
     * The element is checked before it is detached, so this call never removes an element of the
     * other type or an unmarked container.
     */
    protected Object removeAttribute(String attributePath, String type, boolean firePropertyChangeEvent) {

        validatePath(attributePath);

        Element attributeElement = null;

        try {

            attributeElement = document.getElement(new XPath(attributePath));
            if( !rightAttributeType(attributeElement, type) ) return null;
            // The element is detached first and decoded afterwards, so the returned value is the
            // content it held before removal.
            attributeElement =  document.removeElement(new XPath(attributePath));

        }
        catch(XPathException ex) {
            System.out.println("problems parsing XPath");
            return null;

        }
        if(attributeElement == null) {
            return null;
        }
        Object obj = null;
        IReader objectReader = new EncodedReader(attributeElement);

        try {
            obj = objectReader.readObject();
            // For user attributes the path moves from the changed list to the removed list; the
            // changed list is written back only if it really held the path.
            if(type.equals(ENTITY_ATTR)) {
                addRemovedAttribute(attributePath);
                Vector changedAttributes = getChangedAttributes();
                if (changedAttributes.removeElement(attributePath)) {
                    setAttribute(CHANGED_PATH, changedAttributes, SYSTEM_ATTR, false);
                }
            }

            if (firePropertyChangeEvent == true) {
                // The event carries the old value, with null as the new value.
                firePropertyChangeEvent(new PropertyChangeEvent(this, attributePath, obj, null));
            }

        }
        catch(IOException io) {
            // Failures whose message mentions xsi:type are not printed. Every decoding failure
            // returns null, though the element has already been detached.
            if(io.getMessage().lastIndexOf("xsi:type") == -1) {
                io.printStackTrace();
            }
            return null;
        }

        return obj;
    }

    /**
     * The result is absolute paths of user attributes at any depth, e.g. "/entity/location";
     * system attributes are never listed.
     */
    public Vector getAttributeNames() {
        Element root = document.getRoot();
        Vector v = new Vector();

        v = addAttributeNames(v, root);
        return v;
    }

    /**
     *  Returns a list of the names of changed attributes. If there are none
     *  it returns an empty vector.
     *
     * @return  Vector of attribute names that have been changed
     */
    public Vector getChangedAttributes() {
        // The vector is decoded fresh on each call, so editing the result changes nothing stored
        // until it is written back with setAttribute, as removeAttribute does.
        Vector result = (Vector)getAttribute(CHANGED_PATH, SYSTEM_ATTR);

        if (result == null) {
            result = new Vector();
        }

        return result;
    }

    public Vector getRemovedAttributes() {
        Vector result = (Vector)getAttribute(REMOVED_PATH, SYSTEM_ATTR);

        if (result == null) {
            result = new Vector();
        }

        return result;
    }

    /**
     * Depth-first walk that appends one absolute path per marked element. For example,
     * <entity><a><b attribute="true"/></a></entity> yields "/entity/a/b".
     */
    protected static Vector addAttributeNames(Vector v, Element element) {

        Elements children = element.getElements();

        while(children.hasMoreElements()) {
           Element child = children.next();
           // Unmarked elements, such as the root and intermediate containers, are descended into.
           // A marked element ends the descent, so nothing nested under a user attribute is
           // listed.
           if(child.getAttribute(ENTITY_ATTR)==null)
               addAttributeNames(v, child);
           else {

               StringBuffer xPathName = new StringBuffer("/"+child.getName());
               Parent parent = child.getParent();
               // Prefixes each ancestor's name while climbing. The document node above the root
               // fails the Element cast, and that ends the loop.
               while(parent != null)
                    try {
                        xPathName.insert(0,"/"+((Element)parent).getName());
                        parent = parent.getParent();
                    }
                    catch(ClassCastException cce) {
                        parent = null;
                    }

               v.addElement(xPathName.toString());

           }

        }
        return v;
    }

    public String toString() {
        return getXML();
    }

    /**
     * Visibility is forced to PUBLIC after every write, because setAttribute keeps the previous
     * visibility or defaults a new element to PRIVATE.
     */
    public void setLocation(Location location) {
        setAttribute("/"+document.getRoot().getName()+"/location", location);
        Vector v = new Vector(1);
        v.addElement("PUBLIC");
        setVisibility("/"+document.getRoot().getName()+"/location", v);
    }

    /**
     * Ensures the element at path exists by creating missing ancestors first. With only the root
     * present, /entity/a/b fails to find /entity/a, the recursive call adds a under entity, the
     * loop looks again and finds it, and then b is added. New elements get no type marker,
     * existing ones are left alone, and the path is not validated.
     */
    public void createPath(String path) {

        int delimeterIndex = path.lastIndexOf('/');
        String attributeName  = path.substring(path.lastIndexOf("/")+1);
        String parentXPath = null;
        Parent parent = null;

        // The parent is looked up again after the recursive call, because the recursion creates it
        // but does not return it.
        while(parent == null) {
             parentXPath = path.substring(0,delimeterIndex);
             parent = document.getElement(new XPath(parentXPath));
             if(parent == null) {
                createPath(parentXPath);
             }

        }

        if(parent.getElement(attributeName) == null) {
              Element attributeElement = new Element(attributeName);
              parent.addElement(attributeElement);
        }



    }

    /**
     * For example, "/entity/name" passes, while "entity/name", "/entity/name/" and "/other/name"
     * each throw IllegalArgumentException; only the first segment is compared with the root name.
     */
    private void validatePath(String path) {

        if(!path.startsWith("/")) {
            throw new IllegalArgumentException(path+" does not start with /");
        }

        if(path.endsWith("/"))
            throw new IllegalArgumentException("There should not be a '/' in the end of path "+path);

        StringTokenizer st = new StringTokenizer(path, "/");
        if(st.hasMoreTokens() && !st.nextToken().equals(document.getRoot().getName()))
            throw new IllegalArgumentException("Path "+path+" should start with /"+document.getRoot().getName());

    }

    public void setAttribute(String path, Object attribute) {

        setAttribute(path, attribute, ENTITY_ATTR, true);

    }

    /**
     * Validates the path, records the prior value, and rebuilds the target element with the right
     * marker. It then serializes the new value into it, logs the path for user attributes, and
     * finally fires the event if asked. Any serialization failure ends as
     * IllegalArgumentException.
     */
    protected void setAttribute(String path, Object attribute, String type, boolean firePropertyChangeEvent) {

        try {


            validatePath(path);
            // Read before anything changes so the event can carry the prior value; it is null when
            // the element is absent or of the other type.
            Object oldAttribute = getAttribute(path, type);

            String attributePath = path;
            Element root = document.getRoot();
            Element attributeElement = root.getElement(new XPath(attributePath));
            Parent parent = null;

            int delimeterIndex = attributePath.lastIndexOf('/');
            String attributeXPath  = attributePath.substring(delimeterIndex+1);

            String attributeName  = attributePath.substring(path.lastIndexOf("/")+1);

            if(attributeElement == null) {

             createPath(attributePath);

              attributeElement = root.getElement(new XPath(attributePath));
              if(attributeElement == null)
                 throw new IllegalArgumentException("Something went wrong in setting attribute; check the path "+attributePath);
              // A brand-new element gets its marker here so the type check below accepts it.
              attributeElement.setAttribute(new Attribute(type, "true"));

            }

            parent      = attributeElement.getParent();
            Element oldElement = attributeElement;

            // Refuses an existing element of the other type and an unmarked container left by
            // createPath for a deeper path; the whole document is printed before throwing.
            if( !rightAttributeType(attributeElement, type) ) {
               System.out.println(document.toString());
               throw new IllegalArgumentException("\""+path+"\" is not possible to use as \""+type+"\" element.");
            }

            // The element is rebuilt rather than written into, so old encoded content never mixes
            // with new. Only visibility and writability carry over, each defaulting to PRIVATE,
            // and the rebuilt element becomes the parent's last child.
            if(type.equals(ENTITY_ATTR)) {

                String visibility = attributeElement.getAttributeValue("visibility");
                if(visibility==null) visibility ="PRIVATE";
                String writability = attributeElement.getAttributeValue("writability");
                if(writability==null) writability ="PRIVATE";

                parent.removeElement(new XPath(attributeXPath));
                attributeElement = new Element(attributeName);
                Attribute typeAttribute = new Attribute(type, "true");
                Attribute visibilityAttribute = new Attribute("visibility", visibility);
                Attribute writabilityAttribute = new Attribute("writability", writability);

                attributeElement.setAttribute(typeAttribute);
                attributeElement.setAttribute(visibilityAttribute);
                attributeElement.setAttribute(writabilityAttribute);
            }
            else if(type.equals(SYSTEM_ATTR)) {


                // System values keep only their marker and carry no access attributes.
                parent.removeElement(new XPath(attributeXPath));
                attributeElement = new Element(attributeName);
                Attribute typeAttribute = new Attribute(type, "true");
                attributeElement.setAttribute(typeAttribute);

            }

            parent.addElement(attributeElement);

            IWriter writer = new EncodedWriter(attributeElement);

            // If serialization fails, the rebuilt element is swapped back for the original so the
            // document is left as it was; the outer handler then turns the failure into
            // IllegalArgumentException.
            try {
                writer.writeObject(attribute);
            }
            catch(IOException io) {
                parent.removeElement(new XPath(attributeXPath));
                parent.addElement(oldElement);
                throw io;
            }

            // Only user attributes enter the changed list. Writes of the change lists are system
            // writes, which keeps this call from recursing.
            if (type.equals(ENTITY_ATTR)) {
                addChangedAttribute(path);
            }

            /* If call must be able to disable firing then
               the if checks current value of the flag
            */
            if (firePropertyChangeEvent == true) {
                firePropertyChangeEvent(new PropertyChangeEvent(this, path,
                                                                oldAttribute,
                                                                attribute));
            }

        }
        catch(IOException io) {
            io.printStackTrace();
            throw new IllegalArgumentException("Could not store attribute "+path);
        }


    }


  /**
   * Null is ignored, and the same listener added twice is notified twice.
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {

    if (propertyChangeListeners == null) {
       propertyChangeListeners = new Vector();
    }

    if (pcl != null) {
        propertyChangeListeners.addElement(pcl);
    }
  }

  /**
   * Removes one registration of the listener, if present.
   */
  public synchronized void removePropertyChangeListener(PropertyChangeListener pcl) {

    if ((pcl != null) && (propertyChangeListeners != null)) {
        propertyChangeListeners.removeElement(pcl);
    }
  }

  /**
   * Exact paths of bookkeeping and identity values. They are never logged as changed or removed,
   * and getUpdateEntity keeps them in every update copy.
   */
  private boolean isFixedAttribute(String attributeName) {
      /**
         Some attributes are protected and must not be added to the changelist.
        */
        if (attributeName.equals(CHANGED_PATH)) {
            return true;
        }

        if (attributeName.equals(REMOVED_PATH)) {
            return true;
        }

        if (attributeName.equals(STATE_PATH)) {
            return true;
        }
        
        if (attributeName.equals(UPDATE_PATH)) {
            return true;
        }

        if (attributeName.equals("/entity/id")) {
            return true;
        }

        if (attributeName.equals("/entity/classname")) {
            return true;
        }

        if (attributeName.equals("/entity/type")) {
            return true;
        }

        if (attributeName.equals("/entity/owner")) {
            return true;
        }

        if (attributeName.equals("/entity/username")) {
            return true;
        }

      return false;
  }


    protected void addChangedAttribute(String attributeName) {
        // Read, extend and write back. The write happens only when the path is new, not fixed and
        // not the root, so two writes of /entity/name list it once.
        Vector changedAttributes = (Vector)getAttribute(CHANGED_PATH, SYSTEM_ATTR);

        if (changedAttributes == null) {
            changedAttributes = new  Vector();
        }

        if ( (changedAttributes.contains(attributeName) == false)
                        && (isFixedAttribute(attributeName) == false)
                        && (!attributeName.equals("/entity"))) {
            changedAttributes.addElement(attributeName);

            /* No propoerty change event is fired on this setAttribute
               otherwise we would end up in a recursion
            */
            setAttribute(CHANGED_PATH, changedAttributes, SYSTEM_ATTR, false);
        }
    }

    protected void addRemovedAttribute(String attributeName) {
      // Unlike addChangedAttribute, a path already listed is not skipped, so removing the same
      // path twice records it twice.
      Vector removedAttributes = (Vector)getAttribute(REMOVED_PATH, SYSTEM_ATTR);

        if (removedAttributes == null) {
            removedAttributes = new  Vector();
        }

      if ((isFixedAttribute(attributeName) == false)
                            && (!attributeName.equals("/entity"))) {

            removedAttributes.addElement(attributeName);

    /* No propoerty change event is fired on this setAttribute
       otherwise we would end up in a recursion
    */
            setAttribute(REMOVED_PATH, removedAttributes, SYSTEM_ATTR, false);
        }

    }

  /**
   * Listeners are copied under the lock and notified outside it. A listener can then add or remove
   * listeners without disturbing this loop, and the lock is not held during callbacks. An
   * exception from a listener propagates to the caller and skips the remaining ones.
   */
  protected void firePropertyChangeEvent(PropertyChangeEvent pce) {

    if (propertyChangeListeners != null) {
        /*
        *  Get the listeners and release the lock on this class
        *  before notifying them of this event.
        */
        Vector listeners;
        int i;

        synchronized(this) {
          listeners = (Vector)propertyChangeListeners.clone();
          i = 0;
        }

        for (; i < listeners.size(); i++) {
            PropertyChangeListener pcl = (PropertyChangeListener)listeners.elementAt(i);

            pcl.propertyChange(pce);
        }
    }
  }

    public void setXML(String xml) {
        // Replaces the whole state, including change lists and update flag. The event is named
        // "xml" and carries both strings; a parse failure keeps the old document and fires
        // nothing.
        String oldXML = document.toString();
       try {
            document = new Document(xml);
            firePropertyChangeEvent(new PropertyChangeEvent(this, "xml", oldXML, xml));
        } catch(ParseException pe) {
            pe.printStackTrace();
        }
   }


    public String getXML() {
        return document.toString();
    }


    public boolean isUpdateEntity() {
        try {
          // A missing flag decodes as null, and unboxing it throws NullPointerException, which is
          // mapped to false.
          return ((Boolean)getAttribute(UPDATE_PATH,SYSTEM_ATTR)).booleanValue();
        }
        catch(NullPointerException npe) {
            return false;
        }
    }

    public Entity getUpdateEntity() {

        try {

               // The runtime class needs an accessible no-argument constructor. The document that
               // constructor builds is replaced by a parsed copy of this one.
               AbstractEntity entity = (AbstractEntity)this.getClass().newInstance();
               entity.document = new Document(document.toString());

               // Read from the copy before any removal changes it.
               Vector changedAttributes = entity.getChangedAttributes();
               Vector attributeNames = entity.getAttributeNames();

               Enumeration enumeration = attributeNames.elements();

               while (enumeration.hasMoreElements() == true) {
                   String attrName = (String)enumeration.nextElement();

                   if (isFixedAttribute(attrName) == false) {
                      if (changedAttributes.contains(attrName) == false) {

                         // These removals take the user-attribute path with events off, which
                         // writes each path into the copy's removed list and out of its changed
                         // list. That is why both lists are overwritten below with this entity's
                         // own lists.
                         entity.removeAttribute(attrName, ENTITY_ATTR, false);
                      }
                   }
               }

               entity.setAttribute(UPDATE_PATH, new Boolean(true),
                                    SYSTEM_ATTR, false);

               entity.setAttribute(CHANGED_PATH, this.getChangedAttributes(), SYSTEM_ATTR, false);
               entity.setAttribute(REMOVED_PATH, this.getRemovedAttributes(), SYSTEM_ATTR, false);

               return entity;
        }
        catch(Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    public void savedSuccessfully() {

        // An update entity is reported and its lists are kept; only a full entity has its lists
        // reset to empty vectors.
        if (isUpdateEntity() == true) {
            System.out.println("ERROR: An UpdateEntity was saved - id: " + getID());
        }
        else {
           /*
            *  This means that the changed attributes got successfully saved
            *  to the database so the changed attributes
            *  list is reset.
            */
           setAttribute(CHANGED_PATH, new Vector(), SYSTEM_ATTR, false);
           setAttribute(REMOVED_PATH, new Vector(), SYSTEM_ATTR, false);
        }
    }

    public String getID() {
        try {
        // Any failure, including a stored value that is not a String, returns null.
        return (String)getAttribute("/"+document.getRoot().getName()+"/id");
        }
        catch(Exception e) {
          return null;
        }
    }

    public void setID(String id) {
        try {
            // The id is forced PUBLIC after writing; any exception, such as a path error, is
            // silently ignored.
            setAttribute("/"+document.getRoot().getName()+"/id", id);

            Vector v = new Vector();
            v.addElement("PUBLIC");
            setVisibility("/"+document.getRoot().getName()+"/id", v);
        }
        catch(Exception e) {
        }
    }

    public Document getDocument() {
       // Returns the live document, not a copy.
       return document;
    }

    public void setDocument(Document doc) {
       // Takes the given document as is: no parsing, no event, and the change lists are whatever
       // doc holds.
       document = doc;
    }

    public String getType() {
        try {
        return (String)getAttribute("/"+document.getRoot().getName()+"/type");
        }
        catch(Exception e) {
          return null;
        }
    }
    public void setType(String type) {
        try {
        // Errors are silently ignored, and visibility is not forced here, although setVisibility
        // would make this path PUBLIC.
        setAttribute("/"+document.getRoot().getName()+"/type", type);
        }
        catch(Exception e) {
        }
    }

   public String getClassName() {
     try {
      return (String)getAttribute("/"+document.getRoot().getName()+"/classname");
     }
     catch(Exception e) {
      return null;
     }
   }

    public void removeNotVisibleAttributes(User user) {

        Vector groups;

        if (user != null) {

            // A user without a groups value is treated as a member of no group.
            groups = (Vector)user.getAttribute("/entity/groups");
            
            if (groups == null) {
                groups = new Vector();
            }

            // The owner, meaning a user whose id equals this entity's owner value, or any member
            // of admin, sees everything, so nothing is removed.
            if ((user.getID().equals(getAttribute("/entity/owner"))) ||
                    (groups.contains("admin"))) {

                return;
            }
        }
        else {
            // With no user, only PUBLIC attributes survive.
            groups = new Vector();
        }

        boolean delete;
        Vector removeAttribs = new Vector();
        String attributePath;
        Element element;
        Vector attributePaths = getAttributeNames();
        Enumeration e = attributePaths.elements();
        Enumeration e2;
        String visiGroupName;
        String visibility;

        while(e.hasMoreElements()) {

            delete = true;
            attributePath = (String)e.nextElement();
            element = document.getElement(new XPath(attributePath));
            // An attribute with no visibility string keeps delete at true and is removed.
            visibility = element.getAttributeValue("visibility");

            if(visibility!=null) {

                StringTokenizer st = new StringTokenizer(visibility, ", \t");
                String visibilityToken;

                // PUBLIC keeps the attribute, PRIVATE stops the scan without keeping it, and any
                // other token keeps it if it matches a group name, ignoring case. For example,
                // "editors, reviewers" with groups [reviewers] is kept on the second token, while
                // "PRIVATE" alone is removed.
                while(st.hasMoreTokens()) {
                    // Once the attribute is kept, the remaining tokens are skipped.
                    if(!delete) break;
                    visibilityToken = st.nextToken();

                    if(visibilityToken.equalsIgnoreCase("PUBLIC")) {
                        delete = false;
                    }
                    if(visibilityToken.equalsIgnoreCase("PRIVATE")) {
                        break;
                    }
                    e2 = groups.elements();

                    while(e2.hasMoreElements() && delete == true) {
                        visiGroupName = (String)e2.nextElement();
                             if(visiGroupName.equalsIgnoreCase(visibilityToken))
                                    delete = false;
                    }
                }
            }

            if(delete)
                removeAttribs.addElement(attributePath);

        }

        // The removals below go through removeAttribute, which moves each path into the stored
        // removed list. These lists, read before the removals, are written back at the end minus
        // the filtered paths, so hiding an attribute is never recorded as a removal or a change.
        Vector changedAttributes = (Vector)getAttribute(CHANGED_PATH, SYSTEM_ATTR);

        if (changedAttributes == null) {
            changedAttributes = new Vector();
        }

        Vector removedAttributes = (Vector)getAttribute(REMOVED_PATH, SYSTEM_ATTR);

        if (removedAttributes == null) {
            removedAttributes = new Vector();
        }

        e = removeAttribs.elements();

        while(e.hasMoreElements()) {
            attributePath = (String)e.nextElement();
            removeAttribute(attributePath, ENTITY_ATTR, false);
            changedAttributes.removeElement(attributePath);
            removedAttributes.removeElement(attributePath);
        }

        /* No propoerty change event is fired on this setAttribute
           otherwise we would end up in a recursion
        */
        setAttribute(CHANGED_PATH, changedAttributes, SYSTEM_ATTR, false);

        /* No propoerty change event is fired on this setAttribute
           otherwise we would end up in a recursion
        */
        setAttribute(REMOVED_PATH, removedAttributes, SYSTEM_ATTR, false);

    }

    /**
     *  Updates the this entity with data from the given entity.
     *
     * @exception  ClassCastException  Thrown if the given entity class is not
     *      the same as the calling entity class
     */
    public void update(Entity entity) throws ClassCastException {

        // Null is a no-op, and the classes must match exactly, so a subclass instance is refused
        // too.
        if(entity == null) return;

        if(getClass() != entity.getClass()) {

            throw new ClassCastException("Parameter is different class than callee");

        }

        // Removals run before sets, so a path in both lists ends up holding the new value. Both
        // steps use the public methods, so listeners are notified and this entity logs each change
        // for its own later update copies.
        if (entity.isUpdateEntity() == true) {
            //remove attributes

           Vector removedAttributes = entity.getRemovedAttributes();

           Enumeration i = removedAttributes.elements();

           while (i.hasMoreElements()) {
             String removedAttr = (String)i.nextElement();
             removeAttribute(removedAttr);
           }

           //set the changed values
           Vector changedAttributes = entity.getChangedAttributes();

           i = changedAttributes.elements();

           while (i.hasMoreElements() == true) {
               String changedAttr = (String)i.nextElement();
               this.setAttribute(changedAttr, entity.getAttribute(changedAttr));
           }
        }
        else {
            // A full entity replaces this document wholesale, change lists included.
            this.setXML(entity.getXML());
        }
    }

    /**
     * Merges this entity with the given entity.
     */

    public void merge(Entity entity) throws ClassCastException {

        // Each user attribute of the other entity overwrites the value here, with events.
        // Attributes found only here stay. Access strings are not copied: existing ones here are
        // kept and new paths default to PRIVATE.
        if(getClass() != entity.getClass()) {

            throw new ClassCastException("Parameter is different class than callee");
        }

        Vector attributes = entity.getAttributeNames();
        Enumeration enumeration = attributes.elements();

        while (enumeration.hasMoreElements() == true) {

            String attrName = (String)enumeration.nextElement();

            this.setAttribute(attrName, entity.getAttribute(attrName));
        }

    }

    /**
     *  Returns a new entity of the same class as this entity containing data
     *  that is different from this entity's attributes . If newEntity has all attributes
     *  the same as this entity then the returned entity will not contain any attributes.
     *
     * @param   newEntity          New Entity
     * @return                     An entity containing attributes that are
     *                             present in newEntity but not present in the
     *                             current entity or that are different than
     *                             in the current entity.
     * @exception  ClassCastException  Thrown is newEntity is not the same
     *                                 class that the current entity
     */
    public Entity diff(Entity newEntity) throws ClassCastException {

        // Values are compared with Equalizer.equals. If this entity has name=A and newEntity has
        // name=B and age=3, the result holds name=B and age=3. An attribute present only in this
        // entity leaves no mark in the result, which also carries its own classname from its
        // constructor.
        if(getClass() != newEntity.getClass()) {

           throw new ClassCastException("Parameter is different class than callee");

        }

        Entity entity = null ;

        try {
              entity = (Entity)this.getClass().newInstance();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        Vector oldNames = getAttributeNames();
        Enumeration newNames = newEntity.getAttributeNames().elements();

        while (newNames.hasMoreElements() == true) {
            String newName = (String)newNames.nextElement();

            if (oldNames.contains(newName) == true) {
                if (Equalizer.equals(getAttribute(newName),
                               newEntity.getAttribute(newName)) == false) {

                   entity.setAttribute(newName, newEntity.getAttribute(newName));
                }

            }
            else {
              entity.setAttribute(newName, newEntity.getAttribute(newName));
            }
        }

        return entity;
    }

    /**
     Called to set a new visibility for the attribute
     @param attributePath the path name of the attribute. For example "/entity/data1/data2"
     @param visibilityValues is a vector holding information about which groups can read candidate.
     @return returns true, if everything is all right.
     */
    public boolean setVisibility(String attributePath, Vector visibilityValues) {

        // These identity paths always become PUBLIC, whatever values are given.
        if(attributePath.equals("/entity/id") ||
           attributePath.equals("/entity/type") ||
           attributePath.equals("/entity/classname") ||
           attributePath.equals("/entity/username")) {

            Vector v = new Vector();
            v.addElement("PUBLIC");
            return setAccess(attributePath, v, "visibility");

        }

        return setAccess(attributePath, visibilityValues, "visibility");
    }
    /**
     Called to find out the visibility of the attribute
     @param attributePath the path name of the attribute. For example "/entity/data1/data2"
     @return the visibility vector for the selected attribute
     */
    public Vector getVisibility(String attributePath) {
      return getAccess(attributePath, "visibility");
    }
    /**
     Called to set a new writability for the attribute
     @param attributePath the path name of the attribute. For example "/entity/data1/data2"
     @param values is a vector holding information about which groups can write candidate.
     @return returns true, if everything is all right.
     */
    public boolean setWritability(String attributePath, Vector values) {
	return setAccess(attributePath, values, "writability");
    }
    /**
     Called to find out the writability of the attribute
     @param attributePath the path name of the attribute. For example "/entity/data1/data2"
     @return the writability vector for the selected attribute
     */
    public Vector getWritability(String attributePath) {
	return getAccess(attributePath, "writability");
    }

    private boolean setAccess(String attributePath, Vector values, String accessAttributeName) {

          // Returns false for a null path or name, an unparsable XPath or a missing element. A
          // null vector means PRIVATE; otherwise the values are joined, so ["editors","reviewers"]
          // becomes "editors, reviewers".
          if(attributePath == null || accessAttributeName == null) return false;

          StringBuffer sb = new StringBuffer("");
          String access = "PRIVATE";

          if(values != null) {

             Enumeration e = values.elements();

             if(e.hasMoreElements())
                sb.append((String)e.nextElement());
             String value;

             while(e.hasMoreElements()) {

                 value = (String)e.nextElement();
                 sb.append(", "+value);
             }

             access = sb.toString();

           }

           validatePath(attributePath);

           Element attributeElement = null;

           try {

               attributeElement =  document.getElement(new XPath(attributePath));
           }
           catch(XPathException ex) {
               System.out.println("problems parsing XPath");
               return false;
           }
           if(attributeElement == null) {
               return false;
           }
           // The path is logged as changed before the new string is set, unless it is a fixed
           // path.
           addChangedAttribute(attributePath);


           // A lone PRIVATE or PUBLIC in any case is stored in upper case, so ["public"] is stored
           // as "PUBLIC".
           if(access.equalsIgnoreCase("PRIVATE")) {

              Attribute accessAttribute = new Attribute(accessAttributeName, "PRIVATE");
              attributeElement.setAttribute(accessAttribute);
              return true;
            }
            else if(access.equalsIgnoreCase("PUBLIC")) {

               Attribute accessAttribute = new Attribute(accessAttributeName, "PUBLIC");
               attributeElement.setAttribute(accessAttribute);
               return true;
            }

            // Case-sensitive substring checks on the joined string: ["PUBLIC","editors"] becomes
            // "PUBLIC, editors" and is refused.
            if(access.indexOf("PRIVATE") != -1)
                throw new IllegalArgumentException("Argument string can not contain both \"PRIVATE\" and group names: "+access);
            if(access.indexOf("PUBLIC") != -1)
                throw new IllegalArgumentException("Argument string can not contain both \"PUBLIC\" and group names: "+access);

            Attribute accessAttribute = new Attribute(accessAttributeName, access);
            attributeElement.setAttribute(accessAttribute);
            return true;
     }

     /**
      * Splits on comma, space or tab, so "editors, reviewers" gives [editors, reviewers]. Returns
      * null when the element or the access attribute is missing, which differs from an explicit
      * PRIVATE giving [PRIVATE].
      */
     private Vector getAccess(String attributePath, String accessAttributeName) {
          validatePath(attributePath);

           Element attributeElement = null;

           try {

               attributeElement =  document.getElement(new XPath(attributePath));

           }
           catch(XPathException ex) {
               System.out.println("problems parsing XPath");
               return null;

           }
           if(attributeElement == null) {
               return null;
           }

           String access = attributeElement.getAttributeValue(accessAttributeName);
           if(access == null) return null;

           Vector v = new Vector();

          StringTokenizer st = new StringTokenizer(access, ", \t");

          while(st.hasMoreTokens()) {

             v.addElement(st.nextToken());
          }

          return v;

     }

     public Entity getDuplicate() {
        try {
            AbstractEntity entity = (AbstractEntity)this.getClass().newInstance();
            // Serializing and reparsing gives a copy that shares no nodes with this one; change
            // lists and the update flag come along, but listeners do not.
            entity.document = new Document(document.toString());
            return entity;
        }
        catch(InstantiationException ie) {
            ie.printStackTrace();
        }
        catch(IllegalAccessException iae) {
            iae.printStackTrace();
        }
        catch(ParseException pe) {
            pe.printStackTrace();
        }

        return null;

     }

     public Entity getDuplicateForUser(User user) {
          // A null user gives null here, whereas removeNotVisibleAttributes treats null as no
          // groups. Filtering runs on the copy, so this entity is unchanged.
          if(user == null) return null;
          AbstractEntity entity = (AbstractEntity)getDuplicate();
          entity.removeNotVisibleAttributes(user);
          return entity;

     }

    public static void main(String[] args) {
    }
}
