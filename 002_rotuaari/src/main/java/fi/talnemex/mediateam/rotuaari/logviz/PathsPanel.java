package fi.talnemex.mediateam.rotuaari.logviz;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import layout.TableLayout;

/**
 * A panel wrapping the two lists used in logvis to to filter data
 * before path extraction. One list shows the users in the dataset
 * while the other one shows the places from the map. 
 */
public class PathsPanel extends JPanel {
	private final JList userList;
	private final JList placeList;
	
	/**
	 * A button used to apply the users' choices of which data
	 * to process.
	 */
	private final JButton applyButton = new JButton("Apply");
	
	/**
	 * Create a new {@link PathsPanel} with default models and
	 * selection models, filled with sample user entries.
	 */
	public PathsPanel() {
		this(new DefaultListModel(),
			 new DefaultListModel(),
			 new DefaultListSelectionModel(),
			 new DefaultListSelectionModel());
		// This cast only holds because the constructor call above passes DefaultListModel
		// instances. The entries are sample data in the user list.
		final DefaultListModel foo = (DefaultListModel) getUserModel();
		foo.addElement("Alpha");
		foo.addElement("Bravo");
		foo.addElement("Charlie");
	}
	
	/**
	 * Create a new {@link PathsPanel} with the specified models and
	 * selection models.
	 * 
	 * @param _userListModel The {@link ListModel} used to show users in the dataset.
	 * @param _placeListModel The {@link ListModel} used to show places in the dataset.
	 * @param _userListSelectionModel The {@link ListSelectionModel} used to select users.
	 * @param _placeListSelectionModel The {@link ListSelectionModel} used to select places.
	 */
	public PathsPanel(ListModel _userListModel, ListModel _placeListModel, ListSelectionModel _userListSelectionModel, ListSelectionModel _placeListSelectionModel) {
        double PREF = TableLayout.PREFERRED;
        double FILL = TableLayout.FILL;
        
        // TableLayout treats values below 1 as fractions and larger values as pixels. Columns are
        // two 40% list columns with a 15-pixel gap, a filler, and the button's preferred width.
        // Rows are labels, a list area that takes the spare height, and two preferred rows.
        double size[][] =
            {{0.4, 15, 0.4, FILL, PREF}, // Columns
             {PREF,   FILL, PREF, PREF}}; // Rows
        
        super.setLayout(new TableLayout(size));
		
		this.userList = new JList(_userListModel);
		// The passed-in selection models replace the lists' defaults, so callers holding them see
		// the user's selections directly.
		userList.setSelectionModel(_userListSelectionModel);
		this.placeList = new JList(_placeListModel);
		placeList.setSelectionModel(_placeListSelectionModel);
		
		// The lists are wrapped in scroll panes so long user or place lists stay inside their
		// cells.
		JScrollPane userScroller = new JScrollPane(userList);
		JScrollPane placeScroller = new JScrollPane(placeList);
		JPanel datePanel = new DateRangePanel("Show only paths starting after ",
												 " and ending before ",
												 "");
		
		add(new JLabel("Show paths from users: "), "0,0,L,C");
		add(userScroller, "0,1,0,2");
		add(new JLabel("Show only paths that hit these places:"), "2,0,L,C");
		add(placeScroller, "2,1,0,2");
		// The date panel starts at column 0 of the bottom row, and the apply button sits in the
		// last column of the same row.
		add(datePanel, "0,3,3,1,L,C");
		add(applyButton, "4,3,R,B");
	}
	
	/**
	 * Returns the {@link ListModel} model for the user list.
	 * 
	 * @return A {@link ListModel} model for the user list.
	 */
	public final ListModel getUserModel() {
		// Returns the model given to the constructor, unless the list's model is replaced later.
		return userList.getModel();
	}
	
	/**
	 * Returns the {@link ListModel} model for the place list.
	 * 
	 * @return A {@link ListModel} model for the place list.
	 */
	public final ListModel getPlaceModel() {
		return placeList.getModel();
	}
	
	/**
	 * Returns the {@link ListSelectionModel} selection model for the user list.
	 * 
	 * @return A {@link ListSelectionModel} selection model for the user list.
	 */
	public final ListSelectionModel getUserSelectionModel() {
		return userList.getSelectionModel();
	}
	
	/**
	 * Returns the {@link ListSelectionModel} selection model for the place list.
	 * 
	 * @return A {@link ListSelectionModel} selection model for the place list.
	 */
	public final ListSelectionModel getPlaceSelectionModel() {
		return placeList.getSelectionModel();
	}
}
