/*
 * Holds the shared constants of the news service. These are the layout sizes and colours for its
 * bars and table, the action commands its buttons carry, and the numeric codes the bars pass to
 * the controller for browsing modes, page moves and feedback. The private constructor keeps the
 * class from being instantiated.
 */
package fi.talnemex.mediateam.rotuaari.client.service.news;

import java.awt.Color;

public class NewsConstants {

    private NewsConstants() {
	
    };
    
    // GENERAL
    public static final String NEWS_NAME = "News";

    public static final String NEWS_DESCRIPTION = "News Desc";

    /**
     * This is the page size. NewsBrowsingBar builds its button labels from it, giving Next 6 and
     * Prev 6.
     */
    public static final int ARTICLES_IN_ONE_PAGE = 6;

    public static final int BUTTON_HEIGHT = 16;

    public static final int BUTTON_VGAP = 1;

    /**
     * Bars are TABLE_WIDTH + 19 = 240 pixels wide; NewsBrowsingView sets its column to
     * TABLE_WIDTH.
     */
    public static final int TABLE_WIDTH = 221;

    public static final Color BG_COLOR = new Color(250, 200, 80);

    public static final Color FG_COLOR = new Color(255, 50, 50);

    public static final String LEIKI_LOGIN_NAME = "/entity/leikiloginname";

    public static final String RESOURCE_FILENAME = "fi/talnemex/mediateam/rotuaari/client/service" + "/news/NewsResources";

    // MODES, MOVES

    public static final String BUTTON_PERSONAL = "BPersonal";

    public static final String BUTTON_LATEST = "BLatest";

    /**
     * The mode, move and feedback codes (0 to 2, 10 to 12, 100 and 200) never share a value.
     * NewsReadingBar sends both a mode code and feedback codes through the same
     * requestBrowsingView argument.
     */
    public static final int BROWSING_MODE_NO_CHANGE = 0;

    public static final int BROWSING_MODE_PERSONAL = 1;

    public static final int BROWSING_MODE_LATEST = 2;

    /**
     * This value also serves as the resource key for the Top button's label, as the values of
     * BUTTON_BACK, BUTTON_FB_PLUS and BUTTON_FB_MINUS do in NewsReadingBar.
     */
    public static final String BUTTON_TOP = "BTop";

    public static final String BUTTON_PLUS_N = "BPlusN";

    public static final String BUTTON_MINUS_N = "BMinusN";

    public static final int BROWSING_MOVE_TOP = 10;

    public static final int BROWSING_MOVE_PLUS_N = 11;

    public static final int BROWSING_MOVE_MINUS_N = 12;

    // READING

    public static final String BUTTON_BACK = "BBack";

    public static final String BUTTON_FB_PLUS = "BFBPlus";

    public static final String BUTTON_FB_MINUS = "BFBMinus";

    public static final int FB_PLUS = 100;

    public static final int FB_MINUS = 200;

    // ICONS

    public static final String IMAGE_BIG_ICON = "images/news_60_60.gif";

    public static final String IMAGE_ICON = "images/news_22_27.gif";

    public static final String IMAGE_ICON_SELECTED = "images/news_22_27_selected.gif";

    // STATUSES

    public static final String STATUS_SEARCHING_HEADLINES = "searchHL";

    public static final String STATUS_HEADLINES_OK = "HLOK";

    public static final String STATUS_SEARCHING_ARTICLE = "searchA";

    public static final String STATUS_ARTICLE_OK = "AOK";
}
