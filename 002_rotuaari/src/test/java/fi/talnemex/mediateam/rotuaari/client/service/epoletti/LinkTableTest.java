package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.Test;

import tstuder.java.lib.component.table.ColumnDefinition;
import tstuder.java.lib.component.table.SimpleSortableTableRow;
import tstuder.java.lib.component.table.Table;
import tstuder.java.lib.util.ColumnSortableVector;

/** The ePoletti link table as StandardView builds it: sort by the title, pick a link, its URL. */
public class LinkTableTest
{
    private static void press(Component c, int y)
    {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, y, 1, false));
    }

    @Test
    public void sortAndSelectLink()
    {
        URLContainer urlCont = new URLContainer();
        Vector columns = new Vector();
        columns.addElement(new ColumnDefinition("ePolet Links"));
        Vector rows = new ColumnSortableVector();
        urlCont.getNames(rows);
        Table linktable = new Table(columns, rows);
        linktable.setSelectionMode(0);
        linktable.setVerticalScrollMode(1);
        linktable.setSize(240, 200);
        linktable.doLayout();
        final Vector events = new Vector();
        linktable.addItemListener(e -> events.addElement(e));

        press(linktable.getTitlebar(), 5);
        assertEquals("ePoletti News", ((SimpleSortableTableRow) rows.elementAt(0)).getStrings()[0]);
        press(linktable.getTitlebar(), 5);
        assertEquals("SmartRotuaari Store [videos, audios]", ((SimpleSortableTableRow) rows.elementAt(0)).getStrings()[0]);

        press(linktable.getDataArea(), 1);
        SimpleSortableTableRow row = (SimpleSortableTableRow) linktable.getSelectedObject();
        assertEquals("http://store.epayment.example", urlCont.getValue(row.getStrings()[0]));
        assertEquals(1, events.size());
        assertEquals(ItemEvent.SELECTED, ((ItemEvent) events.elementAt(0)).getStateChange());
        assertEquals(row, ((ItemEvent) events.elementAt(0)).getItem());

        // the selection follows its row through a new sort
        press(linktable.getTitlebar(), 5);
        assertEquals(3, linktable.getSelectedIndex());
        linktable.select(linktable.getSelectedIndex(), false);
        assertEquals(null, linktable.getSelectedObject());
    }
}
