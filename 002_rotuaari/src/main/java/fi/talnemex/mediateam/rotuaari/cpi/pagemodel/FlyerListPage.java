/*
 * Renders the flyer administration list as HTML into the inherited heading and content fields. The
 * constructor writes the localized instructions, with links to create a flyer and to return to the
 * front page. It then walks sortedList, whose keys are place IDs and whose values are Vectors of
 * flyers, and emits a section heading and a table for each key. createRow turns each flyer into
 * one table row, and escapeHtml encodes the flyer name for that row. All labels come from the CPI
 * resource bundle: the constructor reads it through lang and createRow through pageLang.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.CPITools;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.datamodel.TimeCondition;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class FlyerListPage extends AbstractPage{
	/**
	 * Builds no page text; heading and content are left as AbstractPage sets them.
	 */
	public FlyerListPage(){}
	public FlyerListPage(Hashtable sortedList, Hashtable places, Locale lang){
		if(debug>3)System.out.println("FlyerListPage(Hashtable sortedList[not printed], Hashtable places[not printed], Locale lang="+lang.toString()+") {Constructing Object}");
		this.lang=lang;
		// createRow reads its labels through pageLang, so this assignment must come before any
		// rows are built below.
		pageLang=lang;
		StringBuffer sb = new StringBuffer();
		heading = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyerHandling");
                content = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyerCreationInstructions")+
                "<br><br>"+
                "<ul><li>"+
                CPITools.plainLink(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("CreateNewFlyer"), flyerServletPath+"?action=create")+"</li><br><li>"+
                CPITools.plainLink(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("BackToCPIFrontPage"), menuServletPath)+"</li></ul><br>"
                ;

		// A null or empty list gives only the NoFlyers message, and places is never consulted.
		if(sortedList == null || sortedList.size() == 0){
			content += "<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("NoFlyers")+"</p>";
		} else {
                        content += "<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyerEditingInstructions")+".</p>";
    		
			// Sections follow Hashtable key order, which is unsorted, so only the grouping into
			// places comes from the caller.
			Enumeration keys = sortedList.keys();
            	while(keys.hasMoreElements()){
				Object key = keys.nextElement();
				// Keys must be Strings or the cast throws. When the list is non-empty, places must
				// be non-null, because it is looked up for every key, including "None".
				String placeID = (String) key;				
				Place place = (Place) places.get(placeID);
                        	// "None" is matched case-insensitively and tested before the place, so
                        	// it gets the no-place heading even if places holds a "None" entry. A
                        	// key that is neither "None" nor found in places gets no heading, but
                        	// its table is still written.
                        	if(key.toString().equalsIgnoreCase("None")) {
                                	content += "<hr><p>" +ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyersWithNoPlace") + ".</p>";
				}
                       		else if(place != null){        
                                	// The place name comes from its /entity/name attribute, and
                                	// the link opens the place editor with the place's ID.
                                	content += "<hr><p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PlacesTiedToPlace1") + " " +link(String.valueOf(place.getAttribute("/entity/name")), placeServletPath+"?action=edit&placeid="+String.valueOf(place.getID()))+" "+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PlacesTiedToPlace2");
                        	}

				// Each value must be a Vector; a null value would throw at iterator().
				Vector flyers = (Vector) sortedList.get(key);
				Iterator flyerIter = flyers.iterator();

				content += "<br><br>\n<!-- Flyer-table begins -->\n";
				content += "<table border=\"1\" frame=\"border\" width=\"700\" rules=\"rows\" cellpadding=\"3\">";
                            	content +=  "<tr><th align=\"left\" class=\"plain\">" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Name")  + "</th><th></th>"+
			   		    "<th align=\"left\" class=\"plain\">" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Distance") +
			   		    "</th><th></th><th align=\"left\" class=\"plain\">" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PeriodOfValidity") + 
					    "</th>" + "</th></tr>\n";

                        	while(flyerIter.hasNext()){
                                	Flyer f = (Flyer) flyerIter.next();
					// A null entry is reported on the console and skipped, and the rest of the
					// table is still rendered.
					if(f == null){
						System.out.println("Null flyer in flyer list!");
						continue;
					}
		                        content += createRow(f);
                        	}
                        	content += "</table><br>";
				content += "\n<!-- Flyer-table ended -->\n";
            		}
		}
	}
        /**
         * Builds one table row with three data cells separated by 5% spacer cells: the escaped
         * name with Edit and Remove links, the range, and the validity period.
         */
        private String createRow(Flyer f){
		StringBuffer sb = new StringBuffer();
                sb.append("\n<tr><td valign=\"top\">");
                sb.append("<p>");
                sb.append(escapeHtml((String) f.getAttribute("/entity/name")));
                sb.append("<div class=\"small\">");
                sb.append(link(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("Edit"), flyerServletPath+"?action=show&id="+f.getID()+" "));
		sb.append(link( ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("Remove"), flyerServletPath+"?action=delete&id="+f.getID()));

		sb.append("</div></p>");
		sb.append("</td><td width=\"5%\"/>");
		sb.append("<td valign=\"top\">");
		// The range is shown in metres, for example an attribute of 150 gives "150m". The null
		// check is needed because String.valueOf would otherwise print "null".
		Object rangeValue = f.getAttribute("/entity/range");
		String range = String.valueOf(rangeValue);
		if(rangeValue==null) {
			sb.append("<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("NotDefined") + "</p>");
		} else {
			sb.append("<p>" + range+"m</p>");
		 }


		sb.append("</td><td width=\"5%\"/>");

		sb.append("<td valign=\"top\" align=\"left\">");

		// Etitään TimeCondition objekti ja sen variaabeleista aktivaatioaika ja expiryaika
                Vector conditions = (Vector) f.getAttribute("/entity/conditions");
                // Both times stay null when there is no conditions Vector or no TimeCondition in
                // it.
                String activationTime=null, expiryTime=null;
                if(conditions != null){
                	Iterator it = conditions.iterator();
			TimeCondition timeC=null;
                        // The loop does not break, so when several TimeConditions are present the
                        // last one in the Vector is used.
                        while(it.hasNext()){
                        Object o = it.next();
                                if(o instanceof TimeCondition ){
                            		timeC = (TimeCondition) o;
				}
			}
                	if(timeC != null){
				// settingTime becomes the start and targetTime the end; both are turned into
				// strings here and parsed back to long below.
				activationTime = String.valueOf(timeC.settingTime);
				expiryTime = String.valueOf(timeC.targetTime);
			}
		}
		// Both times are parsed before anything is appended. If either is null or not a number,
		// Long.parseLong throws NumberFormatException, and the cell gets a single NotDefined line
		// instead of a half-filled one.
		try{
			sb.append( "<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("From")+": <strong>" + CPITools.getTimeString(Long.parseLong(activationTime), pageLang)+"</strong>" +
				   "<br>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("To")  + ": <strong>"+ CPITools.getTimeString(Long.parseLong(expiryTime), pageLang)+"</strong></p>");
		} catch(NumberFormatException nfex){ sb.append("<p>" + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", pageLang).getString("NotDefined") + "</p>"); }
                sb.append("</td>");

                sb.append("</tr>\n");

		return sb.toString();
        }

	/**
	 * Escapes the five HTML-special characters. A null value gives "null". Example: A&B "x"
	 * becomes A&amp;B &quot;x&quot;.
	 */
	private static String escapeHtml(Object value){
		String s = String.valueOf(value);
		// The buffer is sized to the input and grows as entities lengthen the text.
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
