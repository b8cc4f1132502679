/*
 * Builds the localized list of places. It holds instructions, a search form for admins only, and a
 * table with one row per Place that has an Edit link for everyone plus Remove and Relocate links
 * for admins. The constructor sets pageLang and admin before it iterates, because createRow reads
 * both for each row. Admins also get links to create a place and to list all places, and everyone
 * gets a link back to the CPI front page. The heading and content are assigned directly to the
 * inherited fields.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class PlaceListPage extends AbstractPage
{
	public PlaceListPage()
	{
	}

	public PlaceListPage(Vector places, boolean isAdmin, Locale lang)
	{
		if (debug > 3) System.out.println("PlaceListPage(Vector places[], boolean isAdmin="+isAdmin+", Locale lang=" + lang.toString() + ") {Constructing Object}");
		// createRow picks its labels through pageLang. The class-qualified lang is the static
		// locale shared across instances.
		PlaceListPage.lang = lang;
		pageLang = lang;
		StringBuffer sb = new StringBuffer();
		
		// places must not be null, since its iterator is taken here.
		Iterator list = places.iterator();
		
		admin = isAdmin;
		
		heading = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PlaceListHeading");
		
		if(admin)
		{
			// The search form uses GET against the fixed path /cpi/place, not placeServletPath,
			// and sends action=query with the typed text as query.
			sb.append( 
				"<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", 
						lang).getString("PlaceQueryInstructions") + "</p>" +
				"<form action=\"/cpi/place\" method=\"GET\">"+
				"<input type=\"hidden\" name=\"action\" value=\"query\">"+
				"<input type=\"text\" name=\"query\">"+
				"<input type=\"submit\" value=\""+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Search")+"\">"+
				"</form>");
		}
		sb.append( 
			"<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", 
					lang).getString("PlaceModifyingInstructions") + "</p>\n");
		// An empty Vector gives the NoPlacesDefined message instead of an empty table.
		if(places.size() > 0)
		{
			sb.append("<table frame=\"hsides\" cellpadding=\"5\" cols=\"1\"><tr><th align=\"left\">"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Name")+"</th></tr>\n");
			while(list.hasNext())
			{
				// Each element must be a Place, or the cast throws ClassCastException.
				Place place = (Place)list.next();
				sb.append(createRow(place));
			}
			sb.append("</table><br><div/>\n");
		}
		else
		{
			sb.append("<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("NoPlacesDefined") + ".</p>");
		}
		if (admin) sb.append(
			link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PlaceCreation"),placeServletPath+"?action=creation")+
			"<br>\n");
		if (admin) sb.append(
					link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("AllPlaces"),placeServletPath+"?action=allplaces")+
					"<br>\n");
		sb.append(
				link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("BackToCPIFrontPage"),menuServletPath)+
				"\n");
		content = sb.toString();
	}

	private String createRow(Place place)
	{
		// Only the id and name attributes are used. The name is escaped for display, and the id is
		// appended to each link's query string as placeid.
		String id = (String)place.getAttribute("/entity/id");
		String name = (String)place.getAttribute("/entity/name");
		StringBuffer sb = new StringBuffer();
		sb.append("<tr><td><div class=\"small\">" + encodeHtmlText(name) +"&nbsp;&nbsp;<br>");
		sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("Edit"),placeServletPath+"?action=edit&placeid="+id));
		sb.append("&nbsp;");
		// Remove and Relocate appear only for admins, while every user gets Edit.
		if (admin) sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("Remove"),placeServletPath+"?action=delete&placeid="+id));
		if (admin) sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("Relocate"),placeServletPath+"?action=location&placeid="+id));
		sb.append( "</div></td></tr>\n");
		return sb.toString();
	}

	private static String encodeHtmlText(String s)
	{
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
