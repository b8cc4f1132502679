/*
 * A non-modal AWT dialog that shows read-only text in a vertically scrolling text area and
 * disposes itself when its window is closed.
 */
package fi.talnemex.mediateam.rotuaari.client.service.home;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AboutDialog extends Dialog{

    private TextArea textArea;
    
    public AboutDialog( String text, String title){
	// A new Frame serves as owner, so the dialog can be made without an existing window.
	this( new Frame(), text, title );
    }
    
    /** Creates a new instance of AboutDialog */
    public AboutDialog( Frame parent, String text, String title ) {
	super( parent, title, false );
	setLayout( new BorderLayout() );
	textArea = textArea;
	// Ten rows and 25 columns set the preferred size that pack() uses.
	this.textArea = new TextArea( text, 10, 25, TextArea.SCROLLBARS_VERTICAL_ONLY );
	this.textArea.setEditable( false );
	add( this.textArea, BorderLayout.CENTER );
	addWindowListener( new WindowAdapter(){
	    public void windowClosing( WindowEvent we ){
		setVisible(false);
       		dispose();
	    }
	});		
    }	
}
