/*
 * Radio-button form of the optional setting: the leading toggle is a radio button in a
 * caller-supplied ButtonGroup, so selecting one control deselects the others in that group.
 * Deselection disables every widget added after the button, and isSelected reports its state.
 */
package fi.talnemex.mediateam.rotuaari.logviz.controls;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractRadioControl extends JPanel {
    private final JRadioButton _enabled = new JRadioButton();
    
    public AbstractRadioControl(ButtonGroup buttonGroup) {
        super.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        super.add(_enabled);
        _enabled.setSelected(true);
        _enabled.addChangeListener(new ChangeListener(){
            public void stateChanged(final ChangeEvent ce) {
                if (ce.getSource() != _enabled) 
                    throw new IllegalStateException("ChangeEvent from unknown source.");
                final boolean enabled = _enabled.isSelected();
                final Object[] components=AbstractRadioControl.super.getComponents();
                // Index 0 is the radio button itself, so only the widgets added by subclasses are
                // toggled.
                for (int i=1; i < components.length; i++) {
                    ((JComponent)components[i]).setEnabled(enabled);
                }
            }
        });
        // ButtonGroup.add deselects this button if the group already holds a selected one, so only
        // the first control added to a group starts selected.
        buttonGroup.add(_enabled);
    }
    
    protected final void setCheckBoxLabel(final String newLabel) {
        _enabled.setText(newLabel);
    }
    
    public boolean isSelected() { return _enabled.isSelected(); }
}
