/*
 * Builds small HTML fragments and localized date strings for the pages of this package.
 * getTimeString reads month names from the CPI resource bundle for the given locale and formats a
 * millisecond timestamp in Finnish or British order. The link, image, error and redirect helpers
 * join their arguments into markup as given. echo lists the request URI and parameters, passing
 * each through escapeHtml first. Every member is static, and the only state is the debug level.
 */
package fi.talnemex.mediateam.rotuaari.cpi;

import fi.talnemex.mediateam.rotuaari.cpi.pagemodel.AbstractPage;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class CPITools 
{
	// Local debugging levels.
	public static int debug = 4;

	
	/* 
	 * getTimeString transforms a long containing the time in 
	 * milliseconds to a human readable, localized string.
	 */
	public static String getTimeString(long timeInMillis, Locale lang)
	{
		if (debug > 3) System.out.println("{static} CPITools.getTimeString(long timeInMillis=" + 
			timeInMillis + ", Locale lang=" + lang + ")");
		// Month names are looked up from the CPI bundle on every call and indexed 0–11 to match
		// Calendar.MONTH. Keys January through December must exist for the locale, or getString
		// throws MissingResourceException.
		String months[] = {ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("January"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("February"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("March"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("April"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("May"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("June"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("July"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("August"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("September"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("October"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("November"),
						   ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("December")};
		Date date = new Date(timeInMillis);
		// The calendar uses the JVM default time zone, so the same millisecond value can give
		// different hours on servers set to different zones.
		GregorianCalendar converter = new GregorianCalendar();
		converter.setTime(date);
		
		int minute = 0, hour = 0, day = 0, month = 0, year = 0;
		minute = converter.get(Calendar.MINUTE);
		hour = converter.get(Calendar.HOUR_OF_DAY);
		day = converter.get(Calendar.DAY_OF_MONTH);
		month = converter.get(Calendar.MONTH);
		year = converter.get(Calendar.YEAR);
		
		StringBuffer sb = new StringBuffer();
		// Only the exact locale strings fi_FI and en_GB are formatted; any other locale, such as
		// plain fi, leaves the buffer empty and returns an empty string. Example for fi_FI: day 5,
		// month index 2 and time 9:07 give "5. " + months[2] + " " + year + " (9:07)".
		if (lang.toString().equals("fi_FI"))
		{
			sb.append(day + ". " + months[month] + " " + year + " (" + hour + ":");
			// Minutes are zero-padded to two digits but the hour is not, so seven past nine
			// appears as 9:07, never 09:07.
			if (minute < 10)
				sb.append("0" + minute + ")");
			else
				sb.append(minute + ")");
		}
		else if (lang.toString().equals("en_GB"))
		{
			String addOn = "th";
			// The ordinal suffix comes from the decimal digits of the day. Days 1, 21 and 31 get
			// "st", 2 and 22 "nd", and 3 and 23 "rd"; 11, 12 and 13 are excluded and fall back to
			// "th".
			if (Integer.toString(day).endsWith("1") && !(Integer.toString(day).endsWith("11")))
				addOn = "st";
			else if (Integer.toString(day).endsWith("2") && !(Integer.toString(day).endsWith("12")))
				addOn = "nd";
			else if (Integer.toString(day).endsWith("3") && !(Integer.toString(day).endsWith("13")))
				addOn = "rd";
			sb.append(months[month] + " " + day + addOn + ", " + year + " (" + hour + ":");
			if (minute < 10)
				sb.append("0" + minute + ")");
			else
				sb.append(minute + ")");
		}
		return sb.toString();
	}

	
	public static long getTimeInMillis(Date date)
	{
		return date.getTime();
	}


	public static String plainLink(String text, String url)
	{
		return "<a href=\"" + url + "\">" + text + "</a>";
	}
	

	static public String link(String text, String url)
	{
		// The arrow image path is prefixed with AbstractPage.staticPath; text and url are inserted
		// without escaping.
		return "<img src=\"" + AbstractPage.staticPath + "/images/r_arrow15.png\" border=\"0\"><a href=\"" + url + "\">" + text + "</a>";
	}
	
	
	static public String smallLink(String text, String url)
	{
		// Here the arrow image path is root-relative, not prefixed with staticPath, and the whole
		// link is wrapped in a div of class small.
		return "<div class=\"small\"><img src=\"/images/r_arrow15.png\" border=\"0\"><a href=\"" + url + "\">" + text + "</a></div>";
	}


    static public String errorPage(String heading, String description)
    {
    	// A period is appended to the heading, so callers pass it without final punctuation.
    	return "<p class=\"err\">" + heading + ".</p>\n<p>" + description + "</p>\n";
    }


	static public String redirectPage(String toUrl, int delay, String heading, String text)
	{
		StringBuffer sb = new StringBuffer();
		// The Refresh meta tag makes the browser load toUrl after delay seconds; toUrl goes into
		// the CONTENT attribute unquoted and unescaped.
		sb.append("<HTML><HEAD><META HTTP-EQUIV=\"Refresh\" CONTENT=\"" + delay + "; URL=" + toUrl + "\"></HEAD>");
		sb.append("<body><h2>" + heading + "</h2><p>" + text + "</p></body>");
		return sb.toString();
	}


	static public String image(String src, String align)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<img src=\"" + src + "\"");
		// A null align leaves the attribute out entirely rather than writing an empty one.
		if (align != null) sb.append(" align=\"" + align + "\"");
		sb.append(">");
		return sb.toString();
	}
	
	
	static public String echo(HttpServletRequest request)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<p>" + escapeHtml(request.getRequestURI()) + "</p><p>");
		// Each parameter prints on its own line, ended by br, with all its values joined without a
		// separator. For example, a=1&a=2 prints "a" = 12.
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			sb.append("\"" + escapeHtml(name) + "\" = ");
			String[] values = request.getParameterValues(name);
			for (int i=0;i<values.length;++i) {
				sb.append(escapeHtml(values[i]));
			}
			sb.append("<br>");
		}
		return sb.toString();
	}


	// Escapes request data before it is written into HTML.
	private static String escapeHtml(String s)
	{
		// Null passes straight through; StringBuffer.append then renders it as the text null.
		if (s == null) return null;
		// The ampersand is replaced first so that the ampersands in the later entities are not
		// escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
