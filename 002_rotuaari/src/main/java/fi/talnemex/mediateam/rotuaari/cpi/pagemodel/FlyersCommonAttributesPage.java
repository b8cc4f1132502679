/*
 * Builds the HTML heading and form for the common-attributes step of a flyer, either while
 * creating a flyer or while reviewing an existing one. Both constructors lead into Construct.
 * Construct reads the name, keywords, URL and language from the flyer's attribute paths and
 * escapes the text values with escapeHtml. It stores the result in the inherited heading and
 * content fields. The isReview flag picks the heading style, the hidden action value posted back
 * to flyerServletPath and the submit button label. Construct also writes the locale into the
 * static lang field, which is class-wide rather than per page.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;

import java.util.Locale;
import java.util.ResourceBundle;

public class FlyersCommonAttributesPage extends AbstractPage {

    /**
     * Creation mode over a fresh Flyer: isReview is false, so the form posts action create2 and
     * shows a Continue button.
     */
    public FlyersCommonAttributesPage(Locale lang) {
		Construct(new Flyer(), lang, false);
	}
	
    public FlyersCommonAttributesPage(Flyer flyer, Locale lang, boolean isReview) {
        Construct(flyer, lang, isReview);
    }

	/**
	 * A null flyer is swapped for a new Flyer, so the attribute reads below never dereference
	 * null.
	 */
	private void Construct(Flyer flyer, Locale lang, boolean isReview) {
		FlyersCommonAttributesPage.lang = lang;
        
        if(flyer == null){
            flyer = new Flyer();
        }
        
        // Attributes are fetched by path string and cast to String, so an attribute stored under
        // one of these paths as another type throws ClassCastException here.
        String id = (String) flyer.getAttribute("/entity/id");
        String name = (String) flyer.getAttribute("/entity/name");
        String url = (String) flyer.getAttribute("/entity/url");
        String companyurl = (String) flyer.getAttribute("/entity/companyurl");
        String keywords = (String) flyer.getAttribute("/entity/keywords");
        String language = (String) flyer.getAttribute("/entity/language");        
        
        // Creation shows a fixed localized title. Review embeds the escaped flyer name between two
        // localized labels, so a name Tom's Cafe appears as "Tom&#39;s Cafe". A null name makes
        // StringBuffer.append write the text null.
        if(!isReview){
            heading = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyerCreation-CommonAttributes");
        }
        else{
            heading = new StringBuffer().append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Flyer")).append(" \"").append(escapeHtml(name)).append("\" - ").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("CommonAttributes")).toString();
        }

        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append("<form method=\"POST\" action=").append(flyerServletPath).append(">").toString());
        // The hidden action field tells the receiving servlet which step this post belongs to:
        // confirmation in review mode, create2 during creation.
        if(isReview){
            sb.append("<input type=\"hidden\" name=\"action\" value=\"confirmation\">");                
        }
        else{
            sb.append("<input type=\"hidden\" name=\"action\" value=\"create2\">");
        }        
        
        sb.append("<p><table>");
		
		sb.append(new StringBuffer().append("<tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Language")).append(":</p></td><td>").toString());
		
		sb.append("<p><input name=\"language\" type=\"radio\" value=\"fi\"");
		// Because && binds tighter than ||, Finnish is checked when language is "fi" or null.
		// English is checked when it is "en". Any other value leaves both radios unchecked.
		if(language!=null && language.equals("fi") || language==null){sb.append(" checked");}
		sb.append(new StringBuffer().append(">").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("finnish")).toString());
		
		sb.append("&nbsp;&nbsp;&nbsp;<input name=\"language\" type=\"radio\" value=\"en\"");
		if(language!=null && language.equals("en")){sb.append(" checked");}
		sb.append(new StringBuffer().append(">").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("English")).append("</p>").toString());
		
        sb.append("</td></tr>");
	
        sb.append(new StringBuffer().append("<tr/><tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Name")).append(":</p></td><td align=\"right\">").toString());
        // The input names flyerName, keywords and flyerURL, together with language above, become
        // the POST parameter names on submit, so renaming one changes what the receiving request
        // sees.
        if(name != null) {
            // The stored value is escaped so quotes or angle brackets in it stay inside the value
            // attribute. A null value gets an explicit empty value instead of the text null.
            sb.append(new StringBuffer().append("<input name=\"flyerName\" type=\"text\" value=\"").append(escapeHtml(name)).append("\">").toString());
            } else {
            sb.append("<input name=\"flyerName\" type=\"text\" value=\"\">");
            }
        sb.append("</td></tr>");
        sb.append(new StringBuffer().append("<tr/><tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Keywords")).append(":</p></td><td align=\"right\">").toString());
        
        if(keywords != null) {
        sb.append(new StringBuffer().append("<input name=\"keywords\" type=\"text\" value=\"").append(escapeHtml(keywords)).append("\">").toString());
            } else {
            sb.append("<input name=\"keywords\" type=\"text\" value=\"\">");
            }
            
            sb.append("</td></tr>");
            
            sb.append(new StringBuffer().append("<tr/><tr><td><p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("URL_related_to_flyer")).append(":</p></td><td align=\"right\">").toString());
            
            if(url != null) {
                sb.append(new StringBuffer().append("<input name=\"flyerURL\" type=\"flyerURL\" value=\"").append(escapeHtml(url)).append("\">").toString());
                } else {
                sb.append("<input name=\"flyerURL\" type=\"text\" value=\"\">");
                }
                sb.append("</td></tr>");
                // Review ends with a Save button and creation with Continue. Both submit the same
                // form, and only the hidden action value set earlier differs.
                if(isReview){
                    sb.append(new StringBuffer().append("<tr/><tr><td></td><td align=\"right\"><input type=\"submit\" value=\"").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Save")).append("\"></td></tr>").toString());
                }
                else{
                    sb.append(new StringBuffer().append("<tr/><tr><td></td><td align=\"right\"><input type=\"submit\" value=\"").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Continue")).append("\"></td></tr>").toString());
                }
				
					sb.append("</table></p></form>");
                    
                    content = sb.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities and passes everything else through;
	 * null returns null. For example, a"<b becomes a&quot;&lt;b. The buffer starts at the input
	 * length and grows when entities make the text longer.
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
				// Every other character, including line breaks and non-ASCII text, is copied
				// unchanged.
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
