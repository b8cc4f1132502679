/*
 * Asks the user to confirm exiting the applet with a localized Yes/No dialog. The constructor
 * reads all its texts from the ClientResources bundle, puts the question above the two buttons and
 * packs the dialog. After that, button actions and window events decide the outcome: Yes stops the
 * applet, while No or closing the window only disposes the dialog.
 */
package fi.talnemex.mediateam.rotuaari.client;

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
import java.util.ResourceBundle;

public class ExitView extends Dialog implements ActionListener {
	
	private Panel panel1 = new Panel();
	private Label label1 = new Label();
	private Button button1 = new Button();
	private Button button2 = new Button();
	private Applet applet;

	public ExitView(Frame frame, Applet applet) {
        
            super(frame, ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Exit"), false);
            this.applet = applet;
            // The dialog is created non-modal through super and then switched to modal, so show()
            // blocks the caller until the dialog is disposed.
            setModal(true);

            // This is needed so processWindowEvent receives closing and deactivation events
            // without a registered WindowListener.
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);

            label1.setAlignment( Label.CENTER );
            label1.setText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Do_you_really_want_to_exit_?"));
            button1.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Yes"));
            button2.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("No"));

            label1.setSize(new Dimension(200,50));
            button1.setSize(new Dimension(60,30));
            button1.addActionListener(this);
            button1.setActionCommand("yes");
            button2.setSize(new Dimension(60,30));
            button2.addActionListener(this);
            button2.setActionCommand("no");
            setLayout(new BorderLayout(0,0));
            add("North", label1);
            add("West", button1);
            add("East", button2);
            add(panel1);
            
            pack();
	}
	
	protected void processWindowEvent(WindowEvent e) {
            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                cancel();
                } else if (e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
                    // Brings the dialog back to the front whenever it loses activation, so the
                    // question stays visible above other windows.
                    toFront();
                }
            super.processWindowEvent(e);
	}
	
	public void actionPerformed(ActionEvent ev) {
            
            if (ev.getActionCommand().equals("yes")){
                // This branch only stops the applet and leaves the dialog open.
                applet.stop();
                } else if (ev.getActionCommand().equals("no")) {
                    cancel();
                }
            
	}
	
	void cancel() {
            dispose();
	}

}
