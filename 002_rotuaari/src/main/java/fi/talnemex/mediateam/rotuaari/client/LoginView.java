/*
 * Runs a modal login dialog that collects a username and password, lets the user switch the
 * interface between Finnish and English, and offers to remember the credentials. The constructor
 * builds a six-row grid: flags, message, username, password, save checkbox, then Ok/Cancel. It
 * prefills the fields from smartservices.properties and packs the dialog. One actionPerformed
 * handles every button and both text fields. Ok or Enter copies the fields, writes the saved
 * credentials and disposes the dialog, which ends the blocking show(). The caller then reads the
 * getters, cancelPressed() and languageChange().
 */
package fi.talnemex.mediateam.rotuaari.client;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class LoginView extends Dialog implements ActionListener {
	private MultilineLabel2 label1;
	private Label label2;
	private Label label3;
	private Button button1;
	private Button button2;
	private Checkbox checkbox;
	/**
	 * Both stay empty unless Ok or Enter runs okAsked, so after Cancel they are empty strings.
	 */
	private String username = "";
	private String password = "";
	private TextField usernameField;
	private TextField passwordField;
        private boolean cancelPressed;
        private boolean languageChange=false;
        /**
         * This is the locale captured when the dialog is constructed. The flag handlers compare
         * the newly chosen locale against it to set languageChange.
         */
        private Locale locale=getLocale();
        private Checkbox useSIPCB;
        /**
         * Starts true and afterwards follows the state of useSIPCB through its item listener.
         */
        private boolean useSIP;
        
	
	public LoginView(Frame parent, String hostname, String message) {
            super(parent, ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Authentication"), true);

            label1 = new MultilineLabel2();
            label2 = new Label();
            usernameField = new TextField();
            label3 = new Label();
            checkbox = new Checkbox();
            passwordField = new TextField();
            button1 = new Button();
            button2 = new Button();
            
            // Enter in either text field fires an action event, which actionPerformed treats as
            // Ok.
            passwordField.addActionListener(this);
            usernameField.addActionListener(this);
            
            Image finImage =Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("images/finflag.gif"));      
            // Each flag uses the same image for both button states, so it looks the same when
            // pressed, and it is drawn at a fixed 27x17 size.
            ImageButtonHeavyweight finFlag=new ImageButtonHeavyweight("finFlag",finImage,finImage, new Dimension(27,17));
            finFlag.setActionCommand("finFlag");
            finFlag.addActionListener(this);
                
            Image enImage =Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("images/enflag.gif"));      
            ImageButtonHeavyweight enFlag=new ImageButtonHeavyweight("enFlag",enImage,enImage, new Dimension(27,17));
            enFlag.setActionCommand("enFlag");
            enFlag.addActionListener(this);
            
            useSIPCB=new Checkbox();
            
            setLayout( new GridBagLayout() );
            
            GridBagConstraints gridBagConstraint;
            gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.gridx=0;
            gridBagConstraint.gridy=0;
            gridBagConstraint.gridwidth=1;
            gridBagConstraint.gridheight=1;
            add(finFlag, gridBagConstraint);
            
            gridBagConstraint= new GridBagConstraints();
            gridBagConstraint.gridx=1;
            gridBagConstraint.gridy=0;
            gridBagConstraint.gridwidth=1;
            gridBagConstraint.gridheight=1;
            add(enFlag, gridBagConstraint);
            

            
            label1.setText(message);
            gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.gridx = 0;
            gridBagConstraint.gridy = 1;
            gridBagConstraint.gridwidth = 2;
            gridBagConstraint.gridheight = 1;
            add(label1, gridBagConstraint);

            label2.setText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("username"));
            gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.gridx = 0;
            gridBagConstraint.gridy = 2;
            gridBagConstraint.insets = new Insets( 0, 0, 0, 0 );
            gridBagConstraint.anchor = GridBagConstraints.WEST;
            add(label2, gridBagConstraint);
            
            usernameField.setText("");
            usernameField.setColumns( 10 );
            gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.gridx = 1;
            gridBagConstraint.gridy = 2;
            gridBagConstraint.insets = new Insets( 0, 0, 0, 0 );
            add(usernameField, gridBagConstraint);

            label3.setText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("password"));
            gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.gridx = 0;
            gridBagConstraint.gridy = 3;
            gridBagConstraint.insets = new Insets( 0, 0, 0, 0 );
            gridBagConstraint.anchor = GridBagConstraints.WEST;
            add(label3, gridBagConstraint);
            
            passwordField.setColumns( 10 );
            passwordField.setText("");
            passwordField.setEchoChar( '*' );
            gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.gridx = 1;
            gridBagConstraint.gridy = 3;
            gridBagConstraint.insets = new Insets( 0, 0, 0, 0 );
            add(passwordField, gridBagConstraint);
            
            // This label is fixed text and is not taken from the resource bundle, so refreshText
            // leaves it unchanged.
            button1.setLabel("Ok");
            button1.addActionListener(this);
            button1.setActionCommand("ok");
            gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.gridx = 0;
            gridBagConstraint.gridy = 5;
            gridBagConstraint.insets = new Insets( 10, 0, 0, 0 );
            gridBagConstraint.anchor = GridBagConstraints.WEST;
            add(button1, gridBagConstraint);
            
            button2.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Cancel"));
            button2.addActionListener(this);
            button2.setActionCommand("cancel");
            gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.gridx = 1;
            gridBagConstraint.gridy = 5;
            gridBagConstraint.insets = new Insets( 10, 0, 0, 0 );
            gridBagConstraint.anchor = GridBagConstraints.EAST;
            add(button2, gridBagConstraint);
            
            useSIPCB.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Use_SIP"));
            useSIPCB.setState(true);
            useSIP = true;
            useSIPCB.addItemListener(new ItemListener () {
                public void itemStateChanged(ItemEvent ie) {
                    useSIP = useSIPCB.getState();
                }
            });
            
            // check box
            checkbox.setState(false);
            checkbox.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Save_password?"));
            gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.gridx = 0;
            gridBagConstraint.gridy = 4;
            gridBagConstraint.gridwidth = 2;
            gridBagConstraint.anchor = GridBagConstraints.WEST;
            add(checkbox, gridBagConstraint);
           
            // This stays false unless the Cancel command is handled, which lets the caller tell
            // Cancel apart from Ok.
            cancelPressed=false;  
            
            // read saved login dates
            loadLoginDates();
            
            // make the message label as wide as the dialog
            pack();
            label1.setSize(this.getSize().width,50);

            pack();
	}
	
	private void okAsked() {
            username = usernameField.getText();
            password = passwordField.getText();
            // The literal string "null" is written as a marker for no saved credentials.
            // loadLoginDates checks for exactly this value, so unticking the box clears any stored
            // pair.
            if (checkbox.getState()) saveLoginDates(username,password);
            else saveLoginDates("null","null");
            // Disposing the dialog returns control to the code blocked in show(), which can then
            // read the getters.
            dispose();
	}
        
        public void actionPerformed(ActionEvent ev) {
            
            // A text-field source is mapped to "ok" whatever action command it carries. Any
            // command that is not a flag or cancel also falls through to okAsked.
            String command=ev.getSource() instanceof TextField ? "ok" : ev.getActionCommand();
         
            if (command.equals("finFlag")) {
                    
                this.setLocale(new Locale("fi","FI"));
                // The JVM default locale is changed as well as the dialog's own locale, because
                // some bundle lookups take no locale and resolve against the default.
                Locale.setDefault(new Locale("fi","FI"));
                // For example, with a baseline of en_US, pressing the Finnish flag gives fi_FI,
                // which differs from en_US, so languageChange becomes true. Pressing the English
                // flag again restores false.
                if (locale.toString().equals(getLocale().toString())) 
                    languageChange=false;
                    else languageChange=true;
                refreshText();
            }
            else if (command.equals("enFlag")){
                
                this.setLocale(new Locale("en","US"));
                Locale.setDefault(new Locale("en","US"));
                if (locale.toString().equals(getLocale().toString())) 
                    languageChange=false;
                    else languageChange=true;
                refreshText();
            }
            else if (command.equals("cancel")) {
                // Only this flag is set here; username and password keep their previous values.
                cancelPressed=true;
                dispose();
            }
            else
                okAsked();
        }
        
        /**
         * Reloads every localized text for the locale just chosen. label1 is replaced with the
         * generic prompt, so the original constructor message is not shown again.
         */
        private void refreshText() {
                label1.setText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("Give_username_and_password"));
                label2.setText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("username"));
                label3.setText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("password"));
                button2.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("Cancel"));
                // This lookup passes no locale and relies on the default locale, which the flag
                // handler set just before calling this method.
                checkbox.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("Save_password?"));
                label1.invalidate();
                label2.invalidate();
                label3.invalidate();
                setTitle(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources", getLocale()).getString("Authentication"));
                // The dialog is repacked because translated texts can differ in width.
                pack();
                validate();
        }

	/**
	 * Layout margins are fixed at 40 pixels on top and 10 on the other sides, whatever the actual
	 * frame decorations are.
	 */
	public Insets getInsets() {
		return new Insets(40, 10, 10, 10);
	}
	
	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
        
        public boolean isUseSIP() {
            return useSIP;
        }
        
        public boolean cancelPressed() {
            return cancelPressed;
        }
        
        public boolean languageChange() {
            return languageChange;
        }
        
        /**
         * Lets the caller reset the flag after it has acted on a language change.
         */
        public void setLanguageChange(boolean languageChange) {
            this.languageChange=languageChange;
        }
         
    /** Save login names and passwords to local file in order to being able to use them next time*/
    private void saveLoginDates(String username, String password) {
        try {
            Properties temp = new Properties();
		// The existing settings are loaded first so that keys other than username and password,
		// such as applicationpath, survive the rewrite.
		InputStream in = ClassLoader.getSystemResourceAsStream("smartservices.properties");
            try {
                temp.load(in);
            } finally {
                if (in != null) in.close();
            }
            temp.put("username",username);
            temp.put("password",password);
            // The target file is placed under the directory named by the applicationpath setting.
            // Any failure while reading or writing only prints a message and leaves the saved data
            // unchanged.
            FileOutputStream fos = new FileOutputStream(temp.getProperty("applicationpath")+"./smartservices.properties");
            try {
                temp.save(fos, "Settings for smartservices");
            } finally {
                fos.close();
            }
        } catch (Exception e) {System.out.println("Failed to save LoginDates!");}
    }
        
    /** Read saved username and password from local file */
    private boolean loadLoginDates() {
        try {
            Properties temp = new Properties();
            InputStream in = ClassLoader.getSystemResourceAsStream("smartservices.properties");
            try {
                temp.load(in);
            } finally {
                if (in != null) in.close();
            }
            // A missing resource or a missing username or password key causes an exception. That
            // exception is caught below and treated as having no saved credentials.
            if (!temp.getProperty("username").equals("null") && !temp.getProperty("password").equals("null")) {
                usernameField.setText(temp.getProperty("username"));
                passwordField.setText(temp.getProperty("password"));
                validate();
                // The save box is ticked so that pressing Ok keeps storing the credentials on
                // later logins unless the user unticks it.
                checkbox.setState(true);
                return true;
            }
            else return false;
        } catch (Exception e) {
            System.out.println("Failed to read LoginDates!");
            return false;
        }
    }
    
}
