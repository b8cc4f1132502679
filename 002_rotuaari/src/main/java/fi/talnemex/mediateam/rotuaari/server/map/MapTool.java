/*
 * Desktop tool for collecting calibration points. It opens a map image and shows it in a
 * scrollable MapToolImagePanel. When the user enters longitude, latitude and a name and presses
 * the button, it prints to standard output a CalibrationPoint pairing that location with the
 * panel's cursor point. The image may come from the first command-line argument or from the File
 * menu; each opening replaces the image panel and remembers the file's directory for the next file
 * dialog. Closing the window exits the JVM.
 */
package fi.talnemex.mediateam.rotuaari.server.map;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.awt.BorderLayout;
import java.awt.Point;
import java.io.File;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class MapTool extends JFrame {
	
	/**
	 * Directory of the last image shown, used as the start folder of the next file chooser; null
	 * until an image has been shown.
	 */
	private java.io.File currentDir;
	private java.io.File mapFile;
	private java.awt.image.RenderedImage mapImage;


	/**
	 * initComponents must run first because showMapFile replaces the viewport of the scroll pane
	 * built there; a load failure here is not caught, unlike opening from the menu.
	 */
	public MapTool(File mapFile) {
		initComponents();
		this.mapFile = mapFile;
		if (mapFile != null) {
			showMapFile(mapFile);
		}
	}
	
    /**
     * Builds the menu bar, the scrollable map area in the centre, the input row at the top and the
     * output area at the bottom.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints1;

        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        openFileItem = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        createMaps = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        mapPanel = new javax.swing.JPanel();
        inputPanel = new javax.swing.JPanel();
        latitudeLabel = new javax.swing.JLabel();
        latitudeField = new javax.swing.JTextField();
        longitudeLabel = new javax.swing.JLabel();
        longitudeField = new javax.swing.JTextField();
        printButton = new javax.swing.JButton();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        jScrollPane2 = new javax.swing.JScrollPane();
        outputArea = new javax.swing.JTextArea();

        jMenu1.setText("File");
        openFileItem.setText("Open...");
        openFileItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileItemActionPerformed(evt);
            }
        });

        jMenu1.add(openFileItem);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Create");
        createMaps.setText("Maps for Rotuaari...");
        createMaps.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createMapsActionPerformed(evt);
            }
        });

        jMenu2.add(createMaps);

        jMenuBar1.add(jMenu2);

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jScrollPane1.setViewportView(mapPanel);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        inputPanel.setLayout(new java.awt.GridBagLayout());

        // The input row runs left to right as longitude label and field, latitude label and field,
        // then the button in column 4.
        latitudeLabel.setText("Latitude");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        inputPanel.add(latitudeLabel, gridBagConstraints1);

        latitudeField.setColumns(6);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        inputPanel.add(latitudeField, gridBagConstraints1);

        longitudeLabel.setText("Longitude");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        inputPanel.add(longitudeLabel, gridBagConstraints1);

        longitudeField.setColumns(6);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        inputPanel.add(longitudeField, gridBagConstraints1);

        printButton.setText("Print CalibrationPoint");
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 0;
        inputPanel.add(printButton, gridBagConstraints1);

        nameLabel.setText("Name");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        // Default constraints use RELATIVE positions, so the name label and field follow the
        // button on the same row.
        inputPanel.add(nameLabel, gridBagConstraints1);

        nameField.setColumns(6);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        inputPanel.add(nameField, gridBagConstraints1);

        getContentPane().add(inputPanel, BorderLayout.NORTH);

        jScrollPane2.setViewportView(outputArea);

        getContentPane().add(jScrollPane2, BorderLayout.SOUTH);

        setJMenuBar(jMenuBar1);

        pack();
    }//GEN-END:initComponents

    /**
     * A parse error in either coordinate field is caught and only printed. So is a press before
     * any image is loaded, when mapPanel is still a plain JPanel and the cast fails. Location
     * takes longitude before latitude, the same order MapGeneratorHelper uses.
     */
    private void printButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printButtonActionPerformed
    	try {
	    	double longitude = Double.parseDouble(longitudeField.getText());
	    	double latitude = Double.parseDouble(latitudeField.getText());
	    	Point cursor = ((MapToolImagePanel)mapPanel).getCursorPoint();
	    	CalibrationPoint point = new CalibrationPoint(new Location(longitude,latitude), cursor);
	    	point.setName(nameField.getText());
	    	
	    	System.out.println(point);
	    	
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }//GEN-LAST:event_printButtonActionPerformed

    private void createMapsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createMapsActionPerformed
    }//GEN-LAST:event_createMapsActionPerformed

    /**
     * Cancelling only prints a message; exceptions from loading the chosen image are caught and
     * printed, so the window stays open.
     */
    private void openFileItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openFileItemActionPerformed
        try {
	        JFileChooser fileChooser = new JFileChooser();
	        if (currentDir != null)
	        	fileChooser.setCurrentDirectory(currentDir);
	        int retVal = fileChooser.showOpenDialog(this);
	        
	        if (retVal == JFileChooser.APPROVE_OPTION) {
	        	mapFile = fileChooser.getSelectedFile();
	        	showMapFile(mapFile);
	        }
	        else {
	        	System.out.println("Open command cancelled by user.");
	        }
        }
        catch(Exception e) {
        	System.out.println("Opening an image failed!");
        	e.printStackTrace();
        }
    }//GEN-LAST:event_openFileItemActionPerformed

    /**
     * A new MapToolImagePanel replaces the old one on each call, so the previous image and cursor
     * point are dropped.
     */
    private void showMapFile(File mapFile) {
    	System.out.println("Opening: " + mapFile.getAbsolutePath() + ".");
    	currentDir = mapFile.getParentFile();
    	
    	mapPanel = new MapToolImagePanel();

		PlanarImage pi;
		pi = JAI.create("fileload", mapFile.getAbsolutePath());
		
		System.out.println(pi.getWidth() + " " + pi.getHeight());
		// The whole image is converted at once, so a large map is held in memory in full.
		java.awt.image.BufferedImage bi = pi.getAsBufferedImage();
		((MapToolImagePanel)mapPanel).setMapImage(bi);
		// The new panel has to be placed in the viewport and the frame revalidated, or the old
		// panel stays on screen.
		jScrollPane1.setViewportView(mapPanel);
		validate();
		repaint();
    }
    
    /** Exit the Application */
    final void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        // Ends the whole JVM when the window closes, not just this frame.
        System.exit(0);
    }//GEN-LAST:event_exitForm

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
    	// A missing file is reported, and the tool starts with no image instead of failing.
    	File mapFile = null;
    	if (args.length > 0) {
    		mapFile = new File(args[0]);
    		if (!mapFile.exists()) {
    			System.out.println("File "+args[0]+" not found!");
    			mapFile = null;
    		}
    	}
        new MapTool(mapFile).show();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuItem openFileItem;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenuItem createMaps;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Declared as JPanel; it only becomes a MapToolImagePanel in showMapFile, and the casts
     * elsewhere depend on that.
     */
    private javax.swing.JPanel mapPanel;
    private javax.swing.JPanel inputPanel;
    private javax.swing.JLabel latitudeLabel;
    private javax.swing.JTextField latitudeField;
    private javax.swing.JLabel longitudeLabel;
    private javax.swing.JTextField longitudeField;
    private javax.swing.JButton printButton;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea outputArea;
    // End of variables declaration//GEN-END:variables
    
}
