package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;

import sun.awt.image.FileImageSource;
import sun.awt.image.URLImageSource;
import sun.awt.windows.WToolkit;

/*
    A toolkit that caches the images it creates, keyed by
    URL or file name.
*/
public class WinJDK118Toolkit extends WToolkit
{
    /**
     * One lock and one table serve all instances. Keys are URLs or file name strings, so the same
     * image reached both ways is cached twice.
     */
    private static Object lock  = new Object();		// sync lock
    private static Hashtable imgHash = new Hashtable();   // hash image

    static Image getImageFromHash (Toolkit tk, URL url) {

	synchronized (lock) {

	    // The permission check runs on every call, cache hits included, before any lookup.
	    SecurityManager sm = System.getSecurityManager();
	    if (sm != null) {
		sm.checkConnect(url.getHost(), url.getPort());
	    }

	    Image   img = (Image) imgHash.get (url);
	    if (img == null) {
		// If creation fails, nothing is cached and null is returned, so the next call tries again.
		try {
			img = tk.createImage (new URLImageSource (url));
			imgHash.put(url, img);
		    }
			    catch (Exception e) {
		    }
	    }
	    return (img);
	}
    }

    static Image getImageFromHash (Toolkit tk, String filename) {
	synchronized (lock) {

	    SecurityManager sm = System.getSecurityManager();
	    if (sm != null) {
		sm.checkRead(filename);
	    }

		Image   img = (Image) imgHash.get (filename);
		if (img == null) {
			try {
				img = tk.createImage (new FileImageSource(filename));
				imgHash.put(filename, img);
			}
			catch (Exception e) {
			}   
		}
		return (img);
	}
    }
    //--------------------------------------------------------------------------
    // Get an Image given by a filename. If the image is already in our cache,
    // then the one in the cache is returned, otherwise it is created by this
    // toolkit and then added to the cache and returned to the caller.
    //--------------------------------------------------------------------------
    public Image getImage (String fname) {
	return (getImageFromHash(this,fname));
    }
    //--------------------------------------------------------------------------
    // Get an Image given by a URL. If the image is already in our cache,
    // then the one in the cache is returned, otherwise it is created by this
    // toolkit and then added to the cache and returned to the caller.
    //--------------------------------------------------------------------------
    public Image getImage (URL url) {
	return (getImageFromHash(this,url));		// return image from cache (or toolkit)
    }
    //--------------------------------------------------------------------------
    // Allows flushing of an image from the cache
    //--------------------------------------------------------------------------
    public static Object removeImageFromCache (URL url) {
	synchronized (lock) {
	    return (imgHash.remove (url));
	}
    }
    //--------------------------------------------------------------------------
    // Allows flushing of an image from the cache
    //--------------------------------------------------------------------------
    public static Object removeImageFromCache (String fname) {
	synchronized (lock) {
	    return (imgHash.remove (fname));
	}
    }
}
