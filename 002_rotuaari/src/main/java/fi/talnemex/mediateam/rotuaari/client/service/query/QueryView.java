/*
 * Base panel for a search: a GridBagLayout stacking a criteria panel, a button bar and a results
 * table, plus the row list the table shows. Subclasses call createView first, then fill queryPanel
 * and resultPanel and call createMidPanel. Each row is made from a result's rowText, and rows are
 * matched back to results by comparing those arrays. expandResults hides the criteria panel to
 * give the table more room, and restore brings it back. Every edit to rows happens under its lock
 * and is followed by the matching rowsAdded, rowsRemoved or rowsInserted call so the table
 * redraws.
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.PopupCaller;

import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import tstuder.java.lib.component.table.SimpleSortableTableRow;
import tstuder.java.lib.component.table.SimpleTableRow;
import tstuder.java.lib.component.table.Table;
import tstuder.java.lib.component.table.TableRow;
import tstuder.java.lib.util.ColumnSortableVector;

public abstract class QueryView extends Panel implements PopupCaller
{
	protected ScrollPane queryPane;
	protected Panel queryPanel, midPanel, resultPanel;
	protected Table resultsTable;
	protected Vector columnTitles = new Vector();
	/**
	 * Shared with resultsTable, which subclasses build over it, so each change here must be
	 * reported to the table.
	 */
	protected Vector rows = new ColumnSortableVector();
	protected Choice queryMenu;
	protected int position;
	protected QueryController controller;
	protected Query query;
	protected GridBagLayout gridbag;
	/**
	 * One constraints object is reused for every component; GridBagLayout.setConstraints stores a
	 * copy, so later changes do not affect components already set.
	 */
	protected GridBagConstraints c;
	protected LabelButton leftButton;
	protected LabelButton rightButton;
	Color color1 = new Color(250,200,80);
	protected java.awt.Label runLabel;
  public TextField nameField;
  public Choice radius;
    
	public QueryView()
	{}
    
	protected void createView()
	{
		queryPanel = new Panel();
		midPanel = new Panel();
		resultPanel = new Panel();
        
		gridbag = new GridBagLayout();
		c = new GridBagConstraints();
		c.insets = new Insets(0,0,0,0);
		this.setLayout(gridbag);
        
		this.setBackground(Color.white);
	}
	    
	public void popupDone()  {
  }
  
  /**
   * Acts on the current selection through the query, then revalidates the controller's shuffle
   * panel.
   */
  public void removeEntityCalledFromPopup(String id)  {
    query.removeSelectedResult();
    controller.shufflePanel.validate();
  }
    
  public String getSelectedID() {
	  String id = null;  
	  String key; 
	  Enumeration e;  
	  // Only the key enumeration is taken under the lock; the loop runs after the lock is
	  // released.
	  synchronized(query.results)  
	  {
		  e = query.results.keys();  
	  }  
	  
	  while ( e.hasMoreElements() )  
	  {
		  key = (String)e.nextElement();
		  String[] temp = null;  
		  try  
		{
			temp=this.getSelectedRowText();
			// Array equals compares references, so a key matches only when the selected row
			// returns the same array object as that result's rowText. With no selection, each key
			// logs an error and the method returns null.
			if(temp.equals(query.getResultFromID(key).rowText))  
			{  
				id = query.getResultFromID(key).ID;  
			} 
		}  
		catch(Exception ex)  
		{  
			System.out.println("Error in getSelectedID");  
			ex.printStackTrace();
		}
	  }
	  return id;
  }
    
	public void addResult(String s) {
		synchronized(rows)  
		{  
			// The result must already be in query.results, as Query.addResult ensures.
			rows.addElement(new SimpleSortableTableRow(query.getResultFromID(s).rowText));  
			resultsTable.rowsAdded(1);  
		}

	}
    
	public int getIndexFromID(String id)  
	{
		// Stays -1 when no row matches; matching uses the same reference comparison of rowText
		// arrays.
		int ind = -1;  
		boolean found;  
		synchronized(rows)  
		{  
			found = false;  
			for(int i=0;i < rows.size() && !found ; i++)  
			{
				SimpleTableRow temp = (SimpleTableRow)rows.elementAt(i);  
				if(temp.getStrings().equals(query.getResultFromID(id).rowText))  
				{  
					found = true;  
					ind = i;  
				}
			}
		}  
		return ind;
	}

	public void remove(String ID)  
	{
		int index = getIndexFromID(ID);  
		synchronized(rows)  
		{  
			rows.removeElementAt(index);  
			resultsTable.rowsRemoved(index, 1);
		}  
	} 


	/**
	 * Both buttons send their action command to the controller: "start" from Find and
	 * "addalltomap" from the second, which starts hidden.
	 */
	protected void createMidPanel() {
		midPanel.setLayout(new FlowLayout());
		
		midPanel.setBackground(color1);
		leftButton = new LabelButton(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Find"));
		leftButton.setIs3D(true);
		leftButton.setSelectionColor(color1);
		leftButton.addActionListener(controller);
		leftButton.setActionCommand("start");
		midPanel.add(leftButton);
		
		rightButton = new LabelButton(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/query/QueryResources").getString("Add_all_to_Map"));
		rightButton.addActionListener(controller);
		rightButton.setIs3D(true);
		rightButton.setSelectionColor(color1);
		rightButton.setActionCommand("addalltomap");
		rightButton.setVisible(false);
		midPanel.add(rightButton);
		
		
		c.gridheight = 1;
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.fill       = GridBagConstraints.HORIZONTAL;
		c.gridx      = 0;
		// RELATIVE puts the bar in the row after the last component added, so it must be added
		// after queryPanel.
		c.gridy      = GridBagConstraints.RELATIVE;
		c.weightx    = 1.0;
		c.weighty    = 0.0;
		gridbag.setConstraints(midPanel, c);
		add(midPanel);
	}
	
	/**
	 * Rewrites the constraints for all three panels and lays them out again with validate; the
	 * panels are invalidated first so their sizes are recomputed.
	 */
	public void expandResults()
	{
		midPanel.invalidate();
		resultPanel.invalidate();
		queryPanel.invalidate();
        
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.fill       = GridBagConstraints.NONE;
		// A gridheight of 0 is REMAINDER; with fill NONE and zero weights the hidden queryPanel
		// takes no extra space.
		c.gridheight = 0;
		c.gridx      = 0;
		c.gridy      = 0;
		c.weightx    = 0.0;
		c.weighty    = 0.0;
		gridbag.setConstraints(queryPanel, c);
		queryPanel.setVisible(false);
		// A 5-pixel top inset spaces the bar now that it sits at row 0, and the inset is reset
		// before resultPanel is set.
		c.insets = new Insets(5,0,0,0);
		c.gridheight = 1;
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.fill       = GridBagConstraints.HORIZONTAL;
		c.gridx      = 0;
		c.gridy      = 0;
		c.weightx    = 1.0;
		c.weighty    = 0.0;
		gridbag.setConstraints(midPanel, c);
		c.insets = new Insets(0,0,0,0);
		c.gridheight = 0;
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.fill       = GridBagConstraints.BOTH;
		c.gridx      = 0;
		c.gridy      = GridBagConstraints.RELATIVE;
		c.weightx    = 1.0;
		c.weighty    = 1.0;
		gridbag.setConstraints(resultPanel, c);

		this.validate();
	}
    
	/**
	 * Reapplies the layout the constructors set: queryPanel at row 0, the bar after it and the
	 * results filling the rest.
	 */
	public void restore()
	{
		midPanel.invalidate();
		resultPanel.invalidate();
		queryPanel.invalidate();
        
		queryPanel.setVisible(true);
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.fill       = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridx      = 0;
		c.gridy      = 0;
		c.weightx    = 1.0;
		c.weighty    = 0.0;
		gridbag.setConstraints(queryPanel, c);
		c.gridheight = 1;
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.fill       = GridBagConstraints.HORIZONTAL;
		c.gridx      = 0;
		c.gridy      = GridBagConstraints.RELATIVE;
		c.weightx    = 1.0;
		c.weighty    = 0.0;
		gridbag.setConstraints(midPanel, c);
		c.gridheight = 0;
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.fill       = GridBagConstraints.BOTH;
		c.gridx      = 0;
		c.gridy      = GridBagConstraints.RELATIVE;
		c.weightx    = 1.0;
		c.weighty    = 1.0;
		gridbag.setConstraints(resultPanel, c);
        
		this.validate();
	}    
    
    public String getName() {
      return nameField.getText();
    }
    
    public LabelButton getLeftButton() {
	 return leftButton;
    }

    public LabelButton getRightButton() {
	 return rightButton;
    }
    
    /**
     * Converts the chosen item to meters, with the first item ("any", in any language) as 0. Any
     * text not listed here returns null.
     */
    public Integer getRadius() {
     String selected = radius.getSelectedItem();
     Integer radiusInt = null;
     // Index 0 is tested by position rather than text because its label is localized; for example
     // "100 m" gives 100.
     if (radius.getSelectedIndex() == 0) {
      radiusInt = new Integer(0);
     } else if (selected.equals("10 m")) {
      radiusInt = new Integer(10);
     } else if (selected.equals("50 m")) {
      radiusInt = new Integer(50);
     } else if (selected.equals("100 m")) {
      radiusInt = new Integer(100);
     } else if (selected.equals("1000 m")) {
      radiusInt = new Integer(1000);
     } else if (selected.equals("2000 m")) {
      radiusInt = new Integer(2000);
     }
  
     return radiusInt;
    }
    
    public int getSelectedResultIndex() {
      return resultsTable.getSelectedIndex();
    }
    
    public String[] getSelectedRowText() throws BadSelectionException {
      // getSelectedObject gives null when nothing is selected, which becomes a
      // BadSelectionException.
      TableRow temp = (TableRow)resultsTable.getSelectedObject();
   
      if (temp != null) {
        return temp.getStrings();
      } else {
       throw new BadSelectionException();
      }
    }
    
    public void removeAllRows() {
	resultsTable.removeAllRows();
    }
    
    public void removeSelected() {
      resultsTable.removeSelectedRows();
    }

  public void removeSelection()  {
    resultsTable.select(resultsTable.getSelectedIndex(), false);
  }

  /**
   * Removes and reinserts the row at index with the result's current rowText, reporting each step
   * to the table so it redraws that row.
   */
  public void updateRow(QueryResult qr, int index)
  {
    synchronized(rows)
    {
      rows.removeElementAt(index);
      resultsTable.rowsRemoved(index, 1);
      rows.insertElementAt(new SimpleSortableTableRow(qr.rowText), index);
      resultsTable.rowsInserted(index, 1);
    }
  }

  protected int getResultsTableIndex(QueryResult qr) throws ResultNotInTableException
  {
    boolean found = false;
    int index = 0;
      synchronized(rows)
      {
        // Uses the same reference match as getIndexFromID, but a missing row throws
        // ResultNotInTableException instead of returning -1.
        for(int i = 0; i < rows.size() && !found; i++)
        {
          SimpleTableRow temp = (SimpleTableRow)rows.elementAt(i);
          String[] temp2 = temp.getStrings();
          if(temp2.equals(qr.rowText))
          {
            found = true;
            index = i;
          }
        }
      }
      if(found)
      {
        return index;
      }
    else
      {
        throw new ResultNotInTableException("Result not in results table");
      }
  }

  public void removeRow(int i)
  {
    synchronized(rows)
    {
      rows.removeElementAt(i);
      resultsTable.rowsRemoved(i, 1);
    }
  }

    
  public abstract String getCategory();
    
  private class ResultNotInTableException extends Exception  {
  
    public ResultNotInTableException() {
    }
  
    public ResultNotInTableException(String s) {
      super(s);
    }
  }
    
  private class BadSelectionException extends Exception  {
  
    public BadSelectionException() {
    }
  
    public BadSelectionException(String s) {
      super(s);
    }
  } 
}
