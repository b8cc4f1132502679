/* Stand-in for the tstuder table library (stubs/): an AWT table of rows (TableRow) under a titlebar of column
   titles (ColumnDefinition). The table works on the caller's Vector of rows itself: whoever changes the Vector tells
   the table with rowsAdded/rowsInserted/rowsRemoved/rowsUpdated. A press on a row selects it (selection mode 0: one
   row; else a press toggles the row) and sends an ItemEvent SELECTED or DESELECTED with the row as its item;
   select() from code sends none. The selection follows the row objects, so it survives sorting. Scroll modes:
   0 no scrollbar, 1 a scrollbar when the rows or columns do not fit. Layout and preferred size (asked under the AWT
   tree lock) read the rows as last told, never the Vector: a caller may hold its lock while it tells the table. */
package tstuder.java.lib.component.table;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import tstuder.java.lib.graphics.BorderSingle;
import tstuder.java.lib.util.ColumnSortableVector;

public class Table extends Panel implements ItemSelectable
{
    final Vector columns;
    private Vector rows;
    private volatile Object[] told;
    private final Vector selected = new Vector();
    private final Vector itemListeners = new Vector();
    private final Titlebar titlebar = new Titlebar(this);
    private final DataArea dataArea = new DataArea();
    private Scrollbar vbar, hbar;
    private BorderSingle border;
    private int selectionMode, hScrollMode, vScrollMode;
    private boolean showTitlebar = true, showGrid;
    private int firstRow, sortColumn = -1;
    private boolean ascending;
    int xOffset;

    public Table(Vector columns, Vector rows)
    {
        this.columns = columns;
        this.rows = rows;
        told = rows.toArray();
        setLayout(null);
        add(titlebar);
        add(dataArea);
    }

    public void addNotify()
    {
        if (vbar == null)
        {
            vbar = new Scrollbar(Scrollbar.VERTICAL);
            hbar = new Scrollbar(Scrollbar.HORIZONTAL);
            vbar.addAdjustmentListener(e -> { firstRow = e.getValue(); dataArea.repaint(); });
            hbar.addAdjustmentListener(e -> { xOffset = e.getValue(); titlebar.repaint(); dataArea.repaint(); });
            add(vbar);
            add(hbar);
        }
        super.addNotify();
    }

    public Titlebar getTitlebar() { return titlebar; }

    public DataArea getDataArea() { return dataArea; }

    public Vector getRows() { return rows; }

    public void setSelectionMode(int mode) { selectionMode = mode; }

    public void setHorizontalScrollMode(int mode) { hScrollMode = mode; rowsChanged(); }

    public void setVerticalScrollMode(int mode) { vScrollMode = mode; rowsChanged(); }

    public void setShowTitlebar(boolean show) { showTitlebar = show; rowsChanged(); }

    public void setShowGrid(boolean show) { showGrid = show; dataArea.repaint(); }

    public void setBorder(BorderSingle border) { this.border = border; rowsChanged(); }

    public void setColumnWidths(int[] widths)
    {
        for (int i = 0; i < widths.length && i < columns.size(); i++)
            ((ColumnDefinition) columns.elementAt(i)).width = widths[i];
        rowsChanged();
    }

    public Insets getInsets()
    {
        return border != null ? border.getInsets() : new Insets(0, 0, 0, 0);
    }

    public void paint(Graphics g)
    {
        if (border != null)
            border.paint(g, getWidth(), getHeight());
        super.paint(g);
    }

    /** Room for the titles and all rows; each column as set or as wide as its widest text. */
    public Dimension getPreferredSize()
    {
        Insets in = getInsets();
        Font font = getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
        FontMetrics fm = getFontMetrics(font);
        int w = 0;
        Object[] rows = told;
        for (int c = 0; c < columns.size(); c++)
        {
            ColumnDefinition cd = (ColumnDefinition) columns.elementAt(c);
            int cw = fm.stringWidth(cd.title);
            for (int r = 0; r < rows.length; r++)
            {
                String[] strings = ((TableRow) rows[r]).getStrings();
                if (c < strings.length && strings[c] != null)
                    cw = Math.max(cw, fm.stringWidth(strings[c]));
            }
            w += cd.width > 0 ? cd.width : cw + 8;
        }
        return new Dimension(w + in.left + in.right + (vScrollMode == 1 ? 16 : 0), (showTitlebar ? rowHeight(1.0) : 0)
            + Math.max(1, rows.length) * dataArea.rowHeight() + in.top + in.bottom);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(40, (showTitlebar ? rowHeight(1.0) : 0) + dataArea.rowHeight());
    }

