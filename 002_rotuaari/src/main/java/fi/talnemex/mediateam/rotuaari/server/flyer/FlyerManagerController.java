package fi.talnemex.mediateam.rotuaari.server.flyer;

import com.protomatter.syslog.Syslog;

import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XMLDecl;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedWriter;

import fi.talnemex.mediateam.rotuaari.datamodel.Condition;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.FlyerQueryDefinition;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.server.SIPUserManager;
import fi.talnemex.mediateam.rotuaari.server.UserChangeListener;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccess;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that contains methods required to send flyer information to clients.
 *
 */
public class FlyerManagerController implements UserChangeListener {
    private SessionManager sessionManager;
    private SIPUserManager userManager;
    private EntityDBAccess entityDBAccess;
    private FlyerHistory sendingHistory;
    /**
     * The time (in milliseconds) the server has to wait between each flyer
     * dispatching to a given user.
     */
    private int minimumIntervalBetweenFlyers = 30000;

    /**
     * Constructs a new flyer manager
     * 
     * @param sessionManager SessionManager currently running
     * @param userManager SIP user manager used to send messages to users
     * @param properties Properties to configure the flyer sending service
     */
    public FlyerManagerController(SessionManager sessionManager, SIPUserManager userManager, Properties properties) {
        this.sessionManager = sessionManager;
        this.userManager = userManager;
        // Registers for user changes, so userChanged and messageReceived are called by the user
        // manager.
        this.userManager.addUserChangeListener(this);
        this.entityDBAccess = new EntityDBAccessHandler();
        // The history lives only in this controller's memory, so a new controller starts with no
        // interval limits.
        this.sendingHistory = FlyerHistory.getInstance();
    }

    /**
     * Method that sends a flyer to a specific user.
     *
     * @param flyerID The entityID of the flyer to be sent
     * @param userID The userID of the user to whom the flyer will be sent
     */
    public void sendFlyer(String flyerID, String userID) {
        try {
            Syslog.debug(this,"sendFlyer(\"" + flyerID + "\"" + "\"" + 
                         userID + "\",u)");
            Vector flyerIDs = new Vector();
            flyerIDs.add(flyerID);
            // Reads the user with its own ID as reader, and sends to its SIP name (the id after '!').
            User u = (User)entityDBAccess.getEntity(userID, userID);
            sendFlyers(flyerIDs, userID.substring(userID.lastIndexOf('!') + 1), u);
        } catch (Exception e) {
            Syslog.log(this,e);
        }
    }

    /**
     * Method that is called when a user changes. This asks the local entity
     * database of flyers that are near the user and sends the matching
     * flyers to the user.
     *
     * @param userName User that has changed
     * @param u The changed user
     */
    public void userChanged(String userName,User u) {
        Syslog.debug(this,"userChanged(\"" + userName + "\"");
        // The entity manager itself never receives flyers
        if (userName.equals(RServer.SIP_ID)) {
            return;
        }
        FlyerQueryDefinition query = new FlyerQueryDefinition();
        // Stays 0 unless the attribute is a Double or a numeric String; 0 or a negative value
        // means no query is made.
        double rangeValue = 0;
        try {
            Object range = u.getAttribute("/entity/flyer/range");
            if (range instanceof Double) {
                rangeValue = ((Double)range).doubleValue();
            }
            if (range instanceof String) {
                try {
                   rangeValue = Double.parseDouble((String)range); 
                } catch (NumberFormatException nfe) {
                    Syslog.debug(this,"User " + userName + "'s /entity/flyer/"
                                 +"range value was " + range + ", can't send " +
                                 "flyers");
                   return;
                }
          }            
        } catch (NullPointerException npe) {
            // Reached when u is null or the attribute lookup throws; nothing is sent.
            Syslog.debug(this,"User " + userName + " did not have attribute " +
                         "/entity/flyer/range! Can't send flyers...");
            return;
        }
        // A Vector is used as is, and a String is split on whitespace ("fi en" gives [fi, en]).
        // Any other type leaves the list empty.
        Object lang = u.getAttribute("/entity/contentLanguages");
        Vector languages = null;
        if (lang != null) {
            if (lang instanceof Vector) {
                languages = (Vector)lang;
            }
            if (lang instanceof String) {
                languages = new Vector();
                StringTokenizer st = new StringTokenizer((String)lang);
                while (st.hasMoreTokens()) {
                    languages.add(st.nextToken());
                }
            }
        }
        if (languages == null) {
            languages = new Vector();
        }
        // Needs both a positive range and at least one language; otherwise nothing is queried or
        // sent.
        if (rangeValue > 0 && languages.size() > 0) {
            query.setFlyerQuery(u.getLocation(), rangeValue,
                                languages);
            // The query runs with the entity manager as reader, not the user.
            Vector entityIDs = entityDBAccess.query(query, RServer.SYSTEM_ID);
            Syslog.debug(this,"Found flyers: " + entityIDs);
            sendFlyers(entityIDs, userName, u);
        }
    }

