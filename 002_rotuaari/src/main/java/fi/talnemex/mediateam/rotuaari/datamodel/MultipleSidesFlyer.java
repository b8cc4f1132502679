/*
 * Represents a flyer whose content is split into numbered sides stored under /entity/sides/sN.
 * Each side has a sidetype and, for image sides, a URL and a pixel size. One constructor copies
 * another flyer's attributes and its record of removed attributes, then marks the class name as
 * this class; the other fills in two image sides. getAWTComponentsPresentation turns the stored
 * sides into one ImageSideFlyerView panel per image side.
 */
package fi.talnemex.mediateam.rotuaari.datamodel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;
import java.net.URL;
import java.util.Vector;

/**
 * MultipleSidesFlyer is a Flyer that consists of many views (sides).
 */
public class MultipleSidesFlyer extends Flyer {

    /**
     * Constructs a new MultipleSidesFlyer from a common Flyer.
     */
    public MultipleSidesFlyer(Flyer flyer) {
        // Copy all values from base Flyer
        Vector names = flyer.getAttributeNames();
        // Each attribute is copied by its path, after the Flyer constructor has already set
        // /entity/type.
        for (int i = 0; i < names.size(); i++) {
            String attributePath = (String) names.elementAt(i);
            Object attributeValue = flyer.getAttribute(attributePath);
            setAttribute(attributePath,attributeValue);
        }
        // The record of removed attributes is copied too, so that an update removes them from the stored flyer
        setAttribute("/entity/removedAttributes", flyer.getRemovedAttributes(), "system", false);

        // Override base flyer class name
        setAttribute("/entity/classname", "fi.talnemex.mediateam.rotuaari.datamodel.MultipleSidesFlyer");
    }

    /**
     * Constructs a multiplesidesflyer
     */
    public MultipleSidesFlyer() {
        try {
            setAttribute("/entity/name", "MultipleSideFlyer");
            setAttribute("/entity/classname", "fi.talnemex.mediateam.rotuaari.datamodel.MultipleSidesFlyer");
            // Sides are numbered from s1 without gaps, which the side counting in
            // getAWTComponentsPresentation relies on.
            setAttribute("/entity/sides/s1/sidetype", "image");
            setAttribute("/entity/sides/s1/image/url",
                    "http://www.flyers.example/images/logo.gif");
            setAttribute("/entity/sides/s1/image/width", "240");
            setAttribute("/entity/sides/s1/image/height", "207");

            setAttribute("/entity/sides/s2/sidetype", "image");
            setAttribute("/entity/sides/s2/image/url",
                    "http://www.flyers.example/images/logo.gif");
            setAttribute("/entity/sides/s2/image/width", "240");
            setAttribute("/entity/sides/s2/image/height", "207");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *Returns the AWT presentation of a all views
     *@return Component[]  array of awt presentations 
     */

    public Component[] getAWTComponentsPresentation() {
        int i = 1;
        // Counts sides by probing s1, s2 and so on until a sidetype is missing. With s1 and s2 set
        // and s3 absent, i stops at 3 and the array gets 2 slots. A gap such as a missing s2 hides
        // every later side.
        while (getAttribute("/entity/sides/s" + String.valueOf(i) + "/sidetype") != null) {
            i++;
        }
        // The array's runtime type is Panel[], so only Panel subclasses can be stored in it.
        Component[] retComps = new Panel[i - 1];

        for (int j = 0; j < retComps.length; j++) {
            String sideType = (String) getAttribute("/entity/sides/s" + String.valueOf(j + 1)
                    + "/sidetype");
            // Sides of any other type leave their slot null, so callers must skip null entries.
            if (sideType.equals("image")) {
                try {
                    String urlPath = "/entity/sides/s" + String.valueOf(j + 1) + "/image/url";

                    int width, height;
                    try {
                        width = Integer.parseInt((String) getAttribute("/entity/sides/s"
                                + String.valueOf(j + 1) + "/image/width"));
                        height = Integer.parseInt((String) getAttribute("/entity/sides/s"
                                + String.valueOf(j + 1) + "/image/height"));
                    } catch (Exception e) {
                        // A missing or non-numeric width or height falls back to 240 by 207, the
                        // same size the default constructor stores.
                        width = 240;
                        height = 207;
                    }

                    Dimension size = new Dimension(width, height);
                    // A null or malformed URL throws here; the outer catch then leaves this slot
                    // null.
                    URL imageURL = new URL((String) getAttribute(urlPath));

                    retComps[j] = new ImageSideFlyerView(imageURL, size);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("could not load flyer image in MultipleSidesFlyer");
                }
            }
        }

        return retComps;
    }
}
