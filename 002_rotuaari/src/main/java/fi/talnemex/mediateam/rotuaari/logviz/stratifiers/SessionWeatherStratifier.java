package fi.talnemex.mediateam.rotuaari.logviz.stratifiers;

import fi.talnemex.mediateam.rotuaari.logviz.UserData;
import fi.talnemex.mediateam.rotuaari.logviz.controls.SimpleRadioControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Splits up the sessions based on what the weather was like at the time they were sent.
 */
public class SessionWeatherStratifier implements SessionStratifier {
    /**
     * The data is static, so it is shared by all instances and loaded at most once per run.
     */
    protected static double[] temperatureData = null;

    /**
     * A value of -1 means no reading time has been parsed yet; only the first line of the file
     * sets it.
     */
    protected static long firstReadingTime = -1;

    private static final long MS_PER_HOUR = 1000 * 60 * 60;

    /**
     * Readings are taken to be exactly three hours apart; the index calculation in
     * getNearestTemperature depends on this spacing.
     */
    protected static long interReadingTime = 3 * MS_PER_HOUR;

    /**
     * Returns temperature data from the supplied weatherfile.
     * 
     * @return The temperature data as reported by the weather station. Invariant:
     *  All readings EXCEPT THE FIRST are exactly one interReadingTime apart.
     */
    private static double[] getWeatherData(JComponent parent)
            throws StratifierInvalidException,
            IOException {
        // Once the data is loaded, it is returned from the cache and the file dialog is not shown
        // again.
        if (temperatureData != null) {
            return temperatureData;
        }

        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setDragEnabled(false);
        fileChooser.setMultiSelectionEnabled(false);

        int result = fileChooser.showOpenDialog(parent);

        // Cancelling the dialog throws StratifierInvalidException instead of returning data.
        if (result == JFileChooser.APPROVE_OPTION) {
            fileChooser.getSelectedFile();
            File file = fileChooser.getSelectedFile();
            BufferedReader reader = new BufferedReader(new FileReader(file));

            List tempResults = new ArrayList();
            int index = 0;

            try {
            while (reader.ready()) {
                String line = reader.readLine();
                String[] values = line.split(",");

                // The first line gives the start time: column 0 is month/day/year, column 1 is the
                // hour, and column 2 holds the temperature on every line.
                if (firstReadingTime < 0) {
                    String[] dateValues = values[0].split("/");
                    Calendar date = Calendar.getInstance();

                    int year = Integer.parseInt(dateValues[2]);
                    // Calendar months are zero-based, so the month from the file is reduced by
                    // one.
                    int month = Integer.parseInt(dateValues[0]) - 1;
                    int day = Integer.parseInt(dateValues[1]);
                    int hour = Integer.parseInt(values[1]);

                    // The Calendar uses the default time zone, so the start time depends on where
                    // the program runs.
                    date.set(year, month, day, hour, 0, 0);
                    firstReadingTime = date.getTimeInMillis();
                }

                tempResults.add(new Double(values[2]));
            }
            } finally {
                reader.close();
            }

            temperatureData = new double[tempResults.size()];

            for (int i = 0; i < temperatureData.length; i++) {
                temperatureData[i] = ((Double) tempResults.get(i)).doubleValue();			
            }

            return temperatureData;
        } else {
            throw new StratifierInvalidException("Weather Stratifier",
                    "Cannot stratify by weather without a valid weather file.");
        }
    }

    /**
     * Returns the temperature reading closest to the given time.
     */
    private static double getNearestTemperature(long time, JComponent parent) throws Exception {
        getWeatherData(parent); // the first load sets firstReadingTime
        // Rounds to the nearest reading. A session 4 hours after the first reading gives 4/3 =
        // 1.33, which rounds to index 1.
        int index = (int)Math.round((double)(time - firstReadingTime) / interReadingTime);

        // Clamping means times before the first reading or after the last one use the readings at
        // the two ends.
        index = Math.max(0, index);
        index = Math.min(getWeatherData(parent).length - 1, index);

        return getWeatherData(parent)[index];
    }

    /** The SimpleRadioControl for this Stratifier. */
    private SimpleRadioControl _control;

    /**
     * Returns a JComponent allowing this Stratifier to be
     * controlled (usually a JRadioButton).
     * 
     * @param buttonGroup The ButtonGroup that should control this Component.
     * @return The JComponent allowing this Stratifier to be controlled.
     */
    public JComponent getControl(ButtonGroup buttonGroup) {
        if (_control == null) {
            _control = new SimpleRadioControl(buttonGroup,
            "Stratify Sessions by the temperature (roughly)");
        }

        return _control;
    }

    /**
     * (non-Javadoc)
     * 
     * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#getStratum(fi.talnemex.mediateam.rotuaari.logviz.UserData.Session)
     */
    public String getStratum(UserData.Session session) {
        // Temperatures are grouped into blocks two degrees wide.
        final int BLOCKSIZE = 2;

        try {
            double temperature = getNearestTemperature(session.getStart().getTime(), _control);
            // floor keeps negative values in the lower block: 17.4 gives 16, which becomes
            // "16-17", and -3.5 gives -2 times 2 = -4, which becomes "-4--3".
            int lower = ((int)Math.floor(temperature / BLOCKSIZE)) * BLOCKSIZE;

            return lower + "-" + (lower + BLOCKSIZE - 1);
        } catch (Exception e) {
            // getStratum cannot throw checked exceptions, so I/O errors and a cancelled file
            // choice are rethrown as RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#isSelected()
     */
    public boolean isSelected() {
        // getControl must have been called first, because _control is only created there.
        return _control.isSelected();
    }

    /**
     * (non-Javadoc)
     * 
     * @throws StratifierInvalidException
     * @see fi.talnemex.mediateam.rotuaari.logviz.stratifiers.SessionStratifier#prepareStratifier()
     */
    public void prepareStratifier() throws StratifierInvalidException {
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "Weather for Session";
    }
}
