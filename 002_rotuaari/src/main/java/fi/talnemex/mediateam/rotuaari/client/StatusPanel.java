/*
 * Lays out a fixed-height AWT status strip in three areas: a left menu panel that callers fill
 * with components, a centre text label, and a right panel holding a mood image button and two
 * small coloured indicator bars. The mood button and both indicators report clicks back to this
 * panel. This panel turns each click into a call on the StatusPanelListener passed to the
 * constructor: the mood button becomes moodButtonPressed, and an indicator becomes
 * statusButtonPressed with its id and current selected state. The mood button does not exist until
 * the first setMood call, and the listener must be non-null because actionPerformed calls it
 * without checking.
 */
package fi.talnemex.mediateam.rotuaari.client;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonHeavyweight;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/*
** This panel holds the application status information. 
** User may change mood or press the status indicators 
** shown on this panel.  
**
*/

public class StatusPanel extends Panel implements ActionListener
{
	/**
	 * Each indicator's id equals its index here and is sent as its action command, which
	 * actionPerformed parses back into the id.
	 */
	private StatusIndicator[] statusIndicators = new StatusIndicator[2];
	private Panel menuPanel;
	private Label statusLabel;
	private Panel statusPanel;
	private ImageButtonHeavyweight moodButton = null;
	/**
	 * The size getters always report this height, so containers give the strip 30 pixels whatever
	 * its children ask for.
	 */
	private int height = 30;
	/**
	 * Stays false until the first setMood call, and tells setMood whether moodButton has been
	 * created yet.
	 */
	private boolean showsMood = false;
	private StatusPanelListener statusPanelListener;
	private Color color = new Color(61,188,242);
	private Color color2 = new Color(250,200,80);
	private Dialog infoDialog;
	
	public StatusPanel(StatusPanelListener sl)
	{
		statusPanelListener = sl;
		setBackground(color);
		// Must run before statusPanel is used below, because initComponents is what creates it.
		initComponents();
		
		Panel indicatorPanel = new Panel(new BorderLayout());
		// indicator 0 shows the network status, indicator 1 the positioning status
		statusIndicators[0] = new StatusIndicator(0);
		statusIndicators[0].addActionListener(this);
		// Indicator 0 goes SOUTH and indicator 1 NORTH, so the positioning bar is drawn above the
		// network bar.
		indicatorPanel.add(statusIndicators[0], BorderLayout.SOUTH);
		statusIndicators[1] = new StatusIndicator(1);
		statusIndicators[1].addActionListener(this);
		indicatorPanel.add(statusIndicators[1], BorderLayout.NORTH);
		statusPanel.add(indicatorPanel, BorderLayout.SOUTH);

		statusPanel.setSize(30,30);
	}
	
	public Dimension getSize()
	{
		// Only the height is overridden; the width still comes from the bounds AWT assigned.
		return new Dimension(super.getSize().width, height);
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(super.getPreferredSize().width, height);
	}
	
	public Dimension getMinimumSize()
	{
		return new Dimension(super.getMinimumSize().width, height);
	}
	
	// This method is called from within the constructor to
	// initialize the form.
	private void initComponents()
	{
		menuPanel = new Panel();
		menuPanel.setBackground(color2);
		statusLabel = new Label();
		statusPanel = new Panel(new BorderLayout());
		
		this.setLayout(new BorderLayout()); 
		
		menuPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
		
		add(menuPanel, BorderLayout.WEST); 
		add(statusLabel, BorderLayout.CENTER); 
		
		statusPanel.setBackground(color); 
		add(statusPanel, BorderLayout.EAST); 
	}
	
