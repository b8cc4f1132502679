/*
 * Stores and loads entities in a relational database through one JDBC connection that all methods
 * share. Each entity type has its own table, named from the last segment of the type name. Side
 * tables hold reserved ids, user-to-group membership, groups, user location history and SIP
 * subscriptions. Each entity row keeps the entity's full XML document plus columns copied from
 * selected attributes, so queries can filter on them, while reads rebuild the object from its
 * class name and XML. Database methods run inside a loop of at most TRY_RECONNECT + 1 passes, and
 * a pass is repeated only after reconnect has replaced a lost connection.
 */
package fi.talnemex.mediateam.rotuaari.server.database;

import com.protomatter.syslog.Syslog;

import fi.talnemex.mediateam.rotuaari.datamodel.Entity;
import fi.talnemex.mediateam.rotuaari.datamodel.GroupException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidPasswordException;
import fi.talnemex.mediateam.rotuaari.datamodel.InvalidUsernameException;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.LockException;
import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;
import fi.talnemex.mediateam.rotuaari.datamodel.QueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.SIPSubscriber;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.logging.EntityAttributeChangeEvent;
import fi.talnemex.mediateam.rotuaari.server.logging.RLogger;
import fi.talnemex.mediateam.rotuaari.util.Equalizer;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * The constructor opens the connection and reconnect swaps a new one into the same field, so later
 * calls always use the latest connection.
 */
public class EntityDBAccessHandler implements EntityDBAccess {
    /**
     * Loaded through the system class loader, so the file must be on the application class path.
     */
    private static final String PROPERTYFILE = "database.properties";
    /**
     * The loops run k = 0 and k = 1, which gives at most one first attempt and one retry after a
     * successful reconnect.
     */
    private static final int TRY_RECONNECT = 1;
    /**
     * Kept after construction so reconnect can open a new connection with the same URL.
     */
    private String jdbc_connect;
    private String dbDriver;
    /**
     * Stays null when loading the driver or connecting fails in the constructor.
     */
    private Connection connection = null;
    
    
    /**
     * Reads the connection URL and driver class from the properties file, then connects; failures
     * are printed and do not stop construction.
     */
    public EntityDBAccessHandler() {
	Properties properties = new Properties();
	try {
	    // If the resource is missing the stream is null, load throws, and the catch below prints
	    // it; the defaults that follow then apply.
	    try (InputStream in = ClassLoader.getSystemResourceAsStream(PROPERTYFILE)) {
		properties.load(in);
	    }
	} catch (Exception ioe) {
	    ioe.printStackTrace();
	}
	
	// With no properties loaded the URL falls back to an empty string, and the driver falls back
	// to the given class name.
	jdbc_connect = properties.getProperty("jdbc_connect", "");
	dbDriver = properties.getProperty("dbDriver", "org.gjt.mm.mysql.Driver");
	try {
	    // Loading the driver class registers it with DriverManager, which getConnection needs in
	    // order to find a driver for the URL.
	    Class.forName(dbDriver);
	    connection = DriverManager.getConnection(jdbc_connect);
	    // With auto-commit on, each statement commits by itself, so a row update followed by a
	    // group rewrite is two separate commits.
	    connection.setAutoCommit(true);
	} catch (ClassNotFoundException cnfe) {
	    cnfe.printStackTrace();
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	}
    }
    

    /**
     * Returns true only when the error marks a lost connection and a new connection was opened;
     * callers repeat their work only in that case.
     */
    protected boolean reconnect(SQLException sqle) {
	try {
	    // only a lost connection (SQL states 08S01 / 08007) is worth reconnecting for
	    if (!sqle.getSQLState().equals("08S01") && !sqle.getSQLState().equals("08007")) {
		System.out.println("SQLState: " + sqle.getSQLState());
		return false;
	    } else {
		try {
		    System.out.println("****** Database connection lost - trying to reconnect!");
		    connection = DriverManager.getConnection( jdbc_connect );
		    connection.setAutoCommit(true);
		    return true;
		} catch (SQLException e) {
		    System.out.println("SQLException when trying to reconnect to database.");
		    e.printStackTrace();
		    return false;
		}
	    }
	} catch (NullPointerException npe) {
	    return false;
	}
    }
    

