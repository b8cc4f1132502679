/*
 * Base Swing panel for an optional setting: a left-aligned row whose first child is a check box,
 * selected at start. Toggling the box enables or disables every widget a subclass adds after it.
 * isEnabled reports the box state, not the panel's own enabled flag. Subclasses add their widgets
 * after this constructor and label the box through setCheckBoxLabel.
 */
package fi.talnemex.mediateam.rotuaari.logviz.controls;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractControl extends JPanel {
    private final JCheckBox _enabled = new JCheckBox();
    
    public AbstractControl() {
        super.setLayout(new FlowLayout(FlowLayout.LEFT));
        super.add(_enabled);
        _enabled.setSelected(true);
        _enabled.addChangeListener(new ChangeListener(){
            public void stateChanged(final ChangeEvent ce) {
                if (ce.getSource() != _enabled) 
                    throw new IllegalStateException("ChangeEvent from unknown source.");
                final boolean enabled = _enabled.isSelected();
                final Object[] components=AbstractControl.super.getComponents();
                // Starts at 1 to skip the check box, which is always child 0; every later child
                // must be a JComponent or the cast fails.
                for (int i=1; i < components.length; i++) {
                    ((JComponent)components[i]).setEnabled(enabled);
                }
            }
        });
    }
    
    protected final void setCheckBoxLabel(final String newLabel) {
        _enabled.setText(newLabel);
    }
    
    public boolean isEnabled() { return _enabled.isSelected(); }
}
