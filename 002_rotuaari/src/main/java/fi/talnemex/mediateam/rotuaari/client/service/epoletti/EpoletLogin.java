/*
 * Modal AWT dialog that collects a login name and password, optionally prefilled from an
 * EpoletUser, and lets the user switch the interface between Finnish and English with two flag
 * buttons. The constructor builds a six-row GridBag layout and packs it. Every control, including
 * Enter in either text field, reports to the single actionPerformed, which dispatches on the
 * action command. Ok copies the field texts into username and password before disposing, while
 * Cancel only sets cancelPressed. Callers therefore read getUsername, getPassword, cancelPressed,
 * savePassWord and languageChange once the modal show returns.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonHeavyweight;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MultilineLabel2;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

/**
* Dialog prompting for username and password.
*/
public class EpoletLogin extends Dialog implements ActionListener
{
    private MultilineLabel2 descriptionLabel;
    private Label usernameLabel;
    private Label passwordLabel;
    private Button okButton;
    private Button cancelButton;
    private Checkbox savePasswordCheckbox;
    /**
     * Empty until okAsked runs; Cancel leaves both strings empty even when the fields were
     * prefilled, so cancelPressed is the way to tell the two outcomes apart.
     */
    private String username="";
    private String password="";
    private TextField usernameField;
    private TextField passwordField;
    private boolean cancelPressed;
    /**
     * True when the last flag clicked chose a locale different from the one captured at
     * construction; otherwise changed only through setLanguageChange.
     */
    private boolean languageChange = false;
    /**
     * Locale captured at construction, the fixed baseline that each flag click is compared with.
     */
    private Locale locale;
    /**
     * Title kept so refreshText can set it again after relabelling.
     */
    private String nameOf = "";
    
