package fi.talnemex.mediateam.rotuaari.logviz;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Manages getting a file from a variety of locations: the stored preference,
 * the default resource location, or a file chosen by the user.
 */
public class FileFetcher {
	private final Preferences _pref;
	private final String _fileUse, _defaultLocation;

	private final Object _lock = new Object();

	private String _result;
	private URL _resultURL;

	private boolean _realFile;
	
	/**
	 * Creates a new FileFetcher.
	 * @param pref The Preferences for the current user
	 * @param defaultLocation The relative filename of the default location of the resource (in the system classloader)
	 * @param fileUse A human-readable description of what the file is used for (e.g. "map" or "data-model")
	 * @param realFile Whether the location must be an openable file
	 */
	public FileFetcher(Preferences pref, String defaultLocation, String fileUse, boolean realFile) {
		_pref = pref;
		_fileUse = fileUse;
		_defaultLocation = defaultLocation;
		_realFile = realFile;
	}

	public String getResult() {
		return _result;
	}
	
	public URL getResultURL() {
	    return _resultURL;
	}
	
	/**
	 * Sources are tried in order: the stored preference, then the system classpath resource, then
	 * the user. This blocks until a result exists, so it must not run on the Swing event thread,
	 * where the Go handler has to run to wake it.
	 */
	public void fetchFile() {
		// The preference key is the file use, so each kind of file keeps its own stored path.
		String pref = _pref.get(_fileUse, null);

		if(pref != null) {
			try {
				_resultURL = new File(pref).toURL();
				_result = pref;
				
				// make sure that the file is valid by opening a stream on it
				if(_realFile)
				    _resultURL.openStream();
					
				System.out.println("Successfully loaded " + _fileUse + " file from preferences");
				return;
			} catch(IOException ioe) {
				System.out.println("Attempted to load " + _fileUse + " file from location indicated in preference: '" + pref + "' but this caused " + ioe);
				// Both fields are cleared so the default lookup starts from nothing, which the
				// assertion below relies on.
				_result = null;
				_resultURL = null;
			}
		}

		assert _result == null;

		if(_defaultLocation != null) {
			// Returns null when the resource is absent; _result then stays null and the user is
			// asked.
			_resultURL = ClassLoader.getSystemResource(_defaultLocation);
			
			if (_resultURL != null)
				_result = _defaultLocation;
		}

		if(_result != null) {
			System.out.println("Using the default " + _fileUse + " file.");
			return;
		}

		System.out.println("Failed to load the " + _fileUse + " file from the expected location " + _defaultLocation);

		assert _result == null;

		// If the wait ends with no result, for example after an interrupt, the frame is discarded
		// and a fresh one is shown.
		while(_result == null) {
			final FileFrame frame = new FileFrame();
			frame.show();

			try {
				synchronized (_lock) {
				    _lock.wait();
        	    }
			} catch (InterruptedException ie) {
		    }

			frame.dispose();
		}
	}

    static Class class$(String x0) {
            try {
                return Class.forName(x0);
            }
            catch (ClassNotFoundException x1) {
                throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(x1);
            }
    }
    
	/**
	 * Dialog for picking the file. Go stores the result and wakes the thread waiting in fetchFile.
	 */
	private class FileFrame extends JFrame {
		public FileFrame() {
			super("Choose a " + _fileUse + " file");
			// Closing the window instead of Go ends the program: fetchFile would wait on with no window.
			setDefaultCloseOperation(EXIT_ON_CLOSE);

			final JPanel contents =  (JPanel)getContentPane();

			final JTextField filenameTF = new JTextField(25);
			final JButton browseButton = new JButton("browse...");
			final JCheckBox savePrefButton = new JCheckBox("Save this preference permanently");
			final JButton goButton = new JButton("Go");


			goButton.setToolTipText("Use this file for the " + _fileUse);
			browseButton.setToolTipText("Select a file to use");
			savePrefButton.setToolTipText("If you enable this, the selected file will be used for all future sessions");

			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if(ae.getSource() != browseButton)
						throw new IllegalArgumentException("Invalid action source.");

					final JFileChooser chooser = new JFileChooser();
					if(chooser.showOpenDialog(FileFrame.this) == JFileChooser.APPROVE_OPTION) {
						filenameTF.setText(chooser.getSelectedFile().toString());
					}
				}
			});

			goButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if(ae.getSource() != goButton)
						throw new IllegalArgumentException("Invalid action source.");

					final String filename = filenameTF.getText();

					try {
						_resultURL = new File(filename).toURL();
						_result = filename;

						// make sure that the file is valid by opening a stream on it						
						if(_realFile)
						    _resultURL.openStream();
						
						if(savePrefButton.isSelected()) {
							// Stored under the same key fetchFile reads, so later sessions skip
							// this dialog.
							_pref.put(_fileUse, filename);
							System.out.println("Saved preference for map file.");
						}

						synchronized (_lock) {
						    _lock.notifyAll();
						}
					} catch(IOException ioe) {
						JOptionPane.showMessageDialog(FileFrame.this, "Failed to open file: " + ioe.getMessage(), "Failed!", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

			contents.setLayout(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,0);

			contents.add(new JLabel(_fileUse + " file:"), gbc);

			gbc.gridx = 1;
			contents.add(filenameTF, gbc);

			// Browsing is offered only when the location must be an openable file.
			if(_realFile) {
				gbc.gridx = 2;
				contents.add(browseButton, gbc);
			}

			// Row 1 holds the checkbox across two columns, with Go under the browse column.
			gbc.gridx = 0;	gbc.gridy = 1;
			gbc.gridwidth = 2;
			contents.add(savePrefButton, gbc);
			gbc.gridwidth = 1;
			gbc.gridx = 2;
			contents.add(goButton, gbc);

			pack();
		}
	}
}
