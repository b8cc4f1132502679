/* Stand-in for the tstuder table library (stubs/): a one-pixel line round a component, in a dark grey. */
package tstuder.java.lib.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

public class BorderSingle
{
    public Insets getInsets()
    {
        return new Insets(1, 1, 1, 1);
    }

    public void paint(Graphics g, int width, int height)
    {
        g.setColor(Color.darkGray);
        g.drawRect(0, 0, width - 1, height - 1);
    }
}
