/*
 * Options panel for the ePoletti service, built against the SmartServices container that it both
 * reads from and reports to. It lays out a language choice, a location sensor choice, a user icon
 * button and a button that opens the e-payment site. Language and sensor selections are forwarded
 * straight to the container. The icon button opens a dialog filled from an index.txt list under
 * WebDataURL. Picking an icon there stores it as the user's public logourl and rebuilds the whole
 * panel through redraw.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import fi.talnemex.mediateam.rotuaari.client.SmartServices;
import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonHeavyweight;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class EPoletOptionsPanel extends Panel{
    
    private Choice languageChoice;
    private Label languageLabel;
    private Label locationSensorLabel;
    private Choice locationSensorChoice;
    private ImageButtonHeavyweight chooseIconButton;
    private Label chooseIconLabel;
    private Button goToWebsiteButton;
    private Dialog iconChooseDialog;
    
    /**
     * The container under its SmartServices type; every listener in this class calls back through
     * it.
     */
    private SmartServices actionListener;
    
    /**
     * Maps each display language name shown in languageChoice to its Locale, so a selection can be
     * turned back into a Locale.
     */
    private Hashtable locales;
    
    public EPoletOptionsPanel(SmartServices listener) {
        actionListener = listener;
        initComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        languageChoice = new Choice();
        languageLabel = new Label();
        chooseIconLabel = new Label();
        locationSensorLabel = new Label();
        locationSensorChoice = new Choice();
        goToWebsiteButton = new Button();
        
        setLayout(new GridBagLayout());
        
        languageChoice.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                languageChoiceItemStateChanged(evt);
            }
        });
        // Row 0 holds the language choice, above the location sensor choice of row 1.
        java.awt.GridBagConstraints languageConstraints = new GridBagConstraints();
        languageConstraints.gridx = 1;
        languageConstraints.gridy = 0;
        languageConstraints.anchor = GridBagConstraints.EAST;
        add(languageChoice, languageConstraints);
        
        // Labels are taken from the home service's resource bundle, not the ePoletti bundle.
        chooseIconLabel.setText(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources").getString("User_Icon"));
        // Row 2 holds the icon label in column 0 and the icon button in column 1; row 3 holds the
        // website button across both columns.
        java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        add(chooseIconLabel, gridBagConstraints1);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        
        Dimension size = new Dimension(22,22);
        // Needs a current user. logourl is a path that is appended straight after WebDataURL, with
        // no separator added.
        String logourl = (String) actionListener.getCurrentUser().getAttribute("/entity/logourl");
        String imageUrl = new StringBuffer()
        .append(actionListener.getProperties().getProperty("WebDataURL"))
        .append(logourl)
        .toString();
        
        
        Image image = null;
        try {
            // With no logourl set, a default image is loaded from a file path relative to the
            // working directory.
            if (logourl==null){
                image  = Toolkit.getDefaultToolkit().getImage("images/smile.gif").getScaledInstance(size.width, size.height, Image.SCALE_DEFAULT);
            } else{
                // Toolkit loads images lazily, so the catch mainly sees a malformed URL. In that
                // case the button is not created or added, and the panel shows no icon button.
                image = Toolkit.getDefaultToolkit().getImage(new URL(imageUrl)).getScaledInstance(size.width, size.height, Image.SCALE_DEFAULT);
            }
            chooseIconButton = new ImageButtonHeavyweight(image, size);
            chooseIconButton.addActionListener(new IconChooseDialogActionListener());
            add(chooseIconButton, gridBagConstraints1);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("wrong image url: ").append(imageUrl).toString());
        }
        
        
        
        goToWebsiteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The e-payment site (epaymenturl), opened through the container's browser setting.
                String url= actionListener.getProperties().getProperty("epaymenturl") + "/index.jsp";
                actionListener.showURL(url);
            }
        });
        goToWebsiteButton.setLabel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/service/home/HomeResources").getString("More_Options"));
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.CENTER;
        add(goToWebsiteButton, gridBagConstraints1);
        
        locationSensorChoice.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                locationSensorChoiceItemStateChanged(evt);
            }
        });
        // Column 1 of row 1, directly under the language choice.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(locationSensorChoice, gridBagConstraints1);
        
        // Must be created before setLanguageNames fills it; redraw relies on this to drop the
        // names from the previous build.
        locales = new Hashtable();
        setLanguageNames(actionListener.getAvailableLocales());
        
        setLocationSensorNames(actionListener.getLocationSensorNames());
    }
    
    /**
     * Disposes any dialog still open before opening a new one, so at most one icon dialog is
     * tracked in iconChooseDialog.
     */
    private class IconChooseDialogActionListener implements ActionListener{
        public void actionPerformed(ActionEvent actionEvent) {
          String url = actionListener.getProperties().getProperty("WebDataURL");
          if(iconChooseDialog!=null)
              iconChooseDialog.dispose();
          iconChooseDialog = actionListener.showGlobalDialog(new ImageChoosePanel(url), false);
        }
    }
    
    /**
     * The action command is the index.txt line of the clicked icon, stored as the user's logourl
     * and marked PUBLIC. redraw then rebuilds the panel so the icon button loads the new image,
     * and last the dialog opened by IconChooseDialogActionListener is closed.
     */
    private class IconActionListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            actionListener.getCurrentUser().setAttribute("/entity/logourl", e.getActionCommand());
            Vector visiVector = new Vector();
            visiVector.addElement("PUBLIC");
            actionListener.getCurrentUser().setVisibility("/entity/logourl",visiVector);
            redraw();
            iconChooseDialog.dispose();
        }
    }
    
    private class ImageChoosePanel extends Panel{
        
        /**
         * pathUrl is WebDataURL; each line of pathUrl + "index.txt" is a path relative to pathUrl
         * and becomes one 22x22 button.
         */
        public ImageChoosePanel(String pathUrl){
            setLayout(new BorderLayout());
            ScrollPane scrollPane = new ScrollPane();
            Panel imagesPanel = new Panel();
            InputStream in = null;
            
            Dimension size = new Dimension(22,22);
            
            try{
                URL url = new URL(new StringBuffer().append(pathUrl).append("index.txt").toString());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Asks caches not to serve a stale copy, so newly added icons appear in the list.
                connection.setRequestProperty("Cache-Control", "no-cache");
                in = connection.getInputStream();
                DataInputStream din = new DataInputStream(in);
                
                String logoUrl;
                // readLine reads until the stream ends; an empty line still produces a button
                // whose URL is pathUrl itself.
                while((logoUrl = din.readLine())!=null){
                    String imageUrl = new StringBuffer().append(pathUrl).append(logoUrl).toString();
                    Image image  = Toolkit.getDefaultToolkit().getImage(new URL(imageUrl)).getScaledInstance(size.width, size.height, Image.SCALE_DEFAULT);
                    ImageButtonHeavyweight iconButton = new ImageButtonHeavyweight(image, size);
                    iconButton.setActionCommand(logoUrl);
                    iconButton.addActionListener(new IconActionListener());
                    imagesPanel.add(iconButton);
                }
                din.close();
                in.close();
            } catch(Exception ex){
                System.err.println("File input error");
                ex.printStackTrace();
            } finally {
                if (in != null) {
                    try { in.close(); } catch (IOException e) { }
                }
            }
            
            scrollPane.add(imagesPanel);
            add(scrollPane, BorderLayout.CENTER);
        }
    }
    private void locationSensorChoiceItemStateChanged(java.awt.event.ItemEvent evt) {
        actionListener.locationSensorSelected(locationSensorChoice.getSelectedItem());
    }
    
    /**
     * The wait cursor covers the synchronous localeSelected call; the display name is mapped back
     * to a Locale through locales.
     */
    private void languageChoiceItemStateChanged(java.awt.event.ItemEvent evt) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        actionListener.localeSelected((Locale)locales.get(languageChoice.getSelectedItem()), false);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Appends to whatever items the choice already holds; it is called once per build from
     * initComponents.
     */
    public void setLocationSensorNames(Enumeration names){
        while(names.hasMoreElements()){
            String name = (String)names.nextElement();
            locationSensorChoice.addItem(name);
        }
    }
    
    /**
     * Called after construction, here from getOptionsView, so that the choices show the default
     * locale's language and the container's current sensor.
     */
    public void selectOptions(){
        languageChoice.select(Locale.getDefault().getDisplayLanguage());
        locationSensorChoice.select(actionListener.getLocationSensorName());
    }
    /**
     * Rebuilds every component from scratch and repaints the parent, so the panel must already be
     * added to a container.
     */
    public void redraw(){
        this.invalidate();
        this.removeAll();
        this.initComponents();
        this.validate();
        this.getParent().repaint();
    }
    /**
     * Sets available languages.
     *
     * @param locales Enumeration containing locale objects for supported locales
     */
    public void setLanguageNames(Enumeration locales) {
        // Locales that share a display language both appear in the choice, but the table keeps
        // only the later one, so both names select that one.
        while(locales.hasMoreElements()){
            Locale locale = (Locale)locales.nextElement();
            String name = locale.getDisplayLanguage();
            this.locales.put(name, locale);
            languageChoice.addItem(name);
        }
    }
    
}
