/* Stand-in for the tstuder table library (stubs/): the row of column titles above a Table. A click on a title
   sorts the rows by that column when they are in a ColumnSortableVector (a second click reverses the order). */
package tstuder.java.lib.component.table;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class Titlebar extends Canvas
{
    private static Color defaultBackground = Color.lightGray;

    private final Table table;

    Titlebar(Table table)
    {
        this.table = table;
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                Titlebar.this.table.sortByColumn(Titlebar.this.table.columnAt(e.getX()));
            }
        });
    }

    /** The background of every titlebar whose own background is not set. */
    public static void setDefaultBackground(Color color)
    {
        defaultBackground = color;
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g)
    {
        g.setColor(isBackgroundSet() ? getBackground() : defaultBackground);
        g.fillRect(0, 0, getWidth(), getHeight());
        int[] widths = table.columnWidths();
        int x = -table.xOffset;
        for (int i = 0; i < widths.length; i++)
        {
            ColumnDefinition cd = (ColumnDefinition) table.columns.elementAt(i);
            g.setColor(table.getForeground());
            cd.titleFormatter.draw(g, cd.title, x + 2, 0, widths[i] - 4, getHeight());
            x += widths[i];
            g.setColor(Color.gray);
            g.drawLine(x - 1, 0, x - 1, getHeight());
        }
        g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
    }
}
