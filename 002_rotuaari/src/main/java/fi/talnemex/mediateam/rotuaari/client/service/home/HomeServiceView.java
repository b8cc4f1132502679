package fi.talnemex.mediateam.rotuaari.client.service.home;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.HomeServiceSelectionPanel;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonLightweight;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImagePanel;
import fi.talnemex.mediateam.rotuaari.client.service.Service;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Simple view for showing home service and handling selection
 * of existing services.
 *
 */
public class HomeServiceView extends Panel implements ActionListener{

    private HomeServiceSelectionPanel serviceSelectionPanel;	
    private Label titleLabel;
    private Image background;
    private HomeServiceController controller;
    private ScrollPane scrollPane;
    private Dimension iconSize;
    /**
     * Shared by every service title. It starts at 12 and only ever shrinks.
     */
    private int fontSize = 12;
	
    /** Creates a new instance of HomeServiceView */
    public HomeServiceView( HomeServiceController controller ){

	this.controller = controller;
	setLayout( new BorderLayout() );
		
	// initializes panels and structure
	iconSize = new Dimension( 60, 60 );
	scrollPane = new ScrollPane();
	serviceSelectionPanel = new HomeServiceSelectionPanel();
	ImagePanel namingPanel = new ImagePanel( Toolkit.getDefaultToolkit().getImage( this.getClass().getResource( "images/logo.jpg" ) ), new Dimension( 240, 60 ) );
	scrollPane.add( serviceSelectionPanel );

	add( namingPanel, BorderLayout.NORTH );
	add( scrollPane, BorderLayout.CENTER );
    }
	
    /**
     * Zero insets let the logo and scroll pane reach the panel edges.
     */
    public Insets getInsets(){
	return new Insets( 0, 0, 0, 0 );
    }
    
    /**
     * Adds a service to the serviceview.
     *
     * @param serviceKey String service key, a target for actioncommand defining string
     * @param service Service instance for the new service in question
     */
    public void addService( String serviceKey, Service service ){
		
	// Skips invisible services and any named "home". Buttons are keyed by service name, as
	// removeService expects.
	if( service.getVisibility() && ! service.getName().equals( "home" ) ){
			
	    // uses the large icon of the service
	    ImageButtonLightweight serviceSelectionButton = new ImageButtonLightweight( serviceKey,
	    service.getBigIcon( iconSize.width, iconSize.height ),
	    service.getBigIcon( iconSize.width, iconSize.height ),
	    new Dimension( iconSize ) );
			
	    serviceSelectionButton.setLabel( service.getName() );
	    serviceSelectionButton.addActionListener( this );
	    serviceSelectionPanel.addImageButton( service.getName(), serviceSelectionButton );	
	    findRightFontSize( service.getName() );
	    validate();
	}			
    }
	
    public void removeService( Service service ){
	serviceSelectionPanel.removeImageButton( service.getName() );
    }
	
    public void actionPerformed( ActionEvent actionEvent ){
	controller.serviceSelected( actionEvent.getActionCommand() );	
    }
	
    /**
     * Finds service title string the right font size so that
     * title string can be shown inside button.
     *
     * @see #fontSize 
     */
    private void findRightFontSize( String serviceName ){

	// Decrements fontSize until the title fits in iconSize.width. The panel font changes only when
	// a shrink happened, and it then applies to all buttons. A later longer name can shrink it
	// further, but it never grows back.
	int tempFontSize = fontSize;

	Font font = new Font( "Dialog", Font.PLAIN, fontSize );	
	int width = serviceSelectionPanel.getFontMetrics( font ).stringWidth( serviceName );
	
	// Example: a title 75 px wide at size 12 is retried at 11, 10 and so on until it is at most 60
	// px.
	while( width > iconSize.width ){
	    font = new Font( "Dialog", Font.PLAIN, --fontSize );
	    width = serviceSelectionPanel.getFontMetrics( font ).stringWidth( serviceName );
	}
	
	if( tempFontSize != fontSize ){
	    serviceSelectionPanel.setFont( font );
	}		
    }
}
