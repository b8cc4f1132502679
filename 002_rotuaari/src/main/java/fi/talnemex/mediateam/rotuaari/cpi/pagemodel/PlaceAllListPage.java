/*
 * Lists place names given as plain strings, each row showing the HTML-escaped name and one Edit
 * link whose query carries the URL-encoded name under action=editallplaces. The constructor sets
 * the locale, admin flag and heading, then builds either the table or a NoPlacesDefined message.
 * It finishes with a link back to the front page menu. Rows depend only on the name, and the admin
 * flag adds nothing to them.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class PlaceAllListPage extends AbstractPage {

	public PlaceAllListPage(Vector places, boolean isAdmin, Locale lang) {
		if (super.debug > 3)
			System.out.println("PlaceAllListPage(Vector places[], " + "boolean isAdmin=" + isAdmin + ", Locale lang="
					+ lang.toString() + ") {Constructing Object}");

		PlaceAllListPage.lang = lang;
		// createRow reads pageLang, so it is set before any row is built.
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
				// Here the vector holds names rather than Place objects, so each element is cast
				// to String.
				String name = (String) list.next();
				sb.append(createRow(name));
			}
			sb.append("</table><br><div/>\n");
		} else {
			sb.append("<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("NoPlacesDefined")
					+ ".</p>");
		}

		sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("BackToCPIFrontPage"),
				menuServletPath)
				+ "\n");

		content = sb.toString();
	}

	/**
	 * The escaped name is used as the visible text and the URL-encoded name as the
	 * editallplacename parameter in the link.
	 */
	private String createRow(String name) {

		// The raw name is kept because the link must be encoded from the unescaped text: Cafe &
		// Bar becomes Cafe+%26+Bar in the link but Cafe &amp; Bar in the markup.
		String rawName = name;
		name = escapeHtml(name);
		StringBuffer sb = new StringBuffer();

		sb.append("<tr><td><div class=\"small\">" + name + "&nbsp;&nbsp;<br>");
		sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("Edit"),
				placeServletPath + "?action=editallplaces&editallplacename=" + encodeUrl(rawName)));
		sb.append("&nbsp;");
		sb.append("</div></td></tr>\n");
		return sb.toString();
	}

	private static String encodeUrl(String s) {
		if (s == null)
			return null;
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this wrap into an unchecked
			// exception is not expected to run.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Escapes the five characters that can break element text or a quoted attribute. For example,
	 * A&B becomes A&amp;B. A null input returns null.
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
