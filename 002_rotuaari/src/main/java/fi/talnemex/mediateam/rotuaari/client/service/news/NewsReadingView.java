/*
 * Shows the full text of one article in a vertically scrolling text area. setNewsArticle replaces
 * the text, and a null article leaves the previous text in place.
 */
package fi.talnemex.mediateam.rotuaari.client.service.news;

import java.awt.BorderLayout;
import java.awt.TextArea;

public class NewsReadingView extends NewsView {
	
	private TextArea textArea = null;
	
	public NewsReadingView(NewsServiceController controller) {
		super(controller);
		this.setLayout(new BorderLayout());
		
		TextArea ta = textArea; // unused, the field is replaced below
		textArea = new TextArea("", 13, 31, TextArea.SCROLLBARS_VERTICAL_ONLY);
		this.add(textArea,BorderLayout.CENTER);
	}
	
	public void setNewsArticle(NewsArticle a){
		if (a != null){
			textArea.setText(a.getArticle());
		}		
	}
}
