package fi.talnemex.mediateam.rotuaari.logviz;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import layout.TableLayout;

/**
 * A panel for dealing with the flyers -- things from setting hide/show
 * discarded flyers to doing modifications.
 * @todo implement all of this
 */
public class FlyersPanel extends JPanel {
	private final JRadioButton allFlyers =
		new JRadioButton("Show all flyers");
	private final JRadioButton hideDiscarded =
		new JRadioButton("Hide discarded flyers");
	private final JRadioButton showOnlyDiscarded =
		new JRadioButton("Show only discarded flyers");
	
	private final DateRangePanel dateRange = new DateRangePanel();
		
	public FlyersPanel() {
		final double PREF = TableLayout.PREFERRED;
		final double FILL = TableLayout.FILL;
		
		// Four rows: the three radio buttons, then the date range.
		super.setLayout(new TableLayout(new double[][] { { PREF }, { PREF, PREF, PREF, PREF } }));
		
		// The group makes the options mutually exclusive. None is selected at first.
		ButtonGroup group = new ButtonGroup();
		group.add(allFlyers);
		group.add(hideDiscarded);
		group.add(showOnlyDiscarded);
		
		add(allFlyers, "0,0");
		add(hideDiscarded, "0,1");
		add(showOnlyDiscarded, "0,2");
		
		add(dateRange, "0,3");
	}
	
}
