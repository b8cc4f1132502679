/* Stand-in for the tstuder table library (stubs/): a row that sorts by the text of a column, in the order of the
   default locale. */
package tstuder.java.lib.component.table;

import java.text.Collator;

import tstuder.java.lib.util.ColumnSortable;

public class SimpleSortableTableRow extends SimpleTableRow implements ColumnSortable
{
    public SimpleSortableTableRow(String[] strings)
    {
        super(strings);
    }

    public int compareTo(ColumnSortable other, int column)
    {
        String[] a = getStrings(), b = ((TableRow) other).getStrings();
        return Collator.getInstance().compare(column < a.length ? a[column] : "", column < b.length ? b[column] : "");
    }
}
