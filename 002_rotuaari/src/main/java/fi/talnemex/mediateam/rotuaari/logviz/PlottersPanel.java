package fi.talnemex.mediateam.rotuaari.logviz;

import fi.talnemex.mediateam.rotuaari.logviz.plotters.PlotterInvalidException;
import fi.talnemex.mediateam.rotuaari.logviz.plotters.SessionPathsPlotter;
import fi.talnemex.mediateam.rotuaari.logviz.plotters.SessionPlotter;

import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import layout.TableLayout;

/**
 * This panel lists the different means of plotting session
 * related data within this application, such as paths.
 * 
 */
public class PlottersPanel extends JPanel {
	/**
	 * The same plotter class is used twice, with opposite flags. Array order gives row order in
	 * the panel.
	 */
	private final SessionPlotter[] _sessionPlotters = {
			new SessionPathsPlotter(true),
			new SessionPathsPlotter(false)
	};
	
	/**
	 * Creates a new {@link PlottersPanel} based on the current
	 * state of the provided arrays.
	 */
	public PlottersPanel() {
		final double PREF = TableLayout.PREFERRED;
		final double FILL = TableLayout.FILL;
		
		double[][] tableSpec = new double[2][];
		
		final int numPlotters = _sessionPlotters.length;
		tableSpec[0] = new double[]{PREF};
		// One column and one preferred-height row per plotter, so adding a plotter to the array
		// adds a row.
		tableSpec[1] = new double[numPlotters];
		for(int i = 0; i < numPlotters; ++i)
			tableSpec[1][i] = PREF;
		
		
		setLayout(new TableLayout(tableSpec));
		
		for(int i = 0; i < _sessionPlotters.length; ++i) {
			super.add(_sessionPlotters[i].getControl(), "0," + i + ",l,c");
		}
	}
	
	/**
	 * Plots the set of sessions onto the provided MapImageIcon with every active plotter.
	 * The set of sessions may of course only include a single session as well.
	 * 
	 * @param stratumName the name of the stratum to which the sessions being plotted belong.
	 * @param mapImage the MapImageIcon map to plot the sessions on top of. This parameter can not be null.
	 * @param sessions the set of sessions to plot. This set can not be null.
	 */
    public void plotSessions(String stratumName, MapImageIcon mapImage, Set sessions) {
    	StringBuffer errors = new StringBuffer();
		// Every plotter is prepared, including inactive ones. Failures are collected so that a
		// single dialog lists them all.
		for(int i = 0; i < _sessionPlotters.length; ++i) 
			try {	
				_sessionPlotters[i].preparePlotter();
			}
			catch(PlotterInvalidException fie) {
				errors.append(fie.getPlotterName() + ": " + fie.getMessage() + "\n");
			}
	
		// Plotting continues after the dialog. A plotter whose preparation failed is still used
		// below if it is active.
		if(errors.length() > 0) {
			JOptionPane.showMessageDialog(this,
										  errors.toString(),
										  "Error preparing user filters",
										  JOptionPane.ERROR_MESSAGE);
		}
	
		// Each active plotter draws every session; an empty set draws nothing. Elements must be
		// UserData.Session or the cast throws.
		for(int i = 0; i < _sessionPlotters.length; ++i)
    		if(_sessionPlotters[i].isActive()) {
    			final Iterator j = sessions.iterator();
    			while(j.hasNext()) {
    				final UserData.Session session = (UserData.Session) j.next();
    				_sessionPlotters[i].plot(stratumName, session, mapImage);
    			}
    		}
    }
}
