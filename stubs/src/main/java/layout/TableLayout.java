/* Stand-in for the old package name of TableLayout (layout.TableLayout): the logviz panels import it under that
 * name; the real layout manager is info.clearthought.layout.TableLayout (tablelayout:TableLayout), this only
 * hands on to it. */
package layout;

public class TableLayout extends info.clearthought.layout.TableLayout {

    public TableLayout(double[][] size) {
        super(size);
    }
}
