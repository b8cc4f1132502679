/*
 * Runs the home service: it supplies the service's name and icons, builds a HomeServiceView with a
 * selection button for the other services, and adds a Tools button whose popup offers options,
 * about and exit. The Tools button, the three menu items and the view's service buttons all report
 * back here, where action commands become calls on the service container. init must run before
 * getView, getMenuComponents or actionPerformed, since it creates the view, the button and the
 * popup. The about text is read from about.txt on the system class path each time it is asked for.
 */
package fi.talnemex.mediateam.rotuaari.client.service.home;

import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.Service;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Controller class for showing services. Inits serviceview and also works
 * as actionlistener for service selection action.
 * 
 * @see HomeServiceView
 *
 */
public class HomeServiceController extends AbstractService 
implements ActionListener{
    
    /** menucomponents for defining whats in toolbar */
    private Vector menuComponents = new Vector();
    private LabelButton menuButton;
    private PopupMenu popup;
    
    /** the view */
    private HomeServiceView view;

    /** Creates a new HomeServiceController */
    public HomeServiceController() {
	// Name and description come from the HomeResources bundle in the default locale at
	// construction time; all three icons use the same image file.
	name = ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources" ).getString( "Home" );
	description = ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources" ).getString( "Shows_available_services" );
	icon = ( Toolkit.getDefaultToolkit().getImage( this.getClass().getResource( "images/home_29_32.gif" ) ) );	
	selectedIcon = ( Toolkit.getDefaultToolkit().getImage( this.getClass().getResource( "images/home_29_32.gif" ) ) );
	bigIcon = ( Toolkit.getDefaultToolkit().getImage( this.getClass().getResource( "images/home_29_32.gif" ) ) );
    }
    
    /** builds a new options view with the current selections */
    public Component getOptionsView(){
	// A new view is made on each call, and the cast throws unless the service container is a
	// SmartServices; selectOptions then marks the current language and sensor.
	HomeOptionsView how = new HomeOptionsView(( SmartServices ) serviceContainer );
	how.selectOptions();
	return how;
    }
    
    public void selectedNotify(){
	// If the user has no name attribute, StringBuffer appends the text null after the greeting.
	serviceContainer.showStatusText( new StringBuffer()
	.append( ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/ClientResources" ).getString( "Welcome_" ) )
	.append( " ")
	.append( ( String ) serviceContainer.getCurrentUser().getAttribute( "/entity/name") ).toString()
	);
    }
    
    public Vector getMenuComponents(){
	return menuComponents;
    }
    
    public void init( String serviceID, ServiceContainer serviceContainer ){
	
	// Run first, so the base class gets the id and container before this method builds on them.
	super.init( serviceID, serviceContainer );
	menuButton = new LabelButton( ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources" ).getString( "Tools") );
	
	menuButton.setActionCommand( "show" );
	menuButton.addActionListener( this );

	// popup menu items
	popup = new PopupMenu();
	MenuItem opItem = new MenuItem( ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources" ).getString( "Options..." ) );
	opItem.setActionCommand( "showOptions" );
	opItem.addActionListener( this );
	MenuItem aboutItem = new MenuItem( new StringBuffer()
	.append( ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources" ).getString( "About" ) )
	.append( "...").toString()
	);
	aboutItem.setActionCommand( "showAbout" );
	aboutItem.addActionListener( this );
	MenuItem exitItem = new MenuItem( ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources" ).getString( "Exit" ) );
	exitItem.setActionCommand( "showExitView" );
	exitItem.addActionListener( this );
	popup.add( opItem );
	popup.add( aboutItem );
	popup. add( exitItem );
	
	view = new HomeServiceView( this );
	menuComponents.addElement( menuButton );
	// The popup must belong to the view, because show places it relative to a component in its
	// parent's hierarchy.
	view.add( popup );

	// add existing services
	Enumeration services = serviceContainer.getAvailableServiceNames();
	while( services.hasMoreElements() ){
	    String id = ( String ) services.nextElement();
	    
	    // do not show the home service tool bar button and
	    // do not show invisible services
	    if( ! id.equals( "home" ) ){
		Service service = serviceContainer.getService( id );
		view.addService( id, service );		
	    }
	}	
    }
    
    public void destroy(){
    }
    
    public void goOffline(){
    }
    
    public void goOnline(){
    }
    
    public Component getView(){
	return view;
    }

    public void actionPerformed( ActionEvent ae ){

	// The commands are distinct strings, so at most one branch below runs.
	String command = ae.getActionCommand();

	// shows popupmenu
	if( command.equals( "show" ) ){
	    // Opens the menu at the view's left edge, just below its bottom; for a view 300 pixels
	    // high it appears at 1, 300 in view coordinates.
	    popup.show( view, 1, view.getSize().height );
	}
	// shows exitdialog
	if( command.equals( "showExitView" ) ){
	    serviceContainer.exitAsked();
	}
	// shows the options of this service
	if( command.equals( "showOptions" ) ){
	    serviceContainer.showOptions( serviceID );
	}
	// about dialog
	if( command.equals( "showAbout" ) ){
	    String text = "";
	    try{
		// The system class loader is used, so about.txt must sit at the root of the class path.
		InputStream is = ClassLoader.getSystemResourceAsStream( "about.txt");
		if( is == null ){
		    throw new IOException( "about.txt not found in classpath" );
		}
		else{
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    try{
			// Copies one byte at a time until read returns -1; the finally block closes the stream
			// even if reading fails.
			int b = is.read();
			while( b != -1 ){
			    bout.write( b );
			    b = is.read();
			}
		    }
		    finally{
			is.close();
		    }
		    // The bytes are decoded with the platform default charset.
		    text = new String( bout.toByteArray() );
		}						
	    }
	    catch( IOException io ){
		io.printStackTrace();
		// A missing or unreadable file only prints the stack trace, and no dialog is shown.
		return;
	    }
	    
	    // show about dialog with text from about.txt
	    AboutDialog ab = new AboutDialog( text.toString(), ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources" ).getString( "About" ) );
	    // pack must come first so getSize returns the real dialog size; the dialog is shown before
	    // it is moved.
	    ab.pack();
	    ab.setVisible(true);
	    Dimension dialogSize = ab.getSize();
	    
	    // position the dialog relative to the view
	    int x = view.getLocationOnScreen().x + ( view.getSize().width - dialogSize.width ) / 2;
	    int y = view.getLocationOnScreen().y + ( view.getSize().height - dialogSize.height ) / 2;
	    
	    ab.setLocation( new Point( x, y ) );
	}
    }

    public void serviceSelected( String serviceName ){	
	// HomeServiceView calls this with the clicked button's action command, which is the service
	// key that init passed to addService.
	serviceContainer.switchToService( serviceName );
	
    }
}
