/*
 * Builds the paging strip shown under the news headline list, with buttons to jump to the top and
 * to move a page forward or back. Each button carries an action command from NewsConstants. The
 * bar itself handles the click by turning that command into a browsing-move code, and the
 * controller does the actual paging.
 */
package fi.talnemex.mediateam.rotuaari.client.service.news;

import java.awt.Button;
import java.awt.event.ActionEvent;

public class NewsBrowsingBar extends NewsView {

    private Button top = null;

    private Button plusN = null;

    private Button minusN = null;

    public NewsBrowsingBar(NewsServiceController controller) {
	super(controller);
	// The bar is 240 by 18 pixels. The buttons below sit at x 20, 100 and 170 and end at 80, 150
	// and 220. At y 1 with height 16 they leave one pixel above and below.
	this.setSize(NewsConstants.TABLE_WIDTH + 19, NewsConstants.BUTTON_HEIGHT + 2);

	top = new Button(this.controller.getResourceBundle().getString("BTop"));
	top.setActionCommand(NewsConstants.BUTTON_TOP);
	top.addActionListener(this);
	top.setBackground(NewsConstants.BG_COLOR);
	top.setBounds(20, NewsConstants.BUTTON_VGAP, 60, NewsConstants.BUTTON_HEIGHT);
	this.add(top);

	plusN = new Button("Next " + Integer.toString(NewsConstants.ARTICLES_IN_ONE_PAGE));
	plusN.setActionCommand(NewsConstants.BUTTON_PLUS_N);
	plusN.addActionListener(this);
	plusN.setBackground(NewsConstants.BG_COLOR);
	plusN.setBounds(100, NewsConstants.BUTTON_VGAP, 50, NewsConstants.BUTTON_HEIGHT);
	this.add(plusN);

	minusN = new Button("Prev " + Integer.toString(NewsConstants.ARTICLES_IN_ONE_PAGE));
	minusN.setActionCommand(NewsConstants.BUTTON_MINUS_N);
	minusN.addActionListener(this);
	minusN.setBackground(NewsConstants.BG_COLOR);
	minusN.setBounds(170, NewsConstants.BUTTON_VGAP, 50, NewsConstants.BUTTON_HEIGHT);
	this.add(minusN);

    }

    public void actionPerformed(ActionEvent e) {
	if (NewsConstants.BUTTON_TOP.equals(e.getActionCommand())) {
	    controller.requestBrowsingMove(NewsConstants.BROWSING_MOVE_TOP);
	} else if (NewsConstants.BUTTON_PLUS_N.equals(e.getActionCommand())) {
	    controller.requestBrowsingMove(NewsConstants.BROWSING_MOVE_PLUS_N);
	} else if (NewsConstants.BUTTON_MINUS_N.equals(e.getActionCommand())) {
	    controller.requestBrowsingMove(NewsConstants.BROWSING_MOVE_MINUS_N);
	}

    }

}
