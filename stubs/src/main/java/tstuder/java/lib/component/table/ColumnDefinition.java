/* Stand-in for the tstuder table library (stubs/): a column of a Table: its title, how its title and its cells are
   drawn, and its width (0: a share of the width the fixed columns leave). */
package tstuder.java.lib.component.table;

import tstuder.java.lib.graphics.StringWrapFormatter;

public class ColumnDefinition
{
    String title;
    StringWrapFormatter titleFormatter, cellFormatter;
    int width;

    public ColumnDefinition(String title)
    {
        this(title, new StringWrapFormatter(), new StringWrapFormatter());
    }

    public ColumnDefinition(String title, StringWrapFormatter titleFormatter, StringWrapFormatter cellFormatter)
    {
        this.title = title;
        this.titleFormatter = titleFormatter;
        this.cellFormatter = cellFormatter;
    }

    public void setWidthInPixels(int width)
    {
        this.width = width;
    }
}
