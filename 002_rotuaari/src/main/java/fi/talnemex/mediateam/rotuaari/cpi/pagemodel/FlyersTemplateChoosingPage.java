/*
 * Builds the presentation-template choice for a flyer: a localized heading and instruction, then a
 * list with one link. The link sends a GET to flyerServletPath with action=createPlainImageFlyer.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import java.util.Locale;
import java.util.ResourceBundle;

public class FlyersTemplateChoosingPage extends AbstractPage {
	
	public FlyersTemplateChoosingPage(Locale lang){
		
        heading = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyersPresentationTemplateChoosing");
        
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append("<p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyersPresentationTemplateChoosingInstruction")).append("</p>").toString());
        // This step reaches the servlet through a query-string link, a GET, rather than the POST
        // forms the other flyer pages emit.
        sb.append(new StringBuffer().append("<p><ul><li><a href=\"").append(flyerServletPath).append("?action=createPlainImageFlyer\">").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("FlyerWithImageOnly")).append("</a></li>").append("</p>").toString());
        content = sb.toString();
		
	}
}
