/*
 * Modal dialog that lists the given ID strings in a one-column sortable table with an Ok button
 * beneath. Up to four rows go into the row vector before pack, and the rest are appended
 * afterwards with the table told how many were added. Closing the window or pressing Ok disposes
 * the dialog, and losing focus brings it back to the front.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import tstuder.java.lib.component.table.ColumnDefinition;
import tstuder.java.lib.component.table.SimpleSortableTableRow;
import tstuder.java.lib.component.table.Table;
import tstuder.java.lib.util.ColumnSortableVector;

public class EpoletLotteryDialog extends Dialog implements ActionListener
{
    private Button okButton = new Button();
    private Applet applet;
    private Table dataTable;

    /**
     * Every element of idList must be a String or the cast throws ClassCastException; a null
     * idList throws NullPointerException at size().
     */
    public EpoletLotteryDialog (Frame aFrame, String theTitle, Vector idList)
    {
		super(aFrame, theTitle, true);
		this.setModal(true);
		this.setLayout(new BorderLayout());
	
	 Vector masterOfColumns = new Vector();
	 masterOfColumns.addElement(new ColumnDefinition("Die IDs"));
 
	 Vector masterOfRows = new ColumnSortableVector();

	 this.setLocation(55,80);
	 this.setSize(165,165);
	 	
	 // Only the first four rows go in before packing
	 if(idList.size() < 4)
	 	for(int nn = 0; nn < idList.size(); nn++){
	 		String[] s = {(String)idList.elementAt(nn)};
    		SimpleSortableTableRow aRow = new SimpleSortableTableRow(s);
    		masterOfRows.addElement(aRow);
    	}
	 else
	 	for(int nn = 0; nn < 4; nn++){
	 		String[] s = {(String)idList.elementAt(nn)};
    		SimpleSortableTableRow aRow = new SimpleSortableTableRow(s);
	 		masterOfRows.addElement(aRow);
    	}

    	// create the table and add the rows and columns
    	dataTable = new Table(masterOfColumns,masterOfRows);
    	dataTable.setSelectionMode(0);
    	dataTable.setHorizontalScrollMode(0);
    	dataTable.setVerticalScrollMode(1);
    	dataTable.setBounds(55,116,165,165);
        
        // Asetetaan title-barin tausta oranssiksi
        Color c = new Color(250,200,80);
        dataTable.getTitlebar().setBackground(c);
	
    	// Needed for processWindowEvent to receive window events without a registered listener.
    	this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		okButton.setLabel("Ok");

		okButton.setSize(new Dimension(60,30));
		okButton.addActionListener(this);
		okButton.setActionCommand("yes");

		// Replaces the layout set above with a gap-free BorderLayout: table in the centre, Ok to
		// the south.
		setLayout(new BorderLayout(0, 0));
		this.add(dataTable, BorderLayout.CENTER);
		this.add(okButton,BorderLayout.SOUTH);
    	pack();
    	
    	if(idList.size() >= 4){
	 		for(int nn = 4; nn < idList.size(); nn++){
	 			String[] s = {(String)idList.elementAt(nn)};
    			SimpleSortableTableRow aRow = new SimpleSortableTableRow(s);
	 			masterOfRows.addElement(aRow);
	 		}
    	// Rows appended to masterOfRows after the table was built are announced through rowsAdded
    	// with their count.
    	dataTable.rowsAdded(idList.size()-4);
    	}
    }

    /**
     * Closing disposes, and deactivation calls toFront so the dialog returns above other windows;
     * in both cases the event still goes on to the superclass.
     */
    protected void processWindowEvent(WindowEvent event){
    	if (event.getID() == WindowEvent.WINDOW_CLOSING)
	    	dispose();
		else if( event.getID() == WindowEvent.WINDOW_DEACTIVATED) 
     		toFront(); 

      super.processWindowEvent(event);
    }

    public void actionPerformed(ActionEvent ev){
	  	String cmd = ev.getActionCommand();

	  	if(cmd.equals("yes")){
			dispose();
	  	}
	}
}
