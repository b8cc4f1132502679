/*
 * Holds a single launch button that, when pressed, calls the controller's launchTimeMachine for
 * the current user's location. The controller calls setAvailable to switch the button off and
 * append the localized not-available text when no time machine URL is configured.
 */
package fi.talnemex.mediateam.rotuaari.client.service.timemachine;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class TimeMachineView extends Panel
{
	private TimeMachineServiceController controller;
	private Button launchButton;


	public TimeMachineView(TimeMachineServiceController controller)
	{
		this.controller = controller;
		setLayout(new BorderLayout());
		launchButton = new Button();
		launchButton.setLabel(ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/timemachine/TimeMachineResources").getString("launch_time_machine"));
		launchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				TimeMachineView.this.controller.launchTimeMachine();
			}		
		});
		add(launchButton,BorderLayout.CENTER);		
	}


	/**
	 * Enabling restores the plain launch label; disabling shows the launch label, a space and the
	 * not-available text, and turns the button off.
	 */
	public void setAvailable(boolean available)
	{		
		if (available)
		{
			launchButton.setLabel(ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/timemachine/TimeMachineResources").getString("launch_time_machine"));
			launchButton.setEnabled(true);
		}
		else
		{
			String buttonString = ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/timemachine/TimeMachineResources").getString("launch_time_machine") + " " + ResourceBundle.getBundle( "fi/talnemex/mediateam/rotuaari/client/service/timemachine/TimeMachineResources").getString("not_available");
			launchButton.setLabel(buttonString);
			launchButton.setEnabled(false);
		}
	}


}
