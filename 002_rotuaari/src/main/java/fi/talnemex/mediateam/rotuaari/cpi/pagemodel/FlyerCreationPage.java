/*
 * Builds the HTML body of a page with a form for creating a new flyer, pre-filled from a Flyer
 * whose values are read by path keys such as "/entity/name". The constructor sets the heading and
 * builds the content at once. showFlyerInformation wraps four fieldset builders (common details,
 * place and range, validity time, presentation with an applet preview) in one POST form whose
 * hidden action is saveNew. Values placed in attributes or element text pass through escapeHtml.
 * The calendar field is shared state that generateTimeFieldSet resets to the current time on each
 * call.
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
import java.util.TreeSet;
import java.util.Vector;

/**
 * Generates a form suitable for adding a new flyer
 */
public class FlyerCreationPage extends AbstractPage {

	/**
	 * Read only in generateTimeFieldSet, which sets it to the current moment first, so no value
	 * carries over between calls.
	 */
	protected GregorianCalendar calendar=new GregorianCalendar();

	/**
	 * All HTML is produced here, so the flyer and the place list must already hold their data when
	 * the page object is created.
	 */
	private FlyerCreationPage(Flyer f, Vector availablePlaces) {
		this.heading="Uuden lentolehtisen luonti";
		this.content=showFlyerInformation(f, availablePlaces);
	}

	/**
	 * Get the information display HTML for a flyer
	 * @param f
	 * @param availablePlaces
	 * @return HTML
	 */
	private String showFlyerInformation(Flyer f, Vector availablePlaces) {
		String id=(String)f.getAttribute("/entity/id");
		String name=(String)f.getAttribute("/entity/name");
		StringBuffer sb=new StringBuffer();
		// The back link and the form action both target flyerServletPath; the link adds page=list,
		// while the form sends its data as a POST.
		sb.append("<p>Tällä sivulla voit katsella ja määritellä lentolehtisen ominaisuuksia.</p>\n"+
				"<p>"+link("Palaa lentolehtisten listaan",flyerServletPath+"?page=list")+"</p>\n"+
				"<form method=\"post\" action=\""+flyerServletPath+"\">\n");
		// The append order fixes the order of the fieldsets on the page; each builder returns a
		// complete fieldset, so all four end up inside the one form opened above.
		sb.append(generateCommonFieldSet(f));
		sb.append(generatePlaceFieldSet(f,availablePlaces));
		sb.append(generateTimeFieldSet(f));
		sb.append(generatePresentationFieldSet(f));
		// The hidden field carries action=saveNew with the other inputs, so the receiving servlet
		// can tell this submission apart from other forms posting to the same path.
		sb.append("\n<br><input type=\"hidden\" name=\"action\" value=\"saveNew\">\n"+
			"<input type=\"submit\" name=\"save\" value=\"Tallenna\"></form><br><div/>\n");
		return sb.toString();
	}

	/**
	 * Generate the common attributes field-set
	 * @param f
	 * @return HTML
	 */
	private String generateCommonFieldSet(Flyer f) {
		StringBuffer sb=new StringBuffer();
		String fname=(String)f.getAttribute("/entity/name");
		String url=(String)f.getAttribute("/entity/url");
   		String companyurl=(String)f.getAttribute("/entity/companyurl");
		String keywords=(String)f.getAttribute("/entity/keywords");
		// Only keywords is given an empty default here; the other values reach escapeHtml
		// unchanged.
		if (keywords==null) keywords="";
		Boolean active=(Boolean)f.getAttribute("/entity/active");

		// The Finnish language radio button is always pre-checked because its condition is the
		// constant true; the English one is never pre-checked, whatever the flyer holds.
		sb.append("<fieldset>"+
			"<legend><div style=\"font-family:sans-serif;font-size:12;font-weight:bold;\">"+
			"Yleiset ominaisuudet</legend>"+
			"<table><tr>"+
			"<td><div class=\"small\">Nimi:</div></td>"+
			"<td><input size=\"40\" type=\"text\" name=\"flyerName\" value=\""+escapeHtml(fname)+"\"></td>"+
			"</tr>\n"+
			"<td><div class=\"small\">"+"Avainsanat"+":</div></td>"+
			"<td><input size=\"40\" type=\"text\" name=\"keywords\" value=\""+escapeHtml(keywords)+"\"></td>"+
			"</tr>\n"+
			"<tr>"+
			"<td><div class=\"small\">"+"Lentolehtiseen liittyvä URL"+":</div></td>"+
			"<td><input size=\"40\" type=\"text\" name=\"flyerURL\" value=\""+escapeHtml(url)+"\"></td>\n"+
			"</tr>\n"+
			"<tr>"+
			"<td><div class=\"small\">"+"Kieli"+":</div></td>"+
			"<td><div class=\"small\">"+
			"<input type=\"radio\" name=\"language\" value=\""+"fi"+"\" "+(true?"checked":"")+">"+"Suomi"+
			"<input type=\"radio\" name=\"language\" value=\""+"en"+"\">"+"Englanti"+
			"</div></td>\n"+
			"</tr></table></fieldset><br>\n"
		);

		return sb.toString();
	}