    public void setRows(Vector rows)
    {
        this.rows = rows;
        rowsChanged();
    }

    public void addRow(TableRow row)
    {
        rows.addElement(row);
        rowsChanged();
    }

    public void removeAllRows()
    {
        rows.removeAllElements();
        rowsChanged();
    }

    public void removeSelectedRows()
    {
        synchronized (rows)
        {
            for (int i = 0; i < selected.size(); i++)
                rows.removeElement(selected.elementAt(i));
        }
        rowsChanged();
    }

    public void rowsAdded(int count) { rowsChanged(); }

    public void rowsInserted(int index, int count) { rowsChanged(); }

    public void rowsRemoved(int index, int count) { rowsChanged(); }

    public void rowsUpdated(int index, int count) { rowsChanged(); }

    public Object getSelectedObject()
    {
        int i = getSelectedIndex();
        return i < 0 ? null : rows.elementAt(i);
    }

    /** The index of the first selected row, or -1. */
    public int getSelectedIndex()
    {
        synchronized (rows)
        {
            for (int i = 0; i < rows.size(); i++)
                if (selected.contains(rows.elementAt(i)))
                    return i;
        }
        return -1;
    }

    public Object[] getSelectedObjects()
    {
        return selected.toArray();
    }

    public boolean isSelected(int index)
    {
        return index >= 0 && index < rows.size() && selected.contains(rows.elementAt(index));
    }

    /** Selects or deselects the row at the index (an index out of range changes nothing). */
    public void select(int index, boolean select)
    {
        if (index < 0 || index >= rows.size())
            return;
        Object row = rows.elementAt(index);
        if (select && selectionMode == 0)
            selected.removeAllElements();
        if (select && !selected.contains(row))
            selected.addElement(row);
        else if (!select)
            selected.removeElement(row);
        dataArea.repaint();
    }

    public void addItemListener(ItemListener l) { itemListeners.addElement(l); }

    public void removeItemListener(ItemListener l) { itemListeners.removeElement(l); }

    /** Sorts the rows by the column when they are sortable; again by the same column reverses the order. */
    void sortByColumn(int column)
    {
        if (!(rows instanceof ColumnSortableVector) || column < 0)
            return;
        ascending = column != sortColumn || !ascending;
        sortColumn = column;
        ((ColumnSortableVector) rows).sort(column, ascending);
        dataArea.repaint();
    }

    /** The column under x (titlebar or data area pixels), or -1. */
    int columnAt(int x)
    {
        int[] widths = columnWidths();
        x += xOffset;
        for (int i = 0; i < widths.length; i++)
        {
            if (x < widths[i])
                return i;
            x -= widths[i];
        }
        return -1;
    }

    /** Set widths as given; the other columns share what the data area has left. */
    int[] columnWidths()
    {
        int[] widths = new int[columns.size()];
        int free = dataArea.getWidth(), open = 0;
        for (int i = 0; i < widths.length; i++)
        {
            widths[i] = ((ColumnDefinition) columns.elementAt(i)).width;
            free -= widths[i];
            if (widths[i] <= 0)
                open++;
        }
        for (int i = 0; i < widths.length; i++)
            if (widths[i] <= 0)
                widths[i] = Math.max(free / open, 20);
        return widths;
    }

    int rowHeight(double factor)
    {
        Font font = getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
        return (int) ((getFontMetrics(font).getHeight() + 4) * factor);
    }

    private void rowsChanged()
    {
        synchronized (rows)
        {
            for (int i = selected.size() - 1; i >= 0; i--)
                if (!rows.contains(selected.elementAt(i)))
                    selected.removeElementAt(i);
            told = rows.toArray();
        }
        doLayout();
        titlebar.repaint();
        dataArea.repaint();
    }

