/*
 * Builds the HTML form page for a flyer's weather attributes. The constructor takes the first
 * WeatherCondition from the flyer's conditions. Its tempRangeSet and windSpeedRangeSet flags
 * pre-check the temperature and wind-speed checkboxes, and ResourceContainer's group lookups mark
 * the matching option in each drop-down. Options come from the locale's temperature and wind group
 * tables. isReview chooses between posting confirmation with a Save button and posting
 * createPlainImageFlyer with Continue, and the markup is stored in the inherited content field.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.ResourceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.WeatherCondition;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class FlyerWeatherAttributesPage extends AbstractPage{

	public FlyerWeatherAttributesPage(Flyer f, Locale lang, boolean isReview){
		this.lang = lang;
	
		// These bounds stay 0 when the flyer has no WeatherCondition.
		float tempHigh = 0;
		float tempLow = 0;
		float windHigh = 0;
		float windLow = 0;

		WeatherCondition cond=null;
	
		String fname = (String) f.getAttribute("/entity/name");

		Vector v = (Vector) f.getAttribute("/entity/conditions");
		// With no conditions Vector, cond stays null, so neither checkbox is checked and no option
		// is marked selected.
		if(v!=null) {
			boolean found=false;
                        Iterator it = v.iterator();
                        // The loop stops at the first WeatherCondition; any later ones are
                        // ignored.
                        while(it.hasNext() ){
                                Object o = it.next();
                                if(o instanceof WeatherCondition){
					cond = (WeatherCondition) o;
					found = true;
					break;
                                }
                        } // while

			if(found){
				tempLow = cond.tempLow;
				tempHigh = cond.tempHigh;
				windLow = cond.windSpeedLow;
				windHigh = cond.windSpeedHigh;	
				
			}
		}


		// In both tables the keys become the submitted option values and the values become the
		// visible labels.
		Hashtable tempGroups = ResourceContainer.getTemperatureGroups(lang);
		Hashtable windGroups = ResourceContainer.getWindGroups(lang);

		heading = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Flyer")+" \""+escapeHtml(fname)+"\" - "+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("WeatherBasedAttributes");
	
		StringBuffer sb = new StringBuffer();
		sb.append( "<form method=\"POST\" action=\""+flyerServletPath+"\">");
		sb.append("<input type=\"hidden\" name=\"pageID\" value=\"weather\">");
		
		sb.append("<p>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("WeatherPageInstructions")+"</p>");
			
		if(isReview)
			sb.append("<input type=\"hidden\" name=\"action\" value=\"confirmation\">");
		else
			sb.append("<input type=\"hidden\" name=\"action\" value=\"createPlainImageFlyer\">");
	    
		

		sb.append("<table>");


		sb.append("<tr>");
		sb.append("<td><p>");
		
		sb.append("<input type=\"checkbox\" name=\"useTemperature\" value=\"yes\"");
		// The checkbox follows the tempRangeSet flag, not the bounds, so a stored range of 0 to 0
		// with the flag set still shows checked.
		if(cond!=null && cond.tempRangeSet)sb.append(" checked");
		sb.append(">");	
		sb.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Temperature")+":");
		sb.append("</p></td>");
    

		sb.append("<td align=\"right\">");
		sb.append("<select name=\"temperature\">");    
		// Options follow Hashtable key order. The group of the flyer's stored range is marked
		// selected; with none, the browser shows the first listed option.
		Enumeration keys = tempGroups.keys();    //valueet
		while(keys.hasMoreElements()){
			Object key = keys.nextElement();	
			Object o = tempGroups.get(key);
			sb.append("<option value=\""+key+"\"");
			// equals is used here, so a group returned for cond only matches a table key of the
			// same type and value.
			if(cond!=null && cond.tempRangeSet && key.equals(ResourceContainer.getTemperatureGroupFor(cond))) sb.append(" selected");
			sb.append(">");
			sb.append(o);
			sb.append("</option>");
	   	}
		sb.append("</select>");
		
		sb.append("</tr>");
    
		sb.append("<tr>");
		sb.append("<td><p>");
		sb.append("<input type=\"checkbox\" name=\"useWindSpeed\" value=\"yes\"");
		if(cond!=null &&  cond.windSpeedRangeSet) sb.append(" checked");
		sb.append(">");
		sb.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("WindSpeed")+":");
		sb.append("</p></td>");
    
		sb.append("<td align=\"right\">");
		sb.append("<select name=\"wind\">");    
		// Wind options follow the same ordering and selection rules as temperature, tested against
		// windSpeedRangeSet and getWindGroupFor.
		keys = windGroups.keys();
		while(keys.hasMoreElements()){
			Object wkey = keys.nextElement();	
			Object wo = windGroups.get(wkey);
			sb.append("<option value=\""+wkey+"\"");
			if(cond!=null && cond.windSpeedRangeSet && wkey.equals(ResourceContainer.getWindGroupFor(cond))) sb.append(" selected");
			sb.append(">");
			sb.append(wo);
			sb.append("</option>");
		}
		sb.append("</select>");
		sb.append("<tr>");
		
		sb.append("<td>");	
		sb.append("</td>");
	    
		sb.append("<td>");	    
		sb.append("</td>");
	    
		sb.append("<td>");
		sb.append("</td>");
	    
		sb.append("<td align=\"right\">");
		// In review the button reads Save and pairs with the confirmation action chosen above;
		// otherwise it reads Continue.
		if(isReview)
			sb.append("<tr/><tr><td></td><td align=\"right\"><input type=\"submit\" value=\""+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Save")+"\"></td></tr>");
		else
			sb.append("<tr/><tr><td></td><td align=\"right\"><input type=\"submit\" value=\""+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Continue")+"\"></td></tr>");
	
		sb.append("</td>");

		sb.append("</tr>");

		sb.append("</table>");

		sb.append("</form>");

		this.content = sb.toString();

	}

	/**
	 * Escapes the five HTML-special characters. A null value gives "null". Example: <b> becomes
	 * &lt;b&gt;.
	 */
	private static String escapeHtml(Object value){
		// The heading wraps the escaped name in literal double quotes, so a quote inside the name
		// comes out as &quot;.
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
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
}
