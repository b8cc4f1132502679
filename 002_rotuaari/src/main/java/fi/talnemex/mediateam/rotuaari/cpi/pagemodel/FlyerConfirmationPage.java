/*
 * Builds the heading and HTML body of a page that shows a flyer's stored attributes for review
 * before it is saved. The constructor picks one of two builders by the flyer's runtime type. The
 * multi-sided builder reads attributes by path and sorts the condition objects by class. It then
 * writes one titled table per attribute group; each title links to the flyer servlet with an
 * editing action and review=true, and the page ends in a POST form whose hidden action is save.
 * The simple builder lists each attribute name and value in one table under an Approve form, and
 * both builders write the heading and content fields inherited from AbstractPage.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.CPITools;
import fi.talnemex.mediateam.rotuaari.cpi.ResourceContainer;
import fi.talnemex.mediateam.rotuaari.cpi.ResourceManagerHandler;
import fi.talnemex.mediateam.rotuaari.datamodel.AgeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.CategoryCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.MoodCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.MultipleSidesFlyer;
import fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer;
import fi.talnemex.mediateam.rotuaari.datamodel.TimeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.WeatherCondition;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Lets the user review the attributes of the flyer supplied as a parameter 
 * to the constructor, with links for modifying each group of attributes. 
 */
public class FlyerConfirmationPage extends AbstractPage
{

	/**
	 * Constructor
	 * @param f the flyer to confirm
	 * @param lang the locale (language) for this page
	 */
	public FlyerConfirmationPage(Flyer f, Locale lang)
	{
		// MultipleSidesFlyer is tested first, so an object that is both types gets the grouped
		// view. A null flyer, or one of neither type, matches no branch, so heading and content
		// stay as the base class left them.
		if (f instanceof MultipleSidesFlyer)
		{
			// Tracing is printed only when the inherited debug level is above 3.
			if (debug>3) System.out.println("Flyer is MultipleSidesFlyer");
			createMultiple((MultipleSidesFlyer)f,lang);	
		}
		else if (f instanceof SimpleFlyer)
		{
			if (debug>3) System.out.println("Flyer is SimpleFlyer");
			createSimple((SimpleFlyer)f,lang);
		}
	}