	/**
	 * Generate the location-specific attributes fieldset
	 * @param f
	 * @param availablePlaces
	 * @return HTML
	 */
	private String generatePlaceFieldSet(Flyer f, Vector availablePlaces) {
		StringBuffer sb=new StringBuffer();

		//starting conditions
		String range=(String)f.getAttribute("/entity/range");
		// The flyer's place id picks the initially selected option; placeString is set below to
		// the name of the place with that id.
		String placeid=(String)f.getAttribute("/entity/place");
		String placeGroup=(String)f.getAttribute("/entity/group");

		String placeString=null;

		//listing
		Iterator sourceIterator=availablePlaces.iterator();
		// Options are built by name and their ids are looked up by name. Because of this, two
		// places sharing a name become one option: places "Tori" (id 3) and "Tori" (id 8) give one
		// entry "Tori" with value 8, the id put last.
		Vector placeNames = new Vector();
		Hashtable placeNamesAndIds = new Hashtable();
		while (sourceIterator.hasNext()) {
			Place place=(Place)sourceIterator.next();
			// Null entries in the list are skipped, so they add no option.
			if (place!=null) {
				placeNames.add((String)place.getAttribute("/entity/name"));
				placeNamesAndIds.put((String)place.getAttribute("/entity/name"),
					(String)place.getAttribute("/entity/id"));
				// The match is found by id, but the option is later marked selected by comparing
				// names, which is why the name is stored.
				if (placeid.equals((String)place.getAttribute("/entity/id")))
					placeString=(String)place.getAttribute("/entity/name");
			}
		}
		//Output
		sb.append(
			"<fieldset>"+
			"<legend><div style=\"font-family:sans-serif;font-size:12;font-weight:bold;\">"+ 
			"Paikkasidonnaiset ominaisuudet</legend>"+
			"<table>"+
			"<tr><td><div class=\"small\">Paikka:</div></td>"+
			"<td><select name=\"placeid\">\n"
		);
		Iterator iter=null;
		TreeSet alpha = null;
		// TreeSet orders the names by natural String order, which is case-sensitive and puts
		// uppercase before lowercase, and keeps each name once.
		if (placeNames!=null) alpha=new TreeSet(placeNames);

		if (placeNames!=null) iter=alpha.iterator();
		Object item=null;


		if (iter!=null) {
			while (iter!=null && iter.hasNext()) {
				item=iter.next();
				sb.append("<option value=\""+
					escapeHtml((String)placeNamesAndIds.get((String)item))+"\"");
				// Selected only when the flyer's place id matched some place; otherwise no option
				// is marked and the browser shows the first name.
				if (placeString!=null && (placeString.equals(item))) sb.append(" selected");
				sb.append(">"+escapeHtml(item.toString())+"\n");
			}
		}
		sb.append("</select></td></tr>\n");
		// Range
		sb.append("<tr><td><div class=\"small\">Toiminta"+"etäisyys:</div></td><td><select name=\"range\">\n");
		// Ranges are fixed in metres. range must be a decimal integer string for parseInt; if it
		// is, for example, "100", no option matches and the browser shows 20m.
		int[] ranges={20,50,200,500,1000};
		for (int i=0;i<ranges.length;i++) {
			sb.append("<option value=\""+ranges[i]+"\"");
			if (ranges[i]==Integer.parseInt(range)) sb.append("selected");
			sb.append(">"+ranges[i]+"m\n");
		}
		sb.append("</select></td></tr></table></fieldset><br>\n");


		return sb.toString();
	}

