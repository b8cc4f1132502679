/*
 * Shows buddies as a two-column AWT table of name and online text, drawing from the row objects in
 * rows. MyBuddiesController drives it: addRow, removeRow, insertRow, setOnline and updateRow
 * change rows and then tell the Table which indexes changed. Mouse actions on the table's data
 * area arrive through MouseActionDispatcher at showPopupAsked, which opens a UserPopupMenu for the
 * selected buddy; a removal chosen there goes back to controller.removeEntity. Rows are located by
 * comparing their first column with a buddy's name, so the display name acts as the row key.
 */
package fi.talnemex.mediateam.rotuaari.client.service.mybuddies;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionDispatcher;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionListener;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.PopupCaller;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.UserPopupMenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;
import java.awt.Point;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;

import tstuder.java.lib.component.table.ColumnDefinition;
import tstuder.java.lib.component.table.SimpleSortableTableRow;
import tstuder.java.lib.component.table.SimpleTableRow;
import tstuder.java.lib.component.table.Table;
import tstuder.java.lib.util.ColumnSortableVector;

public class MyBuddiesView extends Panel implements MouseActionListener, PopupCaller {
  
  protected Table myBuddiesTable;
  protected Vector buddyList;
  
  protected Vector columnTitles = new Vector();
  /**
   * The Table reads this vector directly, so every change to it must be followed by the matching
   * rowsAdded, rowsRemoved, rowsInserted or rowsUpdated call.
   */
  protected Vector rows = new ColumnSortableVector();
  
  protected UserPopupMenu popup;
  
  private Color color = new Color(250, 200, 80);
  
  private MyBuddiesController controller;
  
  public MyBuddiesView(MyBuddiesController controller, Vector buddyList) {
    super();
    this.buddyList = buddyList;
    this.controller = controller;
    BorderLayout borderLayout = new BorderLayout();
    setLayout(borderLayout);
    setSize(240, 280);
    
    columnTitles.addElement(new ColumnDefinition(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("Buddy")));
    columnTitles.addElement(new ColumnDefinition(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("Online")));
    
    // Initial rows all show "No" until the controller sets each online state.
    if (buddyList != null) {
      for (int i=0; i < buddyList.size(); i++) {
        BuddyEntry entry = (BuddyEntry)(buddyList.elementAt(i));
        String[] rowText = new String[2];
        rowText[0] = entry.getName();
        rowText[1] = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("No");
        SimpleSortableTableRow tempRow = new SimpleSortableTableRow(rowText);
        rows.addElement(tempRow);
      }
    }
    myBuddiesTable = new Table(columnTitles, rows);
    myBuddiesTable.setSelectionMode(0);
    myBuddiesTable.setHorizontalScrollMode(0);
    myBuddiesTable.setVerticalScrollMode(1);
    myBuddiesTable.getTitlebar().setBackground(color);
    
    // The dispatcher listens on the data area only, so points it reports are relative to the area
    // below the title bar.
    MouseActionDispatcher mouseActionDispatcher = new MouseActionDispatcher(myBuddiesTable.getDataArea(), true);
    mouseActionDispatcher.addMouseActionListener(this);
    
    popup = new UserPopupMenu(controller.getServiceContainer(), controller, this);
    // The add-to-buddies item is taken out of the shared user popup for this list.
    popup.remove(popup.addToBuddies);
    
    myBuddiesTable.add(popup);
    
    add(myBuddiesTable, BorderLayout.CENTER);
  }
  
  public void showPopupAsked(Point p) {
    // Adds the title bar height to convert a data-area point into table coordinates, which is what
    // showPopup passes to the popup.
    showPopup(new Point(p.x, p.y+myBuddiesTable.getTitlebar().getSize().height));
  }
  
  public void mouseDragged(Point downPoint, Point upPoint) {
  }
  
  
  protected void addRow(String[] rowText) {
    synchronized(rows) {
      rows.addElement(new SimpleSortableTableRow(rowText));
      myBuddiesTable.rowsAdded(1);
    }
  }
  
  public void removeEntityCalledFromPopup(String selectedID) {
    controller.removeEntity(selectedID);
  }
  
  public void popupDone() {
  }
  
  public SimpleTableRow getRowAt(int i) {
    return (SimpleTableRow) rows.elementAt(i);
  }
  
  /**
   * Removes the first row whose whole string array equals rowText, compared element by element.
   */
  public int removeRow(String[] rowText) {
    synchronized(rows) {
      boolean found = false;
      int index = -1;
      for (int j=0; (j < rows.size()) && !found; j++) {
        SimpleSortableTableRow tempRow = (SimpleSortableTableRow)rows.elementAt(j);
        if (Arrays.equals(tempRow.getStrings(), rowText)) {
          index = j;
          found = true;
        }
      }
      rows.removeElementAt(index);
      myBuddiesTable.rowsRemoved(index, 1);
      return index;
    }
  }
  
