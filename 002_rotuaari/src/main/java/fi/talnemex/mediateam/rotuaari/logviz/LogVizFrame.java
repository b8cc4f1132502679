/*
 * Builds the main window, with the map image on top and tabbed control panels below, and wires the
 * Go button to a processing pipeline. The pipeline filters the LogFile's users, gathers and
 * filters their sessions and then those sessions' events, and stratifies each set. It then
 * computes statistics per stratum, replots the session strata on the map and writes three
 * statistics tables as comma-separated text to a chosen file or to standard output. The panels
 * hold the settings; the frame only calls them in this fixed order.
 */
package fi.talnemex.mediateam.rotuaari.logviz;

import bsh.util.JConsole;

import fi.talnemex.mediateam.rotuaari.datamodel.Map;
import fi.talnemex.mediateam.rotuaari.logviz.filters.FilterInvalidException;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/*
 * main interface for logviz
 *
 */

public class LogVizFrame extends JFrame {

    private final LogFile _logFile;
    /**
     * Shared between the map label and the Go handler, which clears and replots it on every run.
     */
    private final MapImageIcon _mapImageIcon;

    /**
     * Holds the output-file field and its buttons. The outer frame reads _statsFileTF and attaches
     * the Go listener directly, so only Browse is wired here.
     */
    private class ProcessPanel extends JPanel {

        private final JTextField _statsFileTF = new JTextField(20);
        private final JButton _browse = new JButton("browse...");

        private final JButton _goButton = new JButton("Go!");

