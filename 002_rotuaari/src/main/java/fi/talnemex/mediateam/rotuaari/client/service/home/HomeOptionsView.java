/*
 * Builds the home service's options panel: a language choice, a location sensor choice, a button
 * showing the current user's icon, and a button that opens the user's web portal page. Each
 * selection and action goes to the SmartServices object given to the constructor, which also
 * supplies the user, properties, locales and sensor names. The icon button opens a chooser whose
 * buttons are read from an index file on the web data server. Choosing an icon stores its path as
 * the user's logo attribute and rebuilds the panel through redraw, which runs initComponents
 * again. Callers use selectOptions after construction to mark the current settings.
 */
package fi.talnemex.mediateam.rotuaari.client.service.home;

import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonHeavyweight;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Panel for showing user information and options for changing
 * application locale.
 */
public class HomeOptionsView extends Panel{

    private Choice languageChoice;
    private Choice locationSensorChoice;
    private Label languageLabel;
    private Label locationSensorLabel;
    /**
     * Maps each display language name shown in languageChoice to its Locale; setLanguageNames
     * fills it and the language listener reads it.
     */
    private Hashtable locales;
    private SmartServices homeOptionsListener;
    private ImageButtonHeavyweight chooseIconButton;
    private Button goToWebsiteButton;
    private Label chooseIconLabel;
    /**
     * The open icon chooser, shared by the listener that opens it and the icon listener that
     * closes it.
     */
    private Dialog iconChooseDialog;
    
    /** Creates a new instance of HomeOptionsView */
    public HomeOptionsView( SmartServices listener ){
	
	homeOptionsListener = listener;
	// redraw also runs this after removeAll, so every component and the locale table are made anew
	// each time.
	initComponents();
    }
    
