package fi.talnemex.mediateam.rotuaari.client.service.news;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Base of the news bars and views. The bars place their buttons with setBounds, so there is no
 * layout manager until a view sets its own.
 */
public abstract class NewsView extends Panel implements ActionListener, ItemListener {

    protected NewsServiceController controller;

    public NewsView(NewsServiceController controller) {
	super(null);
	this.controller = controller;
	setBackground(NewsConstants.BG_COLOR);
    }

    public void actionPerformed(ActionEvent e) {
    }

    public void itemStateChanged(ItemEvent e) {
    }
}
