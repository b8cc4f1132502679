/*
 * Fetches news over HTTP and shows it in a card layout that switches between a headline list and a
 * single article. init() reads the newsurl setting and builds both cards and the personal/latest
 * menu buttons, which are handled by actionPerformed. Each request goes through read(), a UTF-8
 * GET on newsURL plus a query string. Between calls the controller keeps the mode, the first index
 * of the page shown and the article being read, which feedback later uses. When a fetch throws
 * IOException, the error is printed and shown in the status line, and the headlines or article
 * shown before are kept.
 */
package fi.talnemex.mediateam.rotuaari.client.service.news;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The news service: headlines by pages of ARTICLES_IN_ONE_PAGE, the latest ones or those personal
 * to the user's LEIKI_LOGIN_NAME, the text of an article, and +/- feedback on the article read.
 * The news source is at the setting "newsurl" of smartservices.properties; it answers in UTF-8 to
 * headlines?mode=latest|personal&user=U&first=N&count=C (one "id TAB headline" line each),
 * article?id=I (the text) and feedback?id=I&user=U&value=plus|minus.
 */
public class NewsServiceController extends AbstractService implements NewsService, ActionListener {

    /**
     * The view holds both cards; cards.show switches between them by the names given in init().
     */
    private Panel view;

    private CardLayout cards = new CardLayout();

    private NewsBrowsingView browsingView;

    private NewsReadingView readingView;

    private Vector menuComponents = new Vector();

    private String newsURL;

    /**
     * Starts on latest headlines and is changed only by requestBrowsingView.
     */
    private int mode = NewsConstants.BROWSING_MODE_LATEST;

    /**
     * Index of the first headline of the page shown, -1 until a page is shown.
     */
    private int first = -1;

    /**
     * Set only once an article's text has loaded; while it is null, feedback is skipped.
     */
    private NewsArticle reading;

