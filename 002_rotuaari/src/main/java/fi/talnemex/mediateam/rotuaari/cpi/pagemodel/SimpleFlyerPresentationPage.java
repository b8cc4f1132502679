/*
 * Builds the HTML for a form page where a user edits a flyer's title, lead, body, info text, image
 * URL and logo URL, next to a preview applet given the same values. Each attribute is read from
 * the flyer by path and run through escapeHtml, then written into both a form field and an applet
 * PARAM tag, so the form and preview start out matching. The markup goes into the inherited
 * content field and the page title into heading. Submitting posts action "confirmation" and
 * presentationType "simpleFlyer" to flyerServletPath.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer;

import java.awt.Dimension;
import java.util.Locale;

/**
 * Page showing a preview of the flyer to be created, together with a form
 * for editing its texts and image URLs.
 */
public class SimpleFlyerPresentationPage extends AbstractPage {

	/**
	 * Construct the page containing the editable text and image resources of
	 * the flyer together with the preview of the flyer.
	 * 
	 * @param flyer the flyer which parameters are used as the preview contents.
	 * @param language the current language ( not used )
	 */
	public SimpleFlyerPresentationPage( Flyer flyer, Locale language ) {
		StringBuffer page = new StringBuffer(  );
		
		// The String cast throws ClassCastException for a non-string attribute. A missing
		// attribute stays null through escapeHtml, and StringBuffer.append then writes the literal
		// text "null" into the page.
		String name = escapeHtml( (String) flyer.getAttribute( "/entity/name" ) );
		String title = escapeHtml( (String) flyer.getAttribute( "/entity/titletext" ) );
		String lead = escapeHtml( (String) flyer.getAttribute( "/entity/leadtext" ) );
		String bodyText = escapeHtml( (String) flyer.getAttribute( "/entity/bodytext" ) );
		String company = escapeHtml( (String) flyer.getAttribute( "/entity/infotext" ) );
		
		// URLs are escaped as well because they go inside quoted attribute values. An & in a query
		// string becomes &amp;, which the browser decodes back when it reads the attribute.
		String logoURL = escapeHtml( (String) flyer.getAttribute( "/entity/logourl" ) );
		String imageURL = escapeHtml( (String) flyer.getAttribute( "/entity/imageurl" ) );
		
		
		// These sizes only label the URL fields as width*height after an int cast, so a 120.0 by
		// 80.0 Dimension reads "(120*80)".
		Dimension imageDimensions = SimpleFlyer.getImageSize();
		Dimension logoDimensions = SimpleFlyer.getLogoImageSize();
		// The frame images and the applet codebase both resolve against staticPath, so
		// simpleflyerapplet.jar and the four frame PNGs are expected under that same path.
		String picturePath = staticPath;
		String appletPath = staticPath;
		
	
		// heading and content are inherited fields that this constructor fills in for the
		// surrounding page.
		heading = "Lentolehtisen luonti - Ulkonäön määritys";
		// The POST carries the names title, lead, bodyText, infoText, imageURL and logoURL, which
		// differ from both the attribute paths and the PARAM names. Only the title input gets a
		// browser-side maxlength. The preview cell uses rowspan 6 to match the six input rows:
		// title, lead, body, info, image and logo. The submit button sits in a seventh row under
		// the preview column.
		page.append( "<form method=\"POST\"" + " action=" + flyerServletPath + ">")
			.append( "<input type=\"hidden\" name=\"action\" value=\"confirmation\">" )
			.append( "<input type=\"hidden\" name=\"presentationType\" value=\"simpleFlyer\">" )
			.append( "<table border=\"0\">" )
			.append( "<tr>" )
			.append( "<td>" )
			.append( "<p>" )
			.append( "Otsikko" )
			.append( ": <br>" )
			.append( "<input type=\"text\" name=\"title\" value=\"" )
			.append( title )
			.append( "\" maxlength=\"" )
			.append( SimpleFlyer.getMaximumTitleTextLenght() )
			.append( "\">" )
			.append( "</p>" )
			.append( "</td>\n" )
			.append( "<td rowspan=\"6\" width=\"10%\"/>" )
			.append( "<td rowspan=\"6\">" )	//preview

			.append( "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" )
			.append( "<tr><td colspan=\"3\"><img src=\"" )
			.append( picturePath )
			.append( "/ipaq_top.png\"></td></tr>" )
			
			.append( "<tr>" )
			.append( "<td><img src=\"" )
			.append( picturePath )
			.append( "/ipaq_left.png\"></td>" )
					
			.append( "<td align=\"center\" valign=\"center\">" )
					
					
			// applet
			.append( "<APPLET height=\"265\" width=\"250\"" )
			.append( "code=\"fi.talnemex.mediateam.rotuaari.cpi.SimpleFlyerApplet\" " )
			.append( "archive=\"simpleflyerapplet.jar\" codebase=\"" )
			.append( appletPath )
			.append( "\"> \n" )
			.append( "<PARAM NAME=\"name\" value=\"" )
			.append( name )
			.append( "\">\n" )
			.append( "<PARAM NAME=\"titletext\" value=\"" )
			.append( title )
			.append( "\">\n" )
			.append( "<PARAM NAME=\"leadtext\" value=\"" )
			.append( lead )
			.append( "\">\n" )
			.append( "<PARAM NAME=\"bodytext\" value=\"" )
			.append( bodyText )
			.append( "\">\n" )
			.append( "<PARAM NAME=\"imageurl\" value=\"" )
			.append( imageURL )
			.append( "\">\n" )
			.append( "<PARAM NAME=\"logourl\" value=\"" )
			.append( logoURL )
			.append( "\">\n" )
			.append( "<PARAM NAME=\"infotext\" value=\"" )
			.append( company )
			.append( "\">\n" )
			.append( "</APPLET>" )
			.append( "</td>" )
					
			.append( "<td align=\"right\"><img src=\"" )
			.append( picturePath )
			.append( "/ipaq_right.png\"></td>" )
			.append( "</tr>" )
			.append( "<tr><td colspan=\"3\"><img src=\"" )
			.append( picturePath )
			.append( "/ipaq_bottom.png\"></td></tr>" )
			.append( "</table>" )
				
			.append( "</td>" )
			.append( "</tr>" ) //end prev

				
			.append( "<tr>" )
			.append( "<td><p>" )
			.append( "Ingressi" )
			.append( ":<br>" )
			.append( "<textarea rows=\"3\" cols=\"20\" " )
			.append( "name=\"lead\">" )
			.append( lead )
			.append( "</textarea></p></td></tr>\n" )
			.append( "<tr>" )
			.append( "<td><p>" )
			.append( "Teksti" )
			.append( ":<br>" )
			.append( "<textarea rows=\"3\" cols=\"20\" " )
			.append( "name=\"bodyText\">" )
			.append( bodyText )
			.append( "</textarea></p></td></tr>\n" )
			.append( "<tr>" )
			.append( "<td><p>" )
			.append( "Organisaation informaatio" )
			.append( ":<br>" )
			.append( "<textarea rows=\"3\" cols=\"20\" " )
			.append( "name=\"infoText\">" )
			.append( company )
			.append( "</textarea></p></td></tr>\n" )
			.append( "<tr>" )
			.append( "<td><p>Kuvan URL" )
			.append( "(" )
			.append( (int)imageDimensions.getWidth() )
			.append( "*" )
			.append( (int)imageDimensions.getHeight()  )
			.append( "):<br>" )
			.append( "<input type=\"text\" size=\"27\" " )
			.append( "name=\"imageURL\" value=\"" )
			.append( imageURL )
			.append( "\"></p></td></tr>\n" )
			.append( "<tr>" )
			.append( "<td><p>" )
			.append( "Logon URL" )
			.append( "(" )
			.append( (int)logoDimensions.getWidth() )
			.append( "*" )
			.append( (int)logoDimensions.getHeight()  )
			.append( "):" )
			.append( "<br>" )
			.append( "<input type=\"text\" size=\"27\" " )
			.append( "name=\"logoURL\" value=\"" )
			.append( logoURL )
			.append( "\"></p></td></tr>" )
			.append( "<tr>" )
			.append( "<td/>" )
			.append( "<td/>" )
			.append( "<td align=\"center\">" )
			.append( "<input type=\"submit\" value=\"" )
			.append( "Jatka" )
			.append( "\">" )
			.append( "</td>" )
			.append( "</tr>" )
			.append( "</table>" )
			.append( "</form>" );
		
		// Only the finished string is kept in content. The buffer itself is not stored.
		content = page.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so text cannot close an attribute
	 * or tag. For example, a<b becomes a&lt;b. Null in gives null out.
	 */
	private static String escapeHtml( String text ) {
		if ( text == null ) {
			return null;
		}
		// The initial capacity equals the input length, and the buffer grows when entities are
		// added. For example, "a<b" has 3 characters and becomes "a&lt;b" with 6.
		StringBuffer escaped = new StringBuffer( text.length() );
		for ( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt( i );
			switch ( c ) {
				case '&': escaped.append( "&amp;" ); break;
				case '<': escaped.append( "&lt;" ); break;
				case '>': escaped.append( "&gt;" ); break;
				case '"': escaped.append( "&quot;" ); break;
				// A numeric character reference is used for the apostrophe instead of a named
				// entity.
				case '\'': escaped.append( "&#39;" ); break;
				default: escaped.append( c );
			}
		}
		return escaped.toString();
	}
	
	
	
}
