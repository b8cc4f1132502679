/* Stand-in for the tstuder table library (stubs/): one row of a Table, a string for each column. */
package tstuder.java.lib.component.table;

import java.awt.Color;

public interface TableRow
{
    String[] getStrings();

    /** The colour of the row's text, or null for the table's own. */
    Color getForeground();
}
