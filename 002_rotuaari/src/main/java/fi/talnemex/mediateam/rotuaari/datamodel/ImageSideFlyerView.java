package fi.talnemex.mediateam.rotuaari.datamodel;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImagePanel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.URL;

/**This class is used to show flyer that consist of single image.*/

public class ImageSideFlyerView extends Panel {

    /**
     * Uses a 100x100 image size if imageSize is null.
     * */
    public ImageSideFlyerView(URL imageURL, Dimension imageSize) {
        Image image = null;
        try {
            // Toolkit.getImage loads lazily. A bad URL therefore usually shows up as an empty
            // panel rather than reaching the catch below.
            image = Toolkit.getDefaultToolkit().getImage(imageURL);
            ImagePanel imagePanel = null;
            if (imageSize != null) {
                imagePanel = new ImagePanel(image, imageSize);
            } else {
                imagePanel = new ImagePanel(image, new Dimension(100, 100));
            }
            add(imagePanel);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("could not load flyer image in ImageSideFlyerView");
        }
    }

    /**Returns the Insets for the view.
       @return Insets for the view. */
    public Insets getInsets() {
        // Zero insets let the image fill the panel edge to edge.
        return new Insets(0, 0, 0, 0);
    }
}
