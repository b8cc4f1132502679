/* Stand-in for the tstuder table library (stubs/): a row holding its strings (the same array, not a copy) and its
   own text colour. */
package tstuder.java.lib.component.table;

import java.awt.Color;

public class SimpleTableRow implements TableRow
{
    private String[] strings;
    private Color foreground;

    public SimpleTableRow(String[] strings)
    {
        this.strings = strings;
    }

    public String[] getStrings() { return strings; }

    public Color getForeground() { return foreground; }

    public void setForeground(Color foreground) { this.foreground = foreground; }
}
