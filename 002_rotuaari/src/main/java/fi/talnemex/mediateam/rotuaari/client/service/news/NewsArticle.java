package fi.talnemex.mediateam.rotuaari.client.service.news;

/**
 * A news article with its ID, headline and article text.
 **/

public class NewsArticle {

    /**
     * Stays -1 until set; NewsBrowsingView opens nothing for an article with a negative ID.
     */
    private int newsID = -1;

    private String headLine = null;

    private String article = null;

    public NewsArticle(int newsID, String headLine) {
	this.newsID = newsID;
	this.headLine = headLine;
    }

    public int getNewsID() {
	return newsID;
    }

    public void setNewsID(int newsID) {
	this.newsID = newsID;
    }

    public String getHeadLine() {
	return headLine;
    }

    public void setHeadLine(String headLine) {
	this.headLine = headLine;
    }

    public String getArticle() {
	return article;
    }

    public void setArticle(String arcticle) {
	this.article = arcticle;
    }

    /**
     * two articles are equal when their news IDs match.
     */
    public boolean equals(Object obj) {
	// A null or non-NewsArticle argument throws inside the try and yields false. Headline and text
	// are not compared.
	try {
	    if (newsID != ((NewsArticle) obj).getNewsID()) {
		return false;
	    } else {
		return true;
	    }
	} catch (Exception ex) {
	    return false;
	}
    }

}
