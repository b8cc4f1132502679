/*
 * Radio-group form of the text setting: a labelled radio button, a text field and a suffix label,
 * where selecting another button in the same group disables the field. getValue returns the text
 * regardless of selection.
 */
package fi.talnemex.mediateam.rotuaari.logviz.controls;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TextRadioControl extends AbstractRadioControl {
    private static final int DEFAULT_COLUMNS = 20;
    private final JTextField _field;
    
    public TextRadioControl(ButtonGroup buttonGroup, String prefix, String suffix, String initialValue) {
        this(buttonGroup, prefix, suffix, initialValue, DEFAULT_COLUMNS);
    }
    
    public TextRadioControl(ButtonGroup buttonGroup, String prefix, String suffix, String initialValue, int columns) {
        // The superclass constructor runs first, so the radio button is child 0 and the field
        // added later is toggled with it.
        super(buttonGroup);
        _field = new JTextField(initialValue, columns);
        super.setCheckBoxLabel(prefix);
        super.add(_field);
        super.add(new JLabel(suffix));
    }
    
    public String getValue() { return _field.getText(); }
}