	/**
	 * Converts a value to text that can be placed inside HTML content or attributes.
	 * @param value the value to convert
	 * @return the HTML-encoded text of the value
	 */
	private static String escapeHtml(Object value)
	{
		// String.valueOf turns null into the text "null", so a missing attribute is rendered as
		// that word instead of throwing.
		String s = String.valueOf(value);
		// The length is only the starting capacity; the buffer grows as the longer entities are
		// appended.
		StringBuffer out = new StringBuffer(s.length());
		// Each character is replaced in a single pass, so the entities inserted here are never
		// escaped again, while any '&' already in the input is. For example "a<b" becomes
		// "a&lt;b", and "&lt;" becomes "&amp;lt;".
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * @param f the flyer to confirm
	 * @param lang the locale (language) for this page
	 */
	private void createMultiple(MultipleSidesFlyer f, Locale lang)
	{
		// get data from the flyer
		String fname = (String)f.getAttribute("/entity/name");
		
		// common
		String language = (String)f.getAttribute("/entity/language");
		String url = (String)f.getAttribute("/entity/url");
		String companyurl = (String)f.getAttribute("/entity/companyurl");
		String keywords = (String)f.getAttribute("/entity/keywords");
		// Keywords get an empty default, so an unset value shows a blank cell where the other
		// unset text fields would show "null" through escapeHtml.
		if (keywords==null) keywords = "";
		Boolean active = (Boolean)f.getAttribute("/entity/active");
		
		// loc
		String range = (String)f.getAttribute("/entity/range");
		// The place id is kept as a fallback for the Place row, which prefers the readable place
		// name when one is stored.
		String placeid = (String)f.getAttribute("/entity/place");
		String placeName = (String)f.getAttribute("/entity/placename");
		
		// format
		String imageURL = (String)f.getAttribute("/entity/sides/s1/image/url");
		
		// conditions
		Vector conds  = (Vector)f.getAttribute("/entity/conditions");
		// The iterator exists only when the conditions vector does, and the loop below is guarded
		// by the same null test.
		Iterator it = conds!=null ? conds.iterator() : null;
		AgeCondition ageCond = null;
		MoodCondition moodCond = null;
		WeatherCondition weatherCond = null;
		TimeCondition timeCond = null;
		CategoryCondition catCond = null;
		if (conds!=null)
		{
			// One slot is kept per condition class, so when the vector holds two conditions of the
			// same class, the later one wins. For example, with two TimeConditions only the second
			// is shown. Objects of any other class are skipped.
			while (it.hasNext())
			{
				Object o = it.next();
				if (o instanceof WeatherCondition)
				{
					weatherCond = (WeatherCondition)o;
				}
				else if (o instanceof AgeCondition)
				{
					ageCond = (AgeCondition)o;
				}
				else if (o instanceof MoodCondition)
				{
					moodCond = (MoodCondition)o;
				}
				else if (o instanceof TimeCondition)
				{
					timeCond = (TimeCondition)o;
				}
				else if (o instanceof CategoryCondition)
				{
					catCond = (CategoryCondition)o;
				}
			}
		}
		
		// The heading is the localized word for Flyer followed by the escaped name in double
		// quotes.
		heading = new StringBuffer()
		.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Flyer"))
			.append(" \"").append(escapeHtml(fname)).append("\"")
			.toString();
		
		// show the data
		StringBuffer sb = new StringBuffer();
		Vector names = f.getAttributeNames();
		names.iterator(); 
		
		sb.append(new StringBuffer()
				.append("<p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("FlyerConfirmationInstructions")).append("</p>")
				.toString());		
				
		sb.append("<br>");
		// Each group title is a link to flyerServletPath with an action naming that group's
		// editing step, plus review=true. The same pattern repeats for every section below.
		sb.append(new StringBuffer()
			.append("<strong><u>")
				.append(CPITools.link(
						ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("CommonAttributes"), 
						new StringBuffer().append(flyerServletPath).append("?action=common&review=true").toString())) 				
			.append("</u></strong>").toString());
		
		sb.append("<table>");
		sb.append(new StringBuffer()
			.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Language"))
			.append(":</p></td><td><p>").toString());
		// Only the codes fi and en map to a localized language name. Null shows NotDefined, and
		// any other code leaves the value cell empty.
		if (language==null)
		{
			sb.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("NotDefined"));
		}
		else if (language.equals("fi"))
		{
			sb.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("finnish"));
		}
		else if (language.equals("en"))
		{
			sb.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("English"));
		}
		sb.append("</p></td></tr>");
		
		sb.append(new StringBuffer()
			.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Name"))
			.append(":</p></td><td><p>").append(escapeHtml(fname)).append("</p></td></tr>")
			.toString());
		
