/*
 * Builds the HTML for a page that edits one flyer, from a Flyer and a list of Place objects.
 * showFlyerInformation wraps a POST form around four fieldsets, each built by its own generator:
 * common text and language fields, a sorted place list with an action-radius choice, validity-time
 * selectors preset from the current clock, and presentation fields with an applet preview. Each
 * generator reads the flyer through getAttribute with "/entity/..." keys and returns a string
 * fragment, and the fragments are appended in that order. Flyer text placed in values, options,
 * text areas and applet parameters passes through escapeHtml. The form ends with a hidden action
 * of save and the flyer id, so submitting it posts the edited fields back to the same servlet
 * path.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.CPITools;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer;

import java.awt.Dimension;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Keeps no flyer state of its own: every generator takes the flyer as an argument, and only the
 * calendar field is shared between calls.
 */
public class FlyerEditingPage extends AbstractPage
{
	
	/**
	 * Set to the current time at the start of each generateTimeFieldSet call and read only there,
	 * so no value carries over from one render to the next.
	 */
	protected GregorianCalendar calendar = new GregorianCalendar();
	
	/**
	 * With only this private constructor, only code inside this class can create an instance.
	 */
	private FlyerEditingPage()	{}
	
	// Escapes text for use in HTML content and attribute values; null becomes an empty string.
	private static String escapeHtml(String text)
	{
		String s = text == null ? "" : text;
		// Escapes both quote kinds, so the result can sit inside double- or single-quoted
		// attributes as well as element text. Every other character, including non-ASCII letters
		// such as ä, passes through unchanged.
		StringBuffer out = new StringBuffer(s.length());
		for(int i=0;i<s.length();i++)
		{
			char c = s.charAt(i);
			// Each character is handled exactly once, so text that already holds entities is
			// escaped again. For example, "&amp;" becomes "&amp;amp;".
			switch(c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * The output order matters. The instruction paragraph and the back link come before the form
	 * opens, then the four fieldsets follow, and the hidden fields and submit button close the
	 * form. Both text lookups use the CPI resource bundle, so a missing bundle or key throws
	 * MissingResourceException and no page is built.
	 */
	private String showFlyerInformation(Flyer f,Vector availablePlaces)
	{
		System.out.println(f);
		String id = (String)f.getAttribute("/entity/id");
		String name = (String)f.getAttribute("/entity/name");
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer().append("<p>")
		.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI").getString("FlyerEditInstructionMessage"))
		.append("</p>\n")
		.append("<p>")
		.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI").getString("BackToFlyerList"),new StringBuffer().append(flyerServletPath).append("?page=list").toString()))
		.append("</p>\n")
		.append("<form method=\"post\" action=\"")
		.append(flyerServletPath)
		.append("\">\n").toString());
				
		// The first three fieldsets each end with a <br>, but the presentation fieldset does not,
		// so the break before the hidden inputs comes from the closing string.
		sb.append(generateCommonFieldSet(f));
		
		sb.append(generatePlaceFieldSet(f,availablePlaces));
				
		sb.append(generateTimeFieldSet(f));
								
		sb.append(generatePresentationFieldSet(f));
		// The hidden action value marks the post as a save, and the hidden id ties the posted
		// fields to this flyer. A null id is sent as an empty value, because escapeHtml maps null
		// to an empty string.
		sb.append(new StringBuffer().append("\n<br><input type=\"hidden\" name=\"action\" value=\"save\">\n")
		.append("<input type=\"hidden\" name=\"id\" value=\"")
		.append(escapeHtml(id))
		.append("\">")
		.append("\n<input type=\"submit\" name=\"save\" value=\"")
		.append("Tallenna")
		.append("\">")
		.append("</form>")
		.append("<br><div/>\n").toString());
		return sb.toString();
	}
	
	/**
	 * The posted form carries these values under the input names flyerName, keywords, flyerURL and
	 * language.
	 */
	private String generateCommonFieldSet(Flyer f)
	{
		StringBuffer sb = new StringBuffer();
		
		String fname = (String)f.getAttribute("/entity/name");
		String url = (String)f.getAttribute("/entity/url");
		String companyurl = (String)f.getAttribute("/entity/companyurl");
		String keywords = (String)f.getAttribute("/entity/keywords");
		
		// Keywords default to empty so the field shows blank. The other text attributes pass
		// through escapeHtml, which renders a null value as an empty string.
		if(keywords == null)
			keywords = "";
		
		Boolean active = (Boolean)f.getAttribute("/entity/active");
		sb.append(new StringBuffer().append("<fieldset><legend><div style=\"font-family:sans-serif;font-size:12;font-weight:bold;\">")
		.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI").getString("CommonAttributes"))
		.append("</legend>")
		.append("<table><tr>")
		.append("<td><div class=\"small\">")
		.append("Nimi")
		.append(":</div></td>")
		.append("<td><input size=\"40\" type=\"text\" name=\"flyerName\" value=\"")
		.append(escapeHtml(fname))
		.append("\"></td>")
		.append("</tr>\n")
		.append("<td><div class=\"small\">")
		.append("Avainsanat")
		.append(":</div></td>")
		.append("<td><input size=\"40\" type=\"text\" name=\"keywords\" value=\"")
		.append(escapeHtml(keywords))
		.append("\"></td>")
		.append("</tr>\n")
		.append("<tr>")
		.append("<td><div class=\"small\">")
		.append("Lentolehtiseen liittyv\u00E4 URL")
		.append(":</div></td>")
		.append("<td><input size=\"40\" type=\"text\" name=\"flyerURL\" value=\"")
		.append(escapeHtml(url))
		.append("\"></td>\n")
		.append("</tr>\n")
		.append("<tr>")
		.append("<td><div class=\"small\">")
		.append("Kieli")
		.append(":</div></td>")
		.append("<td><div class=\"small\"><input type=\"radio\" name=\"language\" value=\"").append("fi").append("\"").toString());
		
		// The language is stored as a code, and only "fi" or "en" checks a radio button. A null or
		// any other code leaves both buttons unchecked.
		if(f.getAttribute("/entity/language") != null)
		{
			if(f.getAttribute("/entity/language").equals("fi"))
			{
				sb.append(" checked");
			}
		}

		sb.append(">Suomi<input type=\"radio\" name=\"language\" value=\"en\"");
		
		if(f.getAttribute("/entity/language") != null)
			if(f.getAttribute("/entity/language").equals("en"))
				sb.append(" checked");
		sb.append(">Englanti</div></td>\n</tr></table></fieldset><br>\n");

		return sb.toString();
	}
	
	/**
	 * The place loop skips null entries. For each other place it collects the name and maps the
	 * name to the id. Hashtable rejects null keys and values with NullPointerException, so every
	 * listed place needs both a name and an id. If two places share a name, the map keeps only the
	 * id put last.
	 */
	private String generatePlaceFieldSet(Flyer f,Vector availablePlaces)
	{
		StringBuffer sb = new StringBuffer();
		String range = (String)f.getAttribute("/entity/range");		
		String placeid = (String)f.getAttribute("/entity/place");
		String placeGroup = (String)f.getAttribute("/entity/group");
		String placeString = null;
		
		Place place;
		
		Iterator iter2 = availablePlaces.iterator();
		
		Vector placeNames = new Vector();
		Hashtable placeNamesAndIds = new Hashtable();
		
		while(iter2.hasNext())
		{
			place = (Place)iter2.next();

			if(place != null)
			{
				placeNames.add((String)place.getAttribute("/entity/name"));
				placeNamesAndIds.put((String)place.getAttribute("/entity/name"),(String)place.getAttribute("/entity/id"));
				
				// A flyer without a place id matches no place, so no place is preselected.
				if(placeid != null && placeid.equals((String)place.getAttribute("/entity/id")))
					placeString = (String)place.getAttribute("/entity/name");
			}
		}		
		
		// The select is named placeid because each option's value is a place id, not a name.
		sb.append("<fieldset><legend><div style=\"font-family:sans-serif;font-size:12;font-weight:bold;\">Paikkasidonnaiset ominaisuudet</legend><table><tr><td><div class=\"small\">Paikka:</div></td><td><select name=\"placeid\">\n");
		
		Iterator iter = null;

		TreeSet alpha = null;
		
		// TreeSet sorts the names in natural String order, by UTF-16 code unit, so upper-case
		// names come before lower-case ones and ä sorts after z. Duplicate names collapse into one
		// option.
		if(placeNames != null)
			alpha = new TreeSet(placeNames);
		
		if(placeNames != null)
			iter = alpha.iterator();
		
		Object item = null;
		
		if(iter != null)
		{
			while(iter != null && iter.hasNext())
			{
				item = iter.next();
				
				// Each option gets its value by looking up the id for its name, and its visible
				// text is the name itself.
				sb.append(new StringBuffer().append("<option value=\"").append(escapeHtml((String)placeNamesAndIds.get((String)item))).append("\"").toString());
				if(placeString != null)
				{
					if( placeString.equals(item) )
						sb.append(" selected");
				}
				// The name is escaped as element text, so a place called "A<B" shows literally
				// instead of opening a tag.
				sb.append(new StringBuffer().append(">").append(escapeHtml(item.toString())).append("\n").toString());
			}			
		}
		
		sb.append("</select></td></tr>\n");
				
		sb.append("<tr><td><div class=\"small\">Toimintaet\u00E4isyys:</div></td><td><select name=\"range\">\n");
		
		// These are radius choices in metres. The option text adds "m", so the value 200 shows as
		// 200m.
		int ranges[] = {20,50,200,500,1000};
		
		for(int i=0;i<ranges.length;i++)
		{
			sb.append(new StringBuffer().append("<option value=\"").append(ranges[i]).append("\"").toString());
			// A missing range marks no option. Otherwise the stored range must be a numeric
			// string, because Integer.parseInt throws NumberFormatException on non-numeric text.
			// Only an exact match with one of the listed radii marks an option.
			if(range != null && ranges[i] == Integer.parseInt(range))
				sb.append("selected");
			sb.append(new StringBuffer().append(">").append(ranges[i]).append("m\n").toString());
		}
		
		sb.append("</select></td></tr></table></fieldset><br>\n");
	
	
	return sb.toString();
	}

	/**
	 * Shows the flyer's current validity period, then offers either a preset length as the radio
	 * values 1, 7 and 30, or "free" with explicit start and end selectors. The selectors are
	 * preset from the present moment, not from the stored activation and expiry times.
	 */
	private String generateTimeFieldSet(Flyer f)
	{
		StringBuffer sb = new StringBuffer();
		String months[] = {"tammikuuta","helmikuuta","maaliskuuta","huhtikuuta",
						"toukokuuta","kes\u00E4kuuta","hein\u00E4kuuta","elokuuta","syyskuuta",
						"lokakuuta","marraskuuta","joulukuuta"};
		int currentActivationDay = 0;
		int currentActivationMonth = 0;
		int currentActivationYear = 0;
		int currentActivationHour = 0;
		int currentExpiryDay = 0;
		int currentExpiryMonth = 0;
		int currentExpiryYear = 0;
		int currentExpiryHour = 0;
				
		Long currentActivationTime = (Long)f.getAttribute("/entity/activationtime");
		Long currentExpiryTime = (Long)f.getAttribute("/entity/expirytime");
		
		// The month is zero-based, as Calendar.MONTH returns it, which matches the option values 0
		// to 11 and the indices of the months array.
		calendar.setTime(new Date());
		
		int day = calendar.get(calendar.DAY_OF_MONTH);
		int month = calendar.get(calendar.MONTH);
		int year = calendar.get(calendar.YEAR);
		int hour = calendar.get(calendar.HOUR_OF_DAY);
		int minute = calendar.get(calendar.MINUTE);
		
		sb.append("<fieldset><legend><div style=\"font-family:sans-serif;font-size:12;font-weight:bold;\">Aikasidonnaiset ominaisuudet</legend>\n");
		sb.append("<table border=\"0\">\n");
		
		sb.append("<tr><td colspan=\"5\"><div class=\"small\">");

		// Both stored times must be present for the period to be shown as start-end. If either is
		// missing, the page says that no validity period is set.
		if(currentActivationTime != null && currentExpiryTime != null)
		{
			sb.append("T\u00E4ll\u00E4 hetkell\u00E4 lentolehtinen on voimassa <strong>");
			sb.append(new StringBuffer().append(CPITools.getTimeString(currentActivationTime.longValue(),lang))
			.append("-")
			.append(CPITools.getTimeString(currentExpiryTime.longValue(),lang)).toString());
			sb.append("</strong>.");

		}
		else
			sb.append("T\u00E4ll\u00E4 hetkell\u00E4 lentolehtiselle ei ole m\u00E4\u00E4ritelty voimassaoloaikaa");

		sb.append(new StringBuffer().append("<br><br>Jos haluat muuttaa voimassaoloasetuksia, voit valita voimassaolon joko ")
		.append("alla olevien vaihtoehtojen mukaisesti t\u00e4st\u00e4 hetkest\u00e4 (")
		.append(CPITools.getTimeString(System.currentTimeMillis(),lang))
		.append(") lukien")
		.append("</div></td></tr>\n")
		.append("<tr><td colspan=\"5\"><div class=\"small\"><input type=\"radio\" name=\"time\" value=\"1\">")
		.append("Vuorokausi")
		.append("\n")
		.append("<input type=\"radio\" name=\"time\" value=\"7\">")
		.append("Viikko")
		.append("\n")
		.append("<input type=\"radio\" name=\"time\" value=\"30\">")
		.append("Kuukausi")
		.append("\n")
		.append("<input type=\"radio\" name=\"time\" value=\"free\">")
		.append("Vapaa valinta")
		.append("</div></td></tr>\n")	
		.append("<tr><td colspan=\"5\"><div class=\"small\">")
		.append("TAI voit valita ajan vapaasti valitsemalla vaihtoehdon \"vapaa valinta\" ja ")
		.append("valitsemalla aikav\u00E4lin t\u00E4st\u00E4").append("</div></td></tr>\n")
		.append("<tr><td><div class=\"small\">")
		.append("Mist\u00E4")
		.append(": ")
		.toString());
		
		sb.append("<select name=\"startDay\">");

		// The day options run from 1 to 31 for every month, so the form itself allows a choice
		// such as day 31 in a 30-day month. Today's day number is selected.
		for(int i=1;i<32;i++)
		{
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(day == i)
				sb.append(" selected");
			sb.append(new StringBuffer().append(">").append(i).append(".").toString());
		}

		sb.append("</select>\n");

		sb.append("<select name=\"startMonth\">");

		for(int i=0;i<12;i++)
		{
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(month == i)
				sb.append(" selected");
			sb.append(new StringBuffer().append(">").append(months[i]).toString());
		}

		sb.append("</select>\n");

		sb.append("<select name=\"startYear\">");

		// The year list covers the current year and the next two: for year Y it lists Y, Y+1 and
		// Y+2, with Y selected.
		for(int i=year;i<(year+3);i++)
		{
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(year == i)
				sb.append(" selected");
			sb.append(new StringBuffer().append(">").append(i).toString());
		}	


		sb.append("</select>\n");
		
		sb.append("<select name=\"startHour\">");

		// The start hour preselects the next full hour, so at 14:30 it marks 15:00. From 23:00 on,
		// hour+1 is 24, which matches no option, so no hour is marked.
		for(int i=0;i<24;i++)
		{
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(hour+1 == i)
			{
				sb.append(" selected");
			}
			sb.append(new StringBuffer().append(">").append(i).append(":00").toString());
		}

		sb.append("</select>\n");

		sb.append("</div></td></tr>\n");

		sb.append("<tr><td><div class=\"small\">Mihin: \n");
		sb.append("<select name=\"endDay\">");

		// The end day preselects the next day number, so on the 5th it marks 6. On the 31st, day+1
		// is 32 and no option is marked. The end month, year and hour use the same current values
		// as the start, so the default span is one day, for example from the 5th at 15:00 to the
		// 6th at 15:00.
		for(int i=1;i<32;i++)
		{
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(day+1 == i)
				sb.append(" selected");
			sb.append(new StringBuffer().append(">").append(i).append(".").toString());
		}


		sb.append("</select>\n");

		sb.append("<select name=\"endMonth\">");

		for(int i=0;i<12;i++)
		{
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(month == i)
				sb.append(" selected");
			sb.append(new StringBuffer().append(">").append(months[i]).toString());
		}

		sb.append("</select>\n");

		sb.append("<select name=\"endYear\">");

		for(int i=year;i<(year+3);i++)
		{
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(year == i)
				sb.append(" selected");
			sb.append(new StringBuffer().append(">").append(i).toString());
		}	

		sb.append("</select>\n");

		sb.append("<select name=\"endHour\">");

		for(int i=0;i<24;i++)
		{
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(hour+1 == i)
				sb.append(" selected");
			sb.append(new StringBuffer().append(">").append(i).append(":00").toString());
		}


		sb.append("</select>\n");

		sb.append("</div></td></tr>\n");

		sb.append("</table>\n");

		sb.append("</fieldset><br>\n");

		return sb.toString();
	}
 
	/**
	 * Lays out a two-column table. The left column holds the title, lead, body text, info text,
	 * image URL and logo URL fields. The right cell spans those six rows and frames an applet
	 * preview with four border images.
	 */
	private String generatePresentationFieldSet(Flyer f)
	{
	StringBuffer sb = new StringBuffer();
		
		
		// The name is read only to pass it to the applet; there is no form field for it here,
		// because the common fieldset already holds flyerName.
		String fname = (String)f.getAttribute("/entity/name");
		String title = (String)f.getAttribute("/entity/titletext");
		String lead = (String)f.getAttribute("/entity/leadtext");
		String bodyText = (String)f.getAttribute("/entity/bodytext");
		String company = (String)f.getAttribute("/entity/infotext");
		String logoURL = (String)f.getAttribute("/entity/logourl");
		String imageURL = (String)f.getAttribute("/entity/imageurl");
		
		// The image and logo sizes from SimpleFlyer appear only as label hints, cast to whole
		// pixels. A width of 100 and a height of 50 show as (100*50).
		Dimension imageDimensions = SimpleFlyer.getImageSize();
		Dimension logoDimensions = SimpleFlyer.getLogoImageSize();

		// Both the border images and the applet codebase resolve against staticPath, so
		// simpleflyerapplet.jar is fetched relative to the same path as the images.
		String imagePath = staticPath;
		String appletPath = staticPath;
		
		// The title's maxlength limits only what the browser lets a user type; the text areas
		// carry no length limit in the markup. The applet parameters hold the values the flyer had
		// when the page was built, escaped for attribute use.
		sb.append(new StringBuffer()
		.append("<fieldset><legend><div style=\"font-family:sans-serif;font-size:12;font-weight:bold;\">Ulkoasun m\u00E4\u00E4ritys</legend>")
		.append("<table border=\"0\">")
		.append("<tr>")
		.append("<td><div class=\"small\">")
		.append("Otsikko")
		.append(": </div><br><input type=\"text\" name=\"title\" value=\"")
		.append(escapeHtml(title))
		.append("\" maxlength=\"")
		.append(SimpleFlyer.getMaximumTitleTextLenght())
		.append("\"></td>\n")
		.append("<td rowspan=\"6\" width=\"10%\"/>")
		.append("<td rowspan=\"6\">")
			.append("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">")
				.append("<tr>")
					.append("<td colspan=\"3\"><img src=\"").append(imagePath).append("/ipaq_top.png\"></td>")
				.append("</tr>")
				.append("<tr>")
					.append("<td><img src=\"").append(imagePath).append("/ipaq_left.png\"></td>")
					.append("<td align=\"center\" valign=\"center\">")
					.append("<APPLET height=\"265\" width=\"250\"")
					.append("code=\"fi.talnemex.mediateam.rotuaari.cpi.SimpleFlyerApplet\" ")
					.append("archive=\"simpleflyerapplet.jar\" codebase=\"")
					.append(appletPath)
					.append("\"> \n")
						.append("<PARAM NAME=\"name\" value=\"").append(escapeHtml(fname)).append("\">\n")
						.append("<PARAM NAME=\"titletext\" value=\"").append(escapeHtml(title)).append("\">\n")
						.append("<PARAM NAME=\"leadtext\" value=\"").append(escapeHtml(lead)).append("\">\n")
						.append("<PARAM NAME=\"bodytext\" value=\"").append(escapeHtml(bodyText)).append("\">\n")
						.append("<PARAM NAME=\"imageurl\" value=\"").append(escapeHtml(imageURL)).append("\">\n")
						.append("<PARAM NAME=\"logourl\" value=\"").append(escapeHtml(logoURL)).append("\">\n")
						.append("<PARAM NAME=\"infotext\" value=\"").append(escapeHtml(company)).append("\">\n")
					.append("</APPLET>")
					.append("</td>")
					.append("<td align=\"right\"><img src=\"").append(imagePath).append("/ipaq_right.png\"></td>")
				.append("</tr>")
				.append("<tr>")
					.append("<td colspan=\"3\"><img src=\"").append(imagePath).append("/ipaq_bottom.png\"></td>")
				.append("</tr>")
			.append("</table>")
		.append("</td>")
		.append("</tr>")
		.append("<tr><td><div class=\"small\">")
		.append("Ingressi")
		.append(":</div><br>")
		.append("<textarea rows=\"3\" cols=\"20\" name=\"lead\">")
		.append(escapeHtml(lead))
		.append("</textarea></td></tr>\n")
		.append("<tr><td><div class=\"small\">")
		.append("Teksti")
		.append(":</div><br>")
		.append("<textarea rows=\"3\" cols=\"20\" name=\"bodyText\">")
		.append(escapeHtml(bodyText))
		.append("</textarea></td></tr>\n")
		.append("<tr><td><div class=\"small\">")
		.append("Organisaation informaatio")
		.append(":</div><br>")
		.append("<textarea rows=\"3\" cols=\"20\" name=\"infoText\">")
		.append(escapeHtml(company))
		.append("</textarea></td></tr>\n")
		.append("<tr><td><div class=\"small\">")
		.append("Kuvan URL")
		.append("(").append((int)imageDimensions.getWidth()).append("*").append((int)imageDimensions.getHeight()).append("):</div><br>")
		.append("<input type=\"text\" size=\"27\" name=\"imageURL\" value=\"")
		.append(escapeHtml(imageURL))
		.append("\"></td></tr>\n")
		.append("<tr><td><div class=\"small\">")
		.append("Logon URL")
		.append("(").append((int)logoDimensions.getWidth()).append("*").append((int)logoDimensions.getHeight()).append("):</div><br>")
		.append("<input type=\"text\" size=\"27\" name=\"logoURL\" value=\"")
		.append(escapeHtml(logoURL))
		.append("\"></td></tr>")
		.append("</table>")
		.append("</fieldset>")
	 
		.toString());
		// Returns one complete fieldset, without a trailing break.
		return sb.toString();
	}
}