    /**
     * Takes the text after the last dot and lowercases it, so a type ending in ".User" maps to
     * table "user". A type with no dot maps to the whole lowercased string, because lastIndexOf
     * gives -1 and +1 makes the start 0.
     */
    protected String getTableName(Entity entity) {
	return entity.getType().substring(entity.getType().lastIndexOf(".") + 1).toLowerCase();
    }
    
    
    /**
     * Uses the type part of an id, meaning the text before the first '!'. For example
     * "a.b.Flyer!123" gives "flyer". An id with no '!' makes substring(0, -1) throw, which is why
     * callers first check for '!'.
     */
    private String getTableName(String entityId) {
	String tmpStr = entityId.substring(0, entityId.indexOf("!"));
	tmpStr = tmpStr.substring(tmpStr.lastIndexOf(".") + 1).toLowerCase();
	
	return tmpStr;
    }
    
    
    /**
     * Builds the text stored in the writability and visibility columns. A null list gives "". Any
     * list holding PUBLIC collapses to just "PUBLIC". Otherwise each group is prefixed with a
     * space, so [a, b] becomes " a b", and query relies on that leading space for its word match.
     */
    private String accessToString(Vector accessGroups) {
	String result = "";
	if (accessGroups != null) {
	    if (accessGroups.contains("PUBLIC")) {
		result = "PUBLIC";
	    } else {
		Iterator i = accessGroups.iterator();
		while (i.hasNext()) {
		    result = result + " " + (String) i.next();
		}
	    }
	}
	return result;
    }
    
    
    /**
     * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b`. This is
     * used for table names taken from entity types and ids.
     */
    private static String quoteIdentifier(String name) {
	return "`" + name.replace("`", "``") + "`";
    }
    
    
    /**
     * JDBC parameters are numbered from 1, so element i is bound to position i + 1. The vector's
     * order must match the order of the ? marks in the SQL.
     */
    private void setParameters(PreparedStatement stmt, Vector values) throws SQLException {
	for (int i = 0; i < values.size(); i++) {
	    stmt.setObject(i + 1, values.get(i));
	}
    }
    
    
    /**
     * Builds a SET clause with ? placeholders and, in the same pass, appends the matching values
     * to the vector in placeholder order. Id, type, classname, owner, writability, visibility and
     * xmldoc are always present. For example, a plain entity with a name and a location yields 4 +
     * 1 + 3 + 3 = 11 values.
     */
    private String getCustomColumnsSET(Entity entity, Vector values) {
	String sqlString = "id = ?, type = ?, classname = ?, owner = ?";
	// String.valueOf turns a null attribute into the text "null" rather than an SQL NULL.
	values.add(String.valueOf(entity.getID()));
	values.add(String.valueOf(entity.getType()));
	values.add(String.valueOf(entity.getAttribute("/entity/classname")));
	values.add(String.valueOf(entity.getAttribute("/entity/owner")));
	
	String tmpStr;
	if ((tmpStr = (String) entity.getAttribute("/entity/name")) != null) {
	    sqlString += ", name = ?";
	    values.add(tmpStr);
	}
	Location aLocation = entity.getLocation();
	if (aLocation != null) {
	    sqlString += ", longitude = ?, latitude = ?, altitude = ?";
	    // Boxed as Double so setObject binds numeric values for the coordinate columns.
	    values.add(new Double(aLocation.getLongitude()));
	    values.add(new Double(aLocation.getLatitude()));
	    values.add(new Double(aLocation.getAltitude()));
	}
	sqlString += ", writability = ?";
	values.add(accessToString(entity.getWritability("/entity")));
	sqlString += ", visibility = ?";
	values.add(accessToString(entity.getVisibility("/entity")));
	sqlString += ", xmldoc = ?";
	values.add(String.valueOf(entity.getXML()));
	
	// Types are compared by full class name, so any other type, including a subclass, gets only
	// the common columns.
	if ( entity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.User")) {
	    if ((tmpStr = (String) entity.getAttribute("/entity/username")) != null) {
		sqlString += ", username = ?";
		values.add(tmpStr);
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/flyer/range")) != null) {
		sqlString += ", flyerrange = ?";
		values.add(tmpStr);
	    }
	} else if ( entity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.Flyer")) {
	    if ((tmpStr = (String) entity.getAttribute("/entity/keywords")) != null) {
		sqlString += ", keywords = ?";
		values.add(tmpStr);
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/range")) != null) {
		// range is a reserved word in MySQL, so the column name has to be backtick-quoted here.
		sqlString += ", `range` = ?";
		values.add(tmpStr);
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/titletext")) != null) {
		sqlString += ", titletext = ?";
		values.add(tmpStr);
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/language")) != null) {
		sqlString += ", language = ?";
		values.add(tmpStr);
	    }
	    Long tmpLong;
	    // These attributes are cast to Long, so a value of another type throws ClassCastException
	    // and the SET clause is not built.
	    if ((tmpLong = (Long) entity.getAttribute("/entity/activationtime")) != null) {
		sqlString += ", activationtime = ?";
		values.add(tmpLong);
	    }
	    if ((tmpLong = (Long) entity.getAttribute("/entity/expirytime")) != null) {
		sqlString += ", expirytime = ?";
		values.add(tmpLong);
	    }
	} else if ( entity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.Place")) {
	    if ((tmpStr = (String) entity.getAttribute("/entity/branch")) != null) {
		sqlString += ", branch = ?";
		values.add(tmpStr);
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/category")) != null) {
		sqlString += ", category = ?";
		values.add(tmpStr);
	    }
	}
	
	return sqlString;
    }
    
    
    /**
     * Yields the same column list as the two-argument form, but writes each value straight into
     * the SQL text: strings inside double quotes, numbers bare.
     */
    protected String getCustomColumnsSET(Entity entity) {
	String sqlString = "";
	sqlString += "id = \"" + entity.getID() + "\""
	    + ", type = \"" + entity.getType() + "\""
	    + ", classname = \"" + entity.getAttribute("/entity/classname") + "\""
	    + ", owner = \"" + entity.getAttribute("/entity/owner") + "\"";
	
	String tmpStr;
	if ((tmpStr = (String) entity.getAttribute("/entity/name")) != null) {
	    sqlString +=  ", name = \"" + tmpStr + "\"";
	}
	Location aLocation = entity.getLocation();
	if (aLocation != null) {
	    sqlString += ", longitude = " + (new Double(aLocation.getLongitude()).toString())
		+ ", latitude = " + (new Double(aLocation.getLatitude()).toString())
		+ ", altitude = " + (new Double(aLocation.getAltitude()).toString());
	}
	sqlString += ", writability = \"" + accessToString(entity.getWritability("/entity")) + "\"";
	sqlString += ", visibility = \"" + accessToString(entity.getVisibility("/entity")) + "\"";		
	
        sqlString += ", xmldoc = \"" + entity.getXML() + "\"";
	
	if ( entity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.User")) {
	    if ((tmpStr = (String) entity.getAttribute("/entity/username")) != null) {
		sqlString += ", username = \"" + tmpStr + "\"";
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/flyer/range")) != null) {
		sqlString += ", flyerrange = " + tmpStr;
	    }
	} else if ( entity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.Flyer")) {
	    if ((tmpStr = (String) entity.getAttribute("/entity/keywords")) != null) {
		sqlString +=  ", keywords = \"" + tmpStr + "\"";
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/range")) != null) {
		sqlString +=  ", range = " + tmpStr;
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/titletext")) != null) {
		sqlString +=  ", titletext = \"" + tmpStr + "\"";
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/language")) != null) {
		sqlString +=  ", language = \"" + tmpStr + "\"";
	    }
	    Long tmpLong;
	    if ((tmpLong = (Long) entity.getAttribute("/entity/activationtime")) != null) {
		sqlString +=  ", activationtime = " + (tmpLong.toString());
	    }
	    if ((tmpLong = (Long) entity.getAttribute("/entity/expirytime")) != null) {
		sqlString +=  ", expirytime = " + (tmpLong.toString());
	    }
	} else if ( entity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.Place")) {
	    if ((tmpStr = (String) entity.getAttribute("/entity/branch")) != null) {
		sqlString +=  ", branch = \"" + tmpStr + "\"";
	    }
	    if ((tmpStr = (String) entity.getAttribute("/entity/category")) != null) {
		sqlString +=  ", category = \"" + tmpStr + "\"";
	    }
	}
	
	return sqlString;
    }
    
    
    /**
     * Returns true when the caller owns the entity, is in the admin group, or shares a group with
     * the entity's writability list, or when that list holds PUBLIC. It throws
     * NoSuchEntityException if the entity row is missing, and returns false if the database stays
     * unreachable.
     */
    protected boolean entityWritableBy(String entityId, String callerId) throws NoSuchEntityException { 
	Entity caller =  getEntity(callerId);
	boolean groupsWasNull = false;
	// The caller's groups come from its unfiltered entity; a caller with no groups attribute is
	// treated as having no groups.
	Vector groups = (Vector) caller.getAttribute("/entity/groups");
	if (groups == null) {
	    groupsWasNull = true;
	    groups = new Vector();
	}
	int k = 0;	
	boolean error = true;
	
	// Every path inside the try returns, so the loop repeats only after reconnect succeeds.
	while (k <= EntityDBAccessHandler.TRY_RECONNECT && error) {
	    try {
		PreparedStatement stmt = connection.prepareStatement("SELECT owner FROM "
								     + quoteIdentifier(getTableName(entityId)) + " WHERE id = ?");
		try {
		stmt.setString(1, entityId);
		ResultSet rs = stmt.executeQuery();
		if (!rs.first()) {
		    throw new NoSuchEntityException(entityId);
		}
		// The owner column is checked first so owners and admins never need the full entity
		// loaded.
		if ((rs.getString("owner").equals(callerId)) || groups.contains("admin")) {
		    return true;
		}
		
		// Loaded without visibility filtering so the entity-level writability list is read as
		// stored.
		Entity entity = getEntity(entityId);
		if (entity == null) {
		    return false;
		}
		Vector writability = entity.getWritability("/entity");
		if (writability == null) {
		    return false;
		} else {
		    if (writability.contains("PUBLIC")) {
			return true;
		    } else {
			boolean writable = false;    
			
			// Stops at the first common name. For example, writability [editors, staff] and groups
			// [staff] returns true on the second outer pass.
			Iterator i = writability.iterator();
			while (i.hasNext() && !writable) {
			    String curWrite = (String) i.next();
			    Iterator j = groups.iterator();
			    while (j.hasNext() && !writable) {
				String curGroup = (String) j.next();
				if (curGroup.equals(curWrite)) {
				    writable = true;
				}
			    }
			}
			return writable;
		    }
		}
		} finally {
		    // Runs on every exit from the inner try, including the return statements and the
		    // thrown NoSuchEntityException.
		    stmt.close();
		}
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return false;
		}
	    }
	    k++;
	}
	return false;
    }

    
    /**
     * Write access to the whole entity is enough. Otherwise the writability list at the given path
     * decides: an entry equal to PUBLIC (in any case), an entry equal to the caller's id, or a
     * shared group grants access.
     */
    protected boolean entityAttributeWritableBy(String entityId, String path, String callerId) throws NoSuchEntityException {
	if (entityWritableBy(entityId, callerId)) {
	    return true;
	} else {
	
	    Entity caller = getEntity(callerId);
	    Entity entity = getEntity(entityId);
	    
	    Vector groups = (Vector) caller.getAttribute("/entity/groups");
	    if (groups == null) {
		groups = new Vector();
	    }
	    
	    Vector writability = entity.getWritability(path);
	    boolean writable = false;
	    Iterator i = writability.iterator();
	    while (i.hasNext() && !writable) {
		String curWrite = (String) i.next();
		// Unlike the entity-level check, an entry naming the caller directly grants access. For
		// example, an entry equal to callerId matches on its own, without any group.
		if (!curWrite.equalsIgnoreCase("PUBLIC") && !callerId.equals(curWrite)) {
		    Iterator j = groups.iterator();
		    while(j.hasNext() && !writable) {
			String curGroup = (String) j.next();
			if (curGroup.equals(curWrite)) {
			    writable = true;
			}
		    }
		} else {
		    writable = true;
		}
	    }
	    return writable;
	}
    }
    

    /**
     * Update entities carry lists of changed and removed paths. Those paths are applied onto the
     * stored copy, and then the whole row is rewritten from it. Other entities are written in full
     * by setEntity. The result is true only when a listed path's value or access lists differ from
     * the stored ones, or when the /entity access lists differ.
     */
    public boolean updateEntity(Entity entity, String entityId, String callerId) throws NoSuchEntityException, LockException {
	if (!entity.isUpdateEntity()) {
	    return setEntity(entity.getDuplicate(), entityId, callerId);
	}
	
	boolean isChanged = false;
	// The table comes from the incoming entity's type, while the row is matched by entityId.
	String tableName = getTableName(entity);
	
	if (entityId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(entityId);
	}
	if (callerId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(callerId);
	}
	// The permission check runs before anything is read or written, so a refused caller leaves the
	// database untouched.
	if (!entityWritableBy(entityId, callerId)) {
	    throw new LockException(callerId + " not allowed to change " + entityId);
	}
	
	// The unfiltered stored copy is the merge target, so attributes the caller cannot see are
	// kept.
	Entity theEntity = getEntity(entityId);
	if ( theEntity != null) {
	    Vector changedAttributes = entity.getChangedAttributes();
	    System.out.println("changedAttributes: " + changedAttributes);
	    Vector removedAttributes = entity.getRemovedAttributes();
	    System.out.println("removedAttributes: " + removedAttributes);
	    // Removed paths come first and changed paths after them. A path listed in both is still
	    // set, because the branch below tests membership in changedAttributes.
	    Vector changes = (Vector) removedAttributes.clone();
	    changes.addAll(changedAttributes);
	    
	    String nodePath;
	    Iterator iter = changes.iterator();
	    while( iter.hasNext()) {
		try {
		    nodePath = (String) iter.next();
		    
		    Object newAttribute = entity.getAttribute(nodePath);
		    Vector newVisibility = entity.getVisibility(nodePath);
		    Vector newWritability = entity.getWritability(nodePath);
		    
		    Vector oldVisibility = theEntity.getVisibility(nodePath);
		    Vector oldWritability = theEntity.getWritability(nodePath);
		    Object oldAttribute = theEntity.getAttribute(nodePath);
		    
		    // A non-null new value counts as a change if its value or either access list differs.
		    // A null new value counts only when the stored value existed, so removing an absent
		    // path changes nothing.
		    if ( newAttribute != null) {
			if (!Equalizer.equals(newAttribute, oldAttribute) ||
			    !Equalizer.equals(newVisibility, oldVisibility) ||
			    !Equalizer.equals(newWritability, oldWritability)) {
			    isChanged = true;
			}
		    } else if (oldAttribute != null) {
			isChanged = true;
		    }
		    
		    // Changed paths copy the value together with both access lists; removed paths drop the
		    // attribute.
		    if( changedAttributes.contains(nodePath)) {
			theEntity.setAttribute(nodePath, newAttribute);
			theEntity.setVisibility(nodePath, newVisibility);
			theEntity.setWritability(nodePath, newWritability);
		    } else {
			theEntity.removeAttribute(nodePath);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    throw new LockException("Could not apply attribute change: " + e.getMessage());
		}
	    }
	    
	    Vector oldVisibility = theEntity.getVisibility("/entity");
	    Vector oldWritability = theEntity.getWritability("/entity");
	    Vector newVisibility = entity.getVisibility("/entity");
	    Vector newWritability = entity.getWritability("/entity");
	    
	    if (!Equalizer.equals(newVisibility, oldVisibility)
		|| !Equalizer.equals(newWritability, oldWritability)) {
		isChanged = true;
	    }
	    // The entity-level access lists are always replaced with the incoming ones, whether or not
	    // any path changed.
	    theEntity.setVisibility("/entity", newVisibility);
	    theEntity.setWritability("/entity", newWritability);
	    
	    // Called on the merged copy before its XML is read for the xmldoc column below.
	    theEntity.savedSuccessfully();

	    boolean error = true;
	    for (int k = 0; k <= EntityDBAccessHandler.TRY_RECONNECT && error; k++) {
		try {
		    Location location = theEntity.getLocation();
		    
		    Vector values = new Vector();
		    // The SET values are appended first and the id last, which matches the final WHERE id
		    // = ? placeholder.
		    String updateStmt = "UPDATE " + quoteIdentifier(tableName) + " SET ";	
		    
		    updateStmt += getCustomColumnsSET(theEntity, values);
		    
		    updateStmt += " WHERE id = ?;";
		    values.add(entityId);
		    PreparedStatement stmt = connection.prepareStatement(updateStmt);
		    setParameters(stmt, values);
		    
		    int rowCount = -1;
		    // A row count other than 1, such as 0 when no row matches, is only logged, and the
		    // method continues.
		    if ((rowCount = stmt.executeUpdate()) != 1 ) {
			Syslog.debug(this, "UPDATE ENTITY failed - affected rows: " + ((new Integer(rowCount)).toString()));
		    }
		    
		    // Membership rows are rewritten only when the groups path was changed or removed: all
		    // rows for the user are deleted, then one row is inserted per group. A removed groups
		    // attribute leaves no rows.
		    if (tableName.equalsIgnoreCase("user")) {
			if( changes.contains( "/entity/groups")) { 
			    Vector groups = (Vector) theEntity.getAttribute("/entity/groups");
			    PreparedStatement delStmt = connection.prepareStatement("DELETE FROM user_group WHERE user_id = ?");
			    delStmt.setString(1, entityId);
			    delStmt.executeUpdate();
			    if (groups != null) {
				PreparedStatement insStmt = connection.prepareStatement("INSERT INTO user_group (user_id, group_id) VALUES (?, ?)");
				String groupId = null;
				Iterator i = groups.iterator();
				while (i.hasNext()) {
				    groupId = (String) i.next();
				    insStmt.setString(1, entityId);
				    insStmt.setString(2, groupId);
				    insStmt.executeUpdate();
				}
			    }
			}
		    }
		    
		    // Each update of a User that has a location appends a history row stamped with the
		    // database's NOW(). A failure here is printed and does not fail the update.
		    if( theEntity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.User")) {
			Location location1 = theEntity.getLocation();
			if (location1 != null) {
			    double longitude1 = location1.getLongitude();
			    double latitude1 = location1.getLatitude();
			    double altitude1 = location1.getAltitude();
			    try {
				String mysql_query = "INSERT INTO context_userloc (userid, longitude, latitude, altitude, time) VALUES (?, ?, ?, ?, NOW() )";
				PreparedStatement locStmt = connection.prepareStatement(mysql_query);
				locStmt.setString(1, entityId);
				locStmt.setDouble(2, longitude1);
				locStmt.setDouble(3, latitude1);
				locStmt.setDouble(4, altitude1);
				locStmt.executeUpdate();
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			}
		    }
		    // Reached only when the main UPDATE and the group rewrite both finished without an
		    // SQLException.
		    error = false;
		    
		} catch (SQLException sqle) {
		    	    // If reconnecting is not possible, the database error is reported to the
		    	    // caller as a LockException.
		    	    if (!reconnect(sqle)) {
			System.out.println("ERROR IN UPDATING ENTITY");
			sqle.printStackTrace();
			throw new LockException("Error in accessing the database");
		    }
		}
	    }

	    // Logs one event per changed path with the incoming value; removed paths are not logged.
	    // Any Throwable is swallowed, so logging cannot change the result.
	    try {
		Iterator i = changedAttributes.iterator();
		while( i.hasNext()) {
		    String path = (String) i.next();
		    EntityAttributeChangeEvent e = new EntityAttributeChangeEvent(path, entity.getAttribute(path), "updated in EntityDBAccessHandler.updateEntity");
		    RLogger.log(entityId, this, e);
		}
	    } catch (Throwable t) {
	    }
	    return isChanged;
	} else {
	    // Reached when getEntity returned null, which it does after a database or instantiation
	    // failure.
	    throw new LockException("Entity " + "\"" + entityId + "\" does not exist!");
	}
    }
    

    /**
     * Deletes the entity row, then its reserved id, and for users also their group membership
     * rows. Each DELETE runs as its own commit.
     */
    public void removeEntity(String entityId, String callerId) throws NoSuchEntityException, LockException {
	System.out.println("removeEntity: " + entityId + "  -- callerId: " + callerId);
	if (entityId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(entityId);
	}
	if (callerId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(callerId);
	}
	if (!entityWritableBy(entityId, callerId)) {
	    throw new LockException(callerId + " not allowed to remove " + entityId);
	}
	
	// The table name comes from the type part of the id, which the '!' check above makes sure
	// exists.
	String tableName = getTableName(entityId);
	
	boolean error = true;
	for (int k = 0; k <= EntityDBAccessHandler.TRY_RECONNECT && error; k++) {
	    try {
		PreparedStatement delStmt = connection.prepareStatement("DELETE FROM " + quoteIdentifier(tableName) + " WHERE id = ?");
		delStmt.setString(1, entityId);
		int rowCount = -1;
		
		// The row count is used only for the debug message.
		if ((rowCount = delStmt.executeUpdate()) == -1) {
		    Syslog.debug(this, "Could not delete " + entityId + "from table " + tableName);
		}
		
		PreparedStatement idsStmt = connection.prepareStatement("DELETE FROM ids WHERE id = ?");
		idsStmt.setString(1, entityId);
		if ((rowCount = idsStmt.executeUpdate()) == -1) {
		    Syslog.debug(this, "Could not delete " + entityId + " from table ids.");
		}
		
		if (tableName.equalsIgnoreCase("user")) {
		    PreparedStatement groupStmt = connection.prepareStatement("DELETE FROM user_group WHERE user_id = ?");
		    groupStmt.setString(1, entityId);
		    if (groupStmt.executeUpdate() == -1) {
			Syslog.debug(this, "Could not delete entries for " + entityId + " from table user_group.");
		    }
		}
		error = false;
		
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    throw new LockException("Error in acessing the database");
		}
	    }
	}
    }
    
    
    /**
     * Reserves a new id in the ids table, sets id and owner on the entity, and inserts its row.
     * Users get type!username and other entities get type!currentTimeMillis. Returns the new id,
     * or null when the database stays unreachable.
     */
    public String addEntity(Entity entity, String ownerId) throws InvalidUsernameException {
	String id = null;
	String tableName = getTableName(entity);
	
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		Statement stmt = connection.createStatement();
		
		boolean okId = false;
		// For non-user types a taken id just loops again. For example, two flyers created in the
		// same millisecond: the second keeps picking ids until the clock moves past the first
		// one's value.
		while (!okId) {
		    if( entity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.User")) {
			id = entity.getType() + "!" + entity.getAttribute("/entity/username");
			
		    } else {
			id = entity.getType() + "!" + System.currentTimeMillis();
		    }
		    try {
			// The table lock keeps the existence check and the insert of a new id from
			// interleaving with another reservation. The check runs only when LOCK TABLES reports
			// zero affected rows; otherwise the loop simply tries again.
			if (stmt.executeUpdate("LOCK TABLES ids WRITE;") == 0) { 
			    PreparedStatement checkStmt = connection.prepareStatement("SELECT id FROM ids WHERE id = ?");
			    checkStmt.setString(1, id);
			    ResultSet rsCheckId = checkStmt.executeQuery();
			    if (!rsCheckId.first()) {
				PreparedStatement idStmt = connection.prepareStatement("INSERT INTO ids (id) VALUES (?)");
				idStmt.setString(1, id);
				idStmt.executeUpdate();
				if( entity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.User")) {
				    // A new user owns itself, so any passed ownerId, including the null from
				    // addUser, is replaced by the new id.
				    ownerId = id;
				}
				okId = true;
			    } else {
				// A user id cannot change between passes, so a taken username ends the call
				// instead of looping forever.
				if( entity.getType().equals("fi.talnemex.mediateam.rotuaari.datamodel.User")) {
				    stmt.executeUpdate("UNLOCK TABLES;");
				    throw new InvalidUsernameException(id);
				}
			    }
			}
		    } catch (SQLException sqle) { 
			throw sqle;
		    } finally {
			try { 
			    stmt.executeUpdate("UNLOCK TABLES;");
			} catch (SQLException sqle) {
			    sqle.printStackTrace();
			}
		    }
		}
		
		// Set before building the SET clause so the row's id and owner columns take these values.
		entity.setID(id);
		entity.setAttribute("/entity/owner", ownerId);
		
		Location location = entity.getLocation();
		
		Vector values = new Vector();
		String insertStmt = "INSERT INTO " + quoteIdentifier(tableName)  + " SET ";
		
		insertStmt += getCustomColumnsSET(entity, values);
		
		insertStmt += ";";

		int rowCount = -1;
		PreparedStatement insStmt = connection.prepareStatement(insertStmt);
		setParameters(insStmt, values);
		if ((rowCount = insStmt.executeUpdate()) != 1) {
		    Syslog.debug(this, "INSERT ENTITY failed - affected rows: " + ((new Integer(rowCount)).toString()));
		}
		
		// A new user's membership rows are built from its groups attribute, after any old rows
		// with the same user id are cleared.
		if (tableName.equalsIgnoreCase("user")) {
		    Syslog.debug(this, "Updating Groups.");
		    Vector groups = (Vector) entity.getAttribute("/entity/groups");
		    String userId = entity.getID();
		    Syslog.debug(this, "DELETING user_group realtionship for " + userId);
		    PreparedStatement delGroupStmt = connection.prepareStatement("DELETE FROM user_group WHERE user_id = ?");
		    delGroupStmt.setString(1, userId);
		    delGroupStmt.executeUpdate();
		    if (groups != null) {
			PreparedStatement insGroupStmt = connection.prepareStatement("INSERT INTO user_group (user_id, group_id) VALUES (?, ?)");
			String groupId = null;
			Iterator i = groups.iterator();
			while (i.hasNext()) {
			    groupId = (String) i.next();
			    Syslog.debug(this, "INSERTING INSERT INTO user_group (user_id, group_id) VALUES (\"" + userId + "\", \"" + groupId + "\");");
			    insGroupStmt.setString(1, userId);
			    insGroupStmt.setString(2, groupId);
			    insGroupStmt.executeUpdate();
			}
		    }
		}
		error = false;
	    } catch (SQLException e) {
		// Without a reconnect the loop ends with error still true, and null is returned instead of
		// an exception.
		if (!reconnect(e)) {
		    System.out.println("ERROR IN INSERTING ENTITY");
		    e.printStackTrace();
		}
	    }
	}
	return (error) ? null : id;
    }
    

    /**
     * The caller must have a row in the user table. Its XML is loaded into a User, which is then
     * used to strip the attributes of the requested entity that this caller may not see. Returns
     * null on a database or reflection failure.
     */
    public Entity getEntity(String entityId, String callerId) throws NoSuchEntityException {
	Entity theEntity = null;
	if (entityId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(entityId);
	}
	if (callerId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(callerId);
	}
	
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {    
	    try {
		// The caller is always looked up in the user table, whatever its id's type part says.
		PreparedStatement stmtCaller = connection.prepareStatement("SELECT classname, xmldoc FROM user WHERE id = ?");
		stmtCaller.setString(1, callerId);
		ResultSet rsCaller = stmtCaller.executeQuery();
		if (!rsCaller.first()) {
		    throw new NoSuchEntityException(callerId);
		}
		User caller = new User();
		caller.setXML(rsCaller.getString("xmldoc"));
		
		String tableName = getTableName(entityId);
		
		PreparedStatement stmtDoc = connection.prepareStatement("SELECT classname, xmldoc FROM " + quoteIdentifier(tableName) + " WHERE id = ?");
		stmtDoc.setString(1, entityId);
		ResultSet rsDoc = stmtDoc.executeQuery();
		if (!rsDoc.first()) {
		    throw new NoSuchEntityException(entityId);
		}
		
		// The classname column must name a class with a public no-argument constructor that
		// implements Entity. Reflection errors are printed, the loop repeats once, and null
		// follows.
		theEntity = (Entity) Class.forName(rsDoc.getString("classname")).newInstance();
		theEntity.setXML(rsDoc.getString("xmldoc"));
		
		theEntity.removeNotVisibleAttributes(caller);
		
		error = false;
		
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    } catch (ClassNotFoundException cnfe) {
		cnfe.printStackTrace();
	    } catch (IllegalAccessException iae) {
		iae.printStackTrace();
	    } catch (InstantiationException ie) {
		ie.printStackTrace();
	    }
	}
	return (error) ? null : theEntity;
    }
    
    
    /**
     * Same load as the two-argument form but without visibility filtering. The permission checks,
     * the update merge and group removal use it.
     */
    protected Entity getEntity(String entityId) throws NoSuchEntityException {
	Entity theEntity = null;
	String tableName;
	if (entityId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(entityId);
	}
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {    
	    try {
		tableName = getTableName(entityId);
		
		PreparedStatement stmtDoc = connection.prepareStatement("SELECT classname, xmldoc FROM " + quoteIdentifier(tableName) + " WHERE id = ?");
		stmtDoc.setString(1, entityId);
		ResultSet rsDoc = stmtDoc.executeQuery();
		
		if (!rsDoc.first()) {
		    throw new NoSuchEntityException(entityId);
		}
		
		theEntity = (Entity) Class.forName(rsDoc.getString("classname")).newInstance();
		theEntity.setXML(rsDoc.getString("xmldoc"));

		error = false;
		
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    } catch (ClassNotFoundException cnfe) {
		cnfe.printStackTrace();
	    } catch (IllegalAccessException iae) {
		iae.printStackTrace();
	    } catch (InstantiationException ie) {
		ie.printStackTrace();
	    }
	}
	return (error) ? null : theEntity;
    }

    
    /**
     * Overwrites every mapped column of the row from the given entity. Returns true when the
     * stored XML differs from the entity's XML, or when no row exists yet.
     */
    protected boolean setEntity(Entity entity, String entityId, String callerId) throws NoSuchEntityException, LockException {
	boolean result = true;
	if (entityId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(entityId);
	}
	if (callerId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(callerId);
	}
	
	if (!entityWritableBy(entityId, callerId)) {
	    throw new LockException(callerId + " not allowed to change " + entityId);
	}
	
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) { 
	    try {
		// The table comes from the entity's own id, while the WHERE clause uses entityId.
		String tableName = getTableName(entity.getID());
		
		// Called before getXML is read, both for the comparison and for the xmldoc value in the
		// SET clause.
		entity.savedSuccessfully();
		PreparedStatement selStmt = connection.prepareStatement("SELECT xmldoc FROM " + quoteIdentifier(tableName) + " WHERE id = ?");
		selStmt.setString(1, entityId);
		ResultSet rs = selStmt.executeQuery();
		if (rs.first()) {
		    result = !rs.getString("xmldoc").equals(entity.getXML());
		} else {
		    // With no stored row the result is true, although the UPDATE below then matches no
		    // row, and that is only logged.
		    result = true;
		}
		
		Vector values = new Vector();
		String updateStmt = "UPDATE " + quoteIdentifier(tableName) + " SET ";
		
		updateStmt += getCustomColumnsSET(entity, values);
		
		updateStmt += " WHERE id = ?;";
		values.add(entityId);
		    
		int rowCount = -1;
		PreparedStatement updStmt = connection.prepareStatement(updateStmt);
		setParameters(updStmt, values);
		if ((rowCount = updStmt.executeUpdate()) != 1 ) {
		    Syslog.debug(this, "SET ENTITY failed - affected rows: " + ((new Integer(rowCount)).toString()));
		}
		
		// Membership rows are rebuilt from the entity's groups attribute on every set, not only
		// when it changed.
		if (tableName.equalsIgnoreCase("user")) {
		    Vector groups = (Vector) entity.getAttribute("/entity/groups");
		    String userId = entity.getID();
		    PreparedStatement delGroupStmt = connection.prepareStatement("DELETE FROM user_group WHERE user_id = ?");
		    delGroupStmt.setString(1, userId);
		    delGroupStmt.executeUpdate();
		    if (groups != null) {
			PreparedStatement insGroupStmt = connection.prepareStatement("INSERT INTO user_group (user_id, group_id) VALUES (?, ?)");
			String groupId = null;
			Iterator i = groups.iterator();
			while (i.hasNext()) {
			    groupId = (String) i.next();
			    insGroupStmt.setString(1, userId);
			    insGroupStmt.setString(2, groupId);
			    insGroupStmt.executeUpdate();
			}
		    }
		}
		error = false;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    System.out.println("ERROR IN UPDATING ENTITY");
		    sqle.printStackTrace();		
		    throw new LockException("Error in accessing the database.");
		}
	    }
	}
	
	return result;
    }

    
    /**
     * The username must not already appear in the user table. The user is then stored through
     * addEntity and the password written in a separate UPDATE, because the SET clause has no
     * password column.
     */
    public String addUser(String userName, String password, User user) throws InvalidUsernameException {
	String userId = null;
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {    
	    try {
		PreparedStatement checkStmt = connection.prepareStatement("SELECT username FROM user WHERE username = ?");
		checkStmt.setString(1, userName);
		ResultSet rs = checkStmt.executeQuery();
		if (rs.first()) {
		    rs.close();
		    throw new InvalidUsernameException(userName);
		}
		
		rs.close();
		
		user.setAttribute("/entity/username", userName);
		// addEntity returns null on a database failure. The UPDATE below then binds a null id,
		// matches no row, and only logs.
		userId = addEntity(user, null);
		
		PreparedStatement updStmt = connection.prepareStatement("UPDATE user SET password = ? WHERE id = ?");
		updStmt.setString(1, password);
		updStmt.setString(2, userId);
		int rowCount;
		if ((rowCount = updStmt.executeUpdate()) != 1) {
		    Syslog.debug(this, "Something strange happened when updating the password.");
		}
		
		error = false;
		
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    }
	}
	return userId;
    }
    

    /**
     * Returns the id of the row whose username and password both match. An unknown username and a
     * wrong password raise the same InvalidPasswordException.
     */
    public String getUserId(String userName, String password) throws InvalidPasswordException {
	String id = null;
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {    
	    System.out.println("Trying to getUserId.");
	    try {
		PreparedStatement stmt = connection.prepareStatement("SELECT id FROM user WHERE (username = ?) AND (password = ?)");
		stmt.setString(1, userName);
		stmt.setString(2, password);
		ResultSet rs = stmt.executeQuery();
		if (!rs.first()) {
		    throw new InvalidPasswordException(userName);
		}
		id = rs.getString("id");
		error = false;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    }
	}
	return (error) ? null : id;
    }
    

    /**
     * Changes the password when the old one matches. Otherwise it changes it only when the caller
     * is in the admin group, and the old password is then ignored. Any other case, or a caller
     * that does not exist, raises InvalidPasswordException.
     */
    public void changeUserPassword(String userId, String oldPassword, String newPassword, String callerId) throws InvalidPasswordException {
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		PreparedStatement checkStmt = connection.prepareStatement("SELECT id FROM user WHERE (id = ?) AND (password = ?)");
		checkStmt.setString(1, userId);
		checkStmt.setString(2, oldPassword);
		ResultSet rs = checkStmt.executeQuery();
		if (rs.first()) {
		    rs.close();
		    PreparedStatement updStmt = connection.prepareStatement("UPDATE user SET password = ? WHERE id = ?");
		    updStmt.setString(1, newPassword);
		    updStmt.setString(2, userId);
		    int rowCount = -1;
		    if ((rowCount = updStmt.executeUpdate()) != 1) {
			System.out.println("Password of user not updated successfully - rowCount = " + ((new Integer(rowCount)).toString()));
		    }
		} else {
		    // The caller id is validated only on this branch, because a matching old password
		    // needs no caller.
		    if (callerId.lastIndexOf('!') == -1) {
			throw new IllegalArgumentException(callerId);
		    }
		    Entity caller = getEntity(callerId);
		    Vector group = (Vector) caller.getAttribute("/entity/groups");
		    if (group == null) {
			group = new Vector();
		    }
		    if (group.contains("admin")) {
			PreparedStatement updStmt = connection.prepareStatement("UPDATE user SET password = ? WHERE id = ?");
			updStmt.setString(1, newPassword);
			updStmt.setString(2, userId);
			int rowCount = -1;
			if ((rowCount = updStmt.executeUpdate()) != 1) {
			    System.out.println("Password of user not updated successfully - although we have an admin user - rowCount: " + ((new Integer(rowCount)).toString()));
			}
		    } else {
			throw new InvalidPasswordException(userId);
		    }
		}
		error = false;		
	    } catch (SQLException sqle) { 
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    throw new InvalidPasswordException("Error in accessing the database.");
		}
	    } catch (NoSuchEntityException nsee) {
		Syslog.debug(this, "Caller with id \"" + callerId + "\" does not exist!");
		nsee.printStackTrace();
		throw new InvalidPasswordException ("Caller with id \"" + callerId + "\" does not exist!");
	    }
	}
    }
    

    /**
     * Reads every reserved id, across all types.
     */
    public Vector getEntityIds() {
	Vector ids = new Vector();
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT id from ids;");
		while (rs.next()) {
		    ids.add(rs.getString("id"));
		}
		error = false;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    }
	}
	return (error) ? null : ids ;
    }
    

    /**
     * Matches ids by prefix through LIKE type%. A type name that is the start of a longer type
     * name therefore also returns that type's ids.
     */
    public Vector getEntityIds(String type) {
	Vector ids = new Vector();
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		PreparedStatement stmt = connection.prepareStatement("SELECT id from ids WHERE id like ?");
		stmt.setString(1, type + "%");
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
		    ids.add(rs.getString("id"));
		}
		error = false;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    }
	}
	return (error) ? null : ids ;
    }
    
    
    /**
     * Runs a select built from the definition's SELECT, FROM and WHERE fragments and its bound
     * values. Returns the first-column values or the ids, ordered by name except for user_group.
     * Returns null when the caller is missing or the database stays unreachable.
     */
    public Vector query(QueryDefinition query, String callerID) {
	Vector ids = new Vector();
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		User caller = (User) getEntity(callerID);
		if (caller == null) {
		    return null;
		}
		Vector groups = (Vector) caller.getAttribute("/entity/groups");
		if (groups == null) {
		    groups = new Vector();
		}
		
		String callerConstraints = "";
		// Copies the definition's values so the caller values appended below do not change the
		// definition's own vector.
		Vector constraintValues = new Vector(query.getSQLValues());
		
		// Admins and user_group queries skip the visibility filter. Any other caller sees rows
		// that are public, rows it owns, or rows whose visibility lists one of its groups.
		if (!groups.contains("admin") && !query.getSQLFrom().equals("user_group")) {
		    callerConstraints = " AND ((visibility like \"%PUBLIC%\") OR (owner = ?)";
		    constraintValues.add(callerID);
		    Iterator i = groups.iterator();
		    while (i.hasNext()) {
			// The space appended to the column and the spaces around the group make this a
			// whole-word match. For example, groups [staff] and visibility " staff editors" gives
			// " staff editors " LIKE "% staff %", which matches, while "staffing" would not.
			callerConstraints += " OR (CONCAT(visibility, ' ') like ?)";
			constraintValues.add("% " + (String) i.next() + " %");
		    }
		    callerConstraints += ")";
		}
		
		PreparedStatement stmt;
		ResultSet rs;
		if (query.getSQLSelect() == null) {
		    Syslog.debug(this, "EntityDBAccessHandler.query: SELECT id FROM "
				 + query.getSQLFrom() + " WHERE " + query.getSQLWhere() + callerConstraints + ";");
		    stmt = connection.prepareStatement("SELECT id FROM " + query.getSQLFrom() + " WHERE " + query.getSQLWhere() + callerConstraints + (query.getSQLFrom().equals("user_group") ? ";" : " order by name;"));
		    setParameters(stmt, constraintValues);
		    rs = stmt.executeQuery();
		} else {
		    Syslog.debug(this, "EntityDBAccessHandler.query: SELECT " + query.getSQLSelect()
				 + " FROM " + query.getSQLFrom() + " WHERE " + query.getSQLWhere() + callerConstraints + ";");
		    stmt = connection.prepareStatement("SELECT " + query.getSQLSelect() + " FROM "
						       + query.getSQLFrom() + " WHERE " + query.getSQLWhere() + callerConstraints + (query.getSQLFrom().equals("user_group") ? ";" : " order by name;"));
		    setParameters(stmt, constraintValues);
		    rs = stmt.executeQuery();
		}
		// A select with no comma is treated as one column and read by that expression as its
		// label; anything else is read through the id column.
		if (query.getSQLSelect() != null && query.getSQLSelect().indexOf(",") == -1) {
		    while (rs.next()) {
			ids.add(rs.getString(query.getSQLSelect()));
		    }
		} else {
		    while (rs.next()) {
			ids.add(rs.getString("id"));
		    }
		}
		error = false;
	    } catch (NoSuchEntityException nsee) {
		System.out.println("Caller not found from database");
		nsee.printStackTrace();
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    }
	}
	return (error) ? null : ids;
    }

    
    /**
     * Returns every group id, or null when the database stays unreachable.
     */
    public Vector getGroups() {
	Vector ids = new Vector();
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT id FROM groups;");
		while (rs.next()) {
		    ids.add(rs.getString("id"));
		}
		error = false;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    }
	}
	return (error) ? null : ids;
    }
    

    /**
     * Any SQLException other than a lost connection, such as one for a duplicate group id, ends as
     * GroupException.
     */
    public void createGroup(String groupId, String ownerId, String name) throws GroupException {
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		PreparedStatement stmt = connection.prepareStatement("INSERT INTO groups (id, name, owner) VALUES (?, ?, ?)");
		stmt.setString(1, groupId);
		stmt.setString(2, name);
		stmt.setString(3, ownerId);
		int rows = stmt.executeUpdate();
		if (rows == 0) {
		    throw new GroupException("Could not create group!");
		}
		error = false;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    throw new GroupException("Error in accessing the database.");
		}
	    }
	}
    }
    

    /**
     * The group's owner and members of the admin group may change the group. It throws
     * NoSuchEntityException when the group does not exist and the caller is not its owner.
     */
    public boolean groupWritableBy(String groupId, String callerId) throws NoSuchEntityException {
	if (callerId.lastIndexOf('!') == -1) {
	    throw new IllegalArgumentException(callerId);
	}
	// The caller is loaded as seen by itself, so its own visibility settings decide whether its
	// groups attribute is readable here.
	Entity caller =  getEntity(callerId,callerId);
	Vector groups = (Vector) caller.getAttribute("/entity/groups");
	if (groups == null) {
	    groups = new Vector();
	}
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		PreparedStatement stmt = connection.prepareStatement("SELECT id FROM groups WHERE (id = ?)"
								     + " AND (owner = ?)");
		stmt.setString(1, groupId);
		stmt.setString(2, callerId);
		ResultSet rs = stmt.executeQuery();
		if (rs.first()) {
		    return true;
		} else {
		    PreparedStatement idStmt = connection.prepareStatement("SELECT id FROM groups WHERE id = ?");
		    idStmt.setString(1, groupId);
		    rs = idStmt.executeQuery();
		    if (!rs.first()) {
			throw new NoSuchEntityException(groupId);
		    }
		    if (groups.contains("admin")) {
			return true;
		    } else {
			return false;
		    }
		}
	    } catch (SQLException e) {
		if (!reconnect(e)) {
		    e.printStackTrace();
		    return false;
		}
	    }
	}
	return false;
    }
    

    /**
     * Removes the group from each member's stored XML, then deletes the membership rows and the
     * group row, all while holding write locks on the three tables.
     */
    public void removeGroup(String groupId, String callerId) throws GroupException {
	try {
	    if (!groupWritableBy(groupId, callerId)) {
		throw new GroupException(groupId);
	    }
	} catch (NoSuchEntityException nsee) {
	    throw new GroupException(nsee.getMessage());
	}
	
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		Statement stmt = connection.createStatement();
		// The member updates and both deletes run under these locks. The finally block below
		// releases them after every pass, whether it succeeded or failed.
		stmt.executeUpdate("LOCK TABLES user WRITE, user_group WRITE, groups WRITE;");
		PreparedStatement usersStmt = connection.prepareStatement("SELECT user_id FROM user_group WHERE group_id = ?");
		usersStmt.setString(1, groupId);
		ResultSet rsUsers = usersStmt.executeQuery();
		// A failure for one member is printed and the loop goes on to the next, so the rest are
		// still updated.
		while (rsUsers.next()) {
		    try {
			String user_id = rsUsers.getString("user_id");
			Entity user = getEntity(user_id);
			Vector groups = (Vector) user.getAttribute("/entity/groups");
			groups.remove(groupId);
			user.setAttribute("/entity/groups", groups);
			// Only the xmldoc column is rewritten, leaving the user's other columns as they were.
			PreparedStatement stmtUpd = connection.prepareStatement("UPDATE user SET xmldoc = ? WHERE id = ?");
			stmtUpd.setString(1, String.valueOf(user.getXML()));
			stmtUpd.setString(2, user_id);
			stmtUpd.executeUpdate();
		    } catch (Exception e) {
			e.printStackTrace(); 
		    }
		}
		PreparedStatement delMembersStmt = connection.prepareStatement("DELETE FROM user_group WHERE group_id = ?");
		delMembersStmt.setString(1, groupId);
		delMembersStmt.executeUpdate();
		int rowCount = -1;
		PreparedStatement delGroupStmt = connection.prepareStatement("DELETE FROM groups WHERE id = ?");
		delGroupStmt.setString(1, groupId);
		if ((rowCount = delGroupStmt.executeUpdate()) == 0) {
		    System.out.println("Could not delete group \"" + groupId + "\" - rowCount: " + ((new Integer(rowCount)).toString()));
		}
		error = false;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    throw new GroupException("Error in accessing the database");
		}
	    } finally {
		try {
		    (connection.createStatement()).executeUpdate("UNLOCK TABLES;");
		} catch (SQLException sqle) {
		    sqle.printStackTrace();
		}
	    }
	}
    }
    
    /**
     * Unknown group ids raise GroupException rather than returning null.
     */
    public String getGroupName(String groupId) throws GroupException {
	String name = null;
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {
	    try {
		PreparedStatement stmt = connection.prepareStatement("SELECT name FROM groups WHERE id = ?");
		stmt.setString(1, groupId);
		ResultSet rs = stmt.executeQuery();
		if (!rs.first()) {
		    throw new GroupException(groupId);
		}
		name = rs.getString("name");
		error = false;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    throw new GroupException("Error in accessing the database.");
		}
	    }
	}
	return name;
    }
    
    
    /**
     * Returns each distinct subscriber once, in a synchronized set. If reconnecting fails, the
     * loop still makes its second pass on the same connection before returning null.
     */
    public Set getSIPSubscribers() {
	Set result = Collections.synchronizedSet(new HashSet());
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {    
	    try {
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT DISTINCT subscriber FROM sip_subscriptions;");
		while (rs.next()) {
		    result.add(rs.getString("subscriber"));
		}
		return result;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		}
	    }
	}
	return null;
    }
    

    /**
     * Subscribers of one watched user in the given status, as a synchronized set; null when the
     * database stays unreachable.
     */
    public Set getSIPSubscribers(String watchedUser, int requestState) {
	Set result = Collections.synchronizedSet(new HashSet());
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {    
	    try {
		PreparedStatement stmt = connection.prepareStatement("SELECT DISTINCT subscriber FROM sip_subscriptions WHERE "
								     + " (watcheduser = ?) AND (status = ?)");
		stmt.setString(1, watchedUser);
		stmt.setInt(2, requestState);
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
		    result.add(rs.getString("subscriber"));
		}
		return result;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    }
	}
	return null;
    }

    
    /**
     * Users watched by one subscriber in the given status; the reverse lookup of the method above.
     */
    public Set getWatchedUsers(String subscriber, int requestState) {
	Set result = Collections.synchronizedSet(new HashSet());
	boolean error = true;
	for (int k = 0; k <= TRY_RECONNECT && error; k++) {    
	    try {
		PreparedStatement stmt = connection.prepareStatement("SELECT DISTINCT watcheduser FROM sip_subscriptions WHERE "
								     + " (subscriber = ?) AND (status = ?)");
		stmt.setString(1, subscriber);
		stmt.setInt(2, requestState);
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
		    result.add(rs.getString("watcheduser"));
		}
		return result;
	    } catch (SQLException sqle) {
		if (!reconnect(sqle)) {
		    sqle.printStackTrace();
		    return null;
		}
	    }
	}
	return null;
    }
    

    /**
     * Replaces each subscriber's stored rows: its old rows are deleted, then one row is inserted
     * per watched user with the status's string form. Each subscriber is retried on its own, and
     * one that still fails is skipped.
     */
    public void saveSIPSubscriptions(SIPSubscriber[] subscribers) {
	for (int j = 0; j < subscribers.length; j++) {
	    SIPSubscriber subscriber = subscribers[j];
	    boolean error = true;
	    for (int k = 0; k <= TRY_RECONNECT && error; k++) {    
		try {
		    PreparedStatement stmt = connection.prepareStatement("DELETE FROM sip_subscriptions WHERE subscriber = ?");
		    stmt.setString(1, subscriber.getUsername());
		    stmt.executeUpdate();
		    PreparedStatement insStmt = connection.prepareStatement("INSERT INTO sip_subscriptions (subscriber, watcheduser, status) VALUES (?, ?, ?)");
		    Enumeration i = subscriber.getWatchedUsers();
		    while (i.hasMoreElements()) {
			String watchedUser = (String) i.nextElement();
			int rowCount = -1;
			try {
			    insStmt.setString(1, subscriber.getUsername());
			    insStmt.setString(2, watchedUser);
			    insStmt.setString(3, subscriber.getStatus(watchedUser).toString());
			    if ((rowCount = insStmt.executeUpdate()) != 1) {
				System.out.println("Inserting VALUES (\""
						   + subscriber.getUsername() + "\", \"" + watchedUser + "\", " + subscriber.getStatus(watchedUser).toString() + "); "
						   + "into sip_subscriptions failed - rowCount: " + Integer.toString(rowCount));
			    }
			} catch (NullPointerException npe) {
			    npe.printStackTrace();
			}
		    }
		    error = false;
		} catch (SQLException sqle) {
		    if (!reconnect(sqle)) {
			sqle.printStackTrace();
		    }
		}
	    }
	}
    }
    
    
    /**
     * Only constructs a handler, which loads the properties, loads the driver and opens the
     * connection.
     */
    public static void main(String[] args) {
	
	String USER_ID = "fi.talnemex.mediateam.rotuaari.datamodel.User!test@sip.example";	
	new EntityDBAccessHandler();
    }
}
