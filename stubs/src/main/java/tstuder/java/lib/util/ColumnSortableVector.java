/* Stand-in for the tstuder table library (stubs/): a Vector of ColumnSortable rows; a Table whose rows are in one
   sorts them when a column title is clicked. */
package tstuder.java.lib.util;

import java.util.Vector;

public class ColumnSortableVector extends Vector
{
    /** Sorts the rows in place by the column (a stable sort); every element must be ColumnSortable. */
    public synchronized void sort(final int column, final boolean ascending)
    {
        sort((a, b) -> {
            int c = ((ColumnSortable) a).compareTo((ColumnSortable) b, column);
            return ascending ? c : -c;
        });
    }
}
