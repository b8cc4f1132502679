/*
 * Modal one-message dialog that shows the text centred above an Ok button. Pressing Ok or closing
 * the window disposes it, and deactivation pulls it back to the front.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class EpoletNoticeDialog extends Dialog implements ActionListener
{
    private Panel     panel;
    private Label     messageLabel;
    private Button    okButton;
    private Applet    applet;

	
    public EpoletNoticeDialog (Frame aFrame, String theTitle, String textToInform)
    {
		super(aFrame,theTitle,true);
		this.panel								 = new Panel();
		this.messageLabel = new Label();
		this.okButton							 = new Button();
		this.setModal(true);
	
		this.setLocation(55,116);
		// The pack at the end resizes the dialog from its components' preferred sizes, replacing
		// this size; the location set here is kept.
		this.setSize(150,95);

		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		messageLabel.setAlignment(Label.CENTER);
		messageLabel.setText(textToInform);
		okButton.setLabel("Ok");
		messageLabel.setSize(new Dimension(200,50));

		okButton.setSize(new Dimension(60,30));
		okButton.addActionListener(this);
		okButton.setActionCommand("yes");

		setLayout(new BorderLayout(0, 0));
		this.add("North",messageLabel);
		this.add("South",okButton);
		// The empty panel takes the BorderLayout centre between the message and the button.
		this.add(panel);
		pack();
    }

    /**
     * Reached because of the enableEvents call in the constructor; each event is still passed on
     * to the superclass.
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
