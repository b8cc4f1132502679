/*
 * Optional setting with a free-text field between the labelled check box and a suffix label;
 * getValue returns the raw text whether or not the box is checked.
 */
package fi.talnemex.mediateam.rotuaari.logviz.controls;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class TextControl extends AbstractControl {
    /**
     * Field width in columns used by the shorter constructor.
     */
    private static final int DEFAULT_COLUMNS = 20;
    private final JTextField _field;

    public TextControl(String prefix, String suffix, String initialValue) {
        this(prefix, suffix, initialValue, DEFAULT_COLUMNS);
    }
    
    public TextControl(String prefix, String suffix, String initialValue, int columns) {
        _field = new JTextField(initialValue, columns);
        super.setCheckBoxLabel(prefix);
        super.add(_field);
        super.add(new JLabel(suffix));
    }
    
    public String getValue() { return _field.getText(); }
}
