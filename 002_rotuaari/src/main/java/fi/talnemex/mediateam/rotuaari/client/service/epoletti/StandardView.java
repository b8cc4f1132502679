/*
 * Builds a fixed 240 pixel wide AWT panel for an ePoletti account with three tabs: a status table
 * with a login toolbar, a list of link names that open URLs, and a lottery form. The tab buttons
 * swap one of three center panels into upperPanel, and swap the logo or advert image into the top
 * slot. Login runs on a LoginThread, so the event thread is not blocked. An OwnThread ticker
 * writes dots to the shared status line until the login returns. The rows vector and the toolbar
 * buttons are shared state: setUserData and the login, logout and refresh paths rewrite them in
 * place.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImagePanel;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionDispatcher;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.MouseActionListener;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.PopupCaller;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import tstuder.java.lib.component.table.ColumnDefinition;
import tstuder.java.lib.component.table.SimpleSortableTableRow;
import tstuder.java.lib.component.table.Table;
import tstuder.java.lib.util.ColumnSortableVector;

/**
 * Acts as its own listener for every button and for linktable's mouse actions, so actionPerformed
 * tells the sources apart only by action command string.
 */
public class StandardView extends Panel
 implements
  ActionListener,
  ItemListener,
  MouseActionListener,
  PopupCaller {

    private Label
        titleLabel;
    private Image
        background;
    private EpoletController
        controller;
    private Dimension
        iconSize;
    private int
        fontSize = 12;

    /**
     * Both panels use a null layout, so each child must be placed with setBounds or it will not be
     * sized; toolBar holds a 20 px row of labels over a 20 px row of buttons.
     */
    private Panel
        toolBar = new Panel(null),
        statusPanel;
    /**
     * The _1 labels hold fixed captions and the _2 labels hold the current user's values, which
     * setUserData rewrites.
     */
    private Label
        status_1 = new Label(),
        status_2 = new Label(),
        balance_1 = new Label(),
        balance_2 = new Label();

    private Table
        dataTable,
        linktable;
    private Vector columnTitles = new Vector();
    /**
     * Backs dataTable and is cleared and refilled in place by setUserData rather than replaced;
     * getSelectedRowText also locks on it.
     */
    private Vector
        rows = new ColumnSortableVector();
    private Vector columnTitles2 = new Vector();
    /**
     * Filled once from urlCont in the constructor; its first column holds the names that showPopup
     * looks up in urlCont.
     */
    private Vector
        rows2 = new ColumnSortableVector();

    /**
     * Maps each link name shown in linktable to the URL that showPopup opens.
     */
    private URLContainer
        urlCont;

    /**
     * These initial instances are replaced in the constructor before any of them is added or
     * wired.
     */
    private Button
        button1 = new Button(),
        button2 = new Button(),
        button3 = new Button();

    /**
     * upperColorSeen marks the active tab button and upperColorNotSeen the others; color is the
     * background of the toolbar labels and table titlebars.
     */
    private Color
        color = new Color(250,200,80),
        upperColorNotSeen = new Color(68,68,102),
        upperColorSeen = new Color(104,174,113),
        white = new Color(255,255,255);

    private Panel
        upperPanel = new Panel();

    /**
     * Action commands "1", "2" and "3" select the status, link and lottery tabs in
     * actionPerformed.
     */
    private Button
        upperButton1 = new Button("1. Status"),
        upperButton2 = new Button("2. Links"),
        upperButton3 = new Button("3. Lottery");

    protected PopupMenu popup = null;

    private Panel
        linkUpperPanel = new Panel();

    private Choice
        linkChoice = new Choice();

    /**
     * Only one of these is a child of upperPanel at a time; each tab branch removes whichever one
     * is present before adding its own.
     */
    private Panel
        centerPanel_1 = new Panel(null),
        centerPanel_2 = new Panel(null),
        centerPanel_3 = new Panel(null);

    /**
     * Lottery form shown in the third tab; the tab branch calls setUserToLotteryForm on it each
     * time that tab opens.
     */
    private ThirdPanel
        panel = null;

    /**
     * namingPanel sits in the top slot for tabs 1 and 2, and advert replaces it for tab 3.
     */
    private ImagePanel
        namingPanel = null,
        advert = null;

    /**
     * Builds all three tabs up front but attaches only the status tab; a null user starts the view
     * in the offline state through setUserData.
     */
    public StandardView(EpoletController controller, EpoletUser user) {

        this.controller = controller;
        urlCont = new URLContainer(controller);
        setLayout(new BorderLayout());

        iconSize = new Dimension(60, 60);

        // Both header images are 240x40, matching the width of the toolbar and tab row.
        namingPanel = new ImagePanel(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/ePoletti_logo.gif")), new Dimension(240,40));

        advert = new ImagePanel(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/advert.jpg")), new Dimension(240,40));

        upperPanel.setLayout(new BorderLayout());

        centerPanel_1.setLayout(new BorderLayout());
        centerPanel_2.setLayout(new BorderLayout());
        centerPanel_3.setLayout(new BorderLayout());

        toolBar.setSize(240,40);

        statusPanel = new Panel(null);

        statusPanel.setSize(240,20);
        upperPanel.add(statusPanel,BorderLayout.NORTH);

        // The four labels sit side by side at x = 0, 60, 120 and 180, each 60 px wide, filling the
        // 240 px row.
        status_1.setBounds(0,0,60,20);
        status_1.setBackground(color);
        status_1.setText("Status:");

        status_2.setBounds(60,0,60,20);
        status_2.setBackground(color);

        balance_1.setBounds(120,0,60,20);
        balance_1.setBackground(color);
        balance_1.setText("Balance:");

        balance_2.setBounds(180,0,60,20);
        balance_2.setBackground(color);

        // Login spans the whole second row, while Logout and Refresh each take half of the same
        // row, so the toolbar holds either button1 alone or button2 and button3 together.
        button1 = new Button("Login");
        button1.setActionCommand("login");
        button1.setBounds(0,20,240,20);
        button1.addActionListener(this);

        button2 = new Button("Logout");
        button2.setActionCommand("logout");
        button2.setBounds(0,20,120,20);
        button2.addActionListener(this);

        button3 = new Button("Refresh");
        button3.setActionCommand("refresh");
        button3.setBounds(120,20,120,20);
        button3.addActionListener(this);

        toolBar.add(status_1);
        toolBar.add(status_2);

        toolBar.add(balance_1);
        toolBar.add(balance_2);

        // Starts logged out with only Login; showLogoutAndRefreshButtons and the logout and
        // refresh branches swap the buttons.
        toolBar.add(button1);

        // Tab buttons share one 20 px row at x = 0, 80 and 160, and tab 1 starts marked as seen.
        upperButton1.setActionCommand("1");
        upperButton1.setBounds(0,0,80,20);
        upperButton1.addActionListener(this);
        upperButton1.setBackground(upperColorSeen);
        upperButton1.setForeground(white);

        upperButton2.setActionCommand("2");
        upperButton2.setBounds(80,0,80,20);
        upperButton2.addActionListener(this);
        upperButton2.setBackground(upperColorNotSeen);
        upperButton2.setForeground(white);

        upperButton3.setActionCommand("3");
        upperButton3.setBounds(160,0,80,20);
        upperButton3.addActionListener(this);
        upperButton3.setBackground(upperColorNotSeen);
        upperButton3.setForeground(white);

        statusPanel.add(upperButton1);
        statusPanel.add(upperButton2);
        statusPanel.add(upperButton3);

        columnTitles.addElement(new ColumnDefinition("Parameters"));
        columnTitles.addElement(new ColumnDefinition("Values"));

        // dataTable is built on the same rows vector that setUserData refills, so it must exist
        // before the setUserData call below.
        dataTable = new Table(columnTitles, rows);
        dataTable.setSelectionMode(0);
        dataTable.setHorizontalScrollMode(0);
        dataTable.setVerticalScrollMode(1);
        dataTable.getTitlebar().setBackground(color);
        setUserData(user);

        centerPanel_1.add(dataTable,BorderLayout.CENTER);
        centerPanel_1.add(toolBar,BorderLayout.SOUTH);

        columnTitles2.addElement(new ColumnDefinition("ePolet Links"));
        // The link names must be in rows2 before the table is built on it.
        urlCont.getNames(rows2);
        linktable = new Table(columnTitles2, rows2);
        linktable.setSelectionMode(0);
        linktable.setHorizontalScrollMode(0);
        linktable.setVerticalScrollMode(1);
        linktable.getTitlebar().setBackground(color);
        linktable.isSelected(0);
        setLinkData();

        centerPanel_2.add(linktable);

        // ThirdPanel gets this view so it can call back into it; it is built now but only
        // displayed once the lottery tab opens.
        panel = new ThirdPanel(new Frame("Login Frame"),"ok",this);
        centerPanel_3.add(panel);

        // Routes mouse actions on linktable's data area to this view's showPopupAsked and
        // mouseDragged.
        MouseActionDispatcher mouseActionDispatcher = new MouseActionDispatcher(linktable.getDataArea(), true);
        mouseActionDispatcher.addMouseActionListener(this);

        popup = new PopupMenu();
        linktable.add(popup);

        // The status tab is the one shown first, matching upperButton1's seen color.
        upperPanel.add(centerPanel_1,BorderLayout.CENTER);
       
        add(namingPanel,BorderLayout.NORTH);
        add(upperPanel,BorderLayout.CENTER);

        validate();
    }

    /**
     * Zero insets let the children reach the panel's edges.
     */
    public Insets getInsets() {
        return new Insets(0, 0, 0, 0);
    }

    public void setLinkData() {

    }

    /**
     * With a user, fills the toolbar labels and five parameter rows: username, hidden password,
     * status, balance and access time. A null user shows "Offline", a zero euro balance and an
     * empty table.
     */
    public void setUserData(EpoletUser user) {

        if (user != null) {

            status_2.setText(user.getStatusText());
            balance_2.setText(user.getBalanceText());

            String[] name = {"Username",user.getLoginName()};
            String[] pass = {"Password",user.getHiddenPassWord()};
            String[] status = {"Status",user.getStatusText()};
            String[] balance = {"Balance",user.getBalanceText()};
            String[] logintime = {"Access Time",user.getLoginTime()};

            // Clearing first keeps repeated calls from piling up rows.
            rows.removeAllElements();
            rows.addElement(new SimpleSortableTableRow(name));
            rows.addElement(new SimpleSortableTableRow(pass));
            rows.addElement(new SimpleSortableTableRow(status));
            rows.addElement(new SimpleSortableTableRow(balance));
            rows.addElement(new SimpleSortableTableRow(logintime));

            dataTable.setRows(rows);

        }
        else {

            status_2.setText("Offline");
            balance_2.setText("0.0 \u20AC");

            rows.removeAllElements();
            dataTable.setRows(rows);

        }

    }


    /**
     * Dispatches on the action command of the toolbar and tab buttons; every branch ends with a
     * repaint of the whole view.
     */
    public void actionPerformed(ActionEvent e) {
        String s = e.getActionCommand();

        if (s.equals("login")) {

            // The dialog gets a fresh owner frame, which is disposed after the dialog's result has
            // been read.
            EpoletLogin loginDialog = new EpoletLogin(new Frame("Login Frame"),
                                                      "Epoletti Login!",
                                                      controller.getUser());
            loginDialog.show();
            loginDialog.setModal(true);

            showStatusText("Fill Login information!");

            // The blocking login call runs on a LoginThread, so this handler returns while it
            // runs; savePassWord becomes the thread's auto flag.
            if (!loginDialog.cancelPressed()) {

                showStatusText("Trying to log on!");
                LoginThread loginThread = new LoginThread(this,
                                                  loginDialog.getUsername(),
                                                  loginDialog.getPassword(),
                                                  loginDialog.savePassWord());
                loginThread.start();
                showStatusText("Starting login procedure!");
            }
            else {

                showStatusText("Login Cancelled!");

            }
            // Disposes the dialog's owner frame whether the login was started or cancelled.
            loginDialog.getOwner().dispose();
        }

        else if (s.equals("logout")) {

            // Returns the view to the logged out state: offline labels, empty table and only the
            // Login button.
            controller.logout();
            setUserData(null);
            toolBar.remove(button2);
            toolBar.remove(button3);
            toolBar.add(button1);

            showStatusText("User Logged Out!");

        }
        else if (s.equals("refresh")) {

            showStatusText("Refreshing connection!");

            // A null refresh result is treated like a logout and clears the status line; otherwise
            // the controller is updated first and then the view.
            EpoletUser
                    temp = controller.refresh();

            if (temp == null) {

                setUserData(null);
                toolBar.remove(button2);
                toolBar.remove(button3);
                toolBar.add(button1);

                showStatusText("");

            }
            else {

                controller.updateUser(temp);
                setUserData(temp);

                showStatusText("Status updated!");

            }
        }
        else if (s.equals("1")) {

            // Removes whichever center panel is showing; removing by identity lets the same loop
            // run whichever tab was open before.
            Component[] compos = upperPanel.getComponents();

            for (int i=0;i<compos.length;i++) {
                if (compos[i].equals(centerPanel_1)) {
                    upperPanel.remove(centerPanel_1);
                }
                else if (compos[i].equals(centerPanel_2)) {
                    upperPanel.remove(centerPanel_2);
                }
                else if (compos[i].equals(centerPanel_3)) {
                    upperPanel.remove(centerPanel_3);
                }
            }

            // The advert is only present after tab 3, so this puts the logo back in the top slot
            // only when coming from there.
            compos = getComponents();

            for (int i=0;i<compos.length;i++) {
                if (compos[i].equals(advert)) {
                    remove(advert);
                    namingPanel.validate();
                    namingPanel.setBounds(0,0,240,40);
                    add(namingPanel,BorderLayout.NORTH);
                    namingPanel.repaint();
                }
            }

            upperPanel.add(centerPanel_1,BorderLayout.CENTER);

            upperButton1.setBackground(upperColorSeen);
            upperButton2.setBackground(upperColorNotSeen);
            upperButton3.setBackground(upperColorNotSeen);

            Component[] comp = upperPanel.getComponents();

             for (int i=0;i<comp.length;i++) {
                comp[i].repaint();
             }

             // Setting each label to a blank and back keeps its text the same but makes AWT redraw
             // it after the tab swap.
             String
                tt = status_1.getText();

             status_1.setText(" ");
             status_1.setText(tt);

             tt = status_2.getText();
             status_2.setText(" ");
             status_2.setText(tt);

             tt = balance_1.getText();
             balance_1.setText(" ");
             balance_1.setText(tt);

             tt = balance_2.getText();
             balance_2.setText(" ");
             balance_2.setText(tt);

             // Re-validates and repaints every child of the status tab and of the toolbar so the
             // null layout pieces redraw at their set bounds.
             comp = centerPanel_1.getComponents();

             for (int i=0;i<comp.length;i++) {
                comp[i].validate();
                comp[i].repaint();
             }

             comp = toolBar.getComponents();

             for (int i=0;i<comp.length;i++) {
                comp[i].validate();
                comp[i].repaint();
             }

             showStatusText("ePoletti Status Tab!");
        }
        else if (s.equals("2")) {

            // Same swap as tab 1, but the link panel is given explicit bounds below the 20 px tab
            // row: y = 20, height 172.
            Component[] compos = upperPanel.getComponents();

            for (int i=0;i<compos.length;i++) {
                if (compos[i].equals(centerPanel_2)) {
                    upperPanel.remove(centerPanel_2);
                }
                else if (compos[i].equals(centerPanel_3)) {
                    upperPanel.remove(centerPanel_3);
                }
                else if (compos[i].equals(centerPanel_1)) {
                    upperPanel.remove(centerPanel_1);
                }
            }

            compos = getComponents();

            for (int i=0;i<compos.length;i++) {
                if (compos[i].equals(advert)) {
                    remove(advert);
                    namingPanel.validate();
                    namingPanel.setBounds(0,0,240,40);
                    add(namingPanel,BorderLayout.NORTH);
                    namingPanel.repaint();
                }
            }

            upperPanel.add(centerPanel_2,BorderLayout.CENTER);

            upperButton2.setBackground(upperColorSeen);
            upperButton3.setBackground(upperColorNotSeen);
            upperButton1.setBackground(upperColorNotSeen);

            Component[] comp = upperPanel.getComponents();

             for (int i=0;i<comp.length;i++) {
                 if (comp[i].equals(centerPanel_2)) {
                     comp[i].setBounds(0,20,240,172);
                 }
                 comp[i].validate();
                 comp[i].repaint();
             }

             showStatusText("Link Tab!");
        }
        else if (s.equals("3")) {
            // The lottery tab opens only when the lottery connector reports its state on;
            // otherwise a notice dialog is shown and the current tab stays.
            System.out.println("here show the status!");
            System.out.println(controller.getLotteryConnector().isLotteryStateOn());

            if(controller.getLotteryConnector().isLotteryStateOn()) {
                Component[] compos = upperPanel.getComponents();

                for (int i=0;i<compos.length;i++) {
                    if (compos[i].equals(centerPanel_3)) {
                        upperPanel.remove(centerPanel_3);
                    }
                    else if (compos[i].equals(centerPanel_1)) {
                        upperPanel.remove(centerPanel_1);
                    }
                    else if (compos[i].equals(centerPanel_2)) {
                        upperPanel.remove(centerPanel_2);
                    }
                }

                upperPanel.add(centerPanel_3,BorderLayout.CENTER);

                upperButton3.setBackground(upperColorSeen);
                upperButton1.setBackground(upperColorNotSeen);
                upperButton2.setBackground(upperColorNotSeen);

                // Going to the lottery tab replaces the logo with the advert in the top slot, the
                // reverse of the swap in tabs 1 and 2.
                compos = getComponents();

                for (int i=0;i<compos.length;i++) {
                    if (compos[i].equals(namingPanel)) {
                        remove(namingPanel);
                        advert.validate();
                        advert.setBounds(0,0,240,40);
                        add(advert,BorderLayout.NORTH);
                        advert.repaint();
                    }
                }

                Component[] comp = upperPanel.getComponents();

                for (int i=0;i<comp.length;i++) {
                    if (comp[i].equals(centerPanel_3)) {
                        comp[i].setBounds(0,20,240,172);
                    }
                    comp[i].validate();
                    comp[i].repaint();
                }

                showStatusText("Lottery tab");
                // Runs after the panel is attached, each time the lottery tab is opened.
                panel.setUserToLotteryForm();
            } else {
                EpoletNoticeDialog dialog = new EpoletNoticeDialog(new Frame(),"Lottery off","It's not possible to bet!");
                dialog.show();
                dialog.getOwner().dispose();
            }

            // Hides and reshows the whole view after either result of the lottery check.
            hide();
            show();
        }
        repaint();
    }

    /**
     * Status messages go to the service container's status line, not to the toolbar labels; the
     * login and ticker threads also write through here.
     */
    public void showStatusText(String status) {
        controller.getServiceContainer().showStatusText(status);
    }

    public void itemStateChanged(ItemEvent itemEvent) {
    }

    /**
     * Shifts the point down by the titlebar height; for example y=10 with a 20 px titlebar becomes
     * y=30.
     */
    public void showPopupAsked(Point p) {
        showPopup(new Point(p.x,p.y+linktable.getTitlebar().getSize().height));
    }

    public void mouseDragged(Point downPoint, Point upPoint) {

    }

    /**
     * Does not open the popup menu: it takes the first cell of the selected link row and opens
     * that name's URL from urlCont through SmartServices. It does nothing when no row is selected
     * or the name is empty, and it prints any exception instead of throwing it.
     */
    public void showPopup(Point pos) {
        try {

            if (linktable.getSelectedObject() != null) {

                String ss = getSelectedRowText()[0];

                if (ss != null &&
                    !ss.equals("")) {

                    SmartServices.getInstance().showURL(urlCont.getValue(
                            ss));

                }
            }
        }
        catch (Exception e) {

            e.printStackTrace();

        }
    }
    /**
     * Returns the cells of the selected link row, or an empty array when no row is selected.
     */
    public String[] getSelectedRowText() {
        synchronized (rows) {
            SimpleSortableTableRow selectedRow = (SimpleSortableTableRow)linktable.getSelectedObject();
            if (selectedRow != null) {
                return selectedRow.getStrings();
            }
        }
        return new String[0];
    }

    /**
     * Called by LoginThread after a successful login, the reverse of the swap done on logout.
     */
    public void showLogoutAndRefreshButtons() {
        toolBar.remove(button1);
        toolBar.add(button2);
        toolBar.add(button3);
    }

    public void popupDone() {

    }

    public void removeEntityCalledFromPopup(String selectedID) {

    }

    /**
     * Lets the inner threads reach the controller through the view they were given.
     */
    public EpoletController getController() {
        return controller;
    }


    /**
     * Carries the credentials from the login dialog to a background login; auto is the dialog's
     * save password choice.
     */
    class LoginThread extends Thread {

        StandardView
            view = null;
        String
            name = "",
            pass = "";
        boolean
            auto = false;

        public LoginThread(StandardView view,String name,String pass, boolean auto) {

            this.view = view;
            this.name = name;
            this.pass = pass;
            this.auto = auto;

        }

        /**
         * Runs the login off the event thread. The dot ticker starts first so the status line
         * shows progress while the controller call blocks, and it is switched off as soon as the
         * call returns or throws, before the result is shown.
         */
        public void run() {

            OwnThread
                thredi = new OwnThread(view);

            thredi.setRunning(true);
            thredi.start();

            try {

                EpoletUser temp = view.getController().login(name,pass);
                thredi.setRunning(false);

                if (temp != null) {

                    // Marks the returned user for auto-complete only when the dialog asked to save
                    // the password.
                    if (auto) {

                        temp.setAutoComplete(true);

                    }
                    view.getController().updateUser(temp);
                    view.setUserData(temp);

                    view.showLogoutAndRefreshButtons();

                    view.showStatusText("Logged to ePoletti Server!");

                }
                else {

                    view.showStatusText("Login Failed!");
                    // Both the null result and an exception lead to the same "Login Failed!"
                    // status and notice dialog.
                    EpoletNoticeDialog dialog = new EpoletNoticeDialog(new Frame(),"Failed","ePoletti: Login Failed!");
                    dialog.show();
                    dialog.getOwner().dispose();

                }
            }

            catch (Exception e) {

                e.printStackTrace();
                thredi.setRunning(false);
                view.showStatusText("Login Failed!");
                EpoletNoticeDialog dialog = new EpoletNoticeDialog(new Frame(),"Failed","ePoletti: Login Failed!");
                dialog.show();
                dialog.getOwner().dispose();

            }

            // Stops the ticker on the path that ends here as well, so it ends whichever branch
            // ran.
            thredi.setRunning(false);
        }
    }

    /**
     * Progress ticker that appends a dot to the status line once a second while running is true.
     * running is volatile so that setRunning from LoginThread is seen by this loop.
     */
    class OwnThread extends Thread {

        volatile boolean
            running = false;
        StandardView
            view = null;
        String
            Data = "";

        public OwnThread(StandardView view) {

            this.view = view;

        }

        public void run() {
            try {
                // Resets the text so each ticker starts from "Waiting " with no dots.
                InitData();

                while (running) {

                    // Checked before each dot: "Waiting " is 8 characters, so the 43rd dot makes
                    // the length 51. The next check then gives up with "Getting too long!" after
                    // about 43 seconds.
                    if (isTooLong()) {

                        running = false;

                        view.showStatusText("Getting too long!");
                        return;

                    }

                    Data = Data + ".";
                    view.showStatusText(Data);
                    // An interrupted sleep ends the ticker through the catch below.
                    sleep(1000);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void InitData() {

            Data = "Waiting ";

        }

        /**
         * True once the text is longer than 50 characters.
         */
        public boolean isTooLong() {

            if (Data.length() > 50) {

                return true;

            }
            return false;
        }

        public void setRunning(boolean state) {

            this.running = state;

        }
    }

}
