/*
 * Serves eight headlines from a temporary file through a NewsSource and points the client's
 * newsurl at it. It then checks newest-first paging of six per page and the reading view's text.
 * It also checks that FB_PLUS feedback on a read article reorders the personal headlines while the
 * latest list keeps its order. The source is stopped and the file deleted in finally.
 */
package fi.talnemex.mediateam.rotuaari.client.service.news;

import static org.junit.Assert.assertEquals;

import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;

import java.awt.Container;
import java.awt.TextArea;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import standin.news.NewsSource;
import tstuder.java.lib.component.table.SimpleTableRow;
import tstuder.java.lib.component.table.Table;

/** Headlines by pages from the news source, an article, feedback that turns the personal headlines. */
public class NewsServiceControllerTest {

    /**
     * Takes the path from the view through card 0 (browsing) to component 1 and its table, then
     * joins the first string of each row with spaces.
     */
    private static String headlines(NewsServiceController news) {
        Container browsing = (Container) ((Container) news.getView()).getComponent(0);
        Vector rows = ((Table) ((Container) browsing.getComponent(1)).getComponent(0)).getRows();
        StringBuilder s = new StringBuilder();
        for (Object r : rows) s.append(((SimpleTableRow) r).getStrings()[0]).append(' ');
        return s.toString().trim();
    }

    @Test
    public void pagesArticleAndFeedback() throws Exception {
        File file = File.createTempFile("news", ".txt");
        StringBuilder lines = new StringBuilder();
        // Each line is category, tab, headline, tab, then text holding a literal backslash-n.
        // Every fourth is sport, so H4 and H8 share a category.
        for (int i = 1; i <= 8; i++) lines.append(i % 4 == 0 ? "sport" : "city").append("\tH").append(i).append("\tText ").append(i).append("\\nend\n");
        Files.write(file.toPath(), lines.toString().getBytes("UTF-8"));
        NewsSource source = new NewsSource(0, file);
        try {
            ServicesTestSupport c = new ServicesTestSupport(null, null);
            c.properties.setProperty("newsurl", "http://127.0.0.1:" + source.getPort() + "/news/");
            c.user = ServicesTestSupport.newUser("me");
            // The login name is made unique with nanoTime, so feedback from another run under the
            // same name is not reused.
            c.user.setAttribute(NewsConstants.LEIKI_LOGIN_NAME, "me" + System.nanoTime());
            NewsServiceController news = new NewsServiceController();
            news.init("news", c.container);

            news.selectedNotify();
            assertEquals("H8 H7 H6 H5 H4 H3", headlines(news));
            news.requestBrowsingMove(NewsConstants.BROWSING_MOVE_PLUS_N);
            // Eight headlines make two pages, six then two. Moving forward again past the end
            // leaves the second page shown.
            assertEquals("H2 H1", headlines(news));
            news.requestBrowsingMove(NewsConstants.BROWSING_MOVE_PLUS_N);
            assertEquals("H2 H1", headlines(news));
            news.requestBrowsingMove(NewsConstants.BROWSING_MOVE_MINUS_N);
            assertEquals("H8 H7 H6 H5 H4 H3", headlines(news));

            news.requestReadingView(new NewsArticle(4, "H4"));
            Container reading = (Container) ((Container) news.getView()).getComponent(1);
            // The backslash-n in the file shows up as a real line break in the article text.
            assertEquals("Text 4\nend", ((TextArea) ((Container) reading.getComponent(1)).getComponent(0)).getText());
            news.requestBrowsingView(NewsConstants.FB_PLUS);
            news.requestBrowsingView(NewsConstants.BROWSING_MODE_PERSONAL);
            // After positive feedback on H4, the personal list puts it right after H8, the other
            // sport headline.
            assertEquals("H8 H4 H7 H6 H5 H3", headlines(news));
            news.requestBrowsingView(NewsConstants.BROWSING_MODE_LATEST);
            assertEquals("H8 H7 H6 H5 H4 H3", headlines(news));
        } finally {
            source.stop();
            file.delete();
        }
    }
}
