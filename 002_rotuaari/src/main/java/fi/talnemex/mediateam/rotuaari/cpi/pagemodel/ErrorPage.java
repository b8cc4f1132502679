/*
 * Error page whose heading is wrapped in a div of class err and whose description becomes the
 * content; the no-argument constructor keeps the AbstractPage defaults. getLoginForm builds a form
 * with Finnish labels that posts action=login, username and password to /cpi/menu.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

public class ErrorPage extends AbstractPage{
	
	public ErrorPage(){

	}
	public ErrorPage(String errHeading, String errDescription){
		this.heading = "<div class=\"err\">"+errHeading+"</div>";
		this.content = errDescription;
	}
	private String getLoginForm(){
		String text = 
		"<form method=\"post\" action=\"/cpi/menu\">"+
	    "<input name=\"action\" value=\"login\" type=\"hidden\">"+
	    "<table border=\"0\">"+
	    "<tr><td><p>K\u00e4ytt\u00e4j\u00e4tunnus:</p></td><td><input name=\"username\" type=\"text\"></td></tr>\n"+
	    "<td><p>Salasana:</p></td><td><input name=\"password\" type=\"password\"></td></tr>"+
	    "</table>\n"+
	    "<br><input type=\"submit\" value=\"Kirjaudu sis\u00e4\u00e4n\">"+
	    "</form>";
	   return text;
	}
}
