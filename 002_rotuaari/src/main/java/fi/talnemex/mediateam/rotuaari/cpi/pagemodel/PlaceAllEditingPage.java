package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.util.Locale;
import java.util.ResourceBundle;

public class PlaceAllEditingPage extends AbstractPage {
	public PlaceAllEditingPage(Place place, Locale lang) {
		// The trace runs only at debug levels above 3 and calls lang.toString(), so a null locale
		// fails here before any attribute is read.
		if (super.debug > 3)
			System.out.println("FlyerListPage(Place p[not printed], " + "Locale lang=" + lang.toString()
					+ ") {Constructing Object}");

		// lang is assigned through the class name, so it is a static field shared by every page
		// built on AbstractPage, and this constructor changes it for all of them.
		PlaceAllEditingPage.lang = lang;

		String id = (String) place.getAttribute("/entity/id");
		String placename = (String) place.getAttribute("/entity/name");
		String description = (String) place.getAttribute("/entity/description");
		String imageurl = (String) place.getAttribute("/entity/imageurl");
		// Only the two image URLs default to an empty string, giving their img tags an empty src;
		// other missing text attributes stay null and appear as the word null in the table.
		if (imageurl == null) {
			imageurl = "";
		}

		String logourl = (String) place.getAttribute("/entity/logourl");
		if (logourl == null) {
			logourl = "";
		}
		String address = (String) place.getAttribute("/entity/address");
		String url = (String) place.getAttribute("/entity/url");
		String category = (String) place.getAttribute("/entity/category");
		String keywords = (String) place.getAttribute("/entity/keywords");
		Location location = (Location) place.getAttribute("/entity/location");
		// These strings feed only the bracketed Location row, longitude first: a location at
		// longitude 25.47 and latitude 65.01 shows as [25.47:65.01].
		String longitude = "N/A";
		String latitude = "N/A";
		try {
			// A missing location leaves both values as N/A, matching the admin rows below.
			if (location != null) {
				longitude = Double.toString(location.getLongitude());
				latitude = Double.toString(location.getLatitude());
			}
		} catch (Exception ex) {
			// Any exception from the getters is printed and swallowed; if only getLatitude fails,
			// longitude keeps its number while latitude stays N/A.
			ex.printStackTrace();
		}
		String shelf = (String) place.getAttribute("/entity/shelf");

		// The id written to the hidden field comes from getID(), replacing the /entity/id
		// attribute read above.
		id = place.getID();

		// Translate the category key; keep the raw value if no translation exists
		ResourceBundle bundle = ResourceBundle.getBundle("resources/place_categories", lang);
		// A null category also throws here and is caught, so it stays null.
		try {
			category = bundle.getString(category);
		} catch (Exception ex) {
		}

		// Escaping comes after translation so the translated category text is escaped too;
		// longitude and latitude are not escaped because Double.toString yields only digits,
		// signs, a point, E, or NaN and Infinity.
		id = escapeHtml(id);
		placename = escapeHtml(placename);
		description = escapeHtml(description);
		imageurl = escapeHtml(imageurl);
		logourl = escapeHtml(logourl);
		address = escapeHtml(address);
		url = escapeHtml(url);
		category = escapeHtml(category);
		keywords = escapeHtml(keywords);

		// The heading and every label below use the CPI bundle with the constructor's locale; a
		// missing key throws MissingResourceException and no content is set.
		setHeading(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PlaceProperties"));
		String newContent = "<form action=\"" + placeServletPath + "\" method=\"post\">\n"
				+ "<input type=\"hidden\" name=\"action\" value=\"save\">\n" + "<input type=\"hidden\" name=\"id\" value=\""
				+ id + "\">\n"
				+ "<strong><u><a href=\""+placeServletPath+"?action=common\">" 
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("CommonAttributes")
				+ "</a></u></strong>" + "<table cellspacing=\"5\" border=\"0\">\n" + "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Name")
				+ ":</div></td><td valign=\"top\"><div>" + placename + "</div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Description")
				+ ":</div></td><td valign=\"top\"><div>" + description + "</div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Image")
				+ ":</div></td><td valign=\"top\"><div>" + imageurl + "&nbsp;<img align=\"top\" src=\"" + imageurl
				+ "\"></div></td></tr>\n" + "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Logo")
				+ ":</div></td><td valign=\"top\"><div>" + logourl + "&nbsp;<img align=\"top\" src=\"" + logourl
				+ "\"></div></td></tr>\n" + "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Address")
				+ ":</div></td><td valign=\"top\"><div>" + address + "</div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Location")
				+ ":</div></td><td valign=\"top\"><div>" + "[" + longitude + ":" + latitude + "]" + "</div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("URL")
				+ ":</div></td><td valign=\"top\"><div>" + url + "</div></td></tr>\n" + "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("TypeOfService")
				+ ":</div></td><td valign=\"top\"><div>" + category + "</div></td></tr>\n"
				+ "<tr><td valign=\"top\"><div>"
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Keywords")
				+ "</div></td><td valign=\"top\"><div>" + keywords + "</div></td></tr>\n" + "</table>" + "<br>\n";

		// Admin properties
		if (admin) {
			// admin is inherited and not assigned in this constructor, so whether this section
			// appears depends on its value when the page is built.
			newContent += "<strong><u><a href=\""+placeServletPath+"?action=location\">" 
					+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Location")
					+ "</a></u></strong>" + "<table border=\"0\">";
			// The raw doubles are appended with fixed suffixes, latitude first: 65.01 and 25.47
			// render as 65.01N and 25.47E, and altitude has no suffix.
			if (location != null) {
				newContent += "<tr><td valign=\"top\"><div>"
						+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Latitude")
						+ ":</div></td><td valign=\"top\"><div>" + location.getLatitude() + "N" + "</div></td></tr>\n"
						+ "<tr><td valign=\"top\"><div>"
						+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Longitude")
						+ ":</div></td><td valign=\"top\"><div>" + location.getLongitude() + "E"
						+ "</div></td></tr>\n" + "<tr><td valign=\"top\"><div>"
						+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Altitude")
						+ ":</div></td><td valign=\"top\"><div>" + location.getAltitude() + "</div></td></tr>\n";
			} else {
				newContent += "<tr><td valign=\"top\"><div>"
						+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Latitude")
						+ ":</div></td><td valign=\"top\"><div>" + "N/A" + "</div></td></tr>\n"
						+ "<tr><td valign=\"top\"><div>"
						+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Longitude")
						+ ":</div></td><td valign=\"top\"><div>" + "N/A" + "</div></td></tr>\n"
						+ "<tr><td valign=\"top\"><div>"
						+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Altitude")
						+ ":</div></td><td valign=\"top\"><div>" + "N/A" + "</div></td></tr>\n";
			}
			newContent += "</table>";
		}// end admin

		// The Save button posts the hidden action and id fields; the back link is added after the
		// form closes, so it is not part of the submission.
		newContent += "<br><input type=\"submit\" name=\"Submit\" value=\""
				+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Save")
				+ "\"><br>\n" + "</form><div/>\n"
				+ link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("BackToPlaceList"),
						placeServletPath);

		setContent(newContent);
	}

	/**
	 * Escapes the five characters that can break element text or a quoted attribute. For example,
	 * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		// The buffer starts at the input length and grows as entities lengthen the text: each &
		// adds four characters and each double quote five.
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
