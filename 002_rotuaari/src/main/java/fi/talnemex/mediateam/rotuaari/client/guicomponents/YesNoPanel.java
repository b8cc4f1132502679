/*
 * Builds an AWT panel that shows a question in a scrolling text area above a row of answer
 * buttons: an optional Cancel, then No, then Yes, each labelled from the GUIResources bundle.
 * Every button sends its action events to the one listener given to the constructor, with the
 * action command "cancel", "no" or "yes", so that listener tells the answers apart by command. The
 * constructors store their arguments before calling jbInit, which reads them to build the layout.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class YesNoPanel extends Panel {
    /**
     * Zero rows and columns leave the size to the layout, and only a vertical scrollbar is shown.
     */
    TextArea textArea1 = new TextArea("",0,0,TextArea.SCROLLBARS_VERTICAL_ONLY);
    BorderLayout borderLayout1 = new BorderLayout();
    Panel panel1 = new Panel();
    Button yesButton = new Button();
    Button noButton = new Button();
    Button cancelButton = new Button();
    GridLayout gridLayout1 = new GridLayout();
    ActionListener actionListener;
    boolean showCancelButton = false;
    String question = "";
    /**
     * getPreferredSize returns this as it stands, so layouts that honour preferred sizes give the
     * panel 200 by 200 pixels whatever the question's length.
     */
    Dimension size = new Dimension(200,200);

    public YesNoPanel() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public YesNoPanel(String question,ActionListener listener) {
        this.actionListener = listener;
        this.question = question;
        try {
            jbInit();
        }
        catch (Exception ex) {
        }
    }

    public YesNoPanel(String question,ActionListener listener,boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
        this.actionListener = listener;
        this.question = question;
        try {
            jbInit();
        }
        catch (Exception ex) {
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        panel1.setLayout(gridLayout1);
        textArea1.setText(question);
        this.add(textArea1, BorderLayout.CENTER);
        this.add(panel1, BorderLayout.SOUTH);
        // The default GridLayout puts all buttons in one row in the order they are added, so
        // Cancel, when present, sits leftmost and Yes rightmost.
        if (showCancelButton) {
            cancelButton.setActionCommand("cancel");
            cancelButton.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").getString("Cancel"));
            cancelButton.addActionListener(actionListener);
            panel1.add(cancelButton, null);
        }
        noButton.setActionCommand("no");
        noButton.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").getString("No"));
        noButton.addActionListener(actionListener);
        panel1.add(noButton, null);
        yesButton.setActionCommand("yes");
        yesButton.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").getString("Yes"));
        yesButton.addActionListener(actionListener);
        panel1.add(yesButton, null);
    }
    public Dimension getPreferredSize() {
        return size;
    }

}
