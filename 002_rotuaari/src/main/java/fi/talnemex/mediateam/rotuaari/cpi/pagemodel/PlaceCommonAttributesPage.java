/*
 * Builds an editable HTML form for one Place's common attributes, prefilled with its current
 * values and posting action=edit to placeServletPath. The constructor turns each missing text
 * attribute except category into an empty string. It HTML-escapes the values so they can sit
 * inside value attributes and the textarea, and labels the rows from the CPI bundle. The category
 * row is a select built by getSelect from the place_categories bundle, whose option values are
 * bundle keys and whose labels are their translations. The heading joins the escaped name with
 * fixed text, and the submit caption is fixed text, not a bundle lookup.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.CPIManagerHandler;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This page neither sets lang nor checks debug. Every bundle lookup here uses the locale passed
 * to the constructor.
 */
public class PlaceCommonAttributesPage extends AbstractPage {
	public PlaceCommonAttributesPage(Place place, Locale lang) {
		// getSelect reads pageLang rather than the constructor parameter, so this assignment must
		// come before the content is built.
		pageLang = lang;
		String id = (String) place.getAttribute("/entity/id");
		String placename = (String) place.getAttribute("/entity/name");
		// Defaulting to empty keeps the word null out of the input boxes and textarea; category
		// gets no default because getSelect copes with null.
		if (placename == null) {
			placename = "";
		}
		String description = (String) place.getAttribute("/entity/description");
		if (description == null) {
			description = "";
		}
		String imageurl = (String) place.getAttribute("/entity/imageurl");
		if (imageurl == null) {
			imageurl = "";
		}
		String logourl = (String) place.getAttribute("/entity/logourl");
		if (logourl == null) {
			logourl = "";
		}
		String address = (String) place.getAttribute("/entity/address");
		if (address == null) {
			address = "";
		}
		String url = (String) place.getAttribute("/entity/url");
		if (url == null) {
			url = "";
		}
		String category = (String) place.getAttribute("/entity/category");
		String keywords = (String) place.getAttribute("/entity/keywords");
		if (keywords == null) {
			keywords = "";
		}
		Location location = (Location) place.getAttribute("/entity/location");

		id = place.getID();
		CPIManagerHandler.instance();

		placename = escapeHtml(placename);
		description = escapeHtml(description);
		imageurl = escapeHtml(imageurl);
		logourl = escapeHtml(logourl);
		address = escapeHtml(address);
		url = escapeHtml(url);
		keywords = escapeHtml(keywords);

		// The heading uses the escaped name, so a name such as A&B appears as A&amp;B in the
		// markup and A&B on screen.
		this.heading = placename + " - " + "Yleiset ominaisuudet";
		// The input names place_name, thetext, imageurl, logourl, address, url, category and
		// keywords are what the POST carries, so renaming one changes the request that
		// placeServletPath receives.
		this.content = "<form action=\"" + placeServletPath + "\" method=\"POST\">"
				+ "<input type=\"hidden\" name=\"action\" value=\"edit\">"
				+ "<table cellspacing=\"5\" border=\"0\">\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Name")
				+ ":</div></td><td valign=\"top\"><div><input name=\"place_name\" type=\"text\" size=\"40\" value=\""
				+ placename
				+ "\"></div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Description")
				+ ":</div></td><td valign=\"top\"><div><textarea rows=\"4\" cols=\"30\" name=\"thetext\">"
				+ description
				+ "</textarea></div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Image")
				+ ":</div></td><td valign=\"top\"><div><input name=\"imageurl\" type=\"text\" size=\"40\" value=\""
				+ imageurl
				+ "\">&nbsp;<img align=\"top\" src=\""
				+ imageurl
				+ "\"></div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Logo")
				+ ":</div></td><td valign=\"top\"><div><input name=\"logourl\" type=\"text\" size=\"40\" value=\""
				+ logourl
				+ "\">&nbsp;<img align=\"top\" src=\""
				+ logourl
				+ "\"></div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Address")
				+ ":</div></td><td valign=\"top\"><div><input name=\"address\" size=\"40\" value=\""
				+ address
				+ "\"></div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("URL")
				+ ":</div></td><td valign=\"top\"><div><input name=\"url\" size=\"40\" value=\""
				+ url
				+ "\"></div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("TypeOfService")
				+ ":</div></td>"
				+ "<td valign=\"top\">"
				+ "<div>"
				+ getSelect(category)
				+ "</div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Keywords")
				+ "</div></td><td valign=\"top\"><div><input name=\"keywords\" size=\"40\" value=\""
				+ keywords + "\"></div></td></tr>\n" +
				"<tr><td><input type=\"submit\" value=\""+
				"Muuta"+"\"></td></tr>" +
				"</table>"
				+ "</form>";
	}

	/**
	 * selected may be null, in which case no option is marked selected.
	 */
	private String getSelect(String selected) {
		StringBuffer buf = new StringBuffer();
		buf.append("<select name=\"category\">");
		// This reads the locale passed to the constructor.
		ResourceBundle bundle = ResourceBundle.getBundle("resources/place_categories", pageLang);
		// getKeys also returns keys from parent bundles in the locale chain, so a key present only
		// in the base file still becomes an option.
		Enumeration keys = bundle.getKeys();
		Vector vector = new Vector();
		while (keys.hasMoreElements())
			vector.addElement(keys.nextElement());

		// Keys are copied into an array so Arrays.sort can order them; each key is also printed to
		// standard output.
		String[] alla = new String[vector.size()];
		System.out.println("printing all categories !!! ");
		for (int i = 0; i < alla.length; i++) {
			alla[i] = (String) vector.elementAt(i);
			System.out.println(alla[i]);
		}

		// Options are listed in sorted key order
		Arrays.sort(alla);

		for (int i = 0; i < alla.length; i++) {
			// Matching ignores case, so a stored category cafe selects the option with key Cafe;
			// if two keys differ only in case, both are marked selected.
			if (alla[i].equalsIgnoreCase(selected)) {
				// The option value is the key and the visible text its translation, so the form
				// submits the key, not the translated word.
				buf.append("<option value=\"" + alla[i] + "\" selected>" + bundle.getString(alla[i]));
			} else {
				buf.append("<option value=\"" + alla[i] + "\">" + bundle.getString(alla[i]));
			}
		}

		buf.append("</select>");

		return buf.toString();

	}

	/**
	 * Escapes the five characters that can break element text or a quoted attribute, which matters
	 * most for the value="..." inputs. For example, say "hi" becomes say &quot;hi&quot;. A null
	 * input returns null.
	 */
	private static String escapeHtml(String s) {
		// Both the value attributes and the textarea use this, so a description containing
		// </textarea> stays inside the box as text.
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
