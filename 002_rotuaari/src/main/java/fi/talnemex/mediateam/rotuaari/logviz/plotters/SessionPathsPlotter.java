/*
 * Draws a session's locations onto a MapImageIcon, either as one connected black path or as
 * separate points, depending on a flag fixed at construction. getControl lazily creates a
 * SimpleControl whose label reflects that mode, and it must run before isActive.
 */
package fi.talnemex.mediateam.rotuaari.logviz.plotters;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.logviz.MapImageIcon;
import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.SimpleControl;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.JComponent;

public class SessionPathsPlotter implements SessionPlotter {

	private SimpleControl _control;
	/**
	 * Fixed once; it selects both the control label and the drawing mode in plot.
	 */
	private final boolean _showConnections;

	public SessionPathsPlotter(boolean showConnections) {
		_showConnections = showConnections;
	}

	@Override
	public JComponent getControl() {
		if (_control == null) {
			if (_showConnections) {
				_control = new SimpleControl("Plot connected paths for each session");
    } else {
				_control = new SimpleControl("Plot points for each session");
      }
    }
		assert _control != null;
    return _control;
	}

	@Override
	public boolean isActive() {
		return _control.isEnabled();
	}

	@Override
	public void plot(String stratumName, UserData.Session session, MapImageIcon map) {
		if (_showConnections) {
			// Path is an inner class of MapImageIcon, so it is created through this map instance.
			MapImageIcon.Path path = map.new Path(Color.BLACK);
			// An empty session adds no path to the map.
			if (!session.isEmpty()) {
        for (Iterator i = session.getLocations().iterator(); i
					.hasNext();) {
          path.addLocation((Location) i.next());
        }
				map.addPath(path);
      }
		} else {

			// Each location is added as a separate point; an empty session adds nothing.
			for (Iterator i = session.getLocations().iterator(); i.hasNext();) {
        map.addLocation((Location) i.next());
      }
    }
	}

	@Override
	public void preparePlotter() throws PlotterInvalidException {
		// nothing
	}

}
