/*
 * Shows one page of news headlines as a single wrapped column and opens the article behind a
 * clicked row. setNewsArticles keeps the array and fills the table's row vector in the same order,
 * so a row's position in that vector is its article's index. itemStateChanged relies on this to
 * map a selection back to its NewsArticle and ask the controller for the reading view.
 */
package fi.talnemex.mediateam.rotuaari.client.service.news;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.util.Vector;

import tstuder.java.lib.component.table.ColumnDefinition;
import tstuder.java.lib.component.table.SimpleTableRow;
import tstuder.java.lib.component.table.Table;
import tstuder.java.lib.graphics.BorderSingle;
import tstuder.java.lib.graphics.StringWrapFormatter;

public class NewsBrowsingView extends NewsView {

    private Table table = null;

    private Vector rowsDefs = null;

    private Vector rows = null;

    private NewsArticle[] newsArticles = null;

    public NewsBrowsingView(NewsServiceController controller) {
	super(controller);
	this.setLayout(new BorderLayout());

	rowsDefs = new Vector();
	rows = new Vector();

	StringWrapFormatter sf = new StringWrapFormatter();
	sf.setWrapEnabled(true);
	ColumnDefinition cd = new ColumnDefinition("", sf, sf);
	// The column starts at TABLE_WIDTH + 2; setNewsArticles later sets it to TABLE_WIDTH.
	cd.setWidthInPixels(NewsConstants.TABLE_WIDTH + 2);
	rowsDefs.addElement(cd);

	table = new Table(rowsDefs, rows);
	table.setShowTitlebar(false);
	table.setHorizontalScrollMode(0);
	table.setVerticalScrollMode(0);
	table.setShowGrid(true);
	table.setSelectionMode(0);

	table.getDataArea().setRowHeightFactor(2.0);

	table.setBackground(Color.white);
	table.setBorder(new BorderSingle());
	table.addItemListener(this);

	this.add(table, BorderLayout.CENTER);

    }

    /**
     * alist must not be null, because its length is read directly.
     */
    public void setNewsArticles(NewsArticle[] alist) {

	newsArticles = alist;

	table.removeAllRows();

	for (int i = 0; i < newsArticles.length; i++) {
	    SimpleTableRow row = new SimpleTableRow(new String[] { newsArticles[i].getHeadLine() });
	    rows.addElement(row);
	}

	table.rowsAdded(newsArticles.length);

	table.setColumnWidths(new int[] { NewsConstants.TABLE_WIDTH });

    }

    public void itemStateChanged(ItemEvent e) {
	Object row = e.getItem();
	int location = rows.indexOf(row);

	// A row not found in the vector, a missing array, or a position past the array's end is
	// ignored. An article with a negative news ID opens nothing.
	if ((location > -1) && (newsArticles != null) && (location < newsArticles.length)) {
	    NewsArticle temp = newsArticles[location];
	    if (temp.getNewsID() >= 0) {
		controller.requestReadingView(temp);
	    }
	}
    }

}
