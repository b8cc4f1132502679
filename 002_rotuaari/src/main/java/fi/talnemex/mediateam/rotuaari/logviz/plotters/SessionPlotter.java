/*
 * Contract for plotters that draw one session onto a map image, with a Swing control, an activity
 * flag and a validating prepare step.
 */
package fi.talnemex.mediateam.rotuaari.logviz.plotters;

import fi.talnemex.mediateam.rotuaari.logviz.MapImageIcon;
import fi.talnemex.mediateam.rotuaari.logviz.UserData;

import javax.swing.JComponent;

public interface SessionPlotter {

	public JComponent getControl();

	public boolean isActive();

	public void plot(String stratumName, UserData.Session session, MapImageIcon mii);

	public void preparePlotter() throws PlotterInvalidException;

}