		sb.append(new StringBuffer()
			.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Keywords"))
			.append(":</p></td><td><p>").append(escapeHtml(keywords)).append("</p></td></tr>")
			.toString());
		
		
		sb.append(new StringBuffer()
				.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("URL_related_to_flyer"))
				.append(":</p></td><td><p>").append(escapeHtml(url)).append("</p></td></tr>")
				.toString());
		sb.append("</table>");
		
		sb.append("<br>");
		sb.append(new StringBuffer()
				.append("<strong><u>")
				.append(CPITools.link(
						ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("LocationRelatedAttributes"), 
						new StringBuffer().append(flyerServletPath).append("?action=create2&review=true").toString())) 				
				.append("</u></strong>").toString());
		sb.append("<table>");
		// The readable place name is shown when present; otherwise the raw place id is escaped and
		// shown.
		if (placeName==null)
		{
			sb.append(new StringBuffer()
		    		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Place"))
		    		.append(":</p></td><td><p>").append(escapeHtml(placeid)).append("</p></td></tr>").toString());
		}
		else
		{
			sb.append(new StringBuffer()
	        		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Place"))
	        		.append(":</p></td><td><p>").append(escapeHtml(placeName)).append("</p></td></tr>").toString());	
		}
		
		// The range value is printed as stored with a trailing metre unit.
		sb.append(new StringBuffer()
				.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Range"))
				.append(":</p></td><td><p>").append(escapeHtml(range)).append("m</p></td></tr>")
				.toString());
		sb.append("</table>");
		
		sb.append("<br>");
		sb.append(new StringBuffer()
		    	.append("<strong><u>")
		    		.append(CPITools.link(
		    				ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("TimeBasedAttributes"), 
		    				new StringBuffer().append(flyerServletPath).append("?action=create3&review=true").toString())) 			               	
		    		.append("</u></strong>").toString());
		sb.append("<table>");
		// Both ends of the activity period are formatted by CPITools.getTimeString with the page
		// locale. Without a time condition, one NotDefined row is written instead.
		if (timeCond!=null)
		{
			sb.append(new StringBuffer()
		    		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("ActivityTimeBegins"))
		    		.append(":</p></td><td><p>").append(CPITools.getTimeString(timeCond.settingTime,lang)).append("</p></td></tr>").toString());
			sb.append(new StringBuffer()
		    		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("ActivityTimeEnds"))
		    		.append(":</p></td><td><p>").append(CPITools.getTimeString(timeCond.targetTime,lang)).append("</p></td></tr>").toString());
		}
		else
		{
			sb.append(new StringBuffer()
		    		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("NotDefined"))
		    		.append("</p></td></tr>").toString());
		}
		sb.append("</table>");
		
		sb.append("<br>");
		ResourceContainer.getAgeGroups();
		sb.append(new StringBuffer()
				.append("<strong><u>")
		    		.append(CPITools.link(
		    				ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("AgeBasedAttributes"), 
		    				new StringBuffer().append(flyerServletPath).append("?action=age&review=true").toString())) 				               	
		    		.append("</u></strong>").toString());	
		sb.append("<table>");
		// The age group is looked up from the condition; a null group is treated like a missing
		// condition. The group "Custom" prints the raw fromAge and tillAge bounds, and any other
		// group prints its localized label from ResourceContainer.getAgeGroup.
		if (ageCond!=null && ResourceContainer.getGroupFor(ageCond)!=null)
		{
			if ("Custom".equals(ResourceContainer.getGroupFor(ageCond)))
			{
				sb.append(new StringBuffer()
						.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("TargetGroupsAge"))
						.append(":</p></td><td><p>").append(ageCond.fromAge).append(" - ").append(ageCond.tillAge).append(" vuotta</p></td></tr>")
						.toString());
			}
			else
			{
				sb.append(new StringBuffer()
				.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("TargetGroupsAge"))
				.append(":</p></td><td><p>").append(ResourceContainer.getAgeGroup(ResourceContainer.getGroupFor(ageCond),lang)).append("</p></td></tr>")
				.toString());
			}
		}
		else
		{
			sb.append(new StringBuffer()
	    		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("NotDefined"))
	    		.append("</p></td></tr>").toString());
		}
		sb.append("</table>");
		
		sb.append("<br>");
		// The mood table maps mood codes to localized descriptions, and the loop below uses it to
		// turn each triggering code into text.
		Hashtable codes = ResourceContainer.getMoodGroups(lang);
		sb.append(new StringBuffer()
				.append("<strong><u>")
			    	.append(CPITools.link(
			    			ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("TargetGroupsMood"), 
			    			new StringBuffer().append(flyerServletPath).append("?action=mood&review=true").toString())) 
			    	.append("</u></strong>").toString());
		sb.append("<table>");
		if (moodCond!=null)
		{
			sb.append(new StringBuffer()
		    		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("TargetGroupsMood"))

		    		.append(":</p></td><td><p>").toString());
		
		    Vector moods;
		    if (moodCond!=null)
		    {
		    	moods = moodCond.triggeringMoods;
		    }
		    else
		    {
		    	moods = new Vector();
		    }
			Iterator moodsI = null;
			// A condition whose triggeringMoods is null yields no iterator, so the row's value
			// cell stays empty.
			if (moods!=null)
			{
				moodsI = moods.iterator();	
			}
			int i = 0;
			String desc = "";
			// The counter i counts moods already written, so the localized OR goes before every
			// mood except the first. For example, codes a, b, c with descriptions A, B, C produce
			// "A OR B OR C".
			while (moodsI!=null && moodsI.hasNext())
			{
				String mood = (String)moodsI.next();
				// The description is reset on every pass so that a code missing from the table
				// does not reuse the previous mood's text.
				desc = "";
				if (codes.containsKey(mood))
					desc = (String)codes.get(mood);
				
				//separate the moods with OR, except before the first one
				if (i>0)
				{
					sb.append(new StringBuffer().append(" ").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("OR")).append(" ").toString());
				}
				sb.append(desc);
				
				i++;
			}
			sb.append("</p></td></tr>");
		}
		else
		{
			sb.append(new StringBuffer()
	    		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("NotDefined"))
	    		.append("</p></td></tr>").toString());
		}
		sb.append("</table>");
		
		sb.append("<br>");
		sb.append(new StringBuffer()
				.append("<strong><u>")
			    	.append(CPITools.link(
			    			ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("CategoryRelatedAttributes"), 
			    			new StringBuffer().append(flyerServletPath).append("?action=categories&review=true").toString())) 
			    	.append("</u></strong>").toString());
		sb.append("<table>");
		// Category names come from ResourceManagerHandler, keyed by category id for the locale's
		// language and country. The selected ids in the condition are looked up one by one.
		if (catCond!=null && catCond.categories!=null)
		{
	    	Hashtable categories = ResourceManagerHandler.instance().getCategories(lang.getLanguage(),
	    			lang.getCountry());

	    	Vector selCat = catCond.categories;
	    	it = selCat.iterator();
	    	sb.append(new StringBuffer()
	    			.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("SelectedCategories"))
	    			.append(":</p></td><td><p>").toString());
	    	// Here the separator is appended after an element only while more elements remain.
	    	// This gives the same "X OR Y" shape as the mood loop, by a different test.
	    	while (it.hasNext())
	    	{
	    		Object o = it.next();    		
	    		sb.append(categories.get(o));		    			
	    		if (it.hasNext())
	    		{
	    			sb.append(new StringBuffer().append(" ").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("OR")).append(" ").toString());
	    		}
	    	}
	    	sb.append("</p></td></tr>");
		}
		else
		{
			sb.append(new StringBuffer()
	    		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("NotDefined"))
	    		.append("</p></td></tr>").toString());
		}
		sb.append("</table>");    

		sb.append("<br>");
		sb.append(new StringBuffer()
				.append("<strong><u>")
			    	.append(CPITools.link(
			    			ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("WeatherBasedAttributes"), 
			    			new StringBuffer().append(flyerServletPath).append("?action=weather&review=true").toString())) 				               	
			    	.append("</u></strong>").toString());
		sb.append("<table>");
		// Each weather row is written only when its range flag is set. A weather condition with
		// neither flag set therefore produces an empty table rather than NotDefined.
		if (weatherCond!=null) 
		{
			if (weatherCond.tempRangeSet)
			{
				// The condition is first mapped to a temperature group, and the group is then
				// turned into localized text; the wind row below works the same way.
				sb.append(new StringBuffer()
		                .append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Temperature"))
		                .append(":</p></td><td><p>")
		                .append(ResourceContainer.getTemperatureString(ResourceContainer.getTemperatureGroupFor(weatherCond),lang)).append("</p></td></tr>")
		                .toString());		    						
			}
			if (weatherCond.windSpeedRangeSet)
			{
				sb.append(new StringBuffer()
		                .append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("WindSpeed"))
		                .append(":</p></td><td><p>")
		                .append(ResourceContainer.getWindString(ResourceContainer.getWindGroupFor(weatherCond),lang)).append("</p></td></tr>")
		                .toString());		    						
			}    					
		}
		else
		{
			sb.append(new StringBuffer()
	    		.append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("NotDefined"))
	    		.append("</p></td></tr>").toString());
		}
		sb.append("</table>");  
		
		
		sb.append("<br>");

		//Flyer content display on iPAQ-simulator
		String imagePath = new StringBuffer().append(staticPath).append("/images").toString();
		sb.append(new StringBuffer()
				.append("<strong><u>")
			    .append(CPITools.link(
			    		ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Presentation"), 
			    		new StringBuffer().append(flyerServletPath)
			    		.append("?action=createPlainImageFlyer&review=true").toString())) 
			    .append("</u></strong>").toString());			
		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
		// The table lays the frame around the flyer. The top and bottom rows span all three
		// columns, and the middle row holds the left edge, the flyer image scaled to 250 by 265,
		// and the right edge. The image URL is escaped because it sits inside an attribute value.
		sb.append(new StringBuffer()
				.append("<tr><td colspan=\"3\"><img src=\"").append(imagePath).append("/ipaq_top.png\"></td></tr>")
				.append("<tr>")
					.append("<td><img src=\"").append(imagePath).append("/ipaq_left.png\"></td>")
					.append("<td align=\"center\" valign=\"center\">")
						.append("<img height=\"265\" width=\"250\" src=\"").append(escapeHtml(imageURL)).append("\">")
					.append("</td>")
					.append("<td align=\"right\"><img src=\"").append(imagePath).append("/ipaq_right.png\"></td>")
				.append("</tr>")
				.append("<tr><td colspan=\"3\"><img src=\"").append(imagePath).append("/ipaq_bottom.png\"></td></tr>")
			.toString());
		sb.append("</table>");

		sb.append("<br>");
		// The form posts to the flyer servlet with the hidden action save.
		sb.append(new StringBuffer().append("<form method=\"POST\" action=\"").append(flyerServletPath).append("\">").toString());
		sb.append("<input type=\"hidden\" name=\"action\" value=\"save\">");
		sb.append(new StringBuffer()
				.append("<input type=\"submit\" value=\"")
				.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Save"))
				.append("\">").toString());		
		sb.append(new StringBuffer().append("</form method=\"POST\" action=\"").append(flyerServletPath).append("\">").toString());
		// The back link points at flyerServletPath with no query string.
		sb.append(new StringBuffer().append("<p>")
                .append(CPITools.link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang)
                .getString("BackToFlyerList"), flyerServletPath))
                .append("</p>").toString());
				
		// The whole body is built locally and assigned to content once, at the end.
		content = sb.toString();		
		
	}

	/**
	 * @param f the flyer to confirm
	 * @param lang the locale (language) for this page
	 */
	private void createSimple(SimpleFlyer f, Locale lang)
	{
        // The simple view uses a fixed heading instead of the flyer's name.
        heading = "SimpleFlyer f";
        
        StringBuffer sb = new StringBuffer();
		
        Vector names = f.getAttributeNames();
        
        Iterator iter = names.iterator(); 
		
		sb.append("<table>");
		// One row is written per attribute, in the order getAttributeNames returns them. Each
		// value is fetched by its name and escaped before output.
		while (iter.hasNext())
		{
			String next = (String)iter.next();
			sb.append(new StringBuffer()
				.append("<tr><td>").append(next).append(":</td><td>")
				.append(escapeHtml(f.getAttribute(next)))
				.append("</td></tr>")
				.toString());			
		}
        sb.append("</table>");
        
        sb.append(new StringBuffer().append("<form method=\"POST\" action=\"").append(flyerServletPath).append("\">").toString());
        // The simple view posts the action saveCreated, where the grouped view posts save, so the
        // servlet can tell the two confirmations apart.
        sb.append("<input type=\"hidden\" name=\"action\" value=\"saveCreated\">");
        sb.append(new StringBuffer()
        		.append("<input type=\"submit\" value=\"")
        		.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI",lang).getString("Approve"))
        		.append("\">").toString());
        sb.append(new StringBuffer().append("</form method=\"POST\" action=\"").append(flyerServletPath).append("\">").toString());
        
        // As in the grouped builder, content is assigned only after the table and form are
        // complete.
        content = sb.toString();
	}
}