    public void doLayout()
    {
        Insets in = getInsets();
        int w = getWidth() - in.left - in.right, h = getHeight() - in.top - in.bottom;
        int th = showTitlebar ? rowHeight(1.0) : 0, sb = 16;
        int total = 0;
        for (int i = 0; i < columns.size(); i++)
            total += Math.max(((ColumnDefinition) columns.elementAt(i)).width, 20);
        boolean needH = hbar != null && hScrollMode == 1 && total > w;
        int visibleRows = Math.max(1, (h - th - (needH ? sb : 0)) / dataArea.rowHeight());
        boolean needV = vbar != null && vScrollMode == 1 && told.length > visibleRows;
        int dw = Math.max(0, w - (needV ? sb : 0)), dh = Math.max(0, h - th - (needH ? sb : 0));
        titlebar.setVisible(showTitlebar);
        titlebar.setBounds(in.left, in.top, dw, th);
        dataArea.setBounds(in.left, in.top + th, dw, dh);
        firstRow = needV ? Math.max(0, Math.min(firstRow, told.length - visibleRows)) : 0;
        if (!needH)
            xOffset = 0;
        if (vbar != null)
        {
            vbar.setVisible(needV);
            vbar.setBounds(in.left + dw, in.top, sb, h - (needH ? sb : 0));
            vbar.setValues(firstRow, visibleRows, 0, Math.max(told.length, visibleRows));
            hbar.setVisible(needH);
            hbar.setBounds(in.left, in.top + h - sb, dw, sb);
            hbar.setValues(xOffset, dw, 0, Math.max(total, dw));
        }
    }

    /** The rows below the titlebar. */
    public class DataArea extends Canvas
    {
        private double rowHeightFactor = 1.0;

        DataArea()
        {
            addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    pressed(firstRow + e.getY() / rowHeight());
                }
            });
        }

        public void setRowHeightFactor(double factor)
        {
            rowHeightFactor = factor;
            rowsChanged();
        }

        int rowHeight()
        {
            return Table.this.rowHeight(rowHeightFactor);
        }

        private void pressed(int index)
        {
            if (index >= rows.size())
                return;
            boolean select = selectionMode == 0 || !isSelected(index);
            select(index, select);
            ItemEvent event = new ItemEvent(Table.this, ItemEvent.ITEM_STATE_CHANGED, rows.elementAt(index),
                select ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
            Object[] listeners = itemListeners.toArray();
            for (int i = 0; i < listeners.length; i++)
                ((ItemListener) listeners[i]).itemStateChanged(event);
        }

        public void update(Graphics g)
        {
            paint(g);
        }

        public void paint(Graphics g)
        {
            g.setColor(Table.this.isBackgroundSet() ? Table.this.getBackground() : Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            int[] widths = columnWidths();
            int rh = rowHeight();
            synchronized (rows)
            {
                for (int r = firstRow, y = 0; r < rows.size() && y < getHeight(); r++, y += rh)
                {
                    TableRow row = (TableRow) rows.elementAt(r);
                    boolean sel = selected.contains(row);
                    if (sel)
                    {
                        g.setColor(SystemColor.textHighlight);
                        g.fillRect(0, y, getWidth(), rh);
                    }
                    String[] strings = row.getStrings();
                    for (int c = 0, x = -xOffset; c < widths.length; x += widths[c], c++)
                    {
                        g.setColor(sel ? SystemColor.textHighlightText
                            : row.getForeground() != null ? row.getForeground() : getForeground());
                        if (c < strings.length)
                            ((ColumnDefinition) columns.elementAt(c)).cellFormatter.draw(g, strings[c], x + 2, y,
                                widths[c] - 4, rh);
                        if (showGrid)
                        {
                            g.setColor(Color.lightGray);
                            g.drawLine(x + widths[c] - 1, y, x + widths[c] - 1, y + rh);
                        }
                    }
                    if (showGrid)
                    {
                        g.setColor(Color.lightGray);
                        g.drawLine(0, y + rh - 1, getWidth(), y + rh - 1);
                    }
                }
            }
        }
    }
}