    /**
     * Goes through a list of flyer IDs and picks the flyers that can be sent
     * to the user. If no flyers are sent to the user, no SIP message is
     * generated and the client isn't bothered at all.
     *
     * @param flyerIDs List of flyers that should be checked and sent to user
     * 
     * @param userName username of the user
     *
     * @param u User object to which flyers will be sent
     */
    private void sendFlyers(Vector flyerIDs, String userName, User u) {
        /*
         * Check first if enough time has passed since the last flyer
         * sending.
         */
        FlyerEvent fe = sendingHistory.getLastFlyerEvent(u.getID());
        Syslog.debug(this,"last flyer event " + fe);
        // Throttles by the user's last sent flyer. For example, last sent at 10:00:00 and called
        // at 10:00:20 gives 20000 < 30000 ms, so nothing is sent.
        if (fe != null) {
            Date lastSent = fe.getSentDate();
            if (System.currentTimeMillis() - lastSent.getTime() < 
                minimumIntervalBetweenFlyers) {
                Syslog.debug(this,"Timelimit - don't send flyers to " + 
                             u.getAttribute("/entity/username"));
                return;
            }
        }

        // Missing lists count as empty. These local copies are only read, never written back to
        // the user.
        Vector received = (Vector)u.getAttribute("/entity/flyer/received");
        if (received == null) {
            received = new Vector();
        }
        Hashtable pending = (Hashtable)u.getAttribute("/entity/flyer/pending");
        if (pending == null) {
            pending = new Hashtable();
        }
        Vector discarded = (Vector)u.getAttribute("/entity/flyer/discarded");
        if (discarded == null) {
            discarded = new Vector();
        }
        boolean found = false;
outerloop:
        for (Iterator ids = flyerIDs.iterator(); ids.hasNext();) {
            String id = (String)ids.next();
            Syslog.debug(this,id);
            // IDs without this prefix stay in flyerIDs untouched and don't set found.
            if (id.startsWith("fi.talnemex.mediateam.rotuaari.datamodel.Flyer")) {
                // Check user's received, discarded and pending lists
                // and exclude flyers which are in those lists
                boolean alreadySent = false;
                // Pending is checked first. A pending flyer is resent only when every condition in
                // its pending table now holds.
                if (pending.containsKey(id)) {
                    Syslog.debug(this, "Flyer " + id + " in pending");
                    alreadySent = !checkConditions(u, 
                                                   ((Hashtable)pending.get(id))
                                                   .elements());
                } else if (received.contains(id)) {
                    alreadySent = true;
                    Syslog.debug(this, "Flyer " + id + " in received");
                } else if (discarded.contains(id)) {
                    Syslog.debug(this, "Flyer " + id + " in discarded");
                    alreadySent = true;
                }
                if (alreadySent) {
                    // Removes through the iterator, so the caller's Vector itself shrinks.
                    ids.remove();
                    continue outerloop;
                }

                /*
                 * If the flyer is ok so far, check also its conditions
                 */
                boolean cond = true;
                try {
                    String uid = u.getID();
                    Flyer f = (Flyer)entityDBAccess.getEntity(id, uid);
                    /*
                     * Flyer's place shouldn't be user's ignored places list.
                     * If /entity/place tag isn't present in Flyer, the check
                     * isn't done at all.
                     */
                    Vector ignoredPlacesList = (Vector)u.getAttribute(
                                                    "/entity/flyer/ignoredplaces");
                    if (ignoredPlacesList != null) {
                        // The place check runs only when the user has an ignore list and the flyer
                        // has a place.
                        String placeID = (String)f.getAttribute("/entity/place");
                        if (placeID != null && ignoredPlacesList.contains(placeID)) {
                            Syslog.debug(this,"Place " + placeID + " in ignore list: " +
                                "don't send flyer " + id);
                            cond = false;
                        }
                    }
                    if (cond) {
                        Vector conditions = (Vector)f.getAttribute(
                            "/entity/conditions");
                        if (conditions != null) {
                            cond = checkConditions(u, conditions.elements());
                        } else {
                            Syslog.debug(this,"Flyer " + id + " does not contain" +
                                         " sending conditions - sending it " +
                                         "unconditionally :)");
                        }
                    }
                } catch(Exception ex) {
                    System.out.println("Error in checking flyer conditions");
                    Syslog.log(this,ex);
                    cond = false;
                }
                Syslog.debug(this,"Flyer " + id + " conditions check result for "
                             + "user " + userName + ": " + cond);
                if (!cond) {
                    ids.remove();
                    continue outerloop;
                }
                found = true;
            }
        }
        // found means at least one flyer passed, so the list is non-empty and the first next()
        // below cannot fail.
        if(found) {
            /*
             * 1. Generate a list of flyers from the flyerID list
             * 2. Send the list to the user
             *
             * Only the first remaining item of the list is sent.
             */
            Iterator ids = flyerIDs.iterator(); 
            // Keeps only the first remaining ID. For example, [A, B, C] becomes [A].
            ids.next(); // Skip one item
            while (ids.hasNext()) {
                ids.next();
                ids.remove();
            }
            Document doc = new Document();
            doc.addChild(new XMLDecl("1.0", "UTF-8"));
            Element root = doc.setRoot("flyers");
            root.addChild(new Comment("Contains flyer ids"));
            try {
                IWriter writer = new EncodedWriter(root);
                // Encodes the remaining IDs under the "flyers" root.
                writer.writeObject(flyerIDs);
            } catch (Exception e) {
                Syslog.log(this,e);
                // If encoding fails, nothing is sent and nothing is recorded, so the interval is
                // not restarted.
                return;
            }
            // Send a MESSAGE to the specified user
            userManager.sendMessage(userName, 
               "fi.talnemex.mediateam.rotuaari.server.flyer", 
                doc.toString());
            // Record the sent flyers in the sending history
            Iterator i = flyerIDs.iterator();
            // Records one event per sent ID, timestamped now; this starts the next 30000 ms wait.
            while (i.hasNext()) {
                String fid = (String)i.next();
                sendingHistory.addEvent(new FlyerEvent(new Date(), u.getID(),
                                        fid));
            }
            Syslog.debug(this,"Sent " + flyerIDs.size() + " flyers");
        }
    }

