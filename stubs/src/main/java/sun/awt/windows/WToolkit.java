/* Stand-in for the Windows AWT toolkit sun.awt.windows.WToolkit (stubs/): a toolkit that hands every call on to the
   platform's default toolkit, so that subclasses (client.guicomponents.WinJDK118Toolkit) compile and run here. */
package sun.awt.windows;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.im.InputMethodHighlight;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

/**
 * Unlike the JDK's own Windows toolkit, which extends sun.awt.SunToolkit and does its work through
 * native Windows peers, this class extends Toolkit directly and draws nothing itself.
 */
public class WToolkit extends Toolkit
{
    private final Toolkit platform = Toolkit.getDefaultToolkit();

    public void sync() { platform.sync(); }
    public Image createImage(URL url) { return platform.createImage(url); }
    public Image createImage(ImageProducer producer) { return platform.createImage(producer); }
    public Image createImage(byte[] data, int offset, int length) { return platform.createImage(data, offset, length); }
    public Image createImage(String filename) { return platform.createImage(filename); }
    public Image getImage(String filename) { return platform.getImage(filename); }
    public Image getImage(URL url) { return platform.getImage(url); }
    public boolean prepareImage(Image img, int w, int h, ImageObserver o) { return platform.prepareImage(img, w, h, o); }
    public int checkImage(Image img, int w, int h, ImageObserver o) { return platform.checkImage(img, w, h, o); }
    public PrintJob getPrintJob(Frame frame, String title, Properties props) { return platform.getPrintJob(frame, title, props); }
    protected EventQueue getSystemEventQueueImpl() { return platform.getSystemEventQueue(); }
    public Dimension getScreenSize() { return platform.getScreenSize(); }
    public int getScreenResolution() { return platform.getScreenResolution(); }
    public ColorModel getColorModel() { return platform.getColorModel(); }
    @SuppressWarnings("deprecation")
    public String[] getFontList() { return platform.getFontList(); }
    @SuppressWarnings("deprecation")
    public FontMetrics getFontMetrics(Font font) { return platform.getFontMetrics(font); }
    public void beep() { platform.beep(); }
    public Clipboard getSystemClipboard() { return platform.getSystemClipboard(); }
    public boolean isModalityTypeSupported(Dialog.ModalityType t) { return platform.isModalityTypeSupported(t); }
    public boolean isModalExclusionTypeSupported(Dialog.ModalExclusionType t) { return platform.isModalExclusionTypeSupported(t); }
    public Map mapInputMethodHighlight(InputMethodHighlight h) { return platform.mapInputMethodHighlight(h); }
}
