package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Editor for the computer's location name and coordinates. The fields are editable only while
 * location awareness is selected.
 */
public class LocationAwareSettings extends AbstractSettingsEditor {

    private final String title;

    private final JTextField locationTextField;
    private final JTextField latitudeTextField;
    private final JTextField longitudeTextField;
    private final JCheckBox useLocationCheckBox;

    // Variables to store values to set in non-GUI options on save
    private double latitude;
    /**
     * These are filled by isDataValid() and read by save(), so save() relies on a successful
     * isDataValid() call made with the box selected.
     */
    private double longitude;

    /**
     * Create settings editor for location awareness.
     */
    public LocationAwareSettings() {
        title = TextHandler.getInstance().get("LOCATION");

        // Four columns let latitude and longitude share one row as two label and field pairs.
        setNumColumns(4);
        addItemsPanel("LOCATION_AWARENESS_SETTINGS");

        useLocationCheckBox = new JCheckBox();
        useLocationCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Enable boxes where it makes sense
                enableTextFields();
            }
        });
        addLabeledComponents("USE_LOCATION_AWARENESS", useLocationCheckBox);

        final int numCharacters = 40;

        locationTextField = new JTextField();
        setNumCharacters(locationTextField, numCharacters);
        addLabeledComponents("LOCATION_NAME", locationTextField);

        final int numCoordinateCharacters = 20;

        final String key1 = "LATITUDE";
        final String key2 = "LONGITUDE";

        latitudeTextField = createTextField(TextValidatorType.LAT, key1);
        setNumCharacters(latitudeTextField, numCoordinateCharacters);

        longitudeTextField = createTextField(TextValidatorType.LON, key2);
        setNumCharacters(longitudeTextField, numCoordinateCharacters);
        addLabeledComponents(key1, latitudeTextField,
                key2, longitudeTextField);
		addGlue();
    }

    /**
     * Enable or disable text boxes depending on if they should be editable
     * or not.
     */
    private void enableTextFields() {
        if (useLocationCheckBox.isSelected()) {
            locationTextField.setEnabled(true);
            latitudeTextField.setEnabled(true);
            longitudeTextField.setEnabled(true);
        } else {
            locationTextField.setEnabled(false);
            latitudeTextField.setEnabled(false);
            longitudeTextField.setEnabled(false);
        }
    }

    /**
     * Basic descriptive name of settings editor.
     * 
     * @return Title
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Check if the inputted values are valid.
     */
    @Override
    public final boolean isDataValid() {
        // If we are not using location awareness we don't care about illegal
        // inputs
        if (!useLocationCheckBox.isSelected()) {
            // Nothing is parsed here, so latitude and longitude keep their old values. save() does
            // not use them in this case.
            return true;
        }

        // Verify the inputs
        if (!super.isDataValid()) {
            return false;
        }

        // Parse coordinates
        try {
            latitude = UtilFns.parseNumber(latitudeTextField.getText())
                    .doubleValue();
            longitude = UtilFns.parseNumber(longitudeTextField.getText())
                    .doubleValue();

            return true;
        } catch (final NumberFormatException e) {
            // Something went wrong...
            DialogUtils
                    .showMessageDialog(null,
                            TextHandler
                                    .getInstance()
                                    .get("INVALID_LAT_LON"),
                            JOptionPane.ERROR_MESSAGE);

            return false;
        }
    }

    /**
     * Populate GUI settings with the current non-GUI settings.
     */
    @Override
    public final void reset() {
        final JamaseisOptions options = JamaseisOptions.getInstance();

        // Set values in GUI components
        useLocationCheckBox.setSelected(options.getUseComputerLocation());
        locationTextField.setText(options.getComputerLocation());
        latitudeTextField.setText("" + JamaseisDecimalFormatter.formatLatitude(
                options.getComputerLatitude()));
        longitudeTextField.setText("" + JamaseisDecimalFormatter.formatLongitude(
                options.getComputerLongitude()));

        // Make sure editable fields are editable
        enableTextFields();
    }

    /**
     * Set non-GUI settings to the current GUI settings.
     */
    @Override
    public final void save() {
        final JamaseisOptions options = JamaseisOptions.getInstance();

        // If location awareness is on, set the location and lat/lon before
        // turning on location awareness
        if (useLocationCheckBox.isSelected()) {
            final String location = locationTextField.getText();
            options.setComputerLocation(location, latitude, longitude);
        }

        // Turning awareness off changes only the flag. The stored name and coordinates are kept.
        options.setUseComputerLocation(useLocationCheckBox.isSelected());
    }
}
