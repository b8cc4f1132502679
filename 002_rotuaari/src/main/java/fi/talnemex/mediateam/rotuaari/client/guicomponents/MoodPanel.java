/*
 * Builds a mood chooser with eight fixed moods. Each mood is a row holding a help button, an icon
 * and a word, and one action handler serves every button. The icon and the word both carry the
 * mood name as their action command, so clicking either passes that name to the service
 * container's setMood. The help button carries a getDesc_ prefix and opens one help dialog with
 * the mood's description text. The prompt, words, descriptions and dialog title all come from the
 * GUIResources bundle, using keys built from the mood name.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class MoodPanel extends Panel implements ActionListener {

  private Panel choosePanel;
  private ServiceContainer serviceContainer;
  private GridBagLayout grid;
  /**
   * Help dialog currently shown, kept so that a new help request or the OK button can dispose of
   * the previous one first.
   */
  private Dialog infoDialog;
  /**
   * Incremented once for each row built by createLine.
   */
  private int numberOfMood = 0;


  /**
   * Constructor of the class.
   *
   * @param serviceContainer
   */
  public MoodPanel(ServiceContainer serviceContainer) {

    this.serviceContainer = serviceContainer;
    setLayout(new BorderLayout());

    grid = new GridBagLayout();

    choosePanel  = new Panel(grid);

    // Rows appear in this order. Each name needs images/mood_<name>.gif beside this class, plus
    // Mood_<name>_Word and Mood_<name>_Desc keys in the bundle; for example, party needs
    // mood_party.gif, Mood_party_Word and Mood_party_Desc.
    createLine("busy");
    createLine("hungry");
    createLine("shopping");
    createLine("sightseeing");
    createLine("lonely");
    createLine("party");
    createLine("business");
    createLine("normal");

    add(choosePanel, "Center");
    Label desc = new Label(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").getString("Mood_Desc"));
    add(desc, "North");
  }

  private void createLine(String mood){

    numberOfMood++;

    Dimension size = new Dimension(17,17);

    ImageButtonHeavyweight tempImageButton = new ImageButtonHeavyweight(
            Toolkit.getDefaultToolkit().getImage(
            getClass().getResource("images/mood_" + mood + ".gif")), size);
    tempImageButton.setActionCommand(mood);
    tempImageButton.addActionListener(this);

    LabelButton tempLabelButton = new LabelButton(
            ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources")
            .getString(new StringBuffer().append("Mood_").append(mood).append("_Word").toString()));
    tempLabelButton.makeSmall();
    tempLabelButton.setActionCommand(mood);
    tempLabelButton.addActionListener(this);

    LabelButton infoLabelButton = new LabelButton("?");
    infoLabelButton.makeSmall();
    infoLabelButton.setForeground(Color.blue);
    infoLabelButton.setActionCommand(new StringBuffer().append("getDesc_").append(mood).toString());
    infoLabelButton.addActionListener(this);

    // A gridx and gridy of -1 equal GridBagConstraints.RELATIVE, so each component follows the
    // previous one. The third constraint's REMAINDER width ends the row, which is what starts the
    // next mood on a new line.
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 0.0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridy = -1;
    c.gridx = -1;
    grid.setConstraints(infoLabelButton, c);

    c = new GridBagConstraints();
    c.weightx = 0.0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridy = -1;
    c.gridx = -1;
    grid.setConstraints(tempImageButton, c);

    c = new GridBagConstraints();
    // Only the word column takes extra horizontal space, so the ? and icon columns keep their
    // preferred widths.
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 1;
    c.gridy = -1;
    c.gridx = -1;
    grid.setConstraints(tempLabelButton, c);

    // Adding in this order places them left to right as ?, icon, word.
    choosePanel.add(infoLabelButton);
    choosePanel.add(tempImageButton);
    choosePanel.add(tempLabelButton);
  }



  /**
   * Implementation of interface ActionListener.
   *
   * @param event
   */
  public void actionPerformed(ActionEvent event) {

    String command = event.getActionCommand();

    if (command.startsWith("getDesc_")){
      // 8 is the length of getDesc_, so getDesc_lonely yields lonely, which then selects the
      // Mood_lonely_Desc text.
      String mood = command.substring(8);
      if (infoDialog != null) {
        infoDialog.dispose();
      }

      Panel infoPanel = new Panel(new BorderLayout());
      MultilineLabel2 helpLabel = new MultilineLabel2(
                ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources")
              .getString(new StringBuffer().append("Mood_").append(mood).append("_Desc").toString())
      );
        helpLabel.setSize(100, 80);

        Button okButton = new Button("OK");
        // The OK button reports back to this same listener, where it lands in the ok_results
        // branch.
        okButton.setActionCommand("ok_results");
        okButton.addActionListener(this);

        infoPanel.add(helpLabel, BorderLayout.CENTER);
        infoPanel.add(okButton, BorderLayout.SOUTH);

        // The returned dialog is stored so that the next help request or OK can dispose of it.
        infoDialog = serviceContainer.showGlobalDialog(infoPanel, false);
        infoDialog.setTitle(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/guicomponents/GUIResources").getString("Help"));

    } else if (command.equals("ok_results")) {
      if (infoDialog != null) {
        infoDialog.dispose();
      }

    } else {
      // Any other command is a mood name from an icon or word button. The wait cursor is shown
      // while setMood runs on the event thread, then reset.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      serviceContainer.setMood(command);
      setCursor(Cursor.getDefaultCursor());
    }
  }
}
