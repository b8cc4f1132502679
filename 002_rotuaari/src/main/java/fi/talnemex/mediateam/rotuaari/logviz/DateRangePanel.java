/*
 * Builds a one-row Swing panel of the form "prefix [start] infix [end] suffix", where both fields
 * show and parse dates through one shared minute-precision format. The shorter constructors fill
 * in the default labels and/or a default range and then delegate to the five-argument constructor.
 */
package fi.talnemex.mediateam.rotuaari.logviz;

import java.awt.FlowLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label-filled component that allows picking a range of time to narrow the results.
 * 
 */
public class DateRangePanel extends JPanel {
    private static final String DEFAULT_PREFIX = "Start at: ";
    private static final String DEFAULT_INFIX = " End at: ";
    private static final String DEFAULT_SUFFIX = "";

    /**
     * Shared by every panel; seconds and milliseconds are dropped when a date is shown.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    private final JFormattedTextField afterDateField;
    private final JFormattedTextField beforeDateField;
    
    public DateRangePanel() {
        this(DEFAULT_PREFIX, DEFAULT_INFIX, DEFAULT_SUFFIX);
    }
    
    public DateRangePanel(String prefix, String infix, String suffix) {
        // The default range runs from the epoch to the moment this panel is built.
        this(prefix, infix, suffix, new Date(0), new Date());
    }
    
    public DateRangePanel(Date start, Date end) {
        this(DEFAULT_PREFIX, DEFAULT_INFIX, DEFAULT_SUFFIX, start, end);
    }
    
    public DateRangePanel(String prefix, String infix, String suffix, Date start, Date end) {
        // Left-aligned flow keeps the pieces in the order they are added below.
        super.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        afterDateField = new JFormattedTextField(DATE_FORMAT);
        beforeDateField = new JFormattedTextField(DATE_FORMAT);
        
        // Both fields start with the formatted start and end dates.
        afterDateField.setText(DATE_FORMAT.format(start));
        beforeDateField.setText(DATE_FORMAT.format(end));
        
        afterDateField.setColumns(12);
        beforeDateField.setColumns(12);
        
        // The add order sets the reading order: the prefix label, start field, infix label, end
        // field, then the suffix label.
        add(new JLabel(prefix));
        add(afterDateField);
        add(new JLabel(infix));
        add(beforeDateField);
        add(new JLabel(suffix));
    }
}
