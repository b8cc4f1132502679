/*
 * Optional setting for picking several entries from a list built from the given data: a check box,
 * a scrollable JList, a suffix label and two buttons. Flip Selection inverts the selection of each
 * row. Load reads a text file of names, selects every row whose toString text equals a line in the
 * file, and warns about lines that match no row. getSelectedValues returns the current selection,
 * whether it was made by hand or from a file.
 */
package fi.talnemex.mediateam.rotuaari.logviz.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class ListControl extends AbstractControl {
    /**
     * Rows visible before scrolling when the shorter constructor is used.
     */
    private static final int DEFAULT_ROWS = 4;
    private final JList _list;
    private final JButton _flipButton = new JButton("Flip Selection");
    private final JButton _loadButton = new JButton("Load...");

    public ListControl(String prefix, String suffix, List data) {
        this(prefix, suffix, data, DEFAULT_ROWS);
    }
    
    public ListControl(String prefix, String suffix, List data, int rows) {
        // The list is built from an array copy of data, so later changes to the List do not show
        // up.
        _list = new JList(data.toArray());
        _list.setVisibleRowCount(rows);
        
        _flipButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                if (ae.getSource() != _flipButton)
                    throw new IllegalStateException("Unknown event source!");
                // Toggles each row one index at a time; for example, with rows 0 and 2 of four
                // selected, rows 1 and 3 end up selected.
                final ListSelectionModel sel = _list.getSelectionModel();
                for (int i = 0; i < _list.getModel().getSize(); i++) {
                    if (sel.isSelectedIndex(i))
                        sel.removeSelectionInterval(i, i);
                    else {
                        sel.addSelectionInterval(i, i);
                    }
                }
            }
        });
        
        _loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                if (ae.getSource() != _loadButton)
                    throw new IllegalStateException("Unknown event source!");
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setDragEnabled(false);
                fileChooser.setMultiSelectionEnabled(false);
                
                int result = fileChooser.showOpenDialog(_loadButton);
                StringBuffer errors = new StringBuffer();
                // Only an approved choice reads a file; cancelling leaves the selection unchanged
                // and shows no dialog.
                if (result == JFileChooser.APPROVE_OPTION) {
                    try {
                        File file = fileChooser.getSelectedFile();
                        BufferedReader reader = new BufferedReader(new FileReader(file));
                        final ListSelectionModel sel = _list.getSelectionModel();
                        final ListModel model = _list.getModel();
                        
                        // Read and record what's listed in the file, ignoring empty lines
                        Set fileContents = new HashSet();
                        try {
                            // Reads until ready() reports no buffered input. Each non-empty line
                            // is stored once, so duplicate lines count as one entry, and lines are
                            // compared exactly, with no trimming.
                            while (reader.ready()) {
                                String line = reader.readLine();
                                if (line.length() > 0) fileContents.add(line);
                            }
                        } finally {
                            reader.close();
                        }

                        // Search list for each file entry and select elements where found
                        // Also remove entries from the set (so that it can be used for
                        // determining which file entries were not found)
                        for (int i=0; i < model.getSize(); i++) {
                            String element = model.getElementAt(i).toString();
                            if (fileContents.contains(element)) {
                                _list.addSelectionInterval(i,i);
                                fileContents.remove(element);
                            }
                        }
                        
                        // Error reporting for unmatching lines
                        List remains = new ArrayList(fileContents);
                        // Sorted so that the warning lists unmatched lines alphabetically, one per
                        // line.
                        Collections.sort(remains);
                        for (Iterator i = remains.iterator(); i.hasNext(); ) {
                            errors.append("'" + i.next() + "' in file but not found in list.\n");
                        }
                    } catch (IOException ioe) {
                        // Matching starts only after the whole file is read, so a failure to open
                        // or read it selects no rows.
                        JOptionPane.showMessageDialog(
                                _loadButton, 
                                "Error opening or reading from file: " + ioe,
                                "Error loading list from File",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                // Non-empty only when a file was read and some of its lines matched no row.
                if (errors.length() > 0) {
                    JOptionPane.showMessageDialog(_loadButton, errors.toString(),
                            "Unknown Lines in File",
                            JOptionPane.WARNING_MESSAGE);
                    
                }
            }
        });
                
        // Add order fixes the layout after the check box: list, suffix, then the two buttons, all
        // toggled by the box.
        super.setCheckBoxLabel(prefix);
        super.add(new JScrollPane(_list));
        super.add(new JLabel(suffix));
        super.add(_flipButton);
        super.add(_loadButton);
    }
    
    public Object[] getSelectedValues() { return _list.getSelectedValues(); }
}