	private String generateTimeFieldSet(Flyer f) {

		StringBuffer sb=new StringBuffer();
		// Indexes 0 to 11 match the zero-based Calendar.MONTH, and option values use the same
		// index, so a submitted startMonth of 0 means January.
		String[] months=new String[]{
				"tammikuuta","helmikuuta","maaliskuuta","huhtikuuta","toukokuuta",
				"kesäkuuta","heinäkuuta","elokuuta","syyskuuta","lokakuuta",
				"marraskuuta","joulukuuta"
			};

		//starting conditions
		int currentActivationDay=0, currentActivationMonth=0, currentActivationYear=0, currentActivationHour=0;
		int currentExpiryDay=0, currentExpiryMonth=0, currentExpiryYear=0, currentExpiryHour=0;

		// Times are read as Long millisecond values; the current validity is shown only when both
		// are present.
		Long currentActivationTime=(Long)f.getAttribute("/entity/activationtime");
		Long currentExpiryTime=(Long)f.getAttribute("/entity/expirytime");

		// The fields below come from the default time zone and locale calendar at the moment the
		// page is built.
		calendar.setTime(new Date());

		//current date and time
		int day=calendar.get(calendar.DATE);
		int month=calendar.get(calendar.MONTH);
		int year=calendar.get(calendar.YEAR);
		int hour=calendar.get(calendar.HOUR_OF_DAY);
		int minute=calendar.get(calendar.MINUTE);

		//time selector box


		sb.append("<fieldset>"+
			"<legend>"+
			"<div style=\"font-family:sans-serif;font-size:12;font-weight:bold;\">"+
			"Aikasidonnaiset ominaisuudet</legend>\n");
		// Existing times
		sb.append("<table border=\"0\">\n");
		sb.append("<tr><td colspan=\"5\"><div class=\"small\">");
		if (currentActivationTime!=null && currentExpiryTime!=null) {
			sb.append("Tällä hetkellä lentolehtinen on voimassa <strong>");
			sb.append(CPITools.getTimeString(currentActivationTime.longValue(),lang)+
					"-"+CPITools.getTimeString(currentExpiryTime.longValue(),lang));
			sb.append("</strong>.");

		} else {
			sb.append("Tällä hetkellä lentolehtiselle ei ole määritelty voimassaoloaikaa");
		}
		// The time radios submit 1, 7 or 30 (days from now) or free; none is pre-checked, so the
		// user must pick one.
		sb.append("<br><br>Jos haluat muuttaa voimassaoloasetuksia, voit valita "+
				"voimassaolon joko alla olevien vaihtoehtojen mukaisesti tästä hetkestä ("+
				CPITools.getTimeString(System.currentTimeMillis(),lang)+") lukien"+
			"</div></td></tr>\n"+
			"<tr><td colspan=\"5\"><div class=\"small\"><input type=\"radio\" name=\"time\" value=\"1\">"+"Vuorokausi"+"\n"+
			"<input type=\"radio\" name=\"time\" value=\"7\">"+"Viikko"+"\n"+
			"<input type=\"radio\" name=\"time\" value=\"30\">"+"Kuukausi"+"\n"+
			"<input type=\"radio\" name=\"time\" value=\"free\">"+"Vapaa valinta"+"</div></td></tr>\n"+
			"<tr><td colspan=\"5\"><div class=\"small\">"+"TAI voit valita ajan vapaasti valitsemalla vaihtoehdon "+
				"\"vapaa valinta\" ja valitsemalla aikavälin tästä"+"</div></td></tr>\n"+
			"<tr><td><div class=\"small\">"+"Mistä"+":"+" "
		);
		//day
		sb.append("<select name=\"startDay\">");
		// Days 1 to 31 are offered for every month; today's day is pre-selected.
		for (int i=1;i<32;i++) {
			sb.append("<option value=\""+i+"\"");
			if (day==i) sb.append(" selected");
			sb.append(">" + i +".");
		}
		sb.append("</select>\n");

		//month
		sb.append( "<select name=\"startMonth\">");
		for (int i=0;i<12;i++) {
			sb.append("<option value=\""+i+"\"");
			if (month==i) sb.append(" selected");
			sb.append(">"+months[i]);
		}
		sb.append("</select>\n");

		//year
		sb.append("<select name=\"startYear\">");
		// Three years are offered, the current one and the next two; the current year is
		// pre-selected.
		for (int i=year;i<year+3;i++) {
			sb.append("<option value=\""+i+"\"");
			if (year==i) sb.append(" selected");
			sb.append(">"+i);
		}
		sb.append("</select>\n");

		//hour
		sb.append("<select name=\"startHour\">");
		for (int i=0;i<24;i++) {
			sb.append("<option value=\""+i+"\"");
			// The next full hour is pre-selected: at 14:35 the 15:00 option is marked. At 23:xx,
			// hour+1 is 24, nothing matches and the browser shows 0:00.
			if (hour+1==i) sb.append(" selected");
			sb.append(">"+i+":00");
		}
		sb.append("</select>\n");
		sb.append("</div></td></tr>\n");

		sb.append("<tr><td><div class=\"small\">"+"Mihin"+": \n");
		//day
		sb.append("<select name=\"endDay\">");
		for (int i=1;i<32;i++) {
			sb.append("<option value=\""+i+"\"");
			// The end day defaults to tomorrow's day number within the same month; on the 31st, 32
			// has no option and the browser shows 1.
			if (day+1==i) sb.append(" selected");
			sb.append(">" + i +".");
		}
		sb.append("</select>\n");

		//month
		sb.append( "<select name=\"endMonth\">");
		for (int i=0;i<12;i++) {
			sb.append("<option value=\""+i+"\"");
			if (month==i) sb.append(" selected");
			sb.append(">"+months[i]);
		}
		sb.append("</select>\n");

		//year
		sb.append("<select name=\"endYear\">");
		// Same three-year range as the start year, again pre-selecting the current year.
		for (int i=year;i<year+3;i++) {
			sb.append("<option value=\""+i+"\"");
			if (year==i) sb.append(" selected");
			sb.append(">"+i);
		}
		sb.append("</select>\n");

		//hour
		sb.append("<select name=\"endHour\">");
		for (int i=0;i<24;i++) {
			sb.append("<option value=\""+i+"\"");
			// The end hour uses the same hour+1 default as the start, so the suggested interval is
			// one day long.
			if (hour+1==i) sb.append(" selected");
			sb.append(">"+i+":00");
		}
		sb.append("</select>\n");
		sb.append("</div></td></tr>\n");

		sb.append("</table>\n"+
			"</fieldset><br>\n"
		);
		return sb.toString();
	}

