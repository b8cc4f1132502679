package fi.talnemex.mediateam.rotuaari.client;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Represents a dialog with service choice.
 *
 */
public class OptionsView extends Dialog{
    
	private Choice selectServiceChoice;
	private Panel cardPanel;
    private Label label1;
    private Panel optionsSelectPanel;
    private Panel buttonsPanel;
    private Button button1;
	private Hashtable keyNames;
	private Hashtable namesKey;

	public OptionsView(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	public void setOptionViews(Hashtable optionViews, Hashtable optionNames) {
		Enumeration e = optionViews.keys();
		namesKey = new Hashtable();
		keyNames = new Hashtable();

		while(e.hasMoreElements()) {
		    
			Object key = e.nextElement();
			Component c = (Component) optionViews.get(key);
			String sn = (String) optionNames.get(key);
	
			//add option to service select list
			selectServiceChoice.addItem(sn);
			//add the option GUI to the card panel
			this.cardPanel.add(c, key);
			
			//update the name-key hashtables 
			this.keyNames.put((String)key, sn);			
			this.namesKey.put(sn, (String)key);
		}
	}

	// Initialize UI components
	private void initComponents() {
		
		this.selectServiceChoice = new Choice();
		this.optionsSelectPanel = new Panel();
		this.cardPanel = new Panel();
		this.buttonsPanel = new Panel();
		this.label1 = new Label(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Select_service"));
		this.button1 = new Button(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Ok"));

		this.setTitle(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Options"));
		//close the dialog when the window is closed
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
					closeDialog(evt);
			}
		});
		
		//add just a close button to the dialog
		this.button1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				OptionsView.this.dispose();
			}
		});
		
		//make choice listen to changes
		this.selectServiceChoice.addItemListener(new ItemListener() {
  			public void itemStateChanged(ItemEvent evt) {
				selectServiceChoiceItemStateChanged(evt);
    		}
		});
		
		//add label and choices to selection panel-subpanel using BorderLayout
		this.optionsSelectPanel.setLayout(new BorderLayout());
		this.optionsSelectPanel.add(this.label1, BorderLayout.NORTH);
		this.optionsSelectPanel.add(this.selectServiceChoice, BorderLayout.CENTER);
		//add the selection panel
		this.add(this.optionsSelectPanel, BorderLayout.NORTH);

		//create a card panel that will hold all dialogs
		this.cardPanel.setLayout(new java.awt.CardLayout());
		//add the card panel to a scroll pane
		ScrollPane scroll = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		scroll.add(this.cardPanel);
		this.add(this.cardPanel, BorderLayout.CENTER);
		
		//add buttons panel		
		this.buttonsPanel.add(this.button1);
		this.add(this.buttonsPanel, BorderLayout.SOUTH);
		
		this.pack();
	}// end of initComponents

	private void selectServiceChoiceItemStateChanged(ItemEvent evt) {
		String selectedServiceName = this.selectServiceChoice.getSelectedItem();
		String selectedServiceKey = (String) this.namesKey.get(selectedServiceName);
		this.showService(selectedServiceKey);
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		dispose();
	}
	
	/**
	 * @param name key of the option to be shown
	 */
	public void showService(String name) {
		
		//show selected in choice
		String choiceName = (String) this.keyNames.get(name);
		this.selectServiceChoice.select(choiceName);
		
		//show selected in the card panel
        CardLayout cl = (CardLayout) (this.cardPanel.getLayout());
        cl.show(this.cardPanel, name);
	}

	public Dimension getMaximumSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/** 
	 * This method is for testing purposes only
	 */
	public static void main(String[] args) {
	    OptionsView op = new OptionsView(new Frame(), true);
		op.show();
	}
           
}
