/*
 * Renders a localized, read-only summary of a Place inside a form that posts action save with the
 * place id as a hidden field. Text attributes are read by /entity/ path. The category is
 * translated through the place_categories bundle when it matches a key, and every text value is
 * HTML-escaped before it is concatenated into the page. Admins also get a table of latitude,
 * longitude and altitude, or N/A rows when the Place has no Location. The constructor writes the
 * locale and the admin flag into inherited state, then hands its output to AbstractPage through
 * setHeading and setContent.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.util.Locale;
import java.util.ResourceBundle;

public class PlaceEditingPage extends AbstractPage
{
	public PlaceEditingPage()
	{
	}

	/**
	 * lang must be non-null. Its toString is called in the debug trace, and
	 * ResourceBundle.getBundle throws NullPointerException on a null locale.
	 */
	public PlaceEditingPage(Place p, boolean isAdmin, Locale lang)
	{
		if (debug > 3)
			System.out.println("FlyerListPage(Place p[not printed], Locale lang=" + lang.toString() + ") {Constructing Object}");
		// The field is written through the class name, so the locale is static and shared across
		// instances rather than held by this page alone.
		PlaceEditingPage.lang = lang;
		admin = isAdmin;
	    String id = (String)p.getAttribute("/entity/id");
        String placename = (String)p.getAttribute("/entity/name");
        String description = (String)p.getAttribute("/entity/description");
        String imageurl = (String)p.getAttribute("/entity/imageurl");
        if( imageurl == null ) imageurl = "";
        String logourl = (String)p.getAttribute("/entity/logourl");
        if( logourl == null ) logourl = "";
        String address = (String)p.getAttribute("/entity/address");
        String url = (String)p.getAttribute("/entity/url");
        String category = (String)p.getAttribute("/entity/category");
        String keywords = (String)p.getAttribute("/entity/keywords");
        Location location = (Location)p.getAttribute("/entity/location");
		String longitude = "N/A";
		String latitude = "N/A";
		// If the place has no Location, both strings stay N/A, as in the admin rows below.
		try
		{
			// Double.toString turns 25.47 into 25.47 and a whole 65 into 65.0. The summary row
			// shows the pair as [longitude:latitude], longitude first.
			if (location != null) {
				longitude =  Double.toString(location.getLongitude());
				latitude = Double.toString(location.getLatitude());
			}
		}
		catch (Exception ex)
		{
			// An exception while reading the coordinates is only printed, and both strings keep
			// their N/A values.
			ex.printStackTrace();
		}
        String shelf = (String)p.getAttribute("/entity/shelf");
		// The Place's own ID replaces the attribute value, and this ID is the one written into the
		// hidden id field.
		id = p.getID();
		
		// The stored category serves as a lookup key. A missing key throws
		// MissingResourceException and a null category throws NullPointerException, and both are
		// swallowed, so the raw value is shown instead.
		ResourceBundle bundle = ResourceBundle.getBundle("resources/place_categories", lang);
		try
		{
			category = bundle.getString(category);
		}
		catch (Exception ex)
		{
			//NOP
		}
		// The id is escaped as well, because it lands in the hidden input's double-quoted value
		// attribute.
		id = encodeHtmlText(id);
		placename = encodeHtmlText(placename);
		description = encodeHtmlText(description);
		imageurl = encodeHtmlText(imageurl);
		logourl = encodeHtmlText(logourl);
		address = encodeHtmlText(address);
		url = encodeHtmlText(url);
		category = encodeHtmlText(category);
		keywords = encodeHtmlText(keywords);
		
		// Each label fetches the CPI bundle again by its base name. Keys such as PlaceProperties,
		// Name and Save must exist, or getString throws MissingResourceException and construction
		// fails.
		setHeading(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PlaceProperties"));
		// The values are written as plain text, not as inputs. A submit therefore carries only the
		// hidden action and id plus the button's own name and value. A null attribute shows as the
		// text null.
		String newContent =
			"<form action=\""+placeServletPath+"\" method=\"post\">\n" +
			"<input type=\"hidden\" name=\"action\" value=\"save\">\n" +
			"<input type=\"hidden\" name=\"id\" value=\""+id+"\">\n"+
			"<strong><u><a href=\""+placeServletPath+"?action=common\">" +
			ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("CommonAttributes") +
			"</a></u></strong>" +
			"<table cellspacing=\"5\" border=\"0\">\n"+
			"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Name")+":</div></td><td valign=\"top\"><div>" +
			placename +
			"</div></td></tr>\n"+
			"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Description")+":</div></td><td valign=\"top\"><div>" +
			description +
			"</div></td></tr>\n"+
			"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Image")+":</div></td><td valign=\"top\"><div>" +
			imageurl+"&nbsp;<img align=\"top\" src=\""+imageurl+"\">" +
			"</div></td></tr>\n"+
			"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Logo")+":</div></td><td valign=\"top\"><div>" +
			logourl+"&nbsp;<img align=\"top\" src=\""+logourl+"\">" +
			"</div></td></tr>\n"+
	        "<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Address")+":</div></td><td valign=\"top\"><div>" +
	        address +
	        "</div></td></tr>\n"+
	        "<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Location")+":</div></td><td valign=\"top\"><div>" +
	        "["+longitude+":"+latitude+"]" +
	        "</div></td></tr>\n"+
	        "<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("URL")+":</div></td><td valign=\"top\"><div>" +
	        url +
	        "</div></td></tr>\n"+
	        "<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("TypeOfService")+":</div></td><td valign=\"top\"><div>" +
	        category +
	        "</div></td></tr>\n"+
	        "<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Keywords")+"</div></td><td valign=\"top\"><div>" +
	        keywords +
	        "</div></td></tr>\n"+
	        "</table>"+				
			"<br>\n";
		// The detailed location table is built only for admins.
		if (admin)
		{
			newContent += 
			"<strong><u><a href=\""+placeServletPath+"?action=location\">" +
			ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Location") +
			"</a></u></strong>" +
			"<table border=\"0\">";
				if (location!=null)
				{
					// Here the raw doubles are concatenated with N and E suffixes, so a latitude
					// of 65.01 shows as 65.01N.
					newContent+=
						"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Latitude")+":</div></td><td valign=\"top\"><div>" +
						location.getLatitude()+"N" +
						"</div></td></tr>\n"+
						"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Longitude")+":</div></td><td valign=\"top\"><div>" +
						location.getLongitude()+"E" +
						"</div></td></tr>\n"+
						"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Altitude")+":</div></td><td valign=\"top\"><div>" +
						location.getAltitude() +
						"</div></td></tr>\n";
				}
				else
				{
					newContent+=
						"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Latitude")+":</div></td><td valign=\"top\"><div>"+"N/A</div></td></tr>\n"+
						"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Longitude")+":</div></td><td valign=\"top\"><div>"+"N/A</div></td></tr>\n"+
						"<tr><td valign=\"top\"><div>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Altitude")+":</div></td><td valign=\"top\"><div>"+"N/A</div></td></tr>\n";
				}
					newContent+=
					"</table>";
		}
		// Every user gets the Save button and the back link. The back link goes to the place
		// servlet path with no action.
		newContent += 
			"<br><input type=\"submit\" name=\"Submit\" value=\""+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Save")+"\"><br>\n"+
			"</form><div/>\n" +
			link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("BackToPlaceList"),placeServletPath);
		setContent(newContent);
	}

	/**
	 * Replaces < > & " and ' with entities, for example a<b becomes a&lt;b. Null is returned
	 * unchanged.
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
