/*
 * Builds the main menu shown after login. It has a localized heading, followed by the account name
 * when one is given, and a list of three links: flyer handling, place editing and account change.
 * It also stores the locale in the shared static lang field.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import java.util.Locale;
import java.util.ResourceBundle;

public class MainMenuPage extends AbstractPage {

    public MainMenuPage(String account, Locale lang) {
	if (debug>3) System.out.println(new StringBuffer().append("MainMenuPage(String account=")
                .append(account)
                .append(", Locale lang=").append(lang.toString())
                .append(") {Constructing Object}").toString());
        MainMenuPage.lang = lang;
        String heading = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("ContentProviding");
        // With account demo, the heading becomes the ContentProviding text, then " - ", then demo;
        // a null account leaves the bare label.
        if (account!=null) heading=new StringBuffer().append(heading).append(" - ").append(account).toString();
        setHeading(heading);

        setContent(new StringBuffer().append("<p>")
                .append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("ChooseFunction"))
                .append("<br><br>\n<ul>\n")
                .append("<li>")
                .append(plainLink(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyerHandling"), flyerServletPath)).append("</li><br>\n")
                .append("<li>")
                .append(plainLink(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PlaceEditing"), placeServletPath)).append("</li><br>\n")
                .append("<li>")
                .append(plainLink(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("ChangeAccount"), new StringBuffer().append(menuServletPath).append("?action=change").toString()))
                .append("</li></ul>\n")
                .append("<br>\n</p>\n")
                .toString());
    }

}
