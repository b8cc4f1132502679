/*
 * An AWT panel that lets the user pick a flyer receiving range from a fixed list and keeps that
 * choice in step with the controller. Picking an item turns its text into a double, with
 * "infinite" becoming Double.MAX_VALUE, and passes it to controller.setReceivingRangeAsked. When a
 * "/entity/flyer/range" property change arrives, the panel reads the controller's current range
 * back and selects the matching item.
 */
package fi.talnemex.mediateam.rotuaari.client.service.flyers;

import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

public class FlyerOptionsView extends Panel implements PropertyChangeListener {
    private FlyerServiceController controller;
    
    public FlyerOptionsView(FlyerServiceController controller) {
        // initComponents has to run before the items are added, because it is what creates
        // rangeChoice.
        initComponents ();
        this.controller=controller;
        rangeChoice.addItem("0");
        rangeChoice.addItem("10");
        rangeChoice.addItem("50");
        rangeChoice.addItem("100");
        rangeChoice.addItem("500");
        rangeChoice.addItem("infinite");
        
    }

    private void initComponents() {
        rangeLabel=new Label();
        rangeChoice=new Choice();

        setLayout (new java.awt.GridBagLayout ());

        rangeLabel.setText (ResourceBundle.getBundle ("fi/talnemex/mediateam/rotuaari/client/service/flyers/FlyerResources").getString ("Range"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add (rangeLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add (rangeChoice, gridBagConstraints1);

        rangeChoice.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent evt) {
                    rangeChoiceItemStateChanged(evt);
                }
            });
        
    }

    public void selectCurrentRange() {
        double receivingRange=controller.getReceivingRange();
        // Double.MAX_VALUE is the value the item listener sends for "infinite", so this maps it
        // back to that entry.
        if(receivingRange==Double.MAX_VALUE) {
            rangeChoice.select("infinite");
        }
        else {
            // The integer part of the decimal text is used to match the item labels. For example,
            // 50.0 becomes "50.0", then "50".
            String selectString=new Double(receivingRange).toString();
            selectString=selectString.substring(0,selectString.indexOf("."));                 
            rangeChoice.select(selectString);
        }
    }

    private void rangeChoiceItemStateChanged(ItemEvent evt) {
        String rangeString=rangeChoice.getSelectedItem();
        double range=0;
        if(rangeString.equals("infinite")) range=Double.MAX_VALUE;
        else try { range=new Double(rangeString); } catch (Exception e) { e.printStackTrace(); }
        controller.setReceivingRangeAsked(range);
        
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // All other property names are ignored.
        if(propertyChangeEvent.getPropertyName().equals("/entity/flyer/range")) {
            selectCurrentRange();
        }
    }


    private Label rangeLabel;
    private Choice rangeChoice;
}