  /**
   * Resolves the ID to the entry's current name through the controller, then returns the first row
   * whose name column equals it, or -1 when none does.
   */
  public int getIndexFromID(String id) {
    
    int ind = -1;
    synchronized(rows) {
      boolean found = false;
      for (int i=0; (i < rows.size()) && !found; i++) {
        SimpleTableRow temp = (SimpleTableRow) rows.elementAt(i);
        if (temp.getStrings()[0].equals(controller.getEntryFromID(id).getName())) {
          found = true;
          ind = i;
        }
      }
    }
    return ind;
  }
  
  /**
   * Removes the first row whose name column equals name and returns its index.
   */
  public int removeRow(String name) {
    synchronized(rows) {
      boolean found = false;
      int index = -1;
      for (int j=0; (j < rows.size()) && !found; j++) {
        SimpleTableRow tempRow = (SimpleTableRow)rows.elementAt(j);
        if (tempRow.getStrings()[0].equals(name)){
          index = j;
          found = true;
        }
      }
      rows.removeElementAt(index);
      myBuddiesTable.rowsRemoved(index, 1);
      return index;
    }
  }
  
  public void removeRow(int i) {
    synchronized(rows) {
      rows.removeElementAt(i);
      myBuddiesTable.rowsRemoved(i, 1);
    }
  }
  
  public void insertRow(int index, String[] rowText) {
    synchronized(rows) {
      rows.insertElementAt(new SimpleSortableTableRow(rowText), index);
      myBuddiesTable.rowsInserted(index, 1);
    }
  }
  
  /**
   * Maps null to the "Unknown" text, true to "Yes" and false to "No".
   */
  public String getOnlineString(Boolean online) {
    if (online == null){
      return ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("Unknown");
    } else if (online.equals(true)) {
      return ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("Yes");
    } else {
      return ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/mybuddies/MyBuddiesResources").getString("No");
    }
  }
  
  public Vector getRows() {
    return rows;
  }
  
  /**
   * Writes the status text into the row's own string array and colors the row: gray for unknown,
   * green for online, red for offline.
   */
  public void setOnline(int index, Boolean online) {
    if (online == null){
      ((SimpleTableRow)rows.elementAt(index)).getStrings()[1] = getOnlineString(online);
      ((SimpleTableRow)rows.elementAt(index)).setForeground(Color.gray);
    } else if (online.equals(true)) {
      ((SimpleTableRow)rows.elementAt(index)).getStrings()[1] = getOnlineString(online);
      ((SimpleTableRow)rows.elementAt(index)).setForeground(new Color(80, 200, 20));
    } else {
      ((SimpleTableRow)rows.elementAt(index)).getStrings()[1] = getOnlineString(online);
      ((SimpleTableRow)rows.elementAt(index)).setForeground(new Color(200, 20, 20));
    }
    // The table is only told to redraw, because the row object was changed in place.
    updateRow(index);
  }
  
  public void updateRow(int row) {
    myBuddiesTable.rowsUpdated(row, 1);
  }
  
  /**
   * Throws BadSelectionException when nothing is selected; otherwise returns the selected row's
   * string array itself.
   */
  public String[] getSelectedRowText() throws BadSelectionException {
    synchronized(rows) {
      SimpleTableRow temp = ((SimpleTableRow)myBuddiesTable.getSelectedObject());
      if (temp == null) throw new BadSelectionException();
      return temp.getStrings();
    }
  }
  
  /**
   * Opens only when a row is selected and its name maps to an entry; the popup is positioned at
   * pos relative to the table.
   */
  public void showPopup(Point pos) {
    try {
      if (myBuddiesTable.getSelectedObject() != null) {
        BuddyEntry entry = controller.getEntryFromName(getSelectedRowText()[0]);
        if (entry == null) return;
        // An unknown online state is treated as offline
        if (entry.getOnline() == null || ! entry.getOnline().booleanValue()) {
          popup.setOnline(false);
        } else {
          popup.setOnline(true);
        }
        popup.showFor(entry.ID, myBuddiesTable, pos.x, pos.y);
      }
    } catch (BadSelectionException e) {
      e.printStackTrace();
    }
  }
  
  /**
  *
  * BadSelectionException is thrown when no row is selected.
  */
  public class BadSelectionException extends Exception {
    public BadSelectionException(){
      super();
    }
    
    public BadSelectionException(String s){
      super(s);
    }
  }
}
