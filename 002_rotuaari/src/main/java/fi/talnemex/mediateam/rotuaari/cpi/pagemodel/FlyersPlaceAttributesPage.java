/*
 * Builds the location step of a flyer form: a drop-down of available places and a drop-down of
 * trigger ranges, with the flyer's current place and range preselected. The constructor takes the
 * flyer from the HTTP session under tempFlyer and hands it, with the list of places, to construct.
 * construct writes the inherited heading and content fields. Place names are sorted alphabetically
 * and mapped back to their ids, so each option shows a name but submits an id. isReview switches
 * the hidden action between confirmation and create3, and the button between Save and Continue.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.CPIConstants;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.LocationCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FlyersPlaceAttributesPage extends AbstractPage {

	public FlyersPlaceAttributesPage(HttpServletRequest req, Vector availablePlaces, Locale lang, boolean isReview){
		// The session must already hold a Flyer under tempFlyer. construct dereferences it without
		// a null check, so if it is absent a NullPointerException is thrown.
		HttpSession ses = req.getSession();
		Flyer flyer = (Flyer)ses.getAttribute("tempFlyer");

		construct(flyer, availablePlaces, lang, isReview);
	}

	private void construct(Flyer flyer, Vector availablePlaces, Locale lang, boolean isReview){
		StringBuffer sb = new StringBuffer();
		
        String name = (String) flyer.getAttribute("/entity/name");
        String range = (String) flyer.getAttribute("/entity/range");
        // The flyer stores its place as an id. The loop below turns it back into a name because
        // the selected option is matched by name.
        String placeid = (String) flyer.getAttribute("/entity/place");
        String placeGroup = (String) flyer.getAttribute("/entity/group");
        String placeString = null;

		Iterator iter = availablePlaces.iterator();
		Object item = null;
		Vector placeNames = new Vector();		
		Hashtable placeNamesAndIds = new Hashtable();
		
		// One pass collects the names, a name-to-id table and the name of the flyer's current
		// place. Two places that share a name collapse into one option: the later id overwrites
		// the earlier in the Hashtable, and the TreeSet keeps a single entry. Hashtable rejects
		// null keys and values, so a place without a name or id throws NullPointerException.
		while (iter.hasNext()){
			Place place = ((Place)iter.next());
			// Null entries in availablePlaces are skipped rather than failing the page.
			if (place != null) {
				placeNames.add((String)place.getAttribute("/entity/name"));
				placeNamesAndIds.put ((String)place.getAttribute("/entity/name"),(String)place.getAttribute("/entity/id"));
				if((placeid != null && placeid.equals((String)place.getAttribute("/entity/id")))){
					placeString = (String)place.getAttribute("/entity/name");
				}
			}
		}

		LocationCondition cond = null;
		Vector v = (Vector)flyer.getAttribute("/entity/conditions");
		if(v != null){
			boolean found = false;
			iter = v.iterator();
			while(iter.hasNext()){
				Object o = iter.next();
				if(o instanceof LocationCondition){
					cond = (LocationCondition)o;
					found = true;
					break;
				} 
			}
		}

        // The heading embeds the escaped flyer name. A null name appears as the text null.
        heading = new StringBuffer().append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Flyer")).append(" \"").append(escapeHtml(name)).append("\" - ").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("LocationRelatedAttributes")).toString();
        sb.append(new StringBuffer().append("<p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("ChoosePlaceInstruction")).append("</p>").toString());
        sb.append(new StringBuffer().append("<form method=\"POST\" action=").append(flyerServletPath).append(">").toString()); 
        if(isReview){
            sb.append("<input type=\"hidden\" name=\"action\" value=\"confirmation\">");                
        }
        else{
            sb.append("<input type=\"hidden\" name=\"action\" value=\"create3\">");
        }

		sb.append(new StringBuffer().append("<table><tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Place")).append(":</p></td>").toString());

		sb.append("<td><select name=\"placeid\">\n");
		
        iter=null;
        TreeSet alpha=null;
        // TreeSet orders names by String natural order, which is case-sensitive: uppercase sorts
        // first, so "Zoo" is listed before "cafe".
        if (placeNames!=null){alpha = new TreeSet(placeNames);}
        if (placeNames!=null){iter = alpha.iterator();}
		item = null;			
        
        // Place names in alphabetical order
        while ( (iter != null) && (iter.hasNext()) ) {
			item = iter.next();
			
			// The option value is the place id looked up by name, so the submitted placeid
			// parameter carries the id, not the name.
			sb.append(new StringBuffer().append("<option value=\"").append(escapeHtml((String)placeNamesAndIds.get((String)item))).append("\"").toString());
			// The option is marked selected only when its name equals the current place's name.
			// With no stored place, nothing is marked and the browser shows the first option.
			if(placeString != null && placeString.equals(item) ){
				sb.append(" selected");
			}
			sb.append(new StringBuffer().append(">").append(escapeHtml(item.toString())).append("\n").toString());
		}		
		sb.append("</select></td></tr>\n");
		
		sb.append(new StringBuffer().append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Range")).append(":</p></td>").toString());		
		sb.append("<td align=\"right\"><select name=\"range\">\n");

		// Options come from CPIConstants.FLYER_RANGES, and each label gets an m suffix, so an
		// entry of 100 shows as 100m. The stored range is parsed with Integer.parseInt on every
		// pass, so a non-numeric range throws NumberFormatException.
		for (int i=0; i<CPIConstants.FLYER_RANGES.length; i++){
			sb.append(new StringBuffer().append("<option value=\"").append(CPIConstants.FLYER_RANGES[i]).append("\"").toString());
			if(range != null && CPIConstants.FLYER_RANGES[i] == Integer.parseInt(range)){
				sb.append("selected");
			}
			sb.append(new StringBuffer().append(">").append(CPIConstants.FLYER_RANGES[i]).append("m\n").toString());
		}
		sb.append("</select></td></tr>\n");

		sb.append("<tr><td/><td align=\"right\">");
                
		if(isReview){
			sb.append(new StringBuffer().append("<input type=\"submit\" value=\"").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Save")).append("\">").toString());
		} else {
			sb.append(new StringBuffer().append("<input type=\"submit\" value=\"").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Continue")).append("\">").toString());
		}

		sb.append("</td></tr></table></form>");
		
		content = sb.toString();
	}

	/**
	 * Escaping is applied to both option values and labels here, so quotes in a place id or name
	 * stay inside the value attribute.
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
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
