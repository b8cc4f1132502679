package fi.talnemex.mediateam.rotuaari.datamodel;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImagePanel;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MultilineLabel2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Vector;

/**
 * SimpleFlyer is a Flyer of one side: a title with a logo, an image, a lead text, a body text
 * and an info text (the attributes /entity/titletext, logourl, imageurl, leadtext, bodytext
 * and infotext).
 */
public class SimpleFlyer extends Flyer {

    /**
     * Constructs a new SimpleFlyer from a common Flyer.
     */
    public SimpleFlyer(Flyer flyer) {
        // Copy all values from base Flyer
        Vector names = flyer.getAttributeNames();
        for (int i = 0; i < names.size(); i++) {
            String attributePath = (String) names.elementAt(i);
            setAttribute(attributePath, flyer.getAttribute(attributePath));
        }

        // Override base flyer class name
        setAttribute("/entity/classname", "fi.talnemex.mediateam.rotuaari.datamodel.SimpleFlyer");
    }

    /**
     * Constructs a SimpleFlyer
     */
    public SimpleFlyer() {
    }

    /** Size of the image of the flyer (FlyerCreationPage asks for an image of 120*80). */
    public static Dimension getImageSize() {
        return new Dimension(120, 80);
    }

    /** Size of the logo of the flyer. */
    public static Dimension getLogoImageSize() {
        return new Dimension(40, 40);
    }

    /** Maximum length of the title text that fits beside the logo. */
    public static int getMaximumTitleTextLenght() {
        return 20;
    }

    /**
     *Returns the AWT presentation of the flyer, 240 x 206 pixels: the room of the client's flyer view
     *(title 40, image with the lead text beside it 80, body 56, info 24)
     *@return Component the awt presentation
     */
    public Component getAWTComponentPresentation() {
        Panel flyerPanel = new Panel(new BorderLayout(0, 2));

        Panel pnTitle = new Panel(new BorderLayout(3, 3));
        Label lbTitle = new Label(getText("/entity/titletext"), Label.LEFT);
        lbTitle.setFont(new Font("SansSerif", Font.BOLD, 16));
        pnTitle.add(lbTitle, "Center");
        Component logo = getImagePresentation("/entity/logourl", getLogoImageSize());
        if (logo != null) {
            pnTitle.add(logo, "West");
        }
        flyerPanel.add(pnTitle, "North");

        Panel pnBody = new Panel(new BorderLayout(0, 2));
        Panel pnImage = new Panel(new BorderLayout(4, 0));
        Component image = getImagePresentation("/entity/imageurl", getImageSize());
        if (image != null) {
            pnImage.add(image, "West");
        }
        pnImage.add(getTextPresentation("/entity/leadtext", Font.BOLD, 10, 80), "Center");
        pnBody.add(pnImage, "North");
        pnBody.add(getTextPresentation("/entity/bodytext", Font.PLAIN, 12, 56), "Center");
        flyerPanel.add(pnBody, "Center");

        flyerPanel.add(getTextPresentation("/entity/infotext", Font.PLAIN, 10, 24), "South");
        return flyerPanel;
    }

    private String getText(String path) {
        String text = (String) getAttribute(path);
        return (text == null) ? "" : text;
    }

    private Component getTextPresentation(String path, int style, int fontSize, int height) {
        MultilineLabel2 label = new MultilineLabel2(getText(path));
        label.setFont(new Font("SansSerif", style, fontSize));
        label.setSize(230, height);
        return label;
    }

    /** Returns the image of the url attribute, or null if the url is missing or malformed. */
    private Component getImagePresentation(String urlPath, Dimension size) {
        try {
            // ImagePanel stretches the image to the size
            return new ImagePanel(Toolkit.getDefaultToolkit().getImage(new URL(getText(urlPath))), size);
        } catch (Exception e) {
            System.out.println("could not load flyer image " + getAttribute(urlPath));
            return null;
        }
    }
}
