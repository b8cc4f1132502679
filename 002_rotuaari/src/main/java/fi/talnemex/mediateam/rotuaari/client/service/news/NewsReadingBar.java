/*
 * Builds the strip shown with an open article, with a back button and two feedback buttons
 * labelled from the controller's resource bundle. Each click becomes a code for
 * requestBrowsingView. Back sends BROWSING_MODE_NO_CHANGE, and the other two buttons send FB_PLUS
 * or FB_MINUS, all through that one controller call.
 */
package fi.talnemex.mediateam.rotuaari.client.service.news;

import java.awt.Button;
import java.awt.event.ActionEvent;

public class NewsReadingBar extends NewsView {
	
	private Button back = null;
	private Button next = null;
	private Button previous = null;
	
	public NewsReadingBar(NewsServiceController controller) {
		super(controller);
		// Uses the same 240-by-18 size and button positions as NewsBrowsingBar.
		this.setSize(NewsConstants.TABLE_WIDTH + 19, NewsConstants.BUTTON_HEIGHT + 2);

		back = new Button(this.controller.getResourceBundle().getString("BBack"));
		back.setActionCommand(NewsConstants.BUTTON_BACK);
		back.addActionListener(this);
		back.setBackground(NewsConstants.BG_COLOR);
		back.setBounds(20,NewsConstants.BUTTON_VGAP, 60, NewsConstants.BUTTON_HEIGHT);
		this.add(back);

		next = new Button(this.controller.getResourceBundle().getString("BFBPlus"));
		next.setActionCommand(NewsConstants.BUTTON_FB_PLUS);
		next.addActionListener(this);
		next.setBackground(NewsConstants.BG_COLOR);
		next.setBounds(100, NewsConstants.BUTTON_VGAP, 50, NewsConstants.BUTTON_HEIGHT);
		this.add(next);

		previous = new Button(this.controller.getResourceBundle().getString("BFBMinus"));
		previous.setActionCommand(NewsConstants.BUTTON_FB_MINUS);
		previous.addActionListener(this);
		previous.setBackground(NewsConstants.BG_COLOR);
		previous.setBounds(170, NewsConstants.BUTTON_VGAP, 50, NewsConstants.BUTTON_HEIGHT);
		this.add(previous);
		
	}

    public void actionPerformed(ActionEvent e) {
    	String action = null;
        action = e.getActionCommand();
        
        if (NewsConstants.BUTTON_BACK.equals(action) == true){
        	controller.requestBrowsingView(NewsConstants.BROWSING_MODE_NO_CHANGE);       	
        } else if (NewsConstants.BUTTON_FB_PLUS.equals(action) == true){
        	controller.requestBrowsingView(NewsConstants.FB_PLUS);        	
        } else if (NewsConstants.BUTTON_FB_MINUS.equals(action)){
        	controller.requestBrowsingView(NewsConstants.FB_MINUS);
        }
                
        
    }
		
}
