/*
 * Builds a page listing selectable accounts, one link per entry of groups, which maps an account
 * key to its display text; each link goes to the menu servlet with ?account=key.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class AccountSelectionPage extends AbstractPage {
	public AccountSelectionPage(Hashtable groups, Locale lang) {
	  if (debug > 3) System.out.println(
	  	"AccountSelectionPage(Hashtable groups[not printed]"+
	  	", Locale lang="+lang.toString()+") {Constructing Object}");
	  // This sets the static language shared by every page, not just this one.
	  AccountSelectionPage.lang = lang;
	  String welcomeMessage =
		ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Welcome_message");

	  this.content = "<p>"+welcomeMessage+"<p>\n";
	  this.content += "<ul>";
	  // Hashtable enumeration order is unspecified, so the list is not sorted.
	  Enumeration linkKeys = groups.keys();
	  while (linkKeys.hasMoreElements()) {
		  String key = (String)linkKeys.nextElement();
		  this.content += 
		  	"<li>"+
		  	plainLink(
			  (String)groups.get(key),
			  menuServletPath+"?account="+key)+"</li><br>\n";
	  }
	  this.content += "</ul>\n";
	  setHeading(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Account_selection"));
	  setContent(this.content+"</p>");
	}
}