        public ProcessPanel() {
            super.setLayout(new FlowLayout());
            super.add(new JLabel("File to save statistics to: "));
            super.add(_statsFileTF);
            super.add(_browse);
            super.add(_goButton);

            _browse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (ae.getSource() != _browse) {
                        throw new IllegalStateException("Unknown event source.");
                    }

                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setDragEnabled(false);
                    fileChooser.setMultiSelectionEnabled(false);
                    // Any result other than approval leaves the text field unchanged.
                    int result = fileChooser.showSaveDialog(_browse);

                    if (result == JFileChooser.APPROVE_OPTION) {
                        File file = fileChooser.getSelectedFile();
                        _statsFileTF.setText(file.toString());
                    }
                }
            });

        }
    }

    public LogVizFrame(LogFile logFile, JConsole console, Map map) {
        super("LogViz for SmartRotuaari");

        _logFile = logFile;

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                // Exits the whole JVM, which also ends the console interpreter.
                System.exit(0);
            }
        });

        // grid of map on top, info on bottom

        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        _mapImageIcon = new MapImageIcon(map);
        pane.setTopComponent(new JLabel(_mapImageIcon));

        /* filters panel */
        final FiltersPanel filtersPanel = new FiltersPanel(logFile.getUserData());

        /* statistics panel */
        final StatisticsPanel statisticsPanel = new StatisticsPanel();

        /* stratifiers */
        final StratifiersPanel stratifiersPanel = new StratifiersPanel();

        /* plotters */
        final PlottersPanel plottersPanel = new PlottersPanel();

        /* process panel */
        final ProcessPanel processPanel = new ProcessPanel();

        /* tabs for the control panels on the bottom */
        final JTabbedPane tabs = new JTabbedPane();
        tabs.add("Filters", new JScrollPane(filtersPanel));
        tabs.add("Stratifiers", new JScrollPane(stratifiersPanel));
        tabs.add("Statistics", new JScrollPane(statisticsPanel));
        tabs.add("Plotters", new JScrollPane(plottersPanel));
        tabs.add("Process", processPanel);
        tabs.add("Console", console);

        // add the actual processor to the go button

        processPanel._goButton.addActionListener(new ActionListener() {
            // Swing delivers this on the event thread, so the window does not respond until the
            // whole pipeline returns.
            public void actionPerformed(ActionEvent ae) {
                System.out.println("Processiong..");

                try {
                    // filter users, sessions and events
                    Set users = filtersPanel.filterUsers();
                    System.out.println(users.size() + " users survived the filters.");

                    // Sessions are gathered from the surviving users, then filtered. The set
                    // removes duplicates by equals.
                    Set sessions = new HashSet();

                    for (Iterator i = users.iterator() ; i.hasNext() ;) {
                       sessions.addAll(((UserData) i.next()).getSessions());
                    }
                    // The return value is not kept. The count printed next is whatever this call
                    // leaves in the set, and events are then drawn only from those sessions.
                    filtersPanel.filterSessions(sessions);

                    System.out.println(sessions.size() + " sessions survived the filters.");

                    Set events = new HashSet();

                    for (Iterator i = sessions.iterator() ; i.hasNext() ;) {
                       events.addAll(((UserData.Session) i.next()).getEvents());
                    }
                    filtersPanel.filterEvents(events);

                    System.out.println(events.size() + " events survived the filters.");

                    // stratify users, sessions and events
                    java.util.Map userStrata = stratifiersPanel.stratifyUsers(users);
                    // Each stratifier result maps a stratum name to a subset; the plotting loop
                    // below casts keys to String and values to Set.
                    java.util.Map sessionStrata = stratifiersPanel.stratifySessions(sessions);
                    java.util.Map eventStrata = stratifiersPanel.stratifyEvents(events);

                    // calculate statistics on users, sessions and events
                    java.util.Map userStats = statisticsPanel.calculateUserStatistics(userStrata);
                    // Each statistics map is read by writeStatisticsTable as statistic name, then
                    // stratum, then column, then value.
                    java.util.Map sessionStats = statisticsPanel.calculateSessionStatistics(sessionStrata);
                    java.util.Map eventStats = statisticsPanel.calculateEventStatistics(eventStrata);

                    // plot data on world map
                    _mapImageIcon.clearData();

                    // Old plots are cleared first, so each run shows only the current session
                    // strata, with one plotSessions call per stratum name.
                    for (Iterator i = sessionStrata.entrySet().iterator() ; i.hasNext() ;) {
                        java.util.Map.Entry entry = (java.util.Map.Entry) i.next();
                        plottersPanel.plotSessions((String) entry.getKey(), _mapImageIcon, (Set) entry.getValue());
                    }

                    // write everything out to a file
                    String filename = processPanel._statsFileTF.getText();
                    // An empty field selects standard output.
                    boolean console = (filename.length() == 0);

                    BufferedWriter writer;

                    if (console) {
                        System.out.println("No filename given.  Falling back on standard out.");
                        writer = new BufferedWriter(new OutputStreamWriter(System.out));
                    }
                    else {
                        writer = new BufferedWriter(new FileWriter(filename));
                    }

                    try {
                    writer.write("User-Oriented Statistics");
                    writer.newLine();
                    writeStatisticsTable(userStats, writer);
                    writer.newLine();
                    writer.write("Session-Oriented Statistics");
                    writer.newLine();
                    writeStatisticsTable(sessionStats, writer);
                    writer.newLine();
                    writer.write("Event-Oriented Statistics");
                    writer.newLine();
                    writeStatisticsTable(eventStats, writer);
                    writer.newLine();
                    }
                    finally {
                        if (console) {
                            // Standard output is only flushed, never closed, so later console
                            // printing keeps working; a file writer is closed even when writing
                            // fails.
                            writer.flush();
                        }
                        else {
                            writer.close();
                        }
                    }

                    // Repaints so that the replotted map icon is drawn.
                    LogVizFrame.this.repaint();
                }
                catch (FilterInvalidException fie) {
                }
                catch (IOException ioe) {
                    // Only write failures get a dialog. An invalid filter ends processing before
                    // any output, leaving just the final console line.
                    JOptionPane.showMessageDialog(LogVizFrame.this, "Could not write to file " + processPanel._statsFileTF.getText() + ": " + ioe, "Error Writing to File", JOptionPane.ERROR_MESSAGE);
                }

                System.out.println("..done processing.");
            }
        });

        // add the tabbed pane in to the control area

        pane.setBottomComponent(tabs);

        this.getContentPane().add(pane);
        this.pack();
        this.setVisible(true);
    }

    /**
     * Writes each statistic as a block: a header line with the quoted statistic name and the
     * sorted column keys of its first stratum, then one line per stratum with its quoted key and
     * values in that column order, then a blank line. For example, strata A {n=3, mean=2.0} and B
     * {n=1} give '"stat",mean,n', '"A",2.0,3' and '"B",null,1'.
     */
    private void writeStatisticsTable(java.util.Map statistics, BufferedWriter writer) throws IOException {
        for (Iterator i = statistics.entrySet().iterator() ; i.hasNext() ;) {
            java.util.Map.Entry stat = (java.util.Map.Entry) i.next();
            String statisticName = (String) stat.getKey();
            writer.write(new StringBuffer().append('"').append(statisticName).append('"').toString());

            List columns = null;

            for (Iterator j = ((java.util.Map) stat.getValue()).entrySet().iterator() ; j.hasNext() ;) {
                java.util.Map.Entry stratum = (java.util.Map.Entry) j.next();
                java.util.Map data = (java.util.Map) stratum.getValue();

                // Columns come from the first stratum only: a later stratum missing a key prints
                // null, and keys it adds are not written. The keys must be mutually comparable for
                // the sort.
                if (columns == null) {
                    columns = new ArrayList();
                    columns.addAll(data.keySet());
                    Collections.sort(columns);

                    for (Iterator k = columns.iterator() ; k.hasNext() ;) {
                       writer.write("," + k.next());
                    }

                    writer.newLine();
                }

                writer.write(new StringBuffer().append('"').append(stratum.getKey().toString()).append('"').toString());

                for (Iterator k = columns.iterator() ; k.hasNext() ;) {
                    writer.write("," + data.get(k.next()));
                }

                writer.newLine();
            }

            writer.newLine();
        }
    }

}
