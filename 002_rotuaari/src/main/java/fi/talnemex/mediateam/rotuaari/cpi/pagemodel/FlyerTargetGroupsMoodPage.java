/*
 * Builds the HTML form where a flyer's target moods are chosen. The constructor finds the flyer's
 * first MoodCondition and uses its triggeringMoods to pre-check seven fixed mood checkboxes, whose
 * labels come from ResourceContainer.getMoodGroups. It checks the useMood box whenever a
 * MoodCondition exists. isReview decides the hidden action and the submit label: review posts
 * confirmation with Save, otherwise categories with Continue. The form posts to flyerServletPath,
 * and the result is stored in the inherited heading and content fields.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.ResourceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.MoodCondition;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class FlyerTargetGroupsMoodPage extends AbstractPage{

	public FlyerTargetGroupsMoodPage(Flyer f, Locale lang, boolean isReview){
		this.lang = lang;
		String name = (String) f.getAttribute("/entity/name");
		
		Vector moods = null;
		MoodCondition moodCond = null;
		Vector v = (Vector) f.getAttribute("/entity/conditions");
		// Missing conditions count as an empty list, so the search finds nothing and both moods
		// and moodCond stay null.
		if(v==null) v = new Vector();
		if(v!=null) {

			boolean found=false;
                        Iterator it = v.iterator();
                        // The loop stops at the first MoodCondition; any later ones are ignored.
                        while(it.hasNext() ){
                                Object o = it.next();
                                if(o instanceof MoodCondition){
					moodCond = (MoodCondition) o;
                                        found = true;
					break;
                                }
                        } // while

			if(found){
				// triggeringMoods can itself be null, which is why every contains check below
				// tests moods for null first.
				moods = moodCond.triggeringMoods;
			}
		}

		// The name is escaped before going into the heading; a missing name shows as "null".
		heading=ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Flyer")+" \""+escapeHtml(name)+"\" - "+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("TargetGroupsMood"); 


		StringBuffer sb = new StringBuffer();
	
		sb.append("<form method=\"POST\" action="+flyerServletPath+">");
	

		sb.append("<input type=\"hidden\" name=\"pageID\" value=\"mood\">");
		if(isReview)
			sb.append("<input type=\"hidden\" name=\"action\" value=\"confirmation\">");
		else
			sb.append("<input type=\"hidden\" name=\"action\" value=\"categories\">");
	
	
		// codes maps each mood key to its localized label; a key missing from the table prints as
		// "null" through string concatenation.
		Hashtable codes = ResourceContainer.getMoodGroups(lang);
	
		sb.append("<p>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("ThisFlyerIsFocusedOnUsersWhoAre")+ "</p>");
	
		sb.append("<p>");
		// Each checkbox name matches its mood key, and contains compares with equals, so a stored
		// mood must match exactly: "Party" would not check this set. With no value attribute, a
		// checked box submits the HTML default "on".
		sb.append("<input type=\"checkbox\" name=\"normal\"");
		if(moods!=null && moods.contains("normal")) sb.append(" checked");
		sb.append(">"+codes.get("normal")+"</p>");

		sb.append("<p>");
		sb.append("<input type=\"checkbox\" name=\"shopping\"");
		if(moods!=null && moods.contains("shopping")) sb.append(" checked");
		sb.append(">"+codes.get("shopping")+"</p>");

		sb.append("<p>");
		sb.append("<input type=\"checkbox\" name=\"hungry\"");
		if(moods!=null && moods.contains("hungry")) sb.append(" checked");
		sb.append(">"+codes.get("hungry")+"</p>");

		sb.append("<p>");
		sb.append("<input type=\"checkbox\" name=\"business\"");
		if(moods!=null && moods.contains("business")) sb.append(" checked");
		sb.append(">"+codes.get("business")+"</p>");

		sb.append("<p>");
		sb.append("<input type=\"checkbox\" name=\"party\"");
		if(moods!=null && moods.contains("party")) sb.append(" checked");
		sb.append(">"+codes.get("party")+"</p>");

		sb.append("<p>");
		sb.append("<input type=\"checkbox\" name=\"lonely\"");
		if(moods!=null && moods.contains("lonely")) sb.append(" checked");
		sb.append(">"+codes.get("lonely")+"</p>");

		sb.append("<p>");
		sb.append("<input type=\"checkbox\" name=\"sightseeing\"");
		if(moods!=null && moods.contains("sightseeing")) sb.append(" checked");
		sb.append(">"+codes.get("sightseeing")+"</p><br>");

		sb.append("<p>"+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("UseThisAttributeToTriggerFlyer") + ":&nbsp;");
		sb.append("<input type=\"checkbox\" name=\"useMood\" value=\"yes\"");
		// The box is checked whenever a MoodCondition exists, even one whose triggeringMoods is
		// null or empty; when checked it submits "yes".
		if(moodCond !=null) sb.append(" checked");
		sb.append(">");
		sb.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Yes")+"</p>");

		if(isReview)
			sb.append( " <input type=\"submit\" value=\""+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Save")+"\">");
		else
			sb.append( " <input type=\"submit\" value=\""+ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Continue")+"\">");
	
		sb.append("</form>");	

		content = sb.toString();

	}

	/**
	 * Escapes the five HTML-special characters; a null value gives "null". Example: Tom's becomes
	 * Tom&#39;s.
	 */
	private static String escapeHtml(Object value){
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
