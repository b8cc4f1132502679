/*
 * Offers a service that opens an external time machine page for the current user's position. init
 * creates the TimeMachineView and reads the timemachineurl property, disabling the button when it
 * is missing. Pressing the button calls launchTimeMachine, which converts latitude and longitude
 * with GeographicLocation and hands the resulting URL to the service container to show.
 */
package fi.talnemex.mediateam.rotuaari.client.service.timemachine;

import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.util.GeographicLocation;

import java.awt.Component;
import java.awt.Toolkit;
import java.util.Properties;
import java.util.ResourceBundle;

public class TimeMachineServiceController extends AbstractService
{
	private TimeMachineView view;
	
	private String timeMachineBaseURL;


	public TimeMachineServiceController()	
	{
		super();				
		name = ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/timemachine/TimeMachineResources").getString("Time_Machine");
		description = ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/timemachine/TimeMachineResources").getString("time_machine_description");			
		icon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/time20x27.gif"));
		selectedIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/time20x27_selected.gif"));		
		bigIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/time60x60.gif"));
	}



	public Component getOptionsView() 
	{
		return null;
	}



	/**
	 * Null until init has created the view.
	 */
	public Component getView() 
	{
		return view;
	}


	public void init(String serviceID, ServiceContainer container) 
	{
		super.init(serviceID,container);
		// The view exists before the properties are read because a missing URL is reported through
		// setAvailable; an exception here only prints its trace and leaves the button enabled.
		view = new TimeMachineView(this);
		try
		{
			Properties props = serviceContainer.getProperties();	
			timeMachineBaseURL = props.getProperty("timemachineurl");		
			if (timeMachineBaseURL == null)
			{
				view.setAvailable(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	public void launchTimeMachine()
	{	
		launchTimeMachine(serviceContainer.getCurrentUser().getLocation());
	}
	
	
	
	public void launchTimeMachine(Location location)
	{		
		// Without a configured base URL the call does nothing, matching the disabled button.
		if (timeMachineBaseURL != null)
		{
			long start = System.currentTimeMillis();
			GeographicLocation gl = new GeographicLocation(location.getLatitude(), location.getLongitude());
			double x = gl.getXoulu();
			double y = gl.getYoulu();
			long stop = System.currentTimeMillis();
			System.out.println("Location in OULU: x = " + x + ", y = " + y + " calculated in " + (stop - start) + " ms");		
			// The base URL is joined directly to the x, y and user ID parameters, so it must
			// already end where a query parameter can begin, such as after a question mark.
			String url = timeMachineBaseURL + "x=" + x + "&y=" + y + "&id=" + serviceContainer.getCurrentUser().getID();
			serviceContainer.showURL(url);
		
		}
	}
}
