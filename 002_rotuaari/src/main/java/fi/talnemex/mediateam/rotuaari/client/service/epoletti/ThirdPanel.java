/*
 * Builds an AWT form in which the current user enters a name, an e-mail address and a phone number
 * to take part in a lottery race and receive a die ID. The constructor places labels, fields and
 * buttons on a GridBag grid inside a BorderLayout, with a red prompt on top. Ok stays disabled
 * until the payment checkbox is ticked, which itemStateChanged tracks. actionPerformed handles Ok,
 * Reset and All IDs. Ok validates the fields, charges through the controller's lottery connector
 * when charging is on, submits the entry, and appends the returned ID to lottery_ids, which
 * controls the All IDs button. UserID stays empty until setUserToLotteryForm fills it.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class ThirdPanel extends Panel implements ActionListener, ItemListener {

	private Label label1, label2, label3, label4, labelIDName, labelID;
	private Button button1, button2, button3;
	private Checkbox checkbox;
	/**
	 * UserID is empty until setUserToLotteryForm copies the current user's /entity/id, and every
	 * Ok submission sends it with the entry.
	 */
	private String username="", password="", UserID="";
	private TextField usernameField, emailField, phone;
	private boolean cancelPressed;
  private boolean languageChange=false;
	private StandardView view=null;
	private Panel panel=null;
	private String nameOf="";
	private Frame parent=null;
	/**
	 * Die IDs received during this panel's lifetime, as Strings in arrival order; its size alone
	 * decides whether All IDs is enabled.
	 */
	private Vector lottery_ids=new Vector();

	public ThirdPanel(Frame parent, String message, StandardView view) {
		this.parent=parent;
	  this.view=view;
		label1 = new Label();
		label2 = new Label();
		usernameField = new TextField();
		label3 = new Label();
		checkbox = new Checkbox();
		emailField = new TextField();
		label4 = new Label();
		labelID = new Label();
		phone = new TextField();
		button1 = new Button();
		button2 = new Button();
		button3 = new Button();
    nameOf=message;
    // Pressing Enter in either field also reaches actionPerformed, and the command it carries is
    // the field's current text.
    emailField.addActionListener( this );
    usernameField.addActionListener( this );

		panel = new Panel(new GridBagLayout());
    Color colorBack = new Color(222,190,90);

		setBackground(colorBack);
		this.setLayout(new BorderLayout());
		label1.setText("Fill up all fields to get a die!");
		label1.setAlignment(Label.CENTER);
		label1.setForeground(new Color(255, 0, 0));

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		label2.setText("Name:");
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
    // 17 is GridBagConstraints.WEST, so labels and fields sit at the left of their cells; Reset
    // uses 13 (EAST) and All IDs uses 10 (CENTER).
    gridBagConstraints.anchor = 17;
		panel.add(label2, gridBagConstraints);

		usernameField.setText("");
		usernameField.setColumns(10);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = 17;
    gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		panel.add(usernameField, gridBagConstraints);

		label3.setText("e-Mail:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
    gridBagConstraints.anchor = 17;
    panel.add(label3, gridBagConstraints);

		emailField.setColumns(10);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = 17;
    gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		panel.add(emailField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = 17;
    gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		label4.setText("Phone:");
		panel.add(label4, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = 17;
    gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		phone.setColumns(10);
		panel.add(phone, gridBagConstraints);

		checkbox.setLabel("Cash Payment from ePoletti account!");
		checkbox.addItemListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    // The checkbox spans both grid columns, under the labels and the fields.
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = 17;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		panel.add(checkbox, gridBagConstraints);

		button1.setLabel("Ok");
		button1.addActionListener( this );
		button1.setActionCommand("ok");
    // Ok starts disabled and only ticking the checkbox enables it, through itemStateChanged.
    button1.setEnabled( false );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
    gridBagConstraints.anchor = 17;
		panel.add(button1, gridBagConstraints);

		button2.setLabel("Reset");
		button2.addActionListener( this );
		button2.setActionCommand("reset");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.insets = new Insets(0, 0, 0, 10);
    gridBagConstraints.anchor = 13;
		panel.add(button2, gridBagConstraints);

		labelIDName = new Label();
		labelIDName.setText("Your lottery die ID:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
    gridBagConstraints.anchor = 17;
		panel.add(labelIDName, gridBagConstraints);

		labelID.setText("........");
		labelID.setForeground(new Color(255, 0, 0));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
    gridBagConstraints.anchor = 17;
		panel.add(labelID, gridBagConstraints);

		button3.setLabel("All IDs");
		button3.addActionListener( this );
		button3.setActionCommand("ids");
		// No ID exists yet at this point, so All IDs starts disabled.
		setAllIDsButtonStatus();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
    // All IDs shares column 1, row 7 with labelID, and the 40-pixel left inset moves it right of
    // the cell's start.
    gridBagConstraints.insets = new Insets(5, 40, 0, 0);
    gridBagConstraints.anchor = 10;
		panel.add(button3, gridBagConstraints);
    add( label1, BorderLayout.NORTH );
    add( panel, BorderLayout.CENTER );
	}

  public void actionPerformed( ActionEvent event ){
    // All three commands are compared ignoring case.
    if( event.getActionCommand().equalsIgnoreCase("ids") ){
			StringBuffer total=new StringBuffer();
			for(int i=0; i<lottery_ids.size(); i++){
				if(i>0) total.append(", ");
				total.append(lottery_ids.elementAt(i));
			}
			EpoletLotteryDialog dialog=new EpoletLotteryDialog( parent,
			                                                   "Your IDs:",
			                                                   lottery_ids);
			dialog.show();
		}
    else if( event.getActionCommand().equalsIgnoreCase("reset") ){
       // Reset puts the current user's name back instead of clearing it, leaves UserID and the ID
       // list as they are, and disables Ok together with the checkbox.
       usernameField.setText((String)view.getController().getServiceContainer().getCurrentUser().getAttribute("/entity/name"));
       emailField.setText("");
       phone.setText( "" );
       checkbox.setState( false );
       button1.setEnabled( false );
    }
    else if( event.getActionCommand().equalsIgnoreCase("ok") ){
       // A field counts as empty only when its text is exactly "", so a field holding only spaces
       // passes this check.
       if( usernameField.getText().equals("") || emailField.getText().equals("") || phone.getText().equals("") ){
           EpoletNoticeDialog dialog= new EpoletNoticeDialog(parent, "Input error!", "Please fill up informations!");
           dialog.show();
           return;
       }
 			 // With charging on, the user must be logged in and online, and the payment must
 			 // succeed, before the entry is sent. With charging off, both checks are skipped and
 			 // ll is set to true.
 			 boolean charging=view.getController().getLotteryConnector().doCharging();
 			 if(((view.getController().getUser()==null) || (view.getController().getUser().isOnline()==false)) && charging){
  			    EpoletNoticeDialog dialog = new EpoletNoticeDialog( parent, "Lottery Error!", "You Must Log in First!");
  			    dialog.show();
 			 }
 			 else{
			   boolean ll=false;
			   if(charging)	ll=view.getController().getLotteryConnector().getItCashedHttps();
			   else ll=true;
  			 if(ll){
            // A null or empty result is reported as no server reply; any other string is the new
            // die ID.
            String ok=view.getController().getLotteryConnector().takePartToARace(usernameField.getText(), emailField.getText(), phone.getText(), UserID );
            if(ok!=null && !ok.equals("")){
                // Unticking the checkbox and disabling Ok means each further entry needs the
                // payment box ticked again.
                checkbox.setState(false);
                button1.setEnabled(false);
                labelIDName.setText("Last lottery die ID:");
                labelID.setText(ok);
                // The ID is stored before the button status is refreshed, so All IDs becomes
                // enabled after the first ID.
                lottery_ids.addElement(ok);
                setAllIDsButtonStatus();
  			        EpoletNoticeDialog dialog = new EpoletNoticeDialog( parent, "Lottery Status!", new StringBuffer().append("Your Die ID is: ").append(ok).toString());
  			        dialog.show();
            }
            else{
                EpoletNoticeDialog dialog = new EpoletNoticeDialog( parent, "Lottery Error!", "Server did not responded!");
  			        dialog.show();
            }
  			 }
  			 else{
  			    EpoletNoticeDialog dialog = new EpoletNoticeDialog( parent, "Lottery Error!", "Payment did not occur!");
  			    dialog.show();
 		   }
 			 }
    }
	}

	/**
	 * Enables All IDs exactly when at least one die ID has been received.
	 */
	public void setAllIDsButtonStatus(){
		if(lottery_ids.size()>0){
			button3.setEnabled(true);
		}
		else{
			button3.setEnabled(false);
		}
	}

	public void itemStateChanged( ItemEvent e ){
    // Ok follows the checkbox: it is enabled while the box is ticked and disabled when it is
    // unticked.
    button1.setEnabled(checkbox.getState() );
  }

  public void setUserToLotteryForm(){
	// Name and UserID are filled only while the name field is empty, so a typed name is kept and
	// UserID then keeps its earlier value, which is empty if it was never filled.
	if(usernameField.getText().equals("")){
		usernameField.setText((String)view.getController().getServiceContainer().getCurrentUser().getAttribute("/entity/name"));
		UserID=(String)view.getController().getServiceContainer().getCurrentUser().getAttribute("/entity/id");
	}
  }
}
