/*
 * Builds the presentation editor for a flyer shown as one plain image. The generic flyer is
 * wrapped as a MultipleSidesFlyer so the name and the image URL of side s1 can be read. Three
 * forms are then written into content: a multipart upload form with a framed preview, a remove
 * form that appears only when an image exists, and a save form that carries the current image URL.
 * Labels come from the CPI bundle for the given locale, and unlike the other pages this one does
 * not store the locale in the static lang field.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.MultipleSidesFlyer;

import java.util.Locale;
import java.util.ResourceBundle;

public class OneSidedPlainImageFlyerPresentationPage extends AbstractPage {

    public OneSidedPlainImageFlyerPresentationPage(Flyer genericFlyer, Locale lang) {
        
        MultipleSidesFlyer sidesFlyer = new MultipleSidesFlyer(genericFlyer);
        StringBuffer sb = new StringBuffer();

        String name = (String) sidesFlyer.getAttribute("/entity/name");
        String imageURL = (String) sidesFlyer.getAttribute("/entity/sides/s1/image/url");
                                                                        
        boolean imageDefined = true;
        // A null or empty URL counts as no image: a default URL is substituted and imageDefined
        // becomes false. That switches the preview to a message, hides the remove form and posts
        // an empty imageURL.
        if (imageURL == null || imageURL.equals("")) {
            imageURL = "http://www.content.example/images/default.gif";
            imageDefined = false;
        }

        String updateString = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PresentationUpdate");
        String removeString = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PresentationRemove");
        String notDefined = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PresentationNotDefined");
        String optimalPic = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PresentationOptimalPic");

        heading = new StringBuffer()
                .append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Flyer"))
                .append(" \"")
                .append(escapeHtml(name))
                .append("\" - ")
                .append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("PresentationAttributes"))
                .toString();

        // The multipart/form-data encoding is needed for the file input to send the uploaded file;
        // the update button submits this form.
        sb.append(new StringBuffer().append("<form method=\"POST\" enctype=\"multipart/form-data\" action=\"").append(flyerServletPath).append("\">").toString());
        sb.append("<input type=\"hidden\" name=\"presentationType\" value=\"oneSidedPlainImageFlyer\">");
        sb.append("<table border=\"0\">");
        sb.append("<tr><td><p>");
        sb.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Image"));
        sb.append("</p></td><td align=\"left\"><input type=\"file\" name=\"file\">");
        sb.append("</td>");
        sb.append(new StringBuffer().append("<td width=\"300\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"submit\" name=\"update\" value=\"").append(updateString).append("\"></td>").toString());

        sb.append(new StringBuffer().append("<tr><td colspan=\"3\"><p>").append(optimalPic).append("</p></td></tr>").toString());
        sb.append("</tr>");
        // The preview is a nested table that places four frame images from staticPath (top, left,
        // right and bottom) around a center cell holding the flyer picture.
        sb.append(new StringBuffer().append("<tr><td colspan=\"3\">")
                      .append("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">")
                      .append("<tr><td colspan=\"3\"><img src=\"")
                      .append(staticPath)
                      .append("/images/ipaq_top.png\"></td></tr>")

                      .append("<tr>")
                          .append("<td><img src=\"")
                          .append(staticPath)
                          .append("/images/ipaq_left.png\"></td>")
                         .append("<td align=\"center\" valign=\"center\">")
                                  .toString());

                    // The picture is drawn at 250 by 265 pixels whatever its real size, and its
                    // URL is escaped so that a quote in it cannot end the src attribute.
                    if (imageDefined==false)
                        sb.append(new StringBuffer().append("<p>").append(notDefined).append("</p>").toString());
                    else
                        sb.append(new StringBuffer().append("<img height=\"265\" width=\"250\" src=\"").append(escapeHtml(imageURL)).append("\">").toString());

                    sb.append(new StringBuffer().append("</td>")
                      .append("<td align=\"right\"><img src=\"")
                      .append(staticPath)
                      .append("/images/ipaq_right.png\"></td>")
                        .append("</tr>")
                        .append("<tr><td colspan=\"3\"><img src=\"")
                        .append(staticPath)
                        .append("/images/ipaq_bottom.png\"></td></tr>")
                        .append("</table>")
                    .append("</td>")
                .append("</tr>")
             .append("</table>")
        .append("</form>").toString());

        // The remove form is offered only when a real image URL exists, and it posts action
        // removePicture.
        if (imageDefined)
            sb.append(new StringBuffer().append("<form action=\"").append(flyerServletPath).append("\" method=\"POST\"><input type=\"submit\" name=\"delete\" value=\"").append(removeString).append("\"><input type=\"hidden\" value=\"removePicture\" name=\"action\"></form>").toString());

        sb.append(new StringBuffer().append("<form action=\"").append(flyerServletPath).append("\" method=\"POST\">").toString());
        // Only a defined URL is passed on and the default placeholder is never sent back, e.g. a
        // flyer without an image posts imageURL as an empty string.
        sb.append(new StringBuffer().append("<input type=\"hidden\" name=\"imageURL\" value=\"").append(imageDefined ? escapeHtml(imageURL) : "").append("\">").toString());
        sb.append("<input type=\"hidden\" name=\"presentationType\" value=\"oneSidedPlainImageFlyer\">");
        // Both branches post action confirmation, so new flyers without an ID and existing flyers
        // go to the same step.
        if (sidesFlyer.getID()==null)
            sb.append("<input type=\"hidden\" name=\"action\" value=\"confirmation\">");
        else
            sb.append("<input type=\"hidden\" name=\"action\" value=\"confirmation\">");

        sb.append(new StringBuffer().append("<input type=\"submit\" value=\"").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Save")).append("\"></td></tr>").toString());
        sb.append("</form>");
        content = sb.toString();

    }

    /**
     * Replaces the five characters & < > " ' with entities and copies all others unchanged; null
     * gives null, e.g. a"b&c becomes a&quot;b&amp;c.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }


}