    public NewsServiceController() {
	name = getResourceBundle().getString(NewsConstants.NEWS_NAME);
	description = getResourceBundle().getString(NewsConstants.NEWS_DESCRIPTION);
	icon = Toolkit.getDefaultToolkit().getImage(getClass().getResource(NewsConstants.IMAGE_ICON));
	selectedIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource(NewsConstants.IMAGE_ICON_SELECTED));
	bigIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource(NewsConstants.IMAGE_BIG_ICON));
    }

    public ResourceBundle getResourceBundle() {
	return ResourceBundle.getBundle(NewsConstants.RESOURCE_FILENAME);
    }

    public void init(String serviceID, ServiceContainer container) {
	super.init(serviceID, container);
	// newsURL is joined directly with paths such as "headlines?...", so the setting must end with
	// its own separator.
	newsURL = container.getProperties().getProperty("newsurl");

	browsingView = new NewsBrowsingView(this);
	Panel browsing = new Panel(new BorderLayout());
	browsing.add(new NewsBrowsingBar(this), BorderLayout.NORTH);
	browsing.add(browsingView, BorderLayout.CENTER);

	readingView = new NewsReadingView(this);
	Panel readingPanel = new Panel(new BorderLayout());
	readingPanel.add(new NewsReadingBar(this), BorderLayout.NORTH);
	readingPanel.add(readingView, BorderLayout.CENTER);

	view = new Panel(cards);
	view.add(browsing, "browsing");
	view.add(readingPanel, "reading");

	// The button's label text and its action command both come from the bundle key.
	String[] modes = { NewsConstants.BUTTON_PERSONAL, NewsConstants.BUTTON_LATEST };
	for (int i = 0; i < modes.length; i++) {
	    LabelButton button = new LabelButton(getResourceBundle().getString(modes[i]));
	    button.setActionCommand(modes[i]);
	    button.addActionListener(this);
	    menuComponents.addElement(button);
	}
    }

    public Component getView() {
	return view;
    }

    public Component getOptionsView() {
	return null;
    }

    public Vector getMenuComponents() {
	return menuComponents;
    }

    /**
     * The first page is fetched when the service is first shown.
     */
    public void selectedNotify() {
	// first stays at -1 until a page is shown, so selecting the service again doesn't fetch the
	// page again.
	if (first < 0) {
	    requestBrowsingMove(NewsConstants.BROWSING_MOVE_TOP);
	}
    }

    public void actionPerformed(ActionEvent e) {
	if (NewsConstants.BUTTON_PERSONAL.equals(e.getActionCommand())) {
	    requestBrowsingView(NewsConstants.BROWSING_MODE_PERSONAL);
	} else if (NewsConstants.BUTTON_LATEST.equals(e.getActionCommand())) {
	    requestBrowsingView(NewsConstants.BROWSING_MODE_LATEST);
	}
    }

    /**
     * Top, next or previous page. A next page with no headlines is not shown.
     */
    public void requestBrowsingMove(int move) {
	// A first of -1 counts as 0. With a page size of N, MINUS_N from N gives 0 and from 0 stays at
	// 0 because of the max; any other move keeps the current page.
	int page = Math.max(first, 0);
	if (move == NewsConstants.BROWSING_MOVE_TOP) {
	    page = 0;
	} else if (move == NewsConstants.BROWSING_MOVE_PLUS_N) {
	    page += NewsConstants.ARTICLES_IN_ONE_PAGE;
	} else if (move == NewsConstants.BROWSING_MOVE_MINUS_N) {
	    page = Math.max(0, page - NewsConstants.ARTICLES_IN_ONE_PAGE);
	}
	showStatus(NewsConstants.STATUS_SEARCHING_HEADLINES);
	try {
	    Vector articles = new Vector();
	    // The user name is URL-encoded, and it is an empty string when the attribute is unset.
	    String[] lines = read("headlines?mode=" + (mode == NewsConstants.BROWSING_MODE_PERSONAL ? "personal" : "latest")
		    + "&user=" + URLEncoder.encode(getLeikiLoginName(), "UTF-8") + "&first=" + page + "&count="
		    + NewsConstants.ARTICLES_IN_ONE_PAGE).split("\n");
	    for (int i = 0; i < lines.length; i++) {
		int tab = lines[i].indexOf('\t');
		// tab > 0 skips blank lines and lines that start with a tab.
		if (tab > 0) {
		    articles.addElement(new NewsArticle(Integer.parseInt(lines[i].substring(0, tab)), lines[i].substring(tab + 1)));
		}
	    }
	    // An empty later page changes neither first nor the list, so paging past the end stays on
	    // the last page. Page 0 is shown even when it is empty, so that the list is cleared.
	    if (articles.size() > 0 || page == 0) {
		first = page;
		NewsArticle[] list = new NewsArticle[articles.size()];
		articles.copyInto(list);
		browsingView.setNewsArticles(list);
	    }
	    showStatus(NewsConstants.STATUS_HEADLINES_OK);
	} catch (IOException e) {
	    e.printStackTrace();
	    serviceContainer.showStatusText(e.toString());
	}
    }

    /**
     * Back to the headlines: a new mode starts from its top, feedback goes on the article read and
     * the page is fetched again, so that personal headlines follow it.
     */
    public void requestBrowsingView(int modeOrFeedback) {
	if (modeOrFeedback == NewsConstants.BROWSING_MODE_PERSONAL || modeOrFeedback == NewsConstants.BROWSING_MODE_LATEST) {
	    mode = modeOrFeedback;
	    requestBrowsingMove(NewsConstants.BROWSING_MOVE_TOP);
	} else if ((modeOrFeedback == NewsConstants.FB_PLUS || modeOrFeedback == NewsConstants.FB_MINUS) && reading != null) {
	    try {
		read("feedback?id=" + reading.getNewsID() + "&user=" + URLEncoder.encode(getLeikiLoginName(), "UTF-8")
			+ "&value=" + (modeOrFeedback == NewsConstants.FB_PLUS ? "plus" : "minus"));
	    } catch (IOException e) {
		e.printStackTrace();
		serviceContainer.showStatusText(e.toString());
	    }
	    requestBrowsingMove(NewsConstants.BROWSING_MODE_NO_CHANGE);
	}
	// The headline card is shown for every value, including a value that matches neither branch.
	cards.show(view, "browsing");
    }

    public void requestReadingView(NewsArticle article) {
	showStatus(NewsConstants.STATUS_SEARCHING_ARTICLE);
	try {
	    // reading and the view change only after the text arrives, so a failed fetch keeps the
	    // previous article as the target for feedback.
	    article.setArticle(read("article?id=" + article.getNewsID()));
	    reading = article;
	    readingView.setNewsArticle(article);
	    cards.show(view, "reading");
	    showStatus(NewsConstants.STATUS_ARTICLE_OK);
	} catch (IOException e) {
	    e.printStackTrace();
	    serviceContainer.showStatusText(e.toString());
	}
    }

    private String getLeikiLoginName() {
	Object name = serviceContainer.getCurrentUser().getAttribute(NewsConstants.LEIKI_LOGIN_NAME);
	// A missing attribute gives an empty string, so every request still carries a user= parameter.
	return name == null ? "" : name.toString();
    }

    private void showStatus(String key) {
	serviceContainer.showStatusText(getResourceBundle().getString(key));
    }

    /**
     * The answer of the news source to this request.
     */
    private String read(String request) throws IOException {
	InputStream in = new URL(newsURL + request).openStream();
	try {
	    return new String(in.readAllBytes(), "UTF-8");
	} finally {
	    // The stream is closed even when reading it throws.
	    in.close();
	}
    }
}
