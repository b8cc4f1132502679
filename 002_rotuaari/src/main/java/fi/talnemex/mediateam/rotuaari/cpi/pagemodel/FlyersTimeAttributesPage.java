/*
 * Builds the time step of a flyer form: two rows of drop-downs for the start and end of the
 * validity period, and a checkbox that decides whether time triggers the flyer. It searches the
 * flyer's conditions for the first TimeCondition. If one exists, its settingTime and targetTime
 * are treated as millisecond timestamps, shown as the current period and preselected in the
 * drop-downs; otherwise both rows start at the current moment. A single GregorianCalendar is
 * reused for now, start and end, so the order of setTime calls decides which date each row shows.
 * The constructor writes the static lang field and the inherited heading and content fields.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.CPITools;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.TimeCondition;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class FlyersTimeAttributesPage extends AbstractPage {

    public FlyersTimeAttributesPage(Flyer flyer, Locale lang, boolean isReview) {
		// lang is static, so this assignment changes the locale seen through the class for every
		// page, not just this instance.
		FlyersTimeAttributesPage.lang = lang;
        
        // flyer must not be null, since it is dereferenced immediately.
        String name = (String) flyer.getAttribute("/entity/name");
  		        
		StringBuffer sb = new StringBuffer();
		GregorianCalendar calendar = new GregorianCalendar();
		// The month labels are indexed 0 to 11 to match Calendar.MONTH, which counts January as 0.
		String[] months =	{	    ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("January"), 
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
									ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("December")
									};

		int currentActivationDay = 0;
		int currentActivationMonth = 0;
		int currentActivationYear = 0;
		int currentActivationHour = 0;
		int currentExpiryDay = 0;
		int currentExpiryMonth = 0;
		int currentExpiryYear = 0;
		int currentExpiryHour = 0;
		
		Long currentActivationTime = null;
		Long currentExpiryTime = null;				
		TimeCondition cond = null;
		Vector v;
		
		// Only the first TimeCondition in the conditions vector is used, and any later ones are
		// ignored. The found flag ensures cond is dereferenced only after a match.
		v = (Vector)flyer.getAttribute("/entity/conditions");
		if(v != null){
			boolean found = false;
			Iterator iter = v.iterator();
			while(iter.hasNext()){
				Object o = iter.next();
				if(o instanceof TimeCondition){
					cond = (TimeCondition)o;
					found = true;
					break;
				} 
			}
			if(found){
				// settingTime becomes the activation time and targetTime the expiry. Both are set
				// together, so the two Longs are either both null or both non-null.
				currentActivationTime = new Long(cond.settingTime);
				currentExpiryTime = new Long(cond.targetTime);
			}
		}				

		// Starting the calendar at now gives each row its default. The calendar keeps this instant
		// until a stored activation or expiry moves it.
		calendar.setTime(new Date());
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
        heading = new StringBuffer().append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Flyer")).append(" \"").append(escapeHtml(name)).append("\" - ").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("TimeBasedAttributes")).toString();
		
		sb.append(new StringBuffer().append("<form method=\"POST\" action=\"").append(flyerServletPath).append("\">").toString()); 
		// pageID=time tags this submission as the time page. action is confirmation in review mode
		// and age during creation.
		sb.append("<input type=\"hidden\" name=\"pageID\" value=\"time\">");
		if(isReview){
            sb.append("<input type=\"hidden\" name=\"action\" value=\"confirmation\">");                
        }
        else{
            sb.append("<input type=\"hidden\" name=\"action\" value=\"age\">");
        }

		// With a stored period, the paragraph shows both ends formatted by CPITools.getTimeString
		// in the page locale. Otherwise it shows a not-defined notice.
		if(currentActivationTime!=null && currentExpiryTime!=null){
			sb.append(new StringBuffer().append("<p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("AtThisMomentFlyerIsValid")).append(" <strong>").toString());
			sb.append(new StringBuffer().append(CPITools.getTimeString(currentActivationTime.longValue(), lang)).append(" - ").append(CPITools.getTimeString(currentExpiryTime.longValue(), lang)).toString());
			sb.append("</strong>.</p>");
		} else {
			sb.append(new StringBuffer().append("<p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PeriodOfValidityNotDefined")).append("</p>").toString());
		}

		sb.append("<table border=\"0\">\n");

		// Activation time, defaults to now
		if(currentActivationTime!=null) calendar.setTime(new Date(currentActivationTime.longValue()));
		// The fields are read after the optional setTime, so with no stored time they repeat the
		// current moment.
		day = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
		sb.append(new StringBuffer().append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("From")).append(":</p></td>").toString());
		
		//DAYROW
		sb.append("<td><select name=\"startDay\">");
		// Days 1 to 31 are listed regardless of the chosen month, and the value is the day of the
		// month as a plain number.
		for (int i = 1; i<32; i++) {
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(day == i){sb.append(" selected");}
			sb.append(new StringBuffer().append(">").append(i).append(".").toString());
		}	
		sb.append("</select>\n");

		// MONTH FIELD
		sb.append("<select name=\"startMonth\">");
		// Option values are zero-based month numbers, so March submits 2, while the visible label
		// comes from months.
		for (int i = 0; i<12; i++) {
 	        sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(month ==  i){sb.append(" selected");}
			sb.append(new StringBuffer().append(">").append(months[i]).toString());
		}

		sb.append("</select>\n");
			
		// YEARS
		sb.append("<select name=\"startYear\">");
		// The year list starts at the shown year and covers three years, so a start in year Y
		// offers Y, Y+1 and Y+2 with Y selected. A stored year is therefore always in the list.
		for (int i = year; i<year+3; i++) {
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(year ==  i){sb.append(" selected");}
			sb.append(new StringBuffer().append(">").append(i).toString());
		}
		
		sb.append("</select>\n");
		// HOUR
		sb.append("<select name=\"startHour\">");
		// Hours use the 24-hour HOUR_OF_DAY scale, 0 to 23.
		for (int i = 0; i<24; i++) {
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(hour ==  i){sb.append(" selected");}
			sb.append(new StringBuffer().append(">").append(i).toString());
    	}
		sb.append("</select>:\n");
		// MINUTES
		sb.append("<select name=\"startMinute\">");
		// Minute values are submitted unpadded while their labels are padded to two digits, so
		// value 5 is labeled 05.
		for (int i = 0; i<60; i++) {
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(minute ==  i){sb.append(" selected");}
			sb.append(">");
			if(i < 10){
                sb.append("0");
            }
			sb.append(i);
		}
		sb.append("</select>\n");
		sb.append("</td></tr>\n");
		// Expiry time
		
		sb.append(new StringBuffer().append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("To")).append(":</p></td>").toString());	
		// The calendar is reused here. With a stored period it moves to the expiry; otherwise it
		// still holds now, so both rows default to the same instant.
		if(currentExpiryTime!=null) calendar.setTime(new Date(currentExpiryTime.longValue()));
		day = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
		//DAY
		sb.append("<td><select name=\"endDay\">");
		
		for (int i = 1; i<32; i++) {
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(day == i){sb.append(" selected");}
			sb.append(new StringBuffer().append(">").append(i).append(".").toString());
		}

		sb.append("</select>\n");

		// MONTH FIELD
		sb.append("<select name=\"endMonth\">");
		for (int i = 0; i<12; i++) {
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(month ==  i){sb.append(" selected");}
			sb.append(new StringBuffer().append(">").append(months[i]).toString());
		}

		sb.append("</select>\n");
					
		// YEARS
		sb.append("<select name=\"endYear\">");
		// The end-year list starts at the expiry's year, independent of the start list, so the two
		// rows can offer different year ranges, for example Y to Y+2 and Y+1 to Y+3.
		for (int i = year; i<year+3; i++) {
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(year ==  i){sb.append(" selected");}
			sb.append(new StringBuffer().append(">").append(i).toString());
		}
		sb.append("</select>\n");
					
		// HOUR
		sb.append("<select name=\"endHour\">");
		for (int i = 0; i<24; i++) {
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(hour ==  i){sb.append(" selected");}
			sb.append(new StringBuffer().append(">").append(i).toString());
		}
		
		sb.append("</select>:\n");
		// MINUTES
		sb.append("<select name=\"endMinute\">");
		for (int i = 0; i<60; i++) {
			sb.append(new StringBuffer().append("<option value=\"").append(i).append("\"").toString());
			if(minute ==  i){sb.append(" selected");}
			sb.append(">");
			if(i < 10){
                sb.append("0");
            }
			sb.append(i);
		}
		sb.append("</select>\n");					
		sb.append("</td></tr>\n");   
		
		// Checkbox for using the time attribute, checked when a time condition exists
		sb.append("<tr><td colspan=\"2\">");
		sb.append(new StringBuffer().append("<p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("UseThisAttributeToTriggerFlyer")).append(":&nbsp;").toString());
		// useTime is checked exactly when a TimeCondition was found. Under HTML form rules, an
		// unchecked box sends no useTime parameter at all rather than an empty one.
		sb.append("<input type=\"checkbox\" name=\"useTime\" value=\"yes\"");
		if(cond != null){sb.append(" checked");}
		sb.append(">");
		sb.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Yes"));
		sb.append("</p>");
		sb.append("</td></tr>");
		
		// Review mode labels the button Save and creation labels it Continue; the hidden action
		// set earlier tells the servlet which case it is.
		if(isReview){
            sb.append(new StringBuffer().append("<tr><td/><td align=\"right\"><input type=\"submit\" value=\"").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Save")).append("\"></td></tr>").toString());
        } else {
            sb.append(new StringBuffer().append("<tr><td/><td align=\"right\"><input type=\"submit\" value=\"").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Continue")).append("\"></td></tr>").toString());
        }
		
		sb.append("</table>\n");
		
		content = sb.toString();
	}

	/**
	 * Replaces < > & " ' with entities and returns null for null. For example, Tom's becomes
	 * Tom&#39;s.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				// Each character is handled on its own, so text that already contains an entity is
				// escaped again: &amp; becomes &amp;amp;.
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