	//presentation field-set with an applet preview
	private String generatePresentationFieldSet(Flyer f) {
		StringBuffer sb=new StringBuffer();
		String fname=(String)f.getAttribute("/entity/name");
		String title=(String)f.getAttribute("/entity/titletext");
		String lead=(String)f.getAttribute("/entity/leadtext");
		String bodyText=(String)f.getAttribute("/entity/bodytext");
		String company=(String)f.getAttribute("/entity/infotext");
		String logoURL=(String)f.getAttribute("/entity/logourl");
		String imageURL=(String)f.getAttribute("/entity/imageurl");
		// The sizes come from SimpleFlyer and appear in the image and logo labels only; no check
		// of the entered images is made here.
		Dimension imageDimensions=SimpleFlyer.getImageSize();
		Dimension logoDimensions=SimpleFlyer.getLogoImageSize();

		// URL to iPAQ Files
		String imagePath=staticPath;
		String appletPath=staticPath;

		//edit form
		sb.append(
			"<fieldset><legend><div style=\"font-family:sans-serif;font-size:12;font-weight:bold;\">"+
			"Ulkoasun määritys</legend>"+
			"<table border=\"0\"><tr>"+
			"<td><div class=\"small\">Otsikko: </div>"+
			"<br><input type=\"text\" name=\"title\" value=\""+escapeHtml(title)+"\""+
			" maxlength=\""+SimpleFlyer.getMaximumTitleTextLenght()+"\"></td>\n"+

			"<td rowspan=\"6\" width=\"10%\"/>"+
			"<td rowspan=\"6\">"+
			"<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">"+
			"<tr><td colspan=\"3\"><img src=\""+imagePath+"/ipaq_top.png\"></td></tr>"+
			"<tr>"+
			"<td><img src=\""+imagePath+"/ipaq_left.png\"></td>"+
			"<td align=\"center\" valign=\"center\">"+
			// APPLET
			"<APPLET height=\"265\" width=\"250\""+
			"code=\"fi.talnemex.mediateam.rotuaari.cpi.SimpleFlyerApplet\" "+
			"archive=\"simpleflyerapplet.jar\" codebase=\""+appletPath+"\"> \n"+
			"<PARAM NAME=\"name\" value=\""+escapeHtml(fname)+"\">\n"+
			"<PARAM NAME=\"titletext\" value=\""+escapeHtml(title)+"\">\n"+
			"<PARAM NAME=\"leadtext\" value=\""+escapeHtml(lead)+"\">\n"+
			"<PARAM NAME=\"bodytext\" value=\""+escapeHtml(bodyText)+"\">\n"+
			"<PARAM NAME=\"imageurl\" value=\""+escapeHtml(imageURL)+"\">\n"+
			"<PARAM NAME=\"logourl\" value=\""+escapeHtml(logoURL)+"\">\n"+
			"<PARAM NAME=\"infotext\" value=\""+escapeHtml(company)+"\">\n"+
			"</APPLET>"+
			"</td>"+
			"<td align=\"right\"><img src=\""+imagePath+"/ipaq_right.png\"></td>"+
			"</tr>"+
			"<tr><td colspan=\"3\"><img src=\""+imagePath+"/ipaq_bottom.png\"></td></tr>"+
			"</table>"+
			"</td>"+
			"</tr>"+

			"<tr>"+
			"<td><div class=\"small\">"+"Ingressi"+":</div>"+
			"<br><textarea rows=\"3\" cols=\"20\" name=\"lead\">"+escapeHtml(lead)+"</textarea>"+
			"</td></tr>\n"+
			"<tr>"+
			"<td><div class=\"small\">"+"Teksti"+":</div>"+
			"<br><textarea rows=\"3\" cols=\"20\" name=\"bodyText\">"+escapeHtml(bodyText)+"</textarea>"+
			"</td></tr>\n"+
			"<tr>"+
			"<td><div class=\"small\">"+"Organisaation informaatio"+":</div>"+
			"<br><textarea rows=\"3\" cols=\"20\" name=\"infoText\">"+escapeHtml(company)+"</textarea>"+
			"</td></tr>\n"+
			"<tr>"+
			"<td><div class=\"small\">"+"Kuvan URL"+"("+((int)imageDimensions.getWidth())+"*"+
				((int)imageDimensions.getHeight())+")"+":</div>"+
			"<br><input type=\"text\" size=\"27\" name=\"imageURL\" value=\""+escapeHtml(imageURL)+"\"></td></tr>\n"+
			"<tr>"+
			"<td><div class=\"small\">"+"Logon URL"+"("+((int)logoDimensions.getWidth())+"*"+
				((int)logoDimensions.getHeight())+")"+":</div>"+
			"<br><input type=\"text\" size=\"27\" name=\"logoURL\" value=\""+escapeHtml(logoURL)+"\"></td></tr>"+
			"</table>"+
			"</fieldset>"
		);
		return sb.toString();
	}

	/**
	 * Replaces the five characters that could end a quoted attribute or open markup, so values
	 * stay inside double-quoted attributes and element text. A null value becomes the four
	 * characters "null", because String.valueOf returns that for a null reference. Example: a"b<c
	 * gives a&quot;b&lt;c.
	 */
	private static String escapeHtml(String value) {
		String s=String.valueOf(value);
		// The input length is just the starting capacity; the buffer grows when an entity replaces
		// a character.
		StringBuffer sb=new StringBuffer(s.length());
		for (int i=0;i<s.length();i++) {
			char c=s.charAt(i);
			// Any other character, including non-ASCII letters such as ä, is copied as it is.
			switch (c) {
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
