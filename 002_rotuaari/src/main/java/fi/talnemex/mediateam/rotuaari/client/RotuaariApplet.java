/*
 * Abstract applet base keeping a Location set through setLocation for subclasses to use.
 */
package fi.talnemex.mediateam.rotuaari.client;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.applet.Applet;

public abstract class RotuaariApplet extends Applet {
	protected Location location;
  
  public void setLocation(Location l) {
  	location = l;
  }
  
  
}
