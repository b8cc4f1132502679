/*
 * Builds an HTML form, with Finnish labels, that shows a Place's attributes in editable fields and
 * posts them to the place servlet with action savenew. Each text value is read from the Place by
 * its /entity/ path, HTML-escaped, and spliced into a value attribute or the textarea, while the
 * Location supplies the latitude, longitude and altitude fields. The finished heading and markup
 * are handed to AbstractPage through setHeading and setContent.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;

public class PlaceCreationPage extends AbstractPage
{
	public PlaceCreationPage()
	{
		
	}

	/**
	 * All attributes are read before any escaping, so the empty-string defaults for the two image
	 * URLs are applied first. The other text fields stay null when absent, escaping passes null
	 * through, and string concatenation then shows the text null in those inputs.
	 */
	public PlaceCreationPage(Place p)
	{
	    String id = (String)p.getAttribute("/entity/id");
        String placename = (String)p.getAttribute("/entity/name");
        String description = (String)p.getAttribute("/entity/description");
        String imageurl = (String)p.getAttribute("/entity/imageurl");
        // An empty string keeps both the input value and the img src empty instead of the text
        // null when no image is set.
        if( imageurl == null ) imageurl = "";
        String logourl = (String)p.getAttribute("/entity/logourl");
        if( logourl == null ) logourl = "";
        String address = (String)p.getAttribute("/entity/address");
        String url = (String)p.getAttribute("/entity/url");
        String category = (String)p.getAttribute("/entity/category");
        String keywords = (String)p.getAttribute("/entity/keywords");
        // The Location is dereferenced in the form without a null check, so the Place must carry
        // one for this constructor to finish.
        Location location = (Location)p.getAttribute("/entity/location");
		id = p.getID();
		// Each value lands inside a double-quoted value attribute or a textarea, so escaping is
		// needed; a name such as Cafe "A" would otherwise end the attribute at its first quote.
		placename = encodeHtmlText(placename);
		description = encodeHtmlText(description);
		imageurl = encodeHtmlText(imageurl);
		logourl = encodeHtmlText(logourl);
		address = encodeHtmlText(address);
		url = encodeHtmlText(url);
		category = encodeHtmlText(category);
		keywords = encodeHtmlText(keywords);
		
		setHeading("Paikan ominaisuudet");
		// The hidden action field asks the servlet to store a new place. The form submits the
		// parameters place_name, thetext, imageurl, logourl, address, url, category, keywords, n,
		// e and a, so renaming any input here changes what the servlet receives. The coordinates
		// are doubles concatenated directly into the form, for example 65.01.
		setContent( "<form action=\""+placeServletPath+"\" method=\"post\">\n" +
					"<input type=\"hidden\" name=\"action\" value=\"savenew\">\n" +
					"<fieldset><legend><div style=\"font-family:sans-serif;font-size:14;font-weight:bold;\">"+
					"Yleiset ominaisuudet</legend>\n"+
					"<table cellspacing=\"5\" border=\"0\">\n"+
					"<tr><td valign=\"top\"><div>"+"Nimi"+":</div></td><td valign=\"top\"><div><input name=\"place_name\" type=\"text\" size=\"40\" value=\""+placename+"\"></div></td></tr>\n"+
					"<tr><td valign=\"top\"><div>"+"Kuvaus"+":</div></td><td valign=\"top\"><div><textarea rows=\"4\" cols=\"30\" name=\"thetext\">"+description+"</textarea></div></td></tr>\n"+
					"<tr><td valign=\"top\"><div>"+"Kuva"+":</div></td><td valign=\"top\"><div><input name=\"imageurl\" type=\"text\" size=\"40\" value=\""+imageurl+"\">&nbsp;<img align=\"top\" src=\""+imageurl+"\"></div></td></tr>\n"+
					"<tr><td valign=\"top\"><div>"+"Logo"+":</div></td><td valign=\"top\"><div><input name=\"logourl\" type=\"text\" size=\"40\" value=\""+logourl+"\">&nbsp;<img align=\"top\" src=\""+logourl+"\"></div></td></tr>\n"+
			        "<tr><td valign=\"top\"><div>"+"Osoite"+":</div></td><td valign=\"top\"><div><input name=\"address\" size=\"40\" value=\""+address+"\"></div></td></tr>\n"+
			        "<tr><td valign=\"top\"><div>"+"URL"+":</div></td><td valign=\"top\"><div><input name=\"url\" size=\"40\" value=\""+url+"\"></div></td></tr>\n"+
			        "<tr><td valign=\"top\"><div>"+"Palvelun tyyppi"+":</div></td><td valign=\"top\"><div><input name=\"category\" size=\"40\" value=\""+category+"\"></div></td></tr>\n"+
			        "<tr><td valign=\"top\"><div>"+"Avainsanat:"+"</div></td><td valign=\"top\"><div><input name=\"keywords\" size=\"40\" value=\""+keywords+"\"></div></td></tr>\n"+
			        "</table>"+				
					"</fieldset><br>\n" +
					"<fieldset><legend><div style=\"font-family:sans-serif;font-size:14;font-weight:bold;\">"+
					"Sijainti"+"</legend>\n"+
					"<table border=\"0\">"+
					"<tr><td valign=\"top\"><div>"+"Latitude"+":</div></td><td valign=\"top\"><div><input type=\"text\" name=\"n\" value=\""+location.getLatitude()+"\">N</div></td></tr>\n"+
					"<tr><td valign=\"top\"><div>"+"Longitude"+":</div></td><td valign=\"top\"><div><input type=\"text\" name=\"e\" value=\""+location.getLongitude()+"\">E</div></td></tr>\n"+
					"<tr><td valign=\"top\"><div>"+"Altitude"+":</div></td><td valign=\"top\"><div><input type=\"text\" name=\"a\" value=\""+location.getAltitude()+"\"></div></td></tr>\n"+
					"<tr><td><div>"+link("Valitse sijainti kartalta",placeServletPath+"?action=location&placeid=")+"</div></td></tr>"+
					"</table></fieldset>\n"+
					"<br><input type=\"submit\" name=\"Submit\" value=\""+"Tallenna"+"\"><br>\n"+
					"</form><div/>\n" +
					link("Palaa paikkojen listaan",placeServletPath)+
					link("Testi",placeServletPath+"?action=location")
					);
	}

	/**
	 * Escapes < > & " and ' so the text cannot close a single- or double-quoted attribute or open
	 * a tag. Null in gives null out. Example: a "b"&c becomes a &quot;b&quot;&amp;c.
	 */
	private static String encodeHtmlText(String s)
	{
		if (s == null) return null;
		// The capacity starts at the input length, and each escape makes the output longer, so the
		// buffer grows as needed.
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
