/*
 * Builds the chat input row: a recipient list with an "All" entry at index 0 followed by nick
 * names, a text field and a send button. Ignored users are listed as "nick (ignored)", and
 * ignoredNickNames maps that label back to the plain nick, so checkNickName can convert in either
 * direction. The send button is enabled only while there is text and at least one recipient. The
 * button or the Enter key calls sendMessage, which passes messages to the controller and echoes
 * your own message into the controller's chat view.
 */
package fi.talnemex.mediateam.rotuaari.client.service.messenger;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class MessageInputPanel 
extends Panel 
implements ActionListener, 
ItemListener,
KeyListener {

	protected TextField inputTextField;
	private MessengerServiceController controller;
	private Label toLabel;
	private Panel nickChoicePanel;
	private boolean recieverAvailable = false;
	private Button sendButton;
	private Choice nickChoice;

	private Color color = new Color(250,200,80);

	/**
	 * Keys are the displayed labels with the localized suffix; values are plain nick names.
	 */
	private Hashtable ignoredNickNames = new Hashtable();

	
	public MessageInputPanel(MessengerServiceController controller) {
		this.controller = controller;
		setLayout(new BorderLayout());
		nickChoicePanel = new Panel(new BorderLayout());
		toLabel = new Label(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Send_to"));
		nickChoice = new Choice();
		nickChoice.addItemListener(this);
		nickChoicePanel.add(toLabel,BorderLayout.WEST);
		nickChoicePanel.add(nickChoice,BorderLayout.CENTER);
		sendButton = new Button(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Send"));
		sendButton.setActionCommand("send");
		sendButton.addActionListener(this);
		sendButton.setEnabled(false);
		inputTextField = new TextField(20);
		inputTextField.addKeyListener(this);

		add(nickChoicePanel,BorderLayout.NORTH);
		add(inputTextField,BorderLayout.CENTER);
		add(sendButton,BorderLayout.EAST);

		inputTextField.requestFocus();

		setBackground(color);
		toLabel.setBackground(color);
		sendButton.setBackground(color);
	}

	public Insets getInsets() {
		return new Insets(0,0,0,0);
	}

	public String getSelectedNickName() {
		return checkNickName(nickChoice.getSelectedItem());
	}

	public void setIgnored(String nickName) {
		String ignoredName = nickName + " (" 
			+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("ignored")
			+ ")";
		// The plain name must be in the list at this point; java.awt.Choice throws
		// IllegalArgumentException when asked to remove an item it does not have.
		nickChoice.remove(nickName);
		nickChoice.add(ignoredName);
		ignoredNickNames.put(ignoredName, nickName);
	}

	public void select(String nickName) {
		nickChoice.select(checkNickName(nickName));
	}

	public int getSelectedIndex() {
		return nickChoice.getSelectedIndex();
	}

	public void setUnignored(String nickName) {
		String ignoredName = nickName + " (" 
			+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("ignored")
			+ ")";
		nickChoice.remove(ignoredName);
		nickChoice.add(nickName);

		if (ignoredNickNames.containsKey(ignoredName)) {
			ignoredNickNames.remove(ignoredName);
		}
	}
	
	/**
	 * Example: "bob (ignored)" maps to "bob"; a plain "bob" that is stored as an ignored value
	 * maps to "bob (ignored)"; any other name is returned unchanged. Hashtable.contains checks
	 * values, not keys.
	 */
	private String checkNickName(String name) {
		if (ignoredNickNames.containsKey(name)) {
			return (String)ignoredNickNames.get(name);
		}
		if (ignoredNickNames.contains(name)) {
			return name + " (" 
			+ ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("ignored")
			+ ")";
		}
		
		return name;
	}

	public void addNewNickName(String nickName) {
		// "All" is added before the first nick, so it always sits at index 0.
		if (nickChoice.getItemCount() == 0) {
			nickChoice.add(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("All"));
		}
		nickChoice.add(checkNickName(nickName));
		recieverAvailable = true;

		// A count above 1 means there is at least one real nick besides "All".
		if (nickChoice.getItemCount() > 1 && inputTextField.getText().length() > 0) {
			sendButton.setEnabled(true);
		}
		validate();
	}

	public void removeNickName(String nickName) {
		nickChoice.remove(checkNickName(nickName));

		// When only "All" is left, it is removed too, so the next addNewNickName adds it again in
		// first place.
		if (nickChoice.getItemCount() == 1) {
			sendButton.setEnabled(false);
			recieverAvailable = false;
			nickChoice.remove(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("All"));
		}
	}


	public void actionPerformed(ActionEvent actionEvent) {
		String s = actionEvent.getActionCommand();

		if (s.equals("send")) {
			sendMessage(checkNickName(nickChoice.getSelectedItem()), 
					  inputTextField.getText());
		}
	}
	
	public boolean contains(String nickName) {
		// The loop starts at 1 to skip "All", and it compares plain names because checkNickName
		// turns ignored labels back into nicks.
		for (int i = 1; i < nickChoice.getItemCount(); i++) {
			if (checkNickName(nickChoice.getItem(i)).equals(nickName)) {
				return true;
			}
		}
		return false;
	}

	private void sendMessage(String nickName, String message) {
		boolean showOwnMessage = true;
		int ignoredUsers = 0;
		// index 0 is the "All" entry: send to everyone not ignored
		if (nickChoice.getSelectedIndex() == 0) {
			for (int i = 1; i < nickChoice.getItemCount(); i++) {
				if (controller.ignoredUsers.contains(checkNickName(nickChoice.getItem(i))) == false) {
					controller.sendMessageAsked(checkNickName(nickChoice.getItem(i)), 
							message);
				} else {
					ignoredUsers++;
				}
			}
			// Example: with three nicks (count 4), all of them ignored, ignoredUsers is 3, which
			// equals 4-1, so nothing was sent and your own line is not shown.
			if (ignoredUsers == nickChoice.getItemCount() -1 ){
				showOwnMessage = false;
			}
		} else {
			if (controller.ignoredUsers.contains(nickName) == false) {
				controller.sendMessageAsked(nickName, message);
			} else {
				showOwnMessage = false;
			}
		}
		inputTextField.setText("");
		sendButton.setEnabled(false);

		String ownName = (String)controller.currentUser.getAttribute("/entity/username");
		// Only the part before '@' is kept; for example, "anna@example" becomes "anna".
		if (ownName != null && ownName.indexOf('@') >= 0) {
			ownName = ownName.substring(0, ownName.indexOf('@'));
		}
		if (showOwnMessage) {
			controller.chatView.showMessage(ownName, message);
		}
	}
	

	public void itemStateChanged(ItemEvent itemEvent) {
		String destinationNickName = (String) itemEvent.getItem();
	}

	public void keyPressed(KeyEvent keyEvent) {
	}

	public void keyReleased(KeyEvent keyEvent) {
		// Enter sends only under the same conditions that enable the send button.
		if (inputTextField.getText().length() > 0 && nickChoice.getItemCount() > 1 && recieverAvailable) {
			sendButton.setEnabled(true);
			if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
					sendMessage(checkNickName(nickChoice.getSelectedItem()), 
							inputTextField.getText());					
			}
		} else {
			sendButton.setEnabled(false);
		}
	}

	public void keyTyped(KeyEvent keyEvent) {
	}
}