    /**
     * Checks if user u satisfies every condition o in conditions.
     *
     * @return true if all conditions are satisfied
     */
    private boolean checkConditions(User u, Enumeration conditions) {
        // Returns false at the first unfulfilled condition. An empty enumeration gives true.
        while(conditions.hasMoreElements()) {
            Object o = conditions.nextElement(); 
            try {
                Condition c = (Condition)o;
                if(c.isFulfilled(u)) {
                    Syslog.debug(this, "Condition " + c +
                                 " fulfilled for user ");
                } else {
                    Syslog.debug(this, "Condition " + c +
                                 " NOT fulfilled for user ");
                    return false;
                }
            } catch(ClassCastException cce) {
                // Elements that aren't Conditions are skipped, not treated as failing.
                Syslog.debug(this, o + " is not a Condition!");
            } catch (NullPointerException npe) {
                // A condition that throws NullPointerException is ignored, and checking continues.
                Syslog.error(this,"Exception in checking " + o + ", ignoring the" +
                             " condition");
                Syslog.log(this,npe);
            }
        }
        return true;
    }

    /**
     * When a client sends user feedback to the flyer manager
     */
    public void messageReceived(String userID, String message, String callID) {
        // Feedback is only logged; nothing else is done with it.
        Syslog.debug(this,"messageReceived from " + userID + ":");
        Syslog.debug(this,message);
    }
}