	// Sets new mood indicator icon
	public void setMood(String mood)
	{
		// The file name is built from the mood string, so mood "x" loads
		// guicomponents/images/mood_x.gif relative to this class's package.
		Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("guicomponents/images/mood_" + mood + ".gif"));
		Dimension size = new Dimension(22,22);
		// After the first call, only the image is swapped. The first call creates a 22x22 button
		// with command "change_mood" in the centre of statusPanel and registers this panel as its
		// listener.
		if(showsMood) 
		{
			moodButton.setImage(image);
			this.invalidate();
			this.repaint();
		}
		else 
		{ 
			moodButton = new ImageButtonHeavyweight("change_mood", image, image, size);
			statusPanel.add(moodButton, BorderLayout.CENTER);
			moodButton.addActionListener(this);
			showsMood = true;
			// invalidate comes before repaint so the newly added button gets laid out, not just
			// drawn.
			this.invalidate();
			this.repaint();
		}

	}
  
	public void addMenuComponent(Component c)
	{
		menuPanel.add(c);
		// validate re-runs the FlowLayout so the added component appears immediately; the two
		// remove methods below do the same.
		this.validate();
	}
	
	public void removeMenuComponent(Component c)
	{
		menuPanel.remove(c);
		this.validate();
	}
	
	public void removeAllMenuComponents()
	{
		menuPanel.removeAll();
		this.validate();
	}
	
	public void setStatusText(String text)
	{
		statusLabel.setText(text);
	}
	
	public void setPositioningStatus(boolean status)
	{
		statusIndicators[1].setSelected(status);
	}
	
	public void setNetworkStatus(boolean status)
	{
		statusIndicators[0].setSelected(status);
	}

	/**
	 * A 22x4 bar that acts as a button: it fires an ActionEvent on a press-then-release and paints
	 * green when selected, red when not, and a darker shade while pressed.
	 */
	class StatusIndicator extends Panel
	{
		private boolean selected = false, pressed = false;
		private transient ActionListener actionListener;
		private String actionCommand;
		private Dimension size;

		public StatusIndicator(int id)
		{
			// Enabling mouse events lets processMouseEvent receive them even though no
			// MouseListener is registered.
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			setBackground(color);
			size = new Dimension(22, 4);
			super.setSize(size);
			// The command is the id as a decimal string, e.g. id 1 gives "1".
			setActionCommand((new Integer(id)).toString());
		}
		
		public Dimension getMinimumSize()
		{
			return size;
		}
		public Dimension getMaximumSize()
		{
			return size;
		}
		public Dimension getPreferredSize()
		{
			return size;
		}
		public Dimension getSize()
		{
			// Returns the fixed field instead of the real bounds, so paint always fills exactly
			// 22x4.
			return size;
		}
		
		public void addActionListener(ActionListener l)
		{
			// AWTEventMulticaster chains listeners; adding to a null listener yields the new
			// listener alone.
			actionListener = AWTEventMulticaster.add(actionListener, l);
		}
		
		public String getActionCommand()
		{
			return actionCommand;
		}
	  	
	   	public void setSelected(boolean b)
	   	{
	    	selected = b;	           
		   	// Repaint so the colour switches between green and red right away.
		   	this.repaint();
	   	}
	
		public synchronized void setActionCommand(String command)
		{    
	    	actionCommand = command;		   
	   	}		   	

		public boolean isSelected()
		{
	    	return selected;
	   	}
    	
	   	public void processMouseEvent(MouseEvent event)
		{
	    	switch (event.getID()) 
			{
				case MouseEvent.MOUSE_PRESSED:
					pressed = true;
					this.repaint();
		    	break;
		    				    
				case MouseEvent.MOUSE_RELEASED:
					// A release fires only if a press was recorded and not cleared by the pointer
					// entering or leaving. For example, press then release fires once and resets
					// pressed; press, exit, then release fires nothing.
					if(pressed)
					{
				    	if ( actionListener != null )
				    	{
						actionListener.actionPerformed(
				    			new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				    			getActionCommand()));
				    	}
				    	pressed = false;
			    	}
					this.repaint();
		    	break;
		    
				case MouseEvent.MOUSE_ENTERED:
		    		// Clearing the flag on entry means a press must start inside the bar to count.
		    		pressed = false;
				break;
		    
				case MouseEvent.MOUSE_EXITED:
					if(pressed)
					{
				    	pressed = false;
			    	}
					// The repaint drops the darker pressed shade once the pointer leaves.
					this.repaint();
				break;
			} 
		}	
		
		public Insets getInsets()
		{
			return new Insets(0,0,0,0);
		}

		public void paint(Graphics g)
		{

			if(selected)
			{
				if(pressed) 
					g.setColor(new Color(0,180,0));
				else
					g.setColor(new Color(0,255,0));
			}
			else
			{
				if(pressed) 
					g.setColor(new Color(180,0,0));
				else
					g.setColor(new Color(255,0,0));
			}
				
			g.fillRect(0,0,getSize().width, getSize().height);
		}
	}

	/**
	 * Any command other than "change_mood" is taken to come from a StatusIndicator, so the source
	 * is cast and the command parsed as its id. For example, "1" leads to statusButtonPressed(1,
	 * selected).
	 */
	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();
		if(command.equals("change_mood")) 
			statusPanelListener.moodButtonPressed();
		else
		{
			StatusIndicator indicator = (StatusIndicator)event.getSource();
			statusPanelListener.statusButtonPressed(Integer.parseInt(event.getActionCommand()), indicator.isSelected());
		}
	}
}
