/*
 * Builds the localized HTML form that sets a flyer's user-based targeting: whether to trigger on
 * user attributes, which moods to match, and an age range. The constructor first scans the flyer's
 * condition Vector for the first AgeCondition and the first MoodCondition and turns them into
 * prefill values. It then writes the heading and the form markup into the inherited heading and
 * content fields. All labels come from the CPI resource bundle for the given locale, and the
 * isReview flag picks the hidden action and the submit label.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.datamodel.AgeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.datamodel.MoodCondition;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class FlyersUserAttributesPage extends AbstractPage {

    /**
     * Expects a non-null flyer; a missing name attribute is allowed and shows as the text null in
     * the heading, because escapeHtml returns null and StringBuffer appends a null String as
     * "null".
     */
    public FlyersUserAttributesPage(Flyer flyer, Locale lang, boolean isReview) {
        // Assigning through the class name writes the static lang field, so the last page built
        // sets it for every page that reads it.
        FlyersUserAttributesPage.lang = lang;
        String name = (String) flyer.getAttribute("/entity/name");

        String ageFrom = null;
        String ageTo = null;
        Vector moods = null;
        AgeCondition ageCond = null;
        MoodCondition moodCond = null;

        // A missing conditions attribute is treated as an empty Vector, so both scans find nothing
        // and every field renders unfilled.
        Vector v = (Vector) flyer.getAttribute("/entity/conditions");
        if (v == null)
            v = new Vector();
        if (v != null) {
            boolean found = false;
            Iterator it = v.iterator();
            // Only the first AgeCondition counts; the loop stops at the first match and any later
            // ones are ignored.
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof AgeCondition) {
                    ageCond = (AgeCondition) o;
                    found = true;
                    break;
                }
            }
            if (found) {
                // The numbers become the text values of the age inputs, e.g. fromAge 18 and
                // tillAge 30 give value="18" and value="30".
                ageFrom = String.valueOf(ageCond.fromAge);
                ageTo = String.valueOf(ageCond.tillAge);
            }
        }
        if (v != null) {
            boolean found = false;
            Iterator it = v.iterator();
            // Same scan for the first MoodCondition, whose triggeringMoods Vector is later tested
            // with contains for each mood key.
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof MoodCondition) {
                    moodCond = (MoodCondition) o;
                    found = true;
                    break;
                }
            }
            if (found) {
                moods = moodCond.triggeringMoods;
            }
        }

        // The heading is the localized Flyer label, the escaped flyer name in quotes, and the
        // UserBasedAttributes label; escaping keeps characters such as < or " in a name from
        // breaking the markup.
        heading = new StringBuffer().append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Flyer"))
                .append(" \"").append(escapeHtml(name)).append("\" - ")
                .append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("UserBasedAttributes")).toString();

        StringBuffer sb = new StringBuffer();
        // The form posts to the shared flyer servlet path, and the hidden pageID value user
        // identifies this page in the posted data.
        sb.append(new StringBuffer().append("<form method=\"POST\" action=").append(FlyersUserAttributesPage.flyerServletPath).append(">").toString());
        sb.append("<input type=\"hidden\" name=\"pageID\" value=\"user\">");
        sb.append(new StringBuffer().append("<p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("UseThisAttributeToTriggerFlyer")).append(":&nbsp;").toString());
        sb.append("<input type=\"checkbox\" name=\"useUser\" value=\"yes\"");
        // The useUser box starts checked when either condition exists, e.g. a flyer with only an
        // age condition still shows it checked.
        if (ageCond != null || moodCond != null)
            sb.append(" checked");
        sb.append(">");
        sb.append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Yes"));
        sb.append("</p>");

        // Maps each mood key to its localized label; the same keys are used as checkbox names and
        // in the contains checks below, so a key renamed here must be renamed in all three places.
        Hashtable codes = new Hashtable();
        codes.put("normal", ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("AtNormalMood"));
        codes.put("shopping", ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Shopping"));
        codes.put("hungry", ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("HungryAndOrThirsty"));
        codes.put("business", ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("OnBusiness"));
        codes.put("party", ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Partying"));
        codes.put("lonely", ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("LookingForCompany"));
        codes.put("sightseeing", ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Sightseeing"));

        // In review mode the form posts action confirmation, otherwise categories, matching the
        // Save and Continue labels chosen at the end.
        if (isReview == true)
            sb.append("<input type=\"hidden\" name=\"action\" value=\"confirmation\">");
        else
            sb.append("<input type=\"hidden\" name=\"action\" value=\"categories\">");

        sb.append(new StringBuffer().append("<p>").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("ThisFlyerIsFocusedOnUsersWhoAre")).append("</p>").toString());
        sb.append("<p>");
        sb.append("<input type=\"checkbox\" name=\"normal\"");
        // A box is checked only when triggeringMoods holds the exact key string; with no
        // MoodCondition, moods is null and every box stays unchecked.
        if (moods != null && moods.contains("normal"))
            sb.append(" checked");
        sb.append(new StringBuffer().append(">").append(codes.get("normal")).append("<br>").toString());
        sb.append("<input type=\"checkbox\" name=\"shopping\"");
        if (moods != null && moods.contains("shopping"))
            sb.append(" checked");
        sb.append(new StringBuffer().append(">").append(codes.get("shopping")).append("<br>").toString());
        sb.append("<input type=\"checkbox\" name=\"hungry\"");
        if (moods != null && moods.contains("hungry"))
            sb.append(" checked");
        sb.append(new StringBuffer().append(">").append(codes.get("hungry")).append("<br>").toString());
        sb.append("<input type=\"checkbox\" name=\"business\"");
        if (moods != null && moods.contains("business"))
            sb.append(" checked");
        sb.append(new StringBuffer().append(">").append(codes.get("business")).append("<br>").toString());
        sb.append("<input type=\"checkbox\" name=\"party\"");
        if (moods != null && moods.contains("party"))
            sb.append(" checked");
        sb.append(new StringBuffer().append(">").append(codes.get("party")).append("<br>").toString());
        sb.append("<input type=\"checkbox\" name=\"lonely\"");
        if (moods != null && moods.contains("lonely"))
            sb.append(" checked");
        sb.append(new StringBuffer().append(">").append(codes.get("lonely")).append("<br>").toString());
        sb.append("<input type=\"checkbox\" name=\"sightseeing\"");
        if (moods != null && moods.contains("sightseeing"))
            sb.append(" checked");
        sb.append(new StringBuffer().append(">").append(codes.get("sightseeing")).append("<br><br>").toString());

        // Each age input takes at most three characters and gets a value attribute only when an
        // AgeCondition was found; otherwise it renders empty.
        sb.append(new StringBuffer().append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("and who are of age between")).append(" <input name=\"ageFrom\" maxlength=\"3\" size=\"3\" type=\"text\"").toString());
        if (ageFrom != null)
            sb.append(new StringBuffer().append(" value=\"").append(ageFrom).append("\"").toString());
        sb.append("> - <input name=\"ageTo\" maxlength=\"3\" size=\"3\" type=\"text\"");
        if (ageTo != null)
            sb.append(new StringBuffer().append(" value=\"").append(ageTo).append("\"").toString());

        // The text appended here starts with the > that closes the ageTo input tag left open
        // above, so the value attribute must be appended before this step.
        if (isReview == true)
            sb.append(new StringBuffer().append("> ").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Years")).append(".").append(" <input type=\"submit\" value=\"").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Save")).append("\">").toString());
        else
            sb.append(new StringBuffer().append("> ").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Years")).append(".").append(" <input type=\"submit\" value=\"").append(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang).getString("Continue")).append("\">").toString());

        sb.append("</p>");
        sb.append("</form>");

        content = sb.toString();

    }

    /**
     * Replaces the five characters & < > " ' with entities and copies all others unchanged; null
     * gives null, e.g. A<B> becomes A&lt;B&gt;.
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
