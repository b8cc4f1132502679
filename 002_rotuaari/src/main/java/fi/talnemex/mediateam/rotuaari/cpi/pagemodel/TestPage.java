/*
 * Builds a one-field file upload form that posts action "test2" to menuServletPath and stores the
 * markup in content.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

public class TestPage extends AbstractPage {

	public TestPage() {
		StringBuffer page = new StringBuffer(  );
		// The multipart encoding lets the browser send the file's contents.
		page.append( "<form method=\"POST\"" + " action=\"" + menuServletPath + "\" enctype=\"multipart/form-data\">" );
		page.append( "<input type=\"hidden\" name=\"action\" value=\"test2\">" );
		page.append( "<input type=\"file\" name=\"file\">" );
		page.append( "<br>" );
		page.append( "<input type=\"submit\" value=\"lähetä\">" );
		page.append( "</form>" );
		content = page.toString();	
	}
	
}
