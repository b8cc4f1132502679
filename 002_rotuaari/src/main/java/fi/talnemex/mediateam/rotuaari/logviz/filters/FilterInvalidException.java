/*
 * Checked exception thrown by prepareFilter that carries the failing filter's display name along
 * with the message.
 */
package fi.talnemex.mediateam.rotuaari.logviz.filters;

@SuppressWarnings("serial")
public class FilterInvalidException extends Exception {

	private final String	_filterName;

	public FilterInvalidException(String filterName, String message) {
		super(message);
		_filterName = filterName;
	}

	public String getFilterName() {
		return _filterName;
	}

}
