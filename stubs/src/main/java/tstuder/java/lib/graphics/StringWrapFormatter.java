/* Stand-in for the tstuder table library (stubs/): draws a string in a cell, on one line (the default) or wrapped at
   spaces onto as many lines as the cell holds. */
package tstuder.java.lib.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;

public class StringWrapFormatter
{
    private boolean wrap;

    public void setWrapEnabled(boolean wrap)
    {
        this.wrap = wrap;
    }

    /** Draws s inside the box (x, y, w, h), clipped to it, centred vertically. */
    public void draw(Graphics g, String s, int x, int y, int w, int h)
    {
        if (s == null)
            return;
        Graphics c = g.create(x, y, w, h);
        FontMetrics fm = c.getFontMetrics();
        java.util.Vector lines = new java.util.Vector();
        String rest = s;
        while (wrap && fm.stringWidth(rest) > w && lines.size() + 1 < h / fm.getHeight())
        {
            int cut = rest.lastIndexOf(' ');
            while (cut > 0 && fm.stringWidth(rest.substring(0, cut)) > w)
                cut = rest.lastIndexOf(' ', cut - 1);
            if (cut <= 0)
                break;
            lines.addElement(rest.substring(0, cut));
            rest = rest.substring(cut + 1);
        }
        lines.addElement(rest);
        int top = (h - lines.size() * fm.getHeight()) / 2 + fm.getAscent();
        for (int i = 0; i < lines.size(); i++)
            c.drawString((String) lines.elementAt(i), 0, top + i * fm.getHeight());
        c.dispose();
    }
}