    public EpoletLogin (Frame parent, String title, EpoletUser user)
    {
      super (parent, title, true);
      locale =getLocale();
      descriptionLabel = new MultilineLabel2();
      usernameLabel = new Label();
      usernameField = new TextField();
      passwordLabel = new Label();
      savePasswordCheckbox = new Checkbox();
      passwordField = new TextField();
      okButton = new Button();
      cancelButton = new Button();
      	
      // Save the title
  	  nameOf = title;

	  // Add listeners
	  passwordField.addActionListener(this);
	  // Enter in either field is taken as Ok, whatever the field holds.
	  usernameField.addActionListener(this);
	
  	  // Flags
		Image finFlag = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/finflag.gif"));
		// Each flag button gets its own action command, which is what actionPerformed dispatches
		// on; the same image is passed as both image arguments, at 27 by 17.
		ImageButtonHeavyweight finFlagImage = new ImageButtonHeavyweight("finFlag",finFlag,finFlag,new Dimension(27,17));
		finFlagImage.setActionCommand("finFlag");
		finFlagImage.addActionListener(this);
		Image enFlag = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/enflag.gif"));
		ImageButtonHeavyweight enFlagImage = new ImageButtonHeavyweight("enFlag",enFlag,enFlag,new Dimension(27,17));
		enFlagImage.setActionCommand("enFlag");
		enFlagImage.addActionListener(this); 	 

		// Rows are: 0 flags, 1 description across both columns, 2 username, 3 password, 4
		// save-password checkbox across both columns, 5 Ok and Cancel. Column 0 holds labels and
		// column 1 holds fields.
		setLayout(new GridBagLayout());		
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		add(finFlagImage, gridBagConstraints);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		add(enFlagImage,gridBagConstraints);

      // Description
      descriptionLabel.setText (ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("Give_username_and_password"));
      gridBagConstraints = new java.awt.GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 1;
	  gridBagConstraints.gridwidth = 2;
	  gridBagConstraints.gridheight = 1;
      add(descriptionLabel, gridBagConstraints); 

      // Username and password
      usernameLabel.setText (ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("username"));
      gridBagConstraints = new java.awt.GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 2;
	  gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
	  gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      add(usernameLabel, gridBagConstraints);

      // Overwritten by the prefill branch below, which sets both fields either from the user or to
      // empty.
      usernameField.setText("");
      usernameField.setColumns (10);
      gridBagConstraints = new java.awt.GridBagConstraints();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.gridy = 2;
	  gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
      add(usernameField, gridBagConstraints);
      
      passwordLabel.setText (ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("password"));
      gridBagConstraints = new java.awt.GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 3;
	  gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
	  gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      add(passwordLabel, gridBagConstraints);

      passwordField.setColumns(10);
      passwordField.setEchoChar('*');
      // Prefill only when a user is given and has autocomplete on; the checkbox then starts
      // ticked, so savePassWord reports true unless the user unticks it.
      if(user != null && user.useAutoComplete()){
	  	passwordField.setText(user.getPassWord());
	  	usernameField.setText(user.getLoginName());
	  	savePasswordCheckbox.setState(true);
	  }
	  else{
	  	passwordField.setText("");
	  	usernameField.setText("");
	  	savePasswordCheckbox.setState(false);
	  }	
      gridBagConstraints = new java.awt.GridBagConstraints();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.gridy = 3;
	  gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
      add(passwordField, gridBagConstraints);

      // Ok button
      okButton.setLabel("Ok");
      okButton.addActionListener(this);
      // The command "ok" falls to the final else in actionPerformed, as does any command not
      // matched there.
      okButton.setActionCommand("ok");
      gridBagConstraints = new java.awt.GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 5;
	  gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
	  gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      add(okButton, gridBagConstraints); 

      // Cancel button
      cancelButton.setLabel (ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Cancel"));
      cancelButton.addActionListener(this);
      cancelButton.setActionCommand("cancel");
      gridBagConstraints = new java.awt.GridBagConstraints();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.gridy = 5;
	  gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
	  gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
      add(cancelButton, gridBagConstraints);

      // Save password as an option
      savePasswordCheckbox.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Save_password?"));
      gridBagConstraints = new java.awt.GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 4;
	  gridBagConstraints.gridwidth = 2;
	  gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      add(savePasswordCheckbox, gridBagConstraints);

      cancelPressed = false;
	  
	  // The first pack fixes the dialog width from the widest row. The description label is then
	  // given that width and a height of 50, and the dialog is packed again around it.
	  pack();
	  descriptionLabel.setSize(getSize().width,50);	  
      pack();
	}

	private void okAsked()
	{
		// Reads the fields only at this point, so any edits made after prefill are what the caller
		// gets; dispose lets the caller's modal show return.
		this.username = usernameField.getText();
		this.password = passwordField.getText();
		dispose();
	}

	public void actionPerformed(ActionEvent a){
		// Any text-field event is forced onto the ok path whatever its own command is; all other
		// sources dispatch on their action command.
		String cmd = a.getSource() instanceof TextField ? "ok" : a.getActionCommand();

		if(cmd.equals("finFlag")){
      // Sets both this dialog's locale and the JVM default, so bundle lookups that use the default
      // locale switch as well.
      setLocale(new java.util.Locale("fi","FI"));
      java.util.Locale.setDefault(new java.util.Locale("fi","FI"));
	    // Compared with the construction locale, not with the previous click: starting in en_US,
	    // clicking Finnish gives true and then clicking English gives false again.
	    if(locale.toString().equals(getLocale().toString()))
		    languageChange = false;
		  else
		    languageChange = true;
		  refreshText();
		}else if(cmd.equals("enFlag")){
		  setLocale(new java.util.Locale("en","US"));
      java.util.Locale.setDefault(new java.util.Locale("en","US"));
	    if(locale.toString().equals(getLocale().toString()))
		    languageChange = false;
		  else
		    languageChange = true; 
		  refreshText();
		}else if(cmd.equals("cancel")){
			// Username and password stay as they were, which is empty because okAsked never ran.
			cancelPressed = true;
			dispose();
		}else{
			okAsked();
		}
	}

	/**
	 * Reloads each translated string for the current locale; the "Ok" label is fixed text and is
	 * not reloaded. The following pack resizes the dialog for the new text lengths.
	 */
	private void refreshText(){
		descriptionLabel.setText (ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("Give_username_and_password"));
      	usernameLabel.setText (ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("username"));
      	passwordLabel.setText (ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("password"));
      	cancelButton.setLabel (ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("Cancel"));
      	savePasswordCheckbox.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Save_password?"));
		descriptionLabel.invalidate();
		usernameLabel.invalidate();
		passwordLabel.invalidate();
		setTitle(nameOf);
	    pack();
	    validate();
	}
	
	/**
	 * Fixed padding of 40 at the top and 10 on the other sides, used by every layout pass in place
	 * of the platform's frame insets.
	 */
	public Insets getInsets ()
	{
	  return new Insets (40, 10, 10, 10);
	}
	
	/**
	 * Empty unless Ok or Enter was used.
	 */
	public String getUsername()
	{
		 return username;
	}

	public String getPassword()
	{
		 return password;
	}

	public boolean cancelPressed()
	{
		 return cancelPressed;
	}

	/**
	 * Reads the checkbox live, so it reflects the last state the user left it in.
	 */
	public boolean savePassWord(){
		 return savePasswordCheckbox.getState();
	}

	public boolean languageChange(){
		return languageChange;
	}

	/**
	 * Lets a caller clear the flag after acting on it; otherwise the flag changes only on flag
	 * clicks.
	 */
	public void setLanguageChange(boolean languageChange){
		this.languageChange = languageChange;
	}

}
