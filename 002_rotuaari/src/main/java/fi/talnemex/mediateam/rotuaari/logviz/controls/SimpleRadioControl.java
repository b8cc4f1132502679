/*
 * Option in a radio group made of nothing but a labelled radio button, with no further widgets.
 */
package fi.talnemex.mediateam.rotuaari.logviz.controls;

import javax.swing.ButtonGroup;

public class SimpleRadioControl extends AbstractRadioControl {
    
    public SimpleRadioControl(final ButtonGroup buttonGroup, final String label) {
        super(buttonGroup);
        super.setCheckBoxLabel(label);
    }

}
