package fi.talnemex.mediateam.rotuaari.client.service;

import fi.talnemex.mediateam.rotuaari.client.UserReceiver;
import fi.talnemex.mediateam.rotuaari.datamodel.AbstractEntity;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPUA;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Properties;

/** The part of SmartServices that the services' tests need: users and places by ID, the current user, settings. */
public class TestContainer {
    public final Hashtable<String, AbstractEntity> entities = new Hashtable<>();
    public final Properties properties = new Properties();
    public User currentUser;
    public SIPUA sipUA;
    public Service currentService;
    public String status;

    public static User user(String name) {
        User u = new User();
        u.setID(User.class.getName() + "!" + name + "@sip.server.example");
        u.setAttribute("/entity/name", name);
        return u;
    }

    /** Everything else answers null (false for a boolean). */
    public ServiceContainer proxy() {
        return (ServiceContainer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServiceContainer.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getCurrentUser": return currentUser;
                case "getProperties": return properties;
                case "getSIPUA": return sipUA;
                case "getCurrentService": return currentService;
                case "getPlace": return entities.get(a[0]);
                case "showStatusText": status = (String) a[0]; return null;
                case "getUser":
                    if (a.length == 1) return entities.get(a[0]);
                    ((UserReceiver) a[1]).receivedUser((User) entities.get(a[0]));
                    return null;
                default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }
}
