package fi.talnemex.mediateam.rotuaari.client.service.flyers;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonHeavyweight;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Provides the GUI for the flyer service. Allows user to choose a flyer to be displayed
 * from a list of all flyers.
 */
public class FlyerServiceView extends Panel implements ActionListener, ItemListener{

	// Controller
	private FlyerServiceController controller;

	// Main components
	private Choice flyerChoice;
	private Hashtable flyerIDs = new Hashtable();	// Key: flyerID
	private Hashtable flyerNames = new Hashtable();	// Key: flyer name
	private Panel flyerPanel = new Panel();
	private Panel toolBar = new Panel(null);
	private Button button1, button2;

	private Dialog promptDelQuestionDialog;
	private Checkbox ignoreSenderInFutureBox;

	private Color color = new Color(250,200,80);
	
	// Page panel for advertisements that have several pages.
	Panel pagePanel;
	
	/**
	 * Constructor.
	 */
	public FlyerServiceView(FlyerServiceController controller) {
		this.controller = controller;

		setLayout(new BorderLayout());

		// The list of available flyers
		flyerChoice = new Choice();
		flyerChoice.setSize(130,25);
		flyerChoice.addItemListener(this);

		toolBar.setSize(240, 25);
		toolBar.add(flyerChoice);

		button1 = new Button(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Remind"));
		button1.setBounds(132,0,63,20);
		button2 = new Button(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Del"));
		button2.setBounds(197,0,40,20);

		button1.setActionCommand("remind");
		button2.setActionCommand("delete");
		button1.addActionListener(this);
		button2.addActionListener(this);

		// disable delete and remind buttons until there is flyers available
		button1.setEnabled(false);
		button2.setEnabled(false);

		toolBar.add(button1);
		toolBar.add(button2);
		add(toolBar, BorderLayout.NORTH);

		// Flyer display
		flyerPanel.setLayout(new BorderLayout());
		add(flyerPanel ,BorderLayout.CENTER);

		// Show flyers panel
		validate();
		button1.setBackground(color);
		button2.setBackground(color);
	}

	/**
	 * Returns the currently selected flyer.
	 * @return String flyer ID
	 */
	public String getSelectedFlyer() {
		String flyerName = flyerChoice.getSelectedItem();

		if (flyerName == null) {
			return null;
		} else {
			return (String) flyerNames.get(flyerName);
		}
	}

	/**
	 * Adds a flyer to the flyer choicebox, unless it is already there.
	 *
	 */
	public void addFlyer(String flyerID, String flyerName) {

		if (flyerName != null && !flyerIDs.containsKey(flyerID)) {
			flyerChoice.add(flyerName);
			flyerIDs.put(flyerID, flyerName);
			flyerNames.put(flyerName, flyerID);

			// enable the remind and delete buttons
			button1.setEnabled(true);
			button2.setEnabled(true);
		}
	}

	public void deleteFlyer(String flyerID) {
		String flyerName = (String) flyerIDs.get(flyerID);
		try {
			flyerIDs.remove(flyerID);
			flyerChoice.remove(flyerName);
			flyerNames.remove(flyerName);
		} catch (Exception e) {
		}
		// if there's no flyers left we disable the remind and delete buttons
		if(flyerChoice.getItemCount() == 0) {
			button1.setEnabled(false);
			button2.setEnabled(false);
		}
	}
	
	public void setSelected(String flyerID) {
		flyerChoice.select((String) flyerIDs.get(flyerID));
	}

	/*
	 * Create a small page panel for advertisements that have many pages. Panel contains
	 * prev button, next button and page numbers.
	 */
	private void createPagePanel(String flyerID, Component[] component, int sideNumber) {
		
		// Initialization
		pagePanel = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		Image nextImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/nextSide.gif"));
		Image prevImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/prevSide.gif"));
		ImageButtonHeavyweight nextButton = new ImageButtonHeavyweight("next", nextImage, nextImage, new Dimension(10, 10));
		ImageButtonHeavyweight prevButton = new ImageButtonHeavyweight("prev", prevImage, prevImage, new Dimension(10, 10));
		if (sideNumber != component.length) nextButton.addActionListener(new PagePanelActionListener(flyerID, component, sideNumber));
		if (sideNumber != 1) prevButton.addActionListener(new PagePanelActionListener(flyerID, component, sideNumber));
	
		LabelButton descLabel = new LabelButton("     " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Pages"));
		descLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
		descLabel.makeSmall();
		descLabel.setEnabled(false);
		pagePanel.add(descLabel);
		pagePanel.add(prevButton);
		for (int i=1; i<=component.length; i++) {
			LabelButton numberButton = new LabelButton(String.valueOf(i));
			numberButton.setFont(new Font("Dialog", Font.PLAIN, 9));
			numberButton.makeSmall();
			if (sideNumber != i) {
				numberButton.addActionListener(new PagePanelActionListener(flyerID, component, sideNumber));
			} else {
				numberButton.setForeground(Color.WHITE);
				numberButton.setEnabled(false);
			}
			pagePanel.add(numberButton);
		}
		pagePanel.add(nextButton);
		
		// Add page panel to main menu
		controller.getMenuComponents().addElement(pagePanel);
		controller.getServiceContainer().refreshServiceView("flyers");
	}

	public void removePagePanel() {
		if (pagePanel != null) {
			if (controller.getMenuComponents().contains(pagePanel)) {
				controller.getMenuComponents().removeElement(pagePanel);
			}
			controller.getServiceContainer().refreshServiceView("flyers");
			pagePanel = null;
		}
	}

	/*
	 * Action listener for page panel.
	 */
	private class PagePanelActionListener implements ActionListener {
		
		private int sideNumber;
		private Component[] component;
		private String flyerID;
		
		public PagePanelActionListener(String flyerID, Component[] component, int sideNumber) {
			super();
			this.sideNumber = sideNumber;
			this.component = component;
			this.flyerID = flyerID;
		}
		
		public void actionPerformed(ActionEvent e) {
			String s = e.getActionCommand();
			if (s.equals("next")) {
				showFlyer(flyerID, component, sideNumber+1);
			} else if (s.equals("prev")) {
				showFlyer(flyerID, component, sideNumber-1);
			} else {
				showFlyer(flyerID, component, Integer.parseInt(s));
			}
		}		
	}
		
	/**
	 * Shows a Flyer. If a Flyer is already displayed, it is hidden and new Flyer displayed.
	 * @param flyerID ID of the Flyer that is tried to be shown
	 * @param component Image components depicting the Flyer.
	 * @param sideNumber which page of Flyer to be shown
	 */
	public void showFlyer(String flyerID, Component[] component, int sideNumber) {

		flyerPanel.removeAll();
		
		removePagePanel();

		// If flyer's data was actually loaded, show the flyer
		if (component != null) {
			
			if (component.length > 1) {
				createPagePanel(flyerID, component, sideNumber);
			}
		
			setSelected(flyerID);
			flyerPanel.add(component[sideNumber-1], BorderLayout.CENTER);
			flyerPanel.validate();
			flyerPanel.repaint();
		}
		this.validate();
		this.repaint();

		// Shrink and restore the size to force a relayout
		setSize(getSize().width-1,getSize().height-1);
		setSize(getSize().width+1,getSize().height+1);
	}

	public void actionPerformed(ActionEvent action) {
		String s = action.getActionCommand();
		if(s.equals("delete")) {
			//some text lines
			String[] text = new String[2];
			text[0] = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("You_will_never_recieve_this_Flyer_again");
			text[1] = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Are_you_sure");

			//buttons and their action event commands
			String[] buttons = new String[2];
			String[] buttonCommands = new String[2];

			buttons[0] = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Yes");
			buttonCommands[0] = "sure_delete";
			buttons[1] = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("No");
			buttonCommands[1] = "not_delete";

			// Create a checkbox for ignoring all future flyers from sender
			ignoreSenderInFutureBox = new Checkbox(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("Ignore_flyers"));
			Label secondLine = new Label(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString("from_the_same_place"));

			Panel ignorePanel = new Panel(new BorderLayout());
				ignorePanel.add(ignoreSenderInFutureBox, BorderLayout.NORTH);
				ignorePanel.add(secondLine,BorderLayout .SOUTH);

			MessageDialog promptDelQuestionPanel = new MessageDialog("text", text, buttons, buttonCommands, null, this);
			Panel dialogPanel = new Panel(new BorderLayout());

			dialogPanel.add(promptDelQuestionPanel,BorderLayout.CENTER);
			dialogPanel.add(ignorePanel, BorderLayout.SOUTH);
			promptDelQuestionDialog = controller.getServiceContainer().showLocalDialog(dialogPanel, "flyers", false);
		}
		if(s.equals("not_delete")) {
			promptDelQuestionDialog.dispose();
		}
		if(s.equals("sure_delete")) {
			if(flyerChoice.getItemCount() > 0) {
				controller.flyerDeleteAsked((String) flyerNames.get(flyerChoice.getSelectedItem()), ignoreSenderInFutureBox.getState());
			}
			if(ignoreSenderInFutureBox.getState()) {
			}
			promptDelQuestionDialog.dispose();
		}
		if(s.equals("remind")) {
			if(flyerChoice.getItemCount() > 0) {
				controller.flyerRemindAsked();
			}
		}
	}

	public void itemStateChanged(ItemEvent itemStateEvent) {
		String flyerName = (String) itemStateEvent.getItem();
		controller.flyerSelected((String) flyerNames.get(flyerName));
	}
}
