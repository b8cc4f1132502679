/*
 * Builds a message dialog whose title is chosen by the INFO, WARNING or ERROR type and whose text
 * fills a scrolling text area above an OK button. Each instance creates its own hidden Frame as
 * owner, and both the OK button and the window close box dispose that Frame, which takes the owned
 * dialog down with it. The constructors lay the dialog out but do not show it, so the caller must
 * make it visible.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

public class SimpleMsgDlg extends Dialog implements ActionListener {

    						// dialog layout controls
    private Label   label1     = new Label();
    /**
     * Zero rows and columns leave sizing to the layout, and with no horizontal scrollbar AWT wraps
     * long message lines.
     */
    private TextArea textArea   = new TextArea ("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
    private Button  button1    = new Button();

    private String message     = "";			// dialog message

    /**
     * One of INFO, WARNING or ERROR; any other value gives an empty title in init.
     */
    private int type = INFO;

    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

public SimpleMsgDlg(	String msg, int type) {
    // A fresh hidden Frame serves as owner of this dialog alone, so close can dispose the pair
    // together.
    super( new Frame() );

    this.type = type;
    message = msg;
    init ();
}

public SimpleMsgDlg(	String msg, int type, boolean modal) {
    super( new Frame(), modal );

    this.type = type;
    message = msg;
    init ();
}

protected void init() {

    String title;
    switch (type) {
	case (INFO):
	    title = ResourceBundle.getBundle
		("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").
		getString("Info_Message");
	    break;
	case (WARNING):
	    title = ResourceBundle.getBundle
		("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").
		getString("Warning_Message");
	    break;
	case (ERROR):
	    title = ResourceBundle.getBundle
		("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").
		getString("Error_Message");
	    break;
	default:
	    title = "";
	    break;
    }

    setTitle(title);

    // Needed so that processWindowEvent receives window events even though no WindowListener is
    // registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    label1.setAlignment(Label.CENTER);

    label1.setText(message);

    button1.setLabel (
	    ResourceBundle.getBundle
		("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").
		getString("Ok"));

    label1.setSize (new Dimension (200, 100));
	button1.setSize (new Dimension (60, 30));
    button1.addActionListener (this);
    button1.setActionCommand ("ok");
    BorderLayout bl = new BorderLayout();
    setLayout ( bl );
	textArea.setText (message);

    add ("Center", textArea);
    add ("South", button1);
	setLocation (10,30);
	bl.minimumLayoutSize (this);
	// pack sizes the window to the fixed preferred size from getPreferredSize, so the dialog comes
	// out 220 by 220 pixels.
	pack();
}

public Dimension getPreferredSize() {
    return new Dimension(220, 220);
}

//------------------------------------------------------------------------------
// we want to close the dialog when the close X is clicked
//------------------------------------------------------------------------------
protected void processWindowEvent(WindowEvent e){
    if(e.getID() == WindowEvent.WINDOW_CLOSING){
	close ();
    }
    else if  (e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
    }
    // The event is still passed on so the default window handling runs after close.
    super.processWindowEvent(e);
}

//------------------------------------------------------------------------------
// process "ok" button
//------------------------------------------------------------------------------
public void actionPerformed (ActionEvent ev) {

    if (ev.getActionCommand ().equals ("ok")) {
		close (); 				// just close the dialog
    }
}

     void close() {

    getOwner ().dispose (); 		// dispose dialog and its own Frame
}
};
