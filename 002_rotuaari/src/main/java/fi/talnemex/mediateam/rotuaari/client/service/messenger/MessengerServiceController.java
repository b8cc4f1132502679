package fi.talnemex.mediateam.rotuaari.client.service.messenger;

import fi.talnemex.mediateam.rotuaari.client.UserReceiver;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.LabelButton;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.SimpleMsgDlg;
import fi.talnemex.mediateam.rotuaari.client.service.AbstractService;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessenger;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPMessengerListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Class Description : This class controls the messenger service.
 */
public class MessengerServiceController extends AbstractService implements MessengerService, ActionListener, SIPMessengerListener, PropertyChangeListener {

    private Panel view;
    /**
     * Maps a nickname to the user ID used to address that receiver.
     */
    private Hashtable users = new Hashtable();
    protected ChatView chatView = new ChatView();
    protected MessageInputPanel inputPanel;
    private Vector menuComponents = new Vector();
    /**
     * Used as a set; key and value are both the nickname.
     */
    protected Hashtable ignoredUsers = new Hashtable();
    private MenuItem item2, item3, item4;
    private LabelButton menuButton;
    private PopupMenu popup;
    protected User currentUser;
    private SIPMessenger sipMessenger;

    /**
     * Default Constructor
     */
    public MessengerServiceController() {
        name = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Messenger");
        description = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Send_messages_to_other_users");

        icon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/msg_22_27.gif"));
        selectedIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/msg_22_27_selected.gif"));
        bigIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/msg_60_60.gif"));
    }

