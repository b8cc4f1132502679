/*
 * Builds a 33-pixel-high title bar: a home button and a title label on the left, and a row of
 * service buttons followed by a quit button on the right. addService creates an image button for
 * each visible service, stores it in a SortedMap under its key and shrinks the title font so the
 * service's name fits. Every button reports to actionPerformed, which passes "quit" on as
 * exitAsked and any other command as serviceSelected with the button's key. A single selected key
 * is shared by setSelected, removeSelection, setFlashing and removeService to track the one
 * highlighted button.
 */
package fi.talnemex.mediateam.rotuaari.client;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonHeavyweight;
import fi.talnemex.mediateam.rotuaari.client.service.Service;
import fi.talnemex.mediateam.rotuaari.util.SortedMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
** Panel contains service selection buttons and a title text label.
*/

public class TitlePanel extends Panel implements ActionListener
{
	private Panel serviceSelectionPanel;
	private TitlePanelListener titlePanelListener;
	/**
	 * Maps service keys, including "home", to their buttons; values are cast back to
	 * ImageButtonHeavyweight on lookup.
	 */
	private SortedMap services;
	private TitleLabel titleLabel;
	/**
	 * Null means no button is highlighted.
	 */
	private String selected = null;
	private int serviceCount = 0;
	/**
	 * Kept between calls, so the title font starts at 14 and only ever shrinks as longer service
	 * names are added.
	 */
	private int fontSize = 14;
	private Font font;
	private Color color = new Color(61,188,242);
	private ImageButtonHeavyweight homeButton;
	private ImageButtonHeavyweight quitButton;
	private Panel leftPanel;
	private Panel rightPanel;
	/**
	 * The home and quit buttons are height-1 = 32 pixels tall and service buttons height-6 = 27,
	 * leaving the bottom row for the line drawn in paint.
	 */
	private int height = 33;
	
	
	public TitlePanel(TitlePanelListener titlePanelListener)
	{
		this.titlePanelListener = titlePanelListener;
		services = new SortedMap();
		titleLabel = new TitleLabel();
		leftPanel = new Panel();
		rightPanel = new Panel();
		Image exit = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/exit_29_32.gif"));
		quitButton = new ImageButtonHeavyweight("quit", exit, exit, new Dimension(29, height-1));
   		serviceSelectionPanel = new Panel();
		
		this.setLayout(new BorderLayout()); 
		serviceSelectionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 3));
		leftPanel.setLayout(new BorderLayout());
		rightPanel.setLayout(new BorderLayout());

		this.setBackground(color);
		
		leftPanel.setBackground(color);
		rightPanel.setBackground(color);
		
		titleLabel.setForeground(Color.black);
		serviceSelectionPanel.setBackground(color); 
		
		// The 62-pixel label width matches the 61-pixel text limit used by findRightFontSize.
		titleLabel.setSmallSize(new Dimension(62,height-1));
		titleLabel.setAlignment(Label.CENTER);
		leftPanel.add(titleLabel, BorderLayout.EAST);
		rightPanel.add(serviceSelectionPanel, BorderLayout.CENTER);
		rightPanel.add(quitButton, BorderLayout.EAST);

		add(leftPanel, BorderLayout.WEST); 
		add(rightPanel, BorderLayout.CENTER); 
		
		quitButton.addActionListener(this);
	}

	public Dimension getSize()
	{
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
	
	public void setTitleText(String text)
	{
		titleLabel.setText(text);
	}
  
	/**
	 * Steps the size down one point at a time until the name's width is at most 61 pixels, and
	 * sets the font on the label only when the size actually changed. The name measured is the
	 * service name passed in, not the current title text.
	 */
	private void findRightFontSize(String name)
	{
		int oldFontSize = fontSize;
		font = new Font("Arial", Font.BOLD, fontSize);
		int w = getFontMetrics(font).stringWidth(name);
		while(w > 61)
		{
			fontSize--;
			font = new Font("Arial", Font.BOLD, fontSize);
			w = getFontMetrics(font).stringWidth(name);
		}
		if(fontSize != oldFontSize)
		{
			titleLabel.setFont(font);
		}
	}

 	public void setSelected(String key)
	{
		// key must be non-null. Selecting the current key again does nothing; an unknown key still
		// clears the old highlight and leaves nothing selected.
		if(!key.equals(selected)) // a new selection
		{
			removeSelection();
    
			ImageButtonHeavyweight button = (ImageButtonHeavyweight)services.get(key);
			if(button != null)
			{
				button.setSelected(true);
				selected = key;
			}
    	}//if
  	}
  
 	public void removeSelection()
	{
		if(selected != null)
		{
			ImageButtonHeavyweight button = (ImageButtonHeavyweight)services.get(selected);
			// selected is cleared only when its button is found in the map.
			if(button != null)
			{
				button.setSelected(false);
				selected = null;
      		}
		}
 	}
  
	public void setFlashing(String key, boolean flash)
	{
		// Flashing requests for the selected key, and for unknown keys, are ignored.
		if(!key.equals(selected)) // don't flash selected button
		{
 			ImageButtonHeavyweight button = (ImageButtonHeavyweight)services.get(key);
			if(button != null)
			{
				button.setFlashing(flash);
			}
		}
	}
  
	public void addService(String key, Service service)
	{
		// Invisible services get no button and no map entry.
		if(service.getVisibility())
		{
			// "home" gets a 29x32 button on the left, is not counted and does not affect the font
			// size; every other key gets a 22x27 button in the service row.
			if(!key.equals("home"))
			{
	    		serviceCount++;
    			ImageButtonHeavyweight newButton = new ImageButtonHeavyweight(key, service.getIcon(22, height-6), service.getSelectedIcon(22, height-6), new Dimension(22, height-6));
				newButton.addActionListener(this);
				newButton.setBackground(color);
				newButton.setForeground(Color.black);
				services.put(key,newButton);
				serviceSelectionPanel.add(newButton);
				findRightFontSize(service.getName());
			}
			else
			{
				homeButton = new ImageButtonHeavyweight("home", service.getIcon(29, height-1), service.getSelectedIcon(29, height-1), new Dimension(29, height-1));
				homeButton.addActionListener(this);
				services.put("home",homeButton);
				leftPanel.add(homeButton, BorderLayout.WEST);
			}
		}//if
  	}
  
	public void removeService(String key)
	{
		// Unknown keys are ignored, which keeps serviceCount from being decremented twice.
		if(services.get(key) == null)
			return;
		serviceCount--;
		// The highlight is cleared while the key is still in the map, because removeSelection
		// looks the button up by that key.
		if(key.equals(selected))
			removeSelection();

		serviceSelectionPanel.remove((ImageButtonHeavyweight)services.get(key));
		(((ImageButtonHeavyweight)services.get(key))).removeActionListener(this);
		services.remove(key);
		serviceSelectionPanel.validate();
	}
  
	public Insets getInsets()
	{
		// The 1-pixel bottom inset keeps children off the last row, where paint draws the
		// separator line.
		return new Insets(0,0,1,0);
	}

	public void paint(Graphics g) 
	{
		g.setColor(Color.black);
		// With height 33 the line runs along y = 32, the row left free by getInsets.
		g.drawLine(0, height-1, this.getSize().width, height-1);
	}
 
	// interface of action listener
 	public void actionPerformed(ActionEvent event)
	{
		// Every button other than quit uses its service key as its action command, so that key is
		// passed on unchanged.
		if(event.getActionCommand().equals("quit"))
			titlePanelListener.exitAsked();
		else
			titlePanelListener.serviceSelected(event.getActionCommand());
	}
}
