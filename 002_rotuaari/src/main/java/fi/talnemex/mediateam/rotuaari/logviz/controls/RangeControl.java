/*
 * Optional setting for an integer interval, using two spinners that step by 1 within min..max. The
 * left spinner starts at min and the right at max, so the whole range is chosen initially.
 */
package fi.talnemex.mediateam.rotuaari.logviz.controls;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class RangeControl extends AbstractControl {
    private static final int DEFAULT_COLUMNS = 20;
    private final JSpinner _leftSpinner;
    private final JSpinner _rightSpinner;
    
    public RangeControl(final String prefix, final String infix, final String suffix, 
            final int min, final int max) {
        _leftSpinner = new JSpinner(new SpinnerNumberModel(min,min,max,1));
        _rightSpinner = new JSpinner(new SpinnerNumberModel(max,min,max,1));
        super.setCheckBoxLabel(prefix);
        super.add(_leftSpinner);
        super.add(new JLabel(infix));
        super.add(_rightSpinner);
        super.add(new JLabel(suffix));
    }
    
    /**
     * The spinners are independent, so the lower value can end up greater than the upper one.
     */
    public int getLowerValue() { return ((Integer)_leftSpinner.getValue()).intValue(); }
    public int getUpperValue() { return ((Integer)_rightSpinner.getValue()).intValue(); }
}
