/* Stand-in for the tstuder table library (stubs/): a row that can be ordered by one of its columns. */
package tstuder.java.lib.util;

public interface ColumnSortable
{
    /** Negative, zero or positive as this row comes before, with or after the other by the column. */
    int compareTo(ColumnSortable other, int column);
}