    /**
     * EVENT METHOD: Does the actions when returns the user wants to do (pushed
     * button or menu item or the like).
     * @param ae event is used to find out, what to do
     */
    public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();
        if (command.equals("tools")) {
            // At index 0 only the add item is offered. Otherwise remove is offered plus either
            // ignore or unignore, never both.
            if (inputPanel.getSelectedIndex() == 0) {
                popup.remove(item2);
                popup.remove(item3);
                popup.remove(item4);
            } else {
                // Adding an item that is already in the menu moves it to the end, so repeated
                // opens keep one copy of each.
                popup.add(item2);
                popup.add(item3);
                popup.remove(item4);
                if (ignoredUsers.containsKey(inputPanel.getSelectedNickName())) {
                    popup.add(item4);
                    popup.remove(item3);
                }
            }
            // Opens the menu just below the bottom edge of the view.
            popup.show(view, 1, view.getSize().height);
        }
        if (command.equals("addnewrecievers")) {
            serviceContainer.switchToService("buddies");
        }
        if (command.equals("removeselecteduser")) {
            removeUser(inputPanel.getSelectedNickName());
        }
        if (command.equals("ignoreselecteduser")) {
            ignoreUser(inputPanel.getSelectedNickName());
        }
        if (command.equals("unignoreselecteduser")) {
            unignoreUser(inputPanel.getSelectedNickName());
        }
    }

    /**
     * serverBusy() description. method serverBusy()
     * Tells, if server is busy.
     */
    public void serverBusy() {
        System.out.println("***********SERVER BUSY NOT IMPLEMENTED*************");
    }

    /**
     * startNewChat(String userID) description. method startNewChat(String
     * userID) Tells to application to inform the remote user, that the
     * current user is interested to send messages to him. 
     */
    public void startNewChat(String nick) {
        serviceContainer.getUser(nick, new StartNewChatUserReceiver(nick, this));
    }

    /**
     * propertyChange(PropertyChangeEvent event) description. method
     * propertyChange(PropertyChangeEvent event) Ends the chat with a user
     * that is no longer online.
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Either property change triggers a fresh read of the online flag.
        if (event.getPropertyName().equals("/entity/online") || event.getPropertyName().equals("xml")) {
            User user = (User) event.getSource();
            Boolean onlineStatus = (Boolean) user.getAttribute("/entity/online");
            boolean remove = false;
            // A missing online attribute counts as offline.
            if (onlineStatus != null) {
                if (onlineStatus.booleanValue() == true) {
                    remove = false;
                } else {
                    remove = true;
                }
            } else {
                remove = true;
            }
            if (remove) {
                String nickName = getNickNameFromUser(user);
                byeAsked(nickName);
            }
        }
    }

    /**
     * getOptionsView() description. method getOptionsView() Gives the options
     * view of this service controller.
     */
    public Component getOptionsView() {
        return null;
    }

    /**
     * getMenuComponents() Tells what components are in this services menu. This
     * vector must include for example only one button, but if it includes
     * multiple components, they will be set horizontally next to each other.
     */
    public Vector getMenuComponents() {
        return menuComponents;
    }

    /**
     * init(String serviceID, ServiceContainer container)
     * description. method init(String serviceID, ServiceContainer
     * container) This tells the service, that it should call messenger
     * service user interface.
     */
    public void init(String serviceID, ServiceContainer container) {
        super.init(serviceID, container);
        currentUser = serviceContainer.getCurrentUser();

        // Built afresh on each init, replacing the field's initial ChatView.
        chatView = new ChatView();
        inputPanel = new MessageInputPanel(this);
        view = new Panel(new BorderLayout());

        view.add(chatView, BorderLayout.CENTER);
        view.add(inputPanel, BorderLayout.NORTH);

        menuComponents = new Vector();

        menuButton = new LabelButton(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Tools"));
        menuButton.setActionCommand("tools");
        menuButton.addActionListener(this);

        popup = new PopupMenu(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Tools"));
        MenuItem item1 = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Add_new_Recievers"));
        item1.setActionCommand("addnewrecievers");
        item1.addActionListener(this);
        item2 = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Remove_selected_User"));
        item2.setActionCommand("removeselecteduser");
        item2.addActionListener(this);
        item3 = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Ignore_selected_User"));
        item3.setActionCommand("ignoreselecteduser");
        item3.addActionListener(this);
        item4 = new MenuItem(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Unignore_selected_User"));
        item4.setActionCommand("unignoreselecteduser");
        item4.addActionListener(this);
        // Only the add item stays in the menu here; the other items are added and removed each
        // time the menu opens.
        popup.add(item1);
        view.add(popup);

        menuComponents.addElement(menuButton);

        view.validate();
        // Registered after the view and input panel exist, since incoming messages use both.
        sipMessenger = container.getSIPUA().getSIPMessenger();
        sipMessenger.addSIPMessengerListener(this);
    }

    /**
     * getView() description. method getView() Gives the view that the service
     * has created.
     */
    public Component getView() {
        return view;
    }

    /**
     * getNickNameFromUser(User newUser) description. method
     * getNickNameFromUser(User newUser) Gets the nick name from a user/buddy.
     */
    private String getNickNameFromUser(User newUser) {
        // The nickname is the username up to '@', or else the part of the ID between '!' and '@';
        // "a!bob@host" gives "bob". The username must contain '@', and the ID must have '@' after
        // any '!', or substring throws.
        String tmpName = newUser.getID();
        String nickName = (String) newUser.getAttribute("/entity/username");
        if (nickName != null) {
            nickName = nickName.substring(0, nickName.indexOf('@'));
        } else {
            nickName = tmpName.substring(tmpName.indexOf("!") + 1, tmpName.indexOf("@"));
        }
        return nickName;
    }

    /**
     * sendMessage(String nickName, String message) description. method
     * sendMessage(String nickName, String message)
     * 
     * This sends a message to a user.
     */
    private void sendMessage(String nickName, String message) {
        if (nickName != null) {
            serviceContainer.getUser(nickName, new SendMessageUserReceiver(nickName, message, ""));
        }
    }

    /**
     * sendCommand(String nick, String command) description. method
     * sendCommand(String nick, String command) This sends a command to another
     * user that controls this service type.
     */
    private void sendCommand(String nick, String command) {
        if (nick != null) {
            serviceContainer.getUser(nick, new SendMessageUserReceiver(nick, "", command));
        }
    }

    /**
     * showMessage(String nickName, String message, String name) description.
     * method showMessage(String nickName, String message, String name)
     * 
     * This method shows a new message to the user.
     */
    private void showMessage(String nickName, String message, String name) {
        String str1 = "fi.talnemex.mediateam.rotuaari.client.service.messenger";
        // Only subjects that start with this package name are handled; all others are dropped. The
        // comparison covers the prefix without its last character.
        if (name.regionMatches(0, str1, 0, str1.length() - 1)) {
            String str2 = "#_MESSAGE_COMMAND";
            // A command subject is the package name followed by the command, so
            // "...messenger#_MESSAGE_COMMAND_END" yields "#_MESSAGE_COMMAND_END". With no '#' the
            // offset is -1, the match fails and str2 stays "#_MESSAGE_COMMAND", which marks plain
            // text.
            if (name.regionMatches(name.indexOf('#'), str2, 0, str2.length() - 1)) {
                str2 = name.substring(name.indexOf('#'));
            }
            if (nickName != null) {
                serviceContainer.getUser(nickName, new ShowMessageUserReceiver(nickName, message, str2, this));
            }
        }
    }

    /**
     * methods that are not implemented now
     */
    public void inviteReceived(String userid, String callid, String subject) {
    }

    public void remoteUserLeft(String userid, String callid, String subject) {
    }

    public void sendMessageFailed(String subject, String userid, String callid) {
        System.out.println("MessengerServiceController.sendMessageFailed() not implemented");
    }

    public void sendMesssageSucceeded(String subject, String userid, String callid) {
    }

    public void callEnded(String callid, String reason) {
    }

    public void callActive(String callid) {
    }

    public void inviteFailed(String callid) {
    }

    /**
     * SIPMessenger events where this is interested:
     */
    public void messageReceived(String message, String subject, String userid, String callid) {
        // Messages from the entity manager address are not chat and are skipped. The sender is
        // looked up by its user ID, the SIP address after the User class name and '!'.
        if (!userid.equals(RServer.SIP_ID)) {
            showMessage(User.class.getName() + "!" + userid, message, subject);
        }
    }

    public void remoteUserDataReceived(String data, String userid, String callid) {
    }

    public int connectionFailed() {
        return -1;
    }

    public void remoteUserDataReceived(User data, String userid, String callid) {
    }

    /**
     * sendMessageAsked(String nickName, String message) description. method
     * sendMessageAsked(String nickName, String message)
     * 
     * From MessengerService. This asks the application to send a new message to
     * Recievers.
     * 
     */
    public void sendMessageAsked(String nickName, String message) {
        // A nick that is not a receiver maps to null, which sendMessage ignores.
        sendMessage((String) users.get(nickName), message);
    }

    /**
     * ignoreUser(String nickName) description. method ignoreUser(String
     * nickName)
     * 
     * This tells that user is not able get messages from other users.
     *  
     */
    public void ignoreUser(String nickName) {
        if (!ignoredUsers.containsKey(nickName)) {
            ignoredUsers.put(nickName, nickName);
        }
        if (inputPanel.contains(nickName)) {
            inputPanel.setIgnored(nickName);
        }
        // END makes the remote side drop this user from its receivers, so the ignored user no
        // longer writes here.
        String config = "#_MESSAGE_COMMAND_END"; // its
        // tho
        // opposite
        // than
        // in
        // unignore...
        sendCommand((String) users.get(nickName), config);
        chatView.appendText("\n>> " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("User") + " \"" + nickName + "\" " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("ignored"));
    }

    /**
     * unignoreUser(String nickName) description. method unignoreUser(String
     * nickName)
     * 
     * This restores the ability to get messages from the user.
     * 
     */
    public void unignoreUser(String nickName) {
        if (ignoredUsers.containsKey(nickName)) {
            ignoredUsers.remove(nickName);
        }
        if (inputPanel.contains(nickName)) {
            inputPanel.setUnignored(nickName);
        }
        // START invites the remote user again. It answers with ACCEPT_START, or with
        // NOT_ACCEPTED_START if it ignores this user.
        String config = "#_MESSAGE_COMMAND_START"; // its
        // tho
        // opposite
        // than
        // in
        // ignore...
        sendCommand((String) users.get(nickName), config);
        chatView.appendText("\n>> " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("User") + " \"" + nickName + "\" " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("unignored"));
    }

    /**
     * removeUser(String nickName) description. method removeUser(String
     * nickName)
     * 
     * This removes the user from the recievers list, and tells to that remote
     * user he is removed, so that he's not able to send messages to
     *
     *  
     */
    public void removeUser(String nickName) {
        String config = "#_MESSAGE_COMMAND_END";
        // An ignored user was already sent END when ignored, so only the ignore flag is cleared.
        // Other users are sent END now.
        if (ignoredUsers.containsKey(nickName)) {
            ignoredUsers.remove(nickName);
            if (inputPanel.contains(nickName)) {
                inputPanel.setUnignored(nickName);
            }
        } else {
            sendCommand((String) users.get(nickName), config);
        }
        if (inputPanel.contains(nickName)) {
            inputPanel.removeNickName(nickName);
        }
        if (users.containsKey(nickName)) {
            users.remove(nickName);
        }
        chatView.appendText("\n>> " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("User") + " \"" + nickName + "\" " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("removed"));
    }

    /**
     * Tells theremote user has gone not-onlin or been removed somehow else.
     * 
     */
    public void byeAsked(String nickName) {
        if (inputPanel.contains(nickName)) {
            inputPanel.removeNickName(nickName);
        }
        // The offline note is written only for nicks still among the receivers, so repeated
        // offline events print it once.
        if (users.containsKey(nickName)) {
            chatView.appendText("\n>> " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("User") + " \"" + nickName + "\" " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("has_gone_offline"));
            users.remove(nickName);
        }
    }

    /**
     * selectedNotify() The service is selected in the client, so it makes
     * configurations, that should be made when the service is selected to the
     * client.
     */
    public void selectedNotify() {
        inputPanel.inputTextField.requestFocus();
    }

    /**
     * chatEnded(String userID) This tells, that the remote user has gone off
     * from the chat.
     */
    public void chatEnded(String userID) {
    }

    /**
     * A UserReceiver that starts a new chat with the received user. Methods
     * for this can be found in the MessengerServiceController.
     */
    private class StartNewChatUserReceiver implements UserReceiver {

        private String userID;
        private MessengerServiceController msc;

        public StartNewChatUserReceiver(String nick, MessengerServiceController msc1) {
            msc = msc1;
            userID = nick;
        }

        /**
         * Does nothing.
         */
        public void requestToWatchCalled(String nick) {
        }

        /**
         * Does nothing.
         */
        public void requestedUser(String nick) {
        }

        /**
         * This method is called when the information about the user has been
         * read. This must give message to the buddy, that remote user wants to
         * exhange messages with him.
         * 
         * @param newUser the received user
         */
        public void receivedUser(User newUser) {
            if (newUser != null) {
                String nickName = getNickNameFromUser(newUser);
                if (nickName != null) {
                    if (!users.containsKey(nickName)) {
                        // For a new receiver the unignore runs before the nick is put in users.
                        // Its START therefore finds no ID and is not sent, and the single START
                        // goes out below.
                        if (ignoredUsers.containsKey(nickName)) {
                            unignoreUser(nickName);
                        }
                        if (!users.containsKey(nickName)) {
                            // Stores the ID passed to startNewChat, not the ID read from newUser.
                            users.put(nickName, userID);
                        }
                        if (!inputPanel.contains(nickName)) {
                            inputPanel.addNewNickName(nickName);
                        }
                        newUser.addPropertyChangeListener(msc);
                        chatView.appendText("\n>> " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Sent_Invitation_to") + " \"" + nickName + "\" ");
                        sendCommand(userID, "#_MESSAGE_COMMAND_START");
                    } else {
                        // The nick is already a receiver, so only an ignore is lifted; its START
                        // re-invites the user.
                        if (ignoredUsers.containsKey(nickName)) {
                            unignoreUser(nickName);
                            if (!inputPanel.contains(nickName)) {
                                inputPanel.addNewNickName(nickName);
                            }
                        }
                    }
                } else {
                    getServiceContainer().showMessageDialog(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("Username_not_visible"), SimpleMsgDlg.ERROR).show();
                }
            }
        }

        public void requestedUserNotFound(String nick) {
        }
    }

    /**
     * A UserReceiver that sends a message or a command to the received user.
     * Methods for this can be found in the MessengerServiceController.
     */
    private class SendMessageUserReceiver implements UserReceiver {

        String nick;
        String message;
        String content;

        public SendMessageUserReceiver(String theNick, String msg, String cntnt) {
            nick = theNick;
            message = msg;
            content = cntnt;
        }

        /**
         * Does nothing.
         */
        public void requestToWatchCalled(String nick) {
        }

        /**
         * Does nothing.
         */
        public void requestedUser(String nick) {
        }

        /**
         * This method is called when the information about the user has been
         * read. Sends the message over SIP to the user.
         * 
         * @param user the received user
         */
        public void receivedUser(User user) {
            if (user != null) {
                String nickName = getNickNameFromUser(user);
                if (nickName != null) {
                    // The subject is the package name plus content. Plain messages pass an empty
                    // content, so the receiver finds no '#' and shows the text. The address is the
                    // part after '!': "a!bob@host" gives "bob@host", and with no '!' the whole
                    // string is used.
                    sipMessenger.sendMessage(nick.substring(nick.indexOf('!') + 1), "", "fi.talnemex.mediateam.rotuaari.client.service.messenger" + content, message);
                }
            }
        }

        public void requestedUserNotFound(String nick) {
        }
    }

    /**
     * A UserReceiver that shows a received message or handles a received
     * command.
     */
    private class ShowMessageUserReceiver implements UserReceiver {

        String userID, message, content;
        MessengerServiceController msc;

        public ShowMessageUserReceiver(String userID, String message, String content, MessengerServiceController msc1) {
            this.userID = userID;
            this.message = message;
            msc = msc1;
            this.content = content;
        }

        /**
         * Does nothing.
         */
        public void requestToWatchCalled(String nick) {
        }

        /**
         * Does nothing.
         */
        public void requestedUser(String nick) {
        }

        /**
         * The user has been read, so the message is shown or the command is
         * handled.
         */
        public void receivedUser(User user) {
            if (user != null) {
                String nickName = getNickNameFromUser(user);
                if (nickName != null) {
                    // Attention is asked for any message or command from a non-ignored sender
                    // while another service is shown.
                    if (!serviceContainer.getCurrentService().getServiceID().equals("messenger")) {
                        if (!ignoredUsers.containsKey(nickName)) {
                            serviceContainer.attentionAsked("messenger");
                        }
                    }
                    // Plain text from ignored senders is dropped, but their commands are still
                    // processed.
                    if (!ignoredUsers.containsKey(nickName) && content.equals("#_MESSAGE_COMMAND")) {
                        chatView.showMessage(nickName, message);
                    }
                    if (content.equals("#_MESSAGE_COMMAND_START")) {
                        // The sender is listed even when ignored. In that case it is answered with
                        // NOT_ACCEPTED_START and not watched for going offline.
                        if (!users.containsKey(nickName)) {
                            // userID here is the sender's user ID built in messageReceived.
                            users.put(nickName, userID);
                        }
                        if (!inputPanel.contains(nickName)) {
                            inputPanel.addNewNickName(nickName);
                        }
                        if (!ignoredUsers.containsKey(nickName)) {
                            sendCommand(userID, "#_MESSAGE_COMMAND_ACCEPT_START");
                            user.addPropertyChangeListener(msc);
                            chatView.appendText("\n>> " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("User") + " \"" + nickName + "\" " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("enters_Chat"));
                        } else {
                            sendCommand(userID, "#_MESSAGE_COMMAND_NOT_ACCEPTED_START");
                        }
                    } else if (content.equals("#_MESSAGE_COMMAND_ACCEPT_START")) {
                        chatView.appendText("\n>> " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("User") + " \"" + nickName + "\" " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("enters_Chat"));
                    } else if (content.equals("#_MESSAGE_COMMAND_NOT_ACCEPTED_START")) {
                        chatView.appendText("\n>> " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("User") + " \"" + nickName + "\" " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("can_not_be_reached"));
                        if (inputPanel.contains(nickName)) {
                            inputPanel.removeNickName(nickName);
                        }
                        if (users.containsKey(nickName)) {
                            users.remove(nickName);
                        }
                        // Stops watching this user's online state once the user is no longer a
                        // receiver.
                        user.removePropertyChangeListener(msc);
                    } else if (content.equals("#_MESSAGE_COMMAND_END")) {
                        chatView.appendText("\n>> " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("User") + " \"" + nickName + "\" " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/messenger/MessengerResources").getString("has_left_the_Chat"));
                        if (inputPanel.contains(nickName)) {
                            inputPanel.removeNickName(nickName);
                        }
                        if (users.containsKey(nickName)) {
                            users.remove(nickName);
                        }
                        user.removePropertyChangeListener(msc);
                    }
                }
            }
        }

        public void requestedUserNotFound(String nick) {
        }
    }
}
