/*
 * Renders a vector of Place objects as an HTML table in which each row shows the escaped name and
 * address with an Edit link, plus a Remove link for administrators. The constructor stores the
 * locale and admin flag before the loop because createRow reads pageLang and admin for every row.
 * An empty vector yields a NoPlacesDefined message instead of a table. Admins also get a link to
 * the allplaces action ahead of the link back to the front page, and the finished markup goes into
 * the inherited content field.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class PlaceAllListIteratePage extends AbstractPage {

	public PlaceAllListIteratePage(Vector places, boolean isAdmin, Locale lang) {
		if (super.debug > 3)
			System.out.println("PlaceListPage(Vector places[], " + "boolean isAdmin=" + isAdmin + ", Locale lang="
					+ lang.toString() + ") {Constructing Object}");

		// lang is static, so this assignment reaches every AbstractPage; createRow reads pageLang
		// instead, so that must be set before any row is built.
		PlaceAllListIteratePage.lang = lang;
		pageLang = lang;

		StringBuffer sb = new StringBuffer();
		Iterator list = places.iterator();
		admin = isAdmin;
		heading = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PlaceAllListHeading");

		sb.append("<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang)
				.getString("PlaceModifyingInstructions") + "</p>\n");

		if (places.size() > 0) {
			sb.append("<table frame=\"hsides\" cellpadding=\"5\" cols=\"1\"><tr><th align=\"left\">"
					+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Name")
					+ "</th></tr>\n");
			while (list.hasNext()) {
				// Each element must be a Place; any other type throws ClassCastException and the
				// page is left without content.
				Place place = (Place) list.next();
				sb.append(createRow(place));
			}
			sb.append("</table><br><div/>\n");
		} else {
			sb.append("<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("NoPlacesDefined")
					+ ".</p>");
		}

		if (admin) {
			sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("AllPlaces"),
					placeServletPath + "?action=allplaces") + "<br>\n");
		}

		sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("BackToCPIFrontPage"),
				menuServletPath)
				+ "\n");

		content = sb.toString();
	}

	private String createRow(Place place) {

		String id = (String) place.getAttribute("/entity/id");
		String name = (String) place.getAttribute("/entity/name");
		String address = (String) place.getAttribute("/entity/address");
		// Only the address defaults to empty; a null id or name passes through escapeHtml
		// unchanged and is concatenated as the text null.
		if (address == null) {
			address = "";
		}
		id = escapeHtml(id);
		name = escapeHtml(name);
		address = escapeHtml(address);
		StringBuffer sb = new StringBuffer();

		sb.append("<tr><td><div class=\"small\">" + name + "&nbsp;&nbsp;<br>" + address + "&nbsp;<br>");
		// For a place with id 42 the Edit link targets placeServletPath?action=edit&placeid=42,
		// and the admin Remove link is the same with action=delete.
		sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("Edit"),
				placeServletPath + "?action=edit&placeid=" + id));
		sb.append("&nbsp;");
		if (admin) {
			sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("Remove"),
					placeServletPath + "?action=delete&placeid=" + id));
		}

		sb.append("</div></td></tr>\n");
		return sb.toString();
	}

	/**
	 * Escapes the five characters that can break element text or a quoted attribute. For example,
	 * O'Neil becomes O&#39;Neil. A null input returns null.
	 */
	private static String escapeHtml(String s) {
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
