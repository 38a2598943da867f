/*
 * Builds the stream view settings page: a Display group of helicorder and window options, and a
 * Data group for the save folder, data age, disk-space limit and deletion on source removal. reset
 * copies the stored values from the JamaseisOptions singleton into the widgets. isDataValid checks
 * the folder and the timeout and shows an error dialog on the first failure. save validates again,
 * then writes back each value that differs from the stored one.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.ArrayComboBoxModel;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public final class StreamViewSettings extends AbstractSettingsEditor {
    /**
     * Choices for deleting data when a source is removed; toString returns the label, which is
     * what the combo box shows.
     */
    public static enum DeleteOldDataType {
        ALL("All"),
        ALL_NON_LOCAL("All non-local"),
        NONE("None"),
        PROMPT("Request confirmation");

        private final String label;

        DeleteOldDataType(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    public static final DeleteOldDataType DELETE_OLD_DATA_OPTION_DEFAULT = DeleteOldDataType.PROMPT;

    private final JCheckBox unavailableStreamsDisplayed;
    private final JCheckBox fullScreenDisplay;
    private final JCheckBox saveScreenSizeDisplay;
    private final JComboBox<String> timePerLine;
    private final JCheckBox navButtonsDisplayed;
    private final JComboBox<String> numLines;
    private final JCheckBox stationInfoDisplayed;
    private final JCheckBox mouseLocationDisplayed;
    private final JSpinner updatesTimeout;

    /**
     * Bounds used both to build the timeout spinner and to check it in isDataValid.
     */
    private static final int MIN_TIMEOUT_VAL = 0;
    private static final int MAX_TIMEOUT_VAL = Integer.MAX_VALUE;

    private final JTextField dataLocation;
    private final JSpinner dataMaxAgeDays;
    private final JSpinner dataMinDiskSpace;
    private final JComboBox<DeleteOldDataType> deleteOldData;

    private final Component parent;
    private final String title;

    public StreamViewSettings() {
        title = TextHandler.getInstance().get("STREAM_VIEW");

        setNumColumns(4);

        addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("DISPLAY")));

        numLines = new JComboBox<String>();
        // Both lists hold strings; save parses the selection with Integer.parseInt, so each entry
        // must be a whole number.
        numLines.setModel(new DefaultComboBoxModel<String>(new String[]{"1", "2", "4", "8", "12", "24"}));
        addLabeledComponents("NUMBER_OF_HELICORDER_LINES", numLines);

        timePerLine = new JComboBox<String>();
        timePerLine.setModel(new DefaultComboBoxModel<String>(new String[]{"60", "30", "15", "10", "5", "2", "1"}));
        addLabeledComponents("TIME_PER_LINE", timePerLine);

        navButtonsDisplayed = (new JCheckBox(TextHandler.getInstance().get("SHOW_NAVIGATION_BUTTON_BAR")));
        add(navButtonsDisplayed);

        stationInfoDisplayed = (new JCheckBox(TextHandler.getInstance().get("SHOW_STATION_STATUS")));
        add(stationInfoDisplayed);

        mouseLocationDisplayed = (new JCheckBox(TextHandler.getInstance().get("SHOW_STATUS_BAR")));
        add(mouseLocationDisplayed);

        unavailableStreamsDisplayed = new JCheckBox(TextHandler.getInstance().get("DISPLAY_UNAVAILABLE_STREAMS", true));
        add(unavailableStreamsDisplayed);

        fullScreenDisplay = new JCheckBox(TextHandler.getInstance().get("DISPLAY_FULLSCREEN"));
        add(fullScreenDisplay);

        saveScreenSizeDisplay = new JCheckBox(TextHandler.getInstance().get("SAVE_SCREEN_SIZE", true));
        add(saveScreenSizeDisplay);

        // numCharacters is reused for field widths: 10 for the timeout spinner, later 40 for the
        // folder field.
        int numCharacters = 10;

        updatesTimeout = createSpinner(MIN_TIMEOUT_VAL, MAX_TIMEOUT_VAL, null);
        setNumCharacters(updatesTimeout, numCharacters);

        addLabeledComponents("REALTIME_UPDATES_TIMEOUT_SECONDS", updatesTimeout);

        addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("DATA")));

        dataLocation = new JTextField();

        numCharacters = 40;
        setNumCharacters(dataLocation, numCharacters);

        addLabeledComponents("SAVE_LOCATION", dataLocation, createRestartLabel(), createGlue());

        // The day limit is a double spinner from 0 in steps of 1 and the disk-space spinner a long
        // one; save writes them only when their values are a Double and a Long.
        dataMaxAgeDays = createSpinner(0d, (double) Integer.MAX_VALUE, 1d);
        addLabeledComponents("DATA_MAX_AGE_DAYS", dataMaxAgeDays);

        dataMinDiskSpace = createSpinner(0l, Long.MAX_VALUE, 1l);
        addLabeledComponents("DATA_MIN_DISK_SPACE", dataMinDiskSpace);

        deleteOldData = new JComboBox<DeleteOldDataType>(new ArrayComboBoxModel<DeleteOldDataType>(DeleteOldDataType.values()));
        addLabeledComponents("Delete data when removing a source", deleteOldData);

        // Kept as the parent for the timeout error dialog.
        parent = getPanel();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isDataValid() {
        if (!super.isDataValid())
            return false;

        JamaseisOptions options = JamaseisOptions.getInstance();

        String location = dataLocation.getText();
        // Checks that the folder can be written and has at least the entered minimum disk space;
        // on failure the field is reset to the stored path and focused, so the user has to enter
        // it again.
        UtilConstants.DirWriteFailure failure = UtilFns.canWriteDir(new File(location), ((Number) dataMinDiskSpace.getValue()).longValue());
        if (failure != UtilConstants.DirWriteFailure.NONE) {
            DialogUtils.showMessageDialog(null, "The data folder \"" + location + "\" is not valid: " + failure, "Data Folder Error", JOptionPane.ERROR_MESSAGE);

            dataLocation.setText(options.getDataLocationDirPath());
            dataLocation.requestFocusInWindow();

            return false;
        }

        if (!isValid(updatesTimeout.getValue(), MIN_TIMEOUT_VAL, MAX_TIMEOUT_VAL)) {
            updatesTimeout.requestFocusInWindow();

            DialogUtils.showMessageDialog(parent, TextHandler.getInstance().get("INVALID_TIMEOUT2") + " 0", JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;
    }

    @Override
    public void reset() {
        JamaseisOptions options = JamaseisOptions.getInstance();

        // The stored ints are turned into strings to match the items; a non-editable JComboBox
        // keeps its previous selection when the value is not one of its items, e.g. a stored 3
        // lines.
        numLines.setSelectedItem("" + options.getNumLines());
        timePerLine.setSelectedItem("" + options.getTimePerLine());
        setSelected(navButtonsDisplayed, options.isNavButtonsDisplayed());
        setSelected(stationInfoDisplayed, options.isStationInfoDisplayed());
        setSelected(mouseLocationDisplayed, options.isMouseLocationDisplayed());
        setSelected(unavailableStreamsDisplayed, options.isUnavailableStreamsDisplayed());
        setSelected(fullScreenDisplay, options.isFullScreenDisplay());
        // The box is checked when any screen size info is stored.
        setSelected(saveScreenSizeDisplay, !options.getScreenSizeInfo().isEmpty());
        updatesTimeout.setValue(options.getUpdatesTimeout());
        dataLocation.setText(options.getDataLocationDirPath());
        dataMaxAgeDays.setValue(options.getDataMaxAgeDays());
        dataMinDiskSpace.setValue(options.getLowDiskSpace());
        deleteOldData.setSelectedItem(options.getDeleteOldDataType());
    }

    @Override
    public void save() {
        // Invalid input throws instead of saving, after isDataValid has already shown its dialog.
        if (!isDataValid())
            throw new RuntimeException("Unchecked data");

        JamaseisOptions options = JamaseisOptions.getInstance();
        boolean checked;
        int value;

        // Each setter runs only when the widget differs from the stored value.
        value = Integer.parseInt((String) numLines.getSelectedItem());
        if (value != options.getNumLines())
            options.setNumLines(value);

        value = Integer.parseInt((String) timePerLine.getSelectedItem());
        if (value != options.getTimePerLine())
            options.setTimePerLine(value);

        checked = navButtonsDisplayed.isSelected();
        if (checked != options.isNavButtonsDisplayed())
            options.setNavButtonsDisplayed(checked);

        checked = stationInfoDisplayed.isSelected();
        if (checked != options.isStationInfoDisplayed())
            options.setStationInfoDisplayed(checked);

        checked = mouseLocationDisplayed.isSelected();
        if (checked != options.isMouseLocationDisplayed())
            options.setMouseLocationDisplayed(checked);

        checked = unavailableStreamsDisplayed.isSelected();
        if (checked != options.isUnavailableStreamsDisplayed())
            options.setUnavailableStreamsDisplayed(checked);

        checked = fullScreenDisplay.isSelected();
        if (checked != options.isFullScreenDisplay())
            options.setFullScreenDisplay(checked);

        checked = saveScreenSizeDisplay.isSelected();
        // Checking the box with nothing stored writes "UNKNOWN"; unchecking it writes an empty
        // string, which reset reads as unchecked. A box left checked keeps the stored size.
        if (checked != !options.getScreenSizeInfo().isEmpty())
            options.setScreenSizeInfo(checked ? "UNKNOWN" : "");

        // Parses the spinner value through its string form, e.g. an Integer 30 gives 30.
        value = Integer.parseInt(updatesTimeout.getValue().toString());
        if (value != options.getUpdatesTimeout())
            options.setUpdatesTimeout(value);

        String location = dataLocation.getText();
        File dataLocationDir = new File(location);
        // Compared as File objects, so path text equal to the stored folder is not written again;
        // the raw text is what gets stored.
        if (!dataLocationDir.equals(options.getDataLocation()))
            options.setDataLocationSetting(location);

        Object obj = dataMaxAgeDays.getValue();
        // Boxed equals compares both value and type, so a stored 7.0 matches a Double 7.0 and is
        // not written again.
        if (obj instanceof Double && !Double.valueOf(options.getDataMaxAgeDays()).equals(obj))
            options.setDataMaxAgeDays((Double) obj);

        obj = dataMinDiskSpace.getValue();
        if (obj instanceof Long && !Long.valueOf(options.getLowDiskSpace()).equals(obj))
            options.setLowDiskSpace((Long) obj);

        obj = deleteOldData.getSelectedItem();
        // The type check keeps a null selection from being stored.
        if (!options.getDeleteOldDataType().equals(obj) && obj instanceof DeleteOldDataType)
            options.setDeleteOldDataType((DeleteOldDataType) obj);
    }
}
