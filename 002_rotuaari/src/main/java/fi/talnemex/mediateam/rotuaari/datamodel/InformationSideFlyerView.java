/*
 * Builds an AWT panel for the second side of a flyer from its attribute paths. It has a title row
 * with a bold label and an optional logo, and a body of three stacked multiline labels for the
 * lead, body and info texts. All content is read once in the constructor, so later changes to the
 * flyer do not show in an existing view.
 */
package fi.talnemex.mediateam.rotuaari.datamodel;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImagePanel;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MultilineLabel2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.URL;

/**This class is used to show the information side of a flyer.*/

public class InformationSideFlyerView extends Panel {

    /** 
     * @param flyer the flyer whose information is shown
     * */
    public InformationSideFlyerView(Flyer flyer) {
        // The outer BorderLayout keeps a 2-pixel vertical gap between the title row and the body.
        setLayout(new BorderLayout(0, 2));

        Panel pnTitle = new Panel(new BorderLayout(3, 3));
        Label lbTitle = new Label((String) flyer.getAttribute("/entity/side2/titletext"),
                Label.LEFT);
        lbTitle.setFont(new Font("SansSerif", Font.BOLD, 16));
        pnTitle.add(lbTitle, "East");

        // A missing (null) or malformed logourl makes new URL throw, which lands in the catch; the
        // title row then shows only the label on its East side.
        try {
            Image logoImage = Toolkit.getDefaultToolkit()
                .getImage(new URL((String) flyer.getAttribute("/entity/side2/logourl")));
            ImagePanel flyerLogoImage = new ImagePanel(logoImage, new Dimension(40, 40));
            flyerLogoImage.scaleImage();
            pnTitle.add(flyerLogoImage, "West");
        } catch (Exception e) {
            System.out.println("could not load flyer logo image");
        }

        Panel pnBody = new Panel(new BorderLayout(3, 3));
        MultilineLabel2 lbLead = new MultilineLabel2(
                (String) flyer.getAttribute("/entity/side2/leadtext"));
        lbLead.setFont(new Font("SansSerif", Font.BOLD, 10));
        lbLead.setSize(230, 40);
        lbLead.setBackground(Color.orange);
        pnBody.add(lbLead, "North");

        MultilineLabel2 lbBody = new MultilineLabel2(
                (String) flyer.getAttribute("/entity/side2/bodytext"));
        lbBody.setFont(new Font("SansSerif", Font.PLAIN, 12));
        lbBody.setBackground(Color.yellow);
        lbBody.setSize(230, 100);
        pnBody.add(lbBody, "Center");

        MultilineLabel2 lbInfo = new MultilineLabel2(
                (String) flyer.getAttribute("/entity/infotext"));
        lbInfo.setFont(new Font("SansSerif", Font.PLAIN, 10));
        lbInfo.setBackground(Color.orange);
        lbInfo.setSize(230, 40);
        pnBody.add(lbInfo, "South");

        // Title goes above the body; the body panel takes the remaining space in the Center.
        add(pnTitle, "North");
        add(pnBody, "Center");

    }

    /**Returns the Insets for the view.
       @return Insets for the view. */
    public Insets getInsets() {
        // Zero insets let the title and body panels reach the panel's edges.
        return new Insets(0, 0, 0, 0);
    }
}
