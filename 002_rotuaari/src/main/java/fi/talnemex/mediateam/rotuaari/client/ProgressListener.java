package fi.talnemex.mediateam.rotuaari.client;

public interface ProgressListener {
	
	/** Sets the current and the maximum progress */
	public void setProgress(int current, int maximum);
	
	/** Sets a proper progress message */
	public void setProgressMessage(String s);
	
	/** Sets the title of the progress monitor */
	public void setTitle(String s);
}
