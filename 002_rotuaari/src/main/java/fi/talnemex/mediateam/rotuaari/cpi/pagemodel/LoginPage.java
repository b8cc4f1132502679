/*
 * Provides the login page in three ways: with fixed Finnish text, with text from the CPI resource
 * bundle for a locale, or with any heading and content passed in. The first two build the same
 * form, which posts action login with username and password fields to menuServletPath.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import java.util.Locale;
import java.util.ResourceBundle;

public class LoginPage extends AbstractPage {

    /**
     * Uses hard-coded Finnish labels and does not touch the static lang field, so the locale an
     * earlier page set stays in place.
     */
    public LoginPage() {
        setHeading("Sisällöntuotantotyökalun sisäänkirjautuminen");
        setContent(new StringBuffer().append("Tervetuloa käyttämään SmartRotuaari-projektin sisällöntuotantotyökalua. ")
                .append("Jatkaaksesi eteenpäin kirjoita tunnuksesi ja salasanasi alla oleviin kenttiin.<br>")
                .append("<form method=\"post\" action=\"").append(menuServletPath).append("\">")
                .append("<input name=\"action\" value=\"login\" type=\"hidden\">")
                .append("<table border=\"0\"><tr><td><p>")
                .append("Käyttäjätunnus").append(":</p></td><td>")
                .append("<input name=\"username\" type=\"text\"></td></tr>\n")
                .append("<td><p>")
                .append("Salasana").append(":</p></td><td>")
                .append("<input name=\"password\" type=\"password\"></td></tr></table>\n")
                .append("<br>")
                .append("<input type=\"submit\" value=\"")
                .append("Kirjaudu sisään").append("\"></form>")
                .toString());
    }

    public LoginPage(Locale lang) {
        // The trace is printed only when debug exceeds 3, and it calls lang.toString(), so lang
        // must be non-null in that case.
        if (debug > 3) System.out.println(new StringBuffer().append("LoginPage(Locale lang=").append(lang.toString()).append(") {Constructing Object}").toString());
        // Stores the locale in the static lang field, which is shared with the other pages.
        LoginPage.lang = lang;
        // Each label is looked up anew in the bundle; a missing key makes getString throw
        // MissingResourceException, and no page is built.
        setHeading(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Login_title"));
        setContent(new StringBuffer().append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("LoginPageMessage"))
                .append("<form method=\"post\" action=\"").append(menuServletPath).append("\">")
                .append("<input name=\"action\" value=\"login\" type=\"hidden\">")
                .append("<table border=\"0\"><tr><td><p>")
                .append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Username")).append(":</p></td><td>")
                .append("<input name=\"username\" type=\"text\"></td></tr>\n")
                .append("<td><p>")
                .append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Password")).append(":</p></td><td>")
                .append("<input name=\"password\" type=\"password\"></td></tr></table>\n")
                .append("<br>")
                .append("<input type=\"submit\" value=\"")
                .append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Login")).append("\"></form>")
                .toString());
    }

    /**
     * Sets heading and content exactly as given, with no escaping and no bundle lookup.
     */
    public LoginPage(String heading, String content) {
        setHeading(heading);
        setContent(content);
    }

}
