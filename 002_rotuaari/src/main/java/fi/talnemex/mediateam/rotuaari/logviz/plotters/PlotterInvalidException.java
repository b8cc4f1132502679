/*
 * Checked exception thrown by preparePlotter that carries the failing plotter's display name along
 * with the message.
 */
package fi.talnemex.mediateam.rotuaari.logviz.plotters;

@SuppressWarnings("serial")
public class PlotterInvalidException extends Exception {

	private final String _plotterName;

	public PlotterInvalidException(String plotterName, String message) {
		super(message);
		_plotterName = plotterName;
	}

	public String getPlotterName() {
		return _plotterName;
	}

}
