/*
 * A read-only, borderless text panel that shows chat lines with the newest at the top.
 */
package fi.talnemex.mediateam.rotuaari.client.service.messenger;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;

public class ChatView extends Panel {

    private TextArea textArea = new TextArea("",3,28,TextArea.SCROLLBARS_VERTICAL_ONLY);

    public ChatView() {
        textArea.setEditable(false);
        setLayout(new BorderLayout());
        add(textArea, BorderLayout.CENTER);
    }

    public Insets getInsets() {
        return new Insets(0,0,0,0);
    }

    public void showMessage(String nickName, String message) {
        // Inserting at position 0 puts each new message above the older ones.
        textArea.insert("\n" + nickName +": " + message, 0);
    }

    public void appendText(String text) {
        textArea.insert(text, 0);
    }

}
