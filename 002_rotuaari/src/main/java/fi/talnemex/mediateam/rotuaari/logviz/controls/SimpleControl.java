/*
 * Optional on/off setting made of nothing but the labelled check box.
 */
package fi.talnemex.mediateam.rotuaari.logviz.controls;

public class SimpleControl extends AbstractControl {
   
    public SimpleControl(final String label) {
        super.setCheckBoxLabel(label);
    }

}
