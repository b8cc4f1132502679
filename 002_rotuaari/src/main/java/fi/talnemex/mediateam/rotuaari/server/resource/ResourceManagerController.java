/*
 * Publishes itself as the resourcemanager SOAP service and answers lookups by loading a Java
 * ResourceBundle for a language and country, then copying its keys and strings into a Hashtable.
 * getCategories is getResources with the bundle fixed to resources/categories.
 */
package fi.talnemex.mediateam.rotuaari.server.resource;

import com.protomatter.syslog.Syslog;

import electric.registry.Registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides resource information for
 * the Rotuaari client applications.
 * The categories are read from the
 * <code>resources/categories</code> bundle.
 */

public class ResourceManagerController implements ResourceManager {
  
  public ResourceManagerController() {
    try {
      // A failure to publish is only logged, so the object is still built and usable locally.
      Registry.publish("resourcemanager", this, ResourceManager.class);
      Syslog.info(this, "SOAP interface published succesfully");
    }
    catch (Exception e) {
      Syslog.log(this, e);
    }
  }

  public Hashtable getCategories(String language, String country) {
    return getResources(language, country, "resources/categories");
  }

  public Hashtable getResources(String language, String country, String resourceName) {
    try {
      Locale locale = new Locale(language, country);
      ResourceBundle bundle = ResourceBundle.getBundle(resourceName, locale);
      // getBundle falls back to a less specific bundle when no exact match exists: asking for
      // fi_FI when only a fi bundle exists gives locale fi, and the mismatch is logged at debug
      // level.
      if (!(locale.toString().equals(bundle.getLocale().toString()))) {
        Syslog.debug(this, "Tried to use locale " + locale + " for language " + language + ", country " + country);
        Syslog.debug(this, "But locale " + bundle.getLocale() + " was used!!!!");
      }
      // getKeys also returns keys inherited from parent bundles, so fallback entries appear in the
      // result too.
      Enumeration keys = bundle.getKeys();
      Hashtable table = new Hashtable();
      while (keys.hasMoreElements()) {
        String o = (String)keys.nextElement();
        table.put(o, bundle.getString(o));
      }
      return table;
    }
    catch (Exception e) {
      Syslog.log(this, e);
      // Any failure, such as a missing bundle, gives null instead of an exception, so callers must
      // handle null.
      return null;
    }
  }

  public static void main(String[] args) {
    try {
      ResourceManager rm = (ResourceManager)
      Registry.bind(fi.talnemex.mediateam.rotuaari.util.SOAPUtil.getServerSOAPAddress("resourcemanager"),
        ResourceManager.class);
      System.out.println(rm.getResources("fi", "FI", "resources/categories"));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
