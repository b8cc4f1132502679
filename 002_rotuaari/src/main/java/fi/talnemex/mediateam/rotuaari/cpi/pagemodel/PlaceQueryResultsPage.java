/*
 * Shows the results of a place-name search with fixed Finnish text. The page has a new search form
 * and instructions, then one row per matching Place with edit and delete links, or a no-results
 * message. It always ends with links to create a place and to return to /cpi/menu. Unlike the list
 * page it uses fixed /cpi/place paths, shows the delete link to every viewer, and writes heading
 * and content straight into the inherited fields.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.util.Iterator;
import java.util.Vector;

public class PlaceQueryResultsPage extends AbstractPage
{
	public PlaceQueryResultsPage()
	{
		
	}

	public PlaceQueryResultsPage(Vector places)
	{
		StringBuffer sb = new StringBuffer();
		
		// A null Vector is allowed here. list stays null, the size check below skips the loop, and
		// the no-results message appears just as it does for an empty result.
		Iterator list = places != null ? places.iterator() : null;
		
		heading = "Paikkatiedon k&auml;sittely - haun tulokset"; //TODO: Lokalisointi
		
		sb.append( 
			"<p>Voit etsi\u00e4 paikkaa sen nimen sis\u00e4lt\u00e4mien sanojen avulla kirjoittamalla nimen alla olevaan tekstikentt\u00e4\u00e4n.</p>"+ //TODO: Lokalisointi
			"<form action=\"/cpi/place\" method=\"GET\">"+
			"<input type=\"hidden\" name=\"action\" value=\"query\">"+
			"<input type=\"text\" name=\"query\">"+
			"<input type=\"submit\" value=\"Etsi\">"+ //TODO: Lokalisointi
			"</form>");
		sb.append( 
			"<p>Voit valita paikan informaation k&auml;sitelt&auml;v&auml;ksi valitsemalla nimen listasta ja klikkaamalla nimen vieress\u00e4 olevaa \"Muokkaa\" linkki\u00e4.</p>"+
			"\n"); //TODO: Lokalisointi
		if(places != null && places.size() > 0)
		{
			sb.append("<table frame=\"hsides\" cellpadding=\"5\" cols=\"1\"><tr><th align=\"left\">Nimi</th></tr>\n"); //TODO: Lokalisointi
			while(list.hasNext())
			{
				Place place = (Place)list.next();
				sb.append(createRow(place));
			}
			sb.append("</table><br><div/>\n");
		}
		else
		{
			sb.append("<p>Hakusanalla ei l\u00f6ytynyt yht\u00e4\u00e4n paikkaa.</p>"); //TODO: Lokalisointi
		}
		// These two links are written out by hand, each with an arrow image under staticPath,
		// rather than built through link().
		sb.append(
			"<img src=\""+staticPath+"/images/r_arrow15.png\" border=\"0\"><a href=\"/cpi/place?action=creation\">"+ //TODO: Lokalisointi
			"Luo uusi paikka"+
			"</a><br>\n");
		sb.append(
			"<img src=\""+staticPath+"/images/r_arrow15.png\" border=\"0\"><a href=\"/cpi/menu\">"+
			"Paluu sis&auml;ll&ouml;ntuotantoty&ouml;kalun p&auml;&auml;sivulle"+ //TODO: Lokalisointi
			"</a>\n");
		content = sb.toString();
	}

	/**
	 * Each row links to edit and delete by the id taken from the Place's attributes, with no admin
	 * check.
	 */
	private String createRow(Place place)
	{
		String id = (String)place.getAttribute("/entity/id");
		String name = (String)place.getAttribute("/entity/name");
		StringBuffer sb = new StringBuffer();
		sb.append("<tr><td><div class=\"small\">" + encodeHtmlText(name) +"&nbsp;&nbsp;<br>");
		sb.append(link("Muokkaa","/cpi/place?action=edit&placeid="+id)); //TODO: Lokalisointi
		sb.append("&nbsp;");
		sb.append(link("Poista","/cpi/place?action=delete&placeid="+id)); //TODO: Lokalisointi
		sb.append( "</div></td></tr>\n");
		return sb.toString();
	}
	
	/**
	 * Builds the same row keyed by name instead of id: the escaped name is displayed, and the name
	 * itself goes into the placename parameter of both links.
	 */
	private String createRow(String name)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<tr><td><div class=\"small\">" + encodeHtmlText(name) +"&nbsp;&nbsp;<br>");
		sb.append(link("Muokkaa","/cpi/place?action=edit&placename="+name)); //TODO: Lokalisointi
		sb.append("&nbsp;");
		sb.append(link("Poista","/cpi/place?action=delete&placename="+name)); //TODO: Lokalisointi
		sb.append( "</div></td></tr>\n");
		return sb.toString();
	}

	/**
	 * Same escaping as the other pages: < > & " and ' become entities, and null comes back as
	 * null.
	 */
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
