package fi.talnemex.mediateam.rotuaari.cpi;

import fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer;

import java.applet.Applet;
import java.awt.BorderLayout;

/**
 * This applet displays a <code>SimpleFlyer</code> whose attributes
 * are read from the applet parameters.
 */

public class SimpleFlyerApplet extends Applet {

  // "/entity/name" - name of the whole flyer
  // "/entity/titletext" - the name of the separate flyer part
  // "/entity/leadtext" - the introduction text of the flyer part
  // "/entity/bodytext" - the main text of the flyer part
  // "/entity/imageurl" - the url of the image to be used
  // "/entity/logourl" - the url of the logo to be used
  // "/entity/infotext" - the text showed when the mouse is over the flyer part
  
  SimpleFlyer flyer;

  public void init() {
    flyer = new SimpleFlyer();

    // set the name
    String name = getParameter("name");
    if (name == null) name = "";
    flyer.setAttribute("/entity/name",name);

    // set the titletext
    String titletext = getParameter("titletext");
    if (titletext == null) titletext = "";
    flyer.setAttribute("/entity/titletext",titletext);

    // set the leadtext
    String leadtext = getParameter("leadtext");
    if (leadtext == null) leadtext = "";
    flyer.setAttribute("/entity/leadtext",leadtext);

    // set the bodytext
	String bodytext = getParameter("bodytext");
	if (bodytext == null) bodytext = "";
	flyer.setAttribute("/entity/bodytext",bodytext);

    // set the imageurl
	String imageurl = getParameter("imageurl");
	if (imageurl == null) imageurl = "";
	flyer.setAttribute("/entity/imageurl",imageurl);

    // set the logourl
	String logourl = getParameter("logourl");
	if (logourl == null) logourl = "";
	flyer.setAttribute("/entity/logourl",logourl);

    // set the infotext
	String infotext = getParameter("infotext");
	if (infotext == null) infotext = "";
	flyer.setAttribute("/entity/infotext",infotext);

    setLayout(new BorderLayout());

    // set the AWT GUI
    add(flyer.getAWTComponentPresentation(),BorderLayout.CENTER);
    validate();
  }
  
  public void start() {
  }
  
  public void stop() {
  }
}
