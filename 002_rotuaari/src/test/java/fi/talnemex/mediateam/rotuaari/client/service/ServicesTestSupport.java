package fi.talnemex.mediateam.rotuaari.client.service;

import electric.registry.Registry;

import fi.talnemex.mediateam.rotuaari.client.TestServer;
import fi.talnemex.mediateam.rotuaari.client.UserReceiver;
import fi.talnemex.mediateam.rotuaari.datamodel.AbstractEntity;
import fi.talnemex.mediateam.rotuaari.datamodel.Entity;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler;
import fi.talnemex.mediateam.rotuaari.server.map.MapManagerController;
import fi.talnemex.mediateam.rotuaari.server.resource.ResourceManagerController;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The client services' tests: RServer's managers in this JVM on a free port (TestServer's, and the map and resource
 * managers), entities of the test's own, and a ServiceContainer as SmartServices is to the services: my user, the
 * entities (the test's own, else from the entity manager), the settings, the other services, the current service;
 * what the services ask of it is recorded. */
public class ServicesTestSupport {
    public static final String U = "svc" + Long.toString(System.nanoTime(), 36);
    public static EntityDBAccessHandler db;
    private static EntityManager entityManager;
    private static final Vector<String> created = new Vector<String>();

    public final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
    public final Properties properties = new Properties();
    public final Hashtable services = new Hashtable();
    public final Hashtable<String, AbstractEntity> entities = new Hashtable<>();
    public User user;
    public final String sessionID;
    public String lastServiceID;
    public Service currentService;
    public SIPUA sipUA;
    /** What the last dialog asked for shows (the dialog itself is not shown). */
    public Component dialog;
    public final ServiceContainer container;

    public static synchronized void start() throws Exception {
        TestServer.start();
        if (db != null) return;
        db = new EntityDBAccessHandler();
        new MapManagerController();
        new ResourceManagerController();
        entityManager = (EntityManager) Registry.bind(SOAPUtil.getServerSOAPAddress("entitymanager"), EntityManager.class);
    }

    public static Vector v(Object... items) {
        return new Vector(Arrays.asList(items));
    }

    /** A new entity in the database, every attribute of it public (users too). */
    public static String add(AbstractEntity e, String name, Location l) throws Exception {
        e.setAttribute("/entity/name", name);
        e.setLocation(l);
        e.setVisibility("/entity", v("PUBLIC"));
        String id = db.addEntity(e, RServer.SYSTEM_ID);
        created.add(id);
        publish(id);
        return id;
    }

    private static void publish(String id) throws Exception {
        Entity stored = db.getEntity(id, RServer.SYSTEM_ID);
        for (Object path : stored.getAttributeNames()) stored.setVisibility((String) path, v("PUBLIC"));
        db.updateEntity(stored, id, RServer.SYSTEM_ID);
    }

    public static String addUser(String name, Location l) throws Exception {
        User u = new User();
        u.setAttribute("/entity/name", name);
        u.setLocation(l);
        u.setVisibility("/entity", v("PUBLIC"));
        String id = db.addUser(name + "@" + TestServer.DOMAIN, "pw", u);
        created.add(id);
        publish(id);
        return id;
    }

    public static void removeAll() {
        for (String id : created) {
            try {
                db.removeEntity(id, RServer.SYSTEM_ID);
            } catch (Exception gone) {
            }
        }
        created.clear();
    }

    /** The components of the type in the container, depth first. */
    public static <T> Vector<T> all(Container c, Class<T> type) {
        Vector<T> found = new Vector<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** A user of the test's own (not in the database). */
    public static User newUser(String name) {
        User u = new User();
        u.setID(User.class.getName() + "!" + name + "@" + TestServer.DOMAIN);
        u.setAttribute("/entity/name", name);
        return u;
    }

    /** The container of a logged-in user at the location, with the shipped settings (a free port of its own); with no
     * name, of no user and session (the test sets its own user and entities). */
    public ServicesTestSupport(String name, Location l) throws Exception {
        String id = name == null ? null : addUser(name, l);
        sessionID = name == null ? null : TestServer.sessions.login(name + "@" + TestServer.DOMAIN, "pw");
        user = (User) entity(id);
        properties.load(ClassLoader.getSystemResourceAsStream("smartservices.properties"));
        properties.setProperty("localsoapport", "" + TestServer.freePort());
        properties.setProperty("applicationpath", System.getProperty("java.io.tmpdir") + "/");
        container = (ServiceContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ServiceContainer.class}, (p, m, a) -> {
                String n = m.getName();
                asked.add(n + (a == null ? "" : " " + a[0]));
                switch (n) {
                    case "getCurrentUser": return user;
                    case "getUser":
                        if (a.length == 1) return entity((String) a[0]);
                        ((UserReceiver) a[1]).receivedUser((User) entity((String) a[0]));
                        return null;
                    case "getPlace": case "getFlyer": return entity((String) a[0]);
                    case "getSessionID": return sessionID;
                    case "getProperties": return properties;
                    case "getService": return services.get(a[0]);
                    case "getAvailableServiceNames": return services.keys();
                    case "getLastServiceID": return lastServiceID;
                    case "getCurrentService": return currentService;
                    case "getSIPUA": return sipUA;
                    case "getServiceGUISize": return new Dimension(240, 233);
                    case "isOnline": return Boolean.TRUE;
                    case "showLocalDialog": case "showGlobalDialog":
                        dialog = (Component) a[0];
                        Dialog d = new Dialog(new Frame());
                        d.add(dialog);
                        return d;
                }
                return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });
    }

    /** The entity as the entity manager gives it to me (my own user object for my id), or null. */
    public Entity entity(String id) {
        if (id == null) return null;
        if (user != null && id.equals(user.getID())) return user;
        if (entities.containsKey(id)) return entities.get(id);
        try {
            return entityManager.getEntity(id, sessionID);
        } catch (Exception e) {
            return null;
        }
    }

    /** The next request that starts with the text, others before it skipped; null after 10 s. */
    public String await(String start) throws InterruptedException {
        for (String s; (s = asked.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (s.startsWith(start)) return s;
        }
        return null;
    }
}
