package fi.talnemex.mediateam.rotuaari.client.service.myplaces;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionDispatcher;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionListener;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.PlacePopupMenu;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.PopupCaller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;
import java.awt.Point;
import java.util.ResourceBundle;
import java.util.Vector;

import tstuder.java.lib.component.table.ColumnDefinition;
import tstuder.java.lib.component.table.SimpleSortableTableRow;
import tstuder.java.lib.component.table.Table;
import tstuder.java.lib.util.ColumnSortableVector;

/**
 * gives users a comfortable UI to view and manipulate their bookmarked places
 * to the system
 * 
 * 
 */
public class MyPlacesView extends Panel implements MouseActionListener,
	PopupCaller {

    protected Table myPlacesTable;

    protected Vector columnTitles = new Vector();

    /**
     * Every change to these rows is made under its lock and is followed by the matching Table
     * notification.
     */
    protected Vector rows = new ColumnSortableVector();

    protected PlacePopupMenu popup;

    /**
     * Same colour as NewsConstants.BG_COLOR.
     */
    private Color color = new Color(250, 200, 80);

    private MyPlacesController controller;

    private Vector placeList;

    /**
     * Builds one row per existing entry; a null placeList gives an empty table.
     */
    public MyPlacesView(MyPlacesController controller, Vector placeList) {
	super();
	this.controller = controller;
	this.placeList = placeList;
	BorderLayout myLayout = new BorderLayout();
	this.setLayout(myLayout);

	this.setSize(240, 280);

	this.columnTitles.addElement(new ColumnDefinition(ResourceBundle
		.getBundle(
			"fi/talnemex/mediateam/rotuaari/client/service/"
				+ "myplaces/MyPlacesResources").getString(
			"Place")));

	if (placeList != null) {
	    for (int i = 0; i < placeList.size(); i++) {
		PlaceEntry temp = (PlaceEntry) placeList.elementAt(i);
		rows.addElement(new SimpleSortableTableRow(
			temp.rowText));
	    }
	}

	this.myPlacesTable = new Table(this.columnTitles, this.rows);
	this.myPlacesTable.setSelectionMode(0);
	this.myPlacesTable.setHorizontalScrollMode(0);
	this.myPlacesTable.setVerticalScrollMode(1);
	this.myPlacesTable.getTitlebar().setBackground(color);

	MouseActionDispatcher mouseActionDispatcher = new MouseActionDispatcher(
		this.myPlacesTable.getDataArea(), true);
	mouseActionDispatcher.addMouseActionListener(this);

	this.popup = new PlacePopupMenu(controller.getServiceContainer(),
		controller, this);
	// The add-to-places entry is removed because every row here is already in MyPlaces.
	popup.remove(popup.addToPlaces);
	this.myPlacesTable.add(this.popup);

	this.add(myPlacesTable, "Center");

    }

    /**
     * Positions arrive relative to the data area. Adding the title bar height turns them into
     * table coordinates for the popup.
     */
    public void showPopupAsked(Point position) {
	showPopup(new Point(position.x, position.y
		+ myPlacesTable.getTitlebar().getSize().height));
    }

    public void mouseDragged(Point startPoint, Point endPoint) {

    }

    public void removeEntityCalledFromPopup(String ID) {
	this.controller.removeEntity(ID);
    }

    public void popupDone() {

    }

    protected void addRow(String[] rowText) {
	synchronized (rows) {
	    this.rows.addElement(new SimpleSortableTableRow(rowText));
	    this.myPlacesTable.rowsAdded(1);
	}
    }

    /**
     * displays the popup menu ( 'remove from MyPlaces')
     * 
     * @param position
     *                position of the pointer of the mouse event
     */
    public void showPopup(Point position) {

	try {
	    // The popup opens only when a row is selected. Its ID is looked up by the row's first
	    // column, the place name.
	    if (this.myPlacesTable.getSelectedObject() != null) {
		String ID = controller.getPlaceIDfromName(getSelectedRowText()[0]);
		popup.showFor(ID, myPlacesTable, position.x,
			position.y);
	    }
	}
	catch (BadSelectionException e) {
	    // A missing selection is only printed, and no popup is shown.
	    e.printStackTrace();
	}
    }

    /**
     * returns the row text of the place currently selected on the list
     * 
     * @return row text of the selected place
     */
    public String[] getSelectedRowText() throws BadSelectionException {
	// Throws BadSelectionException when nothing is selected instead of returning null.
	synchronized (rows) {
	    SimpleSortableTableRow temp = (SimpleSortableTableRow) this.myPlacesTable
		    .getSelectedObject();
	    if (temp == null)
		throw new BadSelectionException();
	    else
		return temp.getStrings();
	}
    }

    /**
     * removes the given place from the view list of places
     * 
     * @param rowText
     *                row text of place to be removed
     * @return the index of the removed row, or -1 if it was not found
     */
    public int removeRow(String[] rowText) {
	synchronized (rows) {
	    boolean found = false;
	    int index = -1;

	    for (int i = 0; i < rows.size() && !found; i++) {
		SimpleSortableTableRow tempRow = (SimpleSortableTableRow) rows
			.elementAt(i);
		// Array equals compares identity, so only the same array object matches.
		if (tempRow.getStrings().equals(rowText)) {
		    index = i;
		    found = true;
		}
	    }
	    if (found) {
		// The table is notified after the Vector changes, so it redraws from the updated rows.
		this.rows.removeElementAt(index);
		this.myPlacesTable.rowsRemoved(index, 1);
		return index;
	    } else
		return -1;
	}
    }

    /**
     * inserts the rowText to be displayed at the given index (for sorting)
     * 
     * @param index
     *                position to insert the row at
     * @param rowText
     *                text of the new row
     */
    public void insertRow(int index, String[] rowText) {
	synchronized (rows) {
	    // index must be between 0 and rows.size(); insertElementAt throws otherwise.
	    this.rows.insertElementAt(new SimpleSortableTableRow(rowText),
		    index);
	    this.myPlacesTable.rowsInserted(index, 1);
	}
    }

    /**
     * excludes the selected row from displayed list selection
     */
    public void removeSelection() {
	this.myPlacesTable.select(this.myPlacesTable.getSelectedIndex(), false);
    }

    public class BadSelectionException extends Exception {

	public BadSelectionException() {
	}

	public BadSelectionException(String message) {
	    super(message);
	}

    }
}