    /* initalize subcomponents */
    private void initComponents(){

	languageChoice = new Choice();
	languageLabel = new Label();
	chooseIconLabel = new Label();
	locationSensorLabel = new Label();
	locationSensorChoice = new Choice();
	goToWebsiteButton = new Button();
	
	setLayout( new GridBagLayout() );

	languageChoice.addItemListener( new ItemListener(){
	    public void itemStateChanged( ItemEvent evt ){
		languageChoiceItemStateChanged( evt );
	    }
	});

	locationSensorChoice.addItemListener( new ItemListener(){
	    public void itemStateChanged( ItemEvent evt ){
		locationSensorChoiceItemStateChanged( evt );
	    }
	});

	// Rows 0 and 1 hold the language and location sensor choices.
	GridBagConstraints choiceConstraints = new GridBagConstraints();
	choiceConstraints.gridx = 1;
	choiceConstraints.gridy = 0;
	choiceConstraints.anchor = GridBagConstraints.EAST;
	add( languageChoice, choiceConstraints );

	choiceConstraints = new GridBagConstraints();
	choiceConstraints.gridx = 1;
	choiceConstraints.gridy = 1;
	choiceConstraints.anchor = GridBagConstraints.EAST;
	add( locationSensorChoice, choiceConstraints );

	// chooses label
	chooseIconLabel.setText( ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources" ).getString( "User_Icon" ) );
	
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.anchor = GridBagConstraints.WEST;
	add( chooseIconLabel, gridBagConstraints );	

	// chooses user icon button
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.anchor = GridBagConstraints.EAST;

	// user icon button from LoggedUser object
	Dimension size = new Dimension( 22, 22 );

	// Path of the user's icon relative to the WebDataURL property, or null when the user has none.
	String logourl = (String) homeOptionsListener.getCurrentUser().getAttribute( "/entity/logourl");
	String imageURL = new StringBuffer().append( homeOptionsListener.getProperties().getProperty( "WebDataURL" ) ).append( logourl).toString();
	Image image = null;

	try {
	    if( logourl == null ){
		// Without a stored icon, a default image is read from a file path relative to the working
		// directory; both branches scale the image to 22 by 22 pixels.
		image = Toolkit.getDefaultToolkit().getImage( "images/smile.gif" ).getScaledInstance( size.width, size.height, Image.SCALE_DEFAULT );
	    }
	    else{
		// new URL throws on a malformed address, and the catch below then leaves row 2 without an
		// icon button.
		image = Toolkit.getDefaultToolkit().getImage( new URL( imageURL) ).getScaledInstance( size.width, size.height, Image.SCALE_DEFAULT );
	    }
	    
	    chooseIconButton = new ImageButtonHeavyweight( image, size );
	    chooseIconButton.addActionListener( new IconChooseDialogActionListener() );
	    add( chooseIconButton, gridBagConstraints );
	}
	catch( Exception ex ){
	    System.out.println( new StringBuffer().append( "wrong image url: " ).append( imageURL).toString() );	
	}

	// go to user web portal page
	goToWebsiteButton.addActionListener( new ActionListener(){
	    public void actionPerformed( ActionEvent actionEvent ){
		// The portal property is joined directly to the page name with nothing in between, so it
		// must already end where clientlogin.php can follow; the session id goes in as a query
		// parameter.
		String url = homeOptionsListener.getProperties().getProperty("WebPortalURL");
		url = new StringBuffer().append( url ).append( "clientlogin.php?sessionid=").append( homeOptionsListener.getSessionID() ).toString();
		homeOptionsListener.showURL( url );
	    }
	});
		
	goToWebsiteButton.setLabel( ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources" ).getString( "More_Options" ) );
		
	gridBagConstraints = new GridBagConstraints();	
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 3;
	// Spanning both columns centres the button under the two-column rows above.
	gridBagConstraints.gridwidth = 2;
	gridBagConstraints.anchor = GridBagConstraints.CENTER;
	
	add( goToWebsiteButton, gridBagConstraints );
	    
	// Created before the fillers below run, since setLanguageNames writes into it.
	locales = new Hashtable();
	setLanguageNames( homeOptionsListener.getAvailableLocales() );
	setLocationSensorNames( homeOptionsListener.getLocationSensorNames() );	
    }

    // User icon chooser
    private class IconChooseDialogActionListener implements ActionListener{
	
	public void actionPerformed( ActionEvent actionEvent ){
	    String url = homeOptionsListener.getProperties().getProperty( "WebDataURL" );
	    // Disposing the old chooser keeps at most one open when the button is pressed repeatedly.
	    if( iconChooseDialog != null ){
		iconChooseDialog.dispose();
	    }
	    // The chooser gets the WebDataURL base, the same base that initComponents resolves the
	    // stored logo path against.
	    iconChooseDialog = homeOptionsListener.showGlobalDialog( new ImageChoosePanel( url ), false );
	    // The options dialog is modal, which blocks every other window of the application since
	    // Java 6; the chooser is shown again out of its reach.
	    iconChooseDialog.setVisible( false );
	    iconChooseDialog.setModalExclusionType( Dialog.ModalExclusionType.APPLICATION_EXCLUDE );
	    iconChooseDialog.setVisible( true );
	}
    }
    
    // User icon chooser's button listener class
    private class IconActionListener implements ActionListener{

	/**
	 * The action command is a line from index.txt, a path relative to WebDataURL, so it matches
	 * how initComponents builds the icon URL.
	 */
	public void actionPerformed( ActionEvent e ){

	    homeOptionsListener.getCurrentUser().setAttribute( "/entity/logourl", e.getActionCommand() );

	    Vector visiVector = new Vector();
	    visiVector.addElement( "PUBLIC" );

	    // The logo attribute gets PUBLIC as its only visibility entry.
	    homeOptionsListener.getCurrentUser().setVisibility( "/entity/logourl", visiVector );

	    // Rebuilding makes the icon button read the new logo attribute; iconChooseDialog is set
	    // here because these buttons exist only inside the dialog the other listener opened.
	    redraw();
	    iconChooseDialog.dispose();
	}	
    }

    // User icon chooser
    private class ImageChoosePanel extends Panel{
	
	/**
	 * Reads pathUrl plus index.txt line by line, each line an image path relative to pathUrl, and
	 * makes one 22 by 22 button per line; a line x.gif under base B loads B followed by x.gif.
	 */
	public ImageChoosePanel( String pathUrl ){

	    setLayout( new BorderLayout() );
	    ScrollPane scrollPane = new ScrollPane();
	    Panel imagesPanel = new Panel();
	    ImageButtonHeavyweight iconButton = null;
	    Image image = null;
	    Dimension size = new Dimension( 22, 22 );
	    
	    try {
		URL url = new URL( new StringBuffer().append( pathUrl ).append( "index.txt").toString() );
		HttpURLConnection connection = ( HttpURLConnection ) url.openConnection();
		
		// Asks caches not to serve a stale copy, so icons added on the server show up.
		connection.setRequestProperty( "Cache-Control", "no-cache" );
		InputStream in = connection.getInputStream();
		DataInputStream din = new DataInputStream( in );

		String logoUrl;
		while( ( logoUrl = din.readLine() ) != null ){

		    String imageUrl = new StringBuffer() .append( pathUrl ).append( logoUrl).toString();

		    image = Toolkit.getDefaultToolkit().getImage( new URL( imageUrl) ).getScaledInstance( size.width, size.height, Image.SCALE_DEFAULT );

		    iconButton = new ImageButtonHeavyweight( image, size );
		    iconButton.setActionCommand( logoUrl );
		    iconButton.addActionListener( new IconActionListener() );
		    imagesPanel.add( iconButton );
		}
		
		din.close();
		in.close();
	    }
	    catch( Exception ex ){
		// On any failure the panel still holds the buttons made before it; an unreachable index
		// gives an empty scroll pane.
		System.err.println( "File input error" );
		ex.printStackTrace();
	    }
	    scrollPane.add( imagesPanel );
	    add( scrollPane, BorderLayout.CENTER );
	}
    }
        
    private void locationSensorChoiceItemStateChanged( ItemEvent evt){
	homeOptionsListener.locationSensorSelected( locationSensorChoice.getSelectedItem() );
    }
    
    /**
     * The wait cursor stays while localeSelected runs on the event thread. The Locale is looked up
     * by display name, so if two locales share one, such as English for two countries, the later
     * overwrites the table entry and both choice items select it.
     */
    private void languageChoiceItemStateChanged( ItemEvent evt ){
	setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
	homeOptionsListener.localeSelected( (Locale) locales.get( languageChoice.getSelectedItem()), false );
	setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
    }
    
    /**
     * Appends to the existing items; initComponents calls it on a newly made Choice, so names are
     * not doubled.
     */
    public void setLocationSensorNames( Enumeration names ){
	
	while( names.hasMoreElements() ){
	    String name = (String) names.nextElement();
	    locationSensorChoice.addItem( name );
	}
    }

    /**
     * selects the correct location sensor and locale from the
     * choices.
     */    
    public void selectOptions(){
	
	// The choice items and this lookup both use display names in the default locale, so they
	// match; Choice.select leaves the selection unchanged when no item equals the string, and
	// picks the first of duplicates.
	languageChoice.select( Locale.getDefault().getDisplayLanguage() );
	locationSensorChoice.select( homeOptionsListener.getLocationSensorName() );
    }
    
    /**
     * redraws the component
     */    
    public void redraw(){
	// The panel needs a parent, which is repainted after validate lays out the rebuilt components.
	invalidate();
	removeAll();
	initComponents();
	validate();
	getParent().repaint();
    }
    
    public void setLanguageNames( Enumeration locales ){
	
	// The parameter shadows the field, so the table is reached through this.locales.
	while( locales.hasMoreElements() ){
	    Locale locale = (Locale)locales.nextElement();
	    String name = locale.getDisplayLanguage();
	    this.locales.put( name, locale );
	    languageChoice.addItem( name );
	}
    }
}
