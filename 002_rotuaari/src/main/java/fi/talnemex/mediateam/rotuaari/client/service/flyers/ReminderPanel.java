/*
 * Builds a form that sets when the user gets reminded of one flyer: a time choice filled from a
 * table that maps display strings to delay minutes, and a checkbox for "next time in the same
 * area". Pressing remind calls the listener in a fixed order: newRemindSelection, then the
 * location condition if checked, then the time condition, then remindSelectionDone. Cancel calls
 * only remindCancelled. The flyer id given to the constructor goes back with each per-flyer
 * listener call.
 */
package fi.talnemex.mediateam.rotuaari.client.service.flyers;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * GUI for defining flyer reminder.
 */
public class ReminderPanel extends Panel implements ActionListener, ItemListener{

	private Checkbox checkboxLocation;
	private Label label1,label2;
	private Button button1,button2;
	private Choice choice1;

	// other stuff
	private ReminderPanelListener listener;
	private String flyerID, placeID;
	
	public ReminderPanel(String flyerID, String flyerName, String placeID, ReminderPanelListener listener) {

		this.listener = listener;
		this.flyerID = flyerID;
		this.placeID = placeID;

		setLayout(new GridBagLayout());

		// The different delay times displayed on the choicebox
		remindTimes.put("1 minute", new Integer(1));
		// Values are delays in minutes. For example, "today" maps to 60*5 = 300 minutes (five
		// hours), and "after this week" maps to 60*24*6 = 8640 minutes (six days).
		remindTimes.put("soon (10 minutes)", new Integer(10));
		remindTimes.put(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("after_one_hour"), new Integer(60));
		remindTimes.put(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("today"), new Integer(60*5));
		remindTimes.put(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("tomorrow"), new Integer(60*24));
		remindTimes.put(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("after_this_week"), new Integer(60*24*6));

		// checkbox
		checkboxLocation = new Checkbox();
		checkboxLocation.addItemListener(this);
		// labels
		label1 = new Label();
		label2 = new Label();
		// buttons
		button1 = new Button();
		button2 = new Button();
		// choiceboxes
		choice1 = new Choice();
			// Hashtable key enumeration does not follow insertion order, so the choices may not be
			// sorted by delay. Because the choice items are exactly the table keys, any selected
			// item maps back to its minutes.
			Enumeration e = remindTimes.keys();
			while (e.hasMoreElements()) {
				choice1.add((String)e.nextElement());
			}
		choice1.addItemListener(this);

		// time structure
		label1.setText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Time"));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		add(label1, gridBagConstraints1);

		// location structure
		checkboxLocation.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Next_time_when_I_enter_same_area"));
		checkboxLocation.addItemListener(this);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		// Spans both grid columns so the checkbox sits under the label and the choice together.
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		add(checkboxLocation, gridBagConstraints1);
		// advertisement name label structure
		label2.setText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Define_flyer_reminder")+flyerName);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 2;
		// The extra space above and below sets the title row apart from the controls.
		gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
		add(label2, gridBagConstraints1);
		//  remind button
		button1 .setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Remind_Me"));
		button1 .addActionListener(this);
		button1 .setActionCommand("remind");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		add(button1 , gridBagConstraints1);
		// Cancel button
		button2 .setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Cancel"));
		button2 .addActionListener(this);
		button2 .setActionCommand("cancel");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		add(button2 , gridBagConstraints1);
		//  time choicebox
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		// This is the only nonzero weight, so GridBagLayout gives all extra width to column 1,
		// where the choice sits.
		gridBagConstraints1.weightx = 0.5;
		add(choice1, gridBagConstraints1);
	}
	// Main components
	private Hashtable reminderOptions = new Hashtable();
	/**
	 * Field initializers run before the constructor body, so this table already exists when the
	 * constructor fills it, even though it is declared later.
	 */
	private Hashtable remindTimes = new Hashtable();

	/**
	 * Adds a 10-pixel margin on the left and bottom only; the layout places children inside these
	 * insets.
	 */
	public Insets getInsets() {
			return new Insets(0,10,10,0);
	}
	
	public void actionPerformed(ActionEvent actionEvent) {
		String s = actionEvent.getActionCommand();

		if(s.equals("remind")) {
			// This call always comes first, and remindSelectionDone always comes last, so the
			// condition calls in between belong to a single selection.
			listener.newRemindSelection(flyerID);
			
			// Location-based condition (first, so that the one reminder the time condition
			// schedules checks both)
			if (checkboxLocation.getState()) {
				listener.remindLocationConditionAsked(flyerID);
			}			
			
			// Time-based condition
			int minutes = ((Integer) remindTimes.get((choice1.getSelectedItem()))).intValue();
			listener.remindTimeConditionAsked(flyerID, minutes);
		
			// Reminder selection done, proceed.
			listener.remindSelectionDone();
			
		}
		if(s.equals("cancel")) {
			listener.remindCancelled(flyerID);
		}
	}

	/**
	 * Left empty because the checkbox and choice states are read only when remind is pressed.
	 */
	public void itemStateChanged(ItemEvent itemStateEvent) {
	}
}
