/*
 * Optional setting with a formatted text field: the given formatter parses and displays its value,
 * the prefix labels the check box and the suffix follows as a plain label.
 */
package fi.talnemex.mediateam.rotuaari.logviz.controls;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.DefaultFormatterFactory;

public class FormattedTextControl extends AbstractControl {
    private final JCheckBox _enabled = new JCheckBox();
    private final JFormattedTextField _field;
    
    public FormattedTextControl(String prefix, String suffix, 
            javax.swing.JFormattedTextField.AbstractFormatter formatter, String initialValue) {
        _field = new JFormattedTextField(
                    new DefaultFormatterFactory(formatter),
                    initialValue);
        super.setCheckBoxLabel(prefix);
        // Added after the check box, so the field is enabled and disabled along with it.
        super.add(_field);
        super.add(new JLabel(suffix));
        
    }
}
