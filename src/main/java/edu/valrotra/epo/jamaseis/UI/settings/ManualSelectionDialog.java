/*
 * Shows a dialog where the user enters the network, station, location and channel codes of a
 * source, plus an optional backfill start time. It is backed by a DmcCommunication object, which
 * supplies the initial values and titles and receives the results in save(). The "full station
 * list" button hides this dialog and opens an ExplorerDialog. Choosing a source there copies its
 * codes into these fields, clicks this dialog's OK button and disposes both dialogs. The start
 * time uses EPOCH_DATE, a time of 0, to mean "no explicit start". The checkbox listener switches
 * between that value and a chosen date and pushes the result to DmcCommunication at once.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.DateChooser;
import edu.valrotra.epo.jamaseis.UI.DateEditor;
import edu.valrotra.epo.jamaseis.UI.dmcselectionview.ExplorerDialog;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

public final class ManualSelectionDialog extends BaseDialog implements
        TimeConstants {
    
    private static final long serialVersionUID = 1L;

    private final JTextField channelTextField;
    private final JButton fullStationListButton;
    private final JTextField locationTextField;
    private final JTextField networkTextField;
    private final JTextField stationTextField;
    /**
     * While this is unchecked, the date chooser holds EPOCH_DATE and its text field is disabled.
     */
    private final JCheckBox startDateCheckBox;
    private final DateChooser startDateChooser;

    /**
     * Read for the initial codes and the dialog titles. It is written by save(), saveStartTime()
     * and the start-date checkbox listener.
     */
    private final DmcCommunication dmcCommunication;

    /**
     * Dialog for manually entering the network, station, location and
     * channel codes of a source.
     * 
     * @param dmcCommunication
     *            DMC communication.
     * @param parent
     *            Parent
     */
    public ManualSelectionDialog(final DmcCommunication dmcCommunication,
            final Component parent) {
        super(parent);

        this.dmcCommunication = dmcCommunication;
        setTitle(dmcCommunication.getSourceSelectionText());

        final JButton filterButton = new JButton(TextHandler.getInstance().get(
                "FILTER"));
        // The criteria dialog object acts as the button's action listener and is given this dialog
        // and the button.
        filterButton
                .addActionListener(new DmcStationCriteriaDialog(dmcCommunication,
                        this, filterButton));
        // Index 0 inserts at the front of the bottom panel. Because the full station list button
        // is inserted later, it ends up before Filter.
        getBottomPanel().add(filterButton, 0);

        fullStationListButton = new JButton(TextHandler.getInstance().get(
                "FULL_STATION_LIST"));
        fullStationListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                fullStationListButtonActionPerformed(parent);
            }
        });
        getBottomPanel().add(fullStationListButton, 0);

        addItemsPanel().setBorder(
                BorderFactory.createTitledBorder(dmcCommunication
                        .getSourceDesignationText()));

        String key = "NETWORK_CODE";

        // Create text boxes with validation
        networkTextField = createTextField(
                TextValidatorType.NETWORK_CODE, key);
        addLabeledComponents(key, networkTextField, true,
                ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

        key = "STATION_CODE";
        stationTextField = createTextField(
                TextValidatorType.STATION_CODE, key);
        addLabeledComponents(key, stationTextField, true,
                ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

        key = "LOCATION_CODE";
        locationTextField = createTextField(
                TextValidatorType.LOCATION_CODE, key);
        addLabeledComponents(key, locationTextField, true,
                ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

        key = "CHANNEL_CODE";
        channelTextField = createTextField(
                TextValidatorType.CHANNEL_CODES, key);
        addLabeledComponents(key, channelTextField, true,
                ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);
        
        addItemsPanel().setBorder(
                BorderFactory.createTitledBorder(TextHandler.getInstance().get("START_TIME")));
        
        startDateCheckBox = new JCheckBox("<html>If selected use the start time below instead of<br>"
                + "the normal backfill amount.<br>"
                + "<b>CAUTION</b>: Setting this value can cause the<br>"
                + "backfill to take a long time.");
        getComponentsPanel().addRow(startDateCheckBox,
                ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);
        
        startDateChooser = new DateChooser(null, null, new DateEditor());
        // The checkbox listener treats a chooser time of 0 as "no start time chosen" and restores
        // EPOCH_DATE when the box is unchecked.
        startDateChooser.setDate(EPOCH_DATE);
        startDateChooser.getTextComponent().setEnabled(false);
        getComponentsPanel().addRow(startDateChooser.getDisplayComponent(),
                ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);                

        // The fields are filled from the current codes before pack(), so the layout is sized with
        // them in place.
        stationTextField.setText(dmcCommunication.getStationCode());
        channelTextField.setText(dmcCommunication.getChannelCode());
        networkTextField.setText(dmcCommunication.getNetworkCode());
        locationTextField.setText(dmcCommunication.getLocationCode());

        pack();
        
        // Checking the box while no date is set picks today at midnight. Unchecking it resets a
        // chosen date to EPOCH_DATE. Either change goes to dmcCommunication and the chooser
        // immediately, and the text field's enabled state follows the checkbox.
        startDateCheckBox.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                Date startDate = null;
                final boolean selected = startDateCheckBox.isSelected();
                if(!selected) {
                    if(startDateChooser.getDate().getTime() != 0) {
                        startDate = EPOCH_DATE;
                    }
                } else {
                    if(startDateChooser.getDate().getTime() == 0) {
                        // The result is the start of the current day in the calendar from
                        // TimeUtilFns. For example, checking the box at 15:20 gives 00:00:00.000
                        // of that same day.
                        final Calendar cal = TimeUtilFns.createGregorianCalendar();
                        cal.set(Calendar.HOUR_OF_DAY, -3);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        startDate = cal.getTime();
                    }
                }
                if(startDate != null) {
                    dmcCommunication.setStartTime(startDate.getTime());
                    startDateChooser.setDate(startDate);
                }
                startDateChooser.getTextComponent().setEnabled(selected);
            }
        });

    }

    /**
     * Saves the start time first, so the explorer works with the current choice. This dialog is
     * only hidden, not disposed, so the OK listener below can still fill its fields and press its
     * OK button.
     */
    private void fullStationListButtonActionPerformed(Component parent) {
        //Get the start time from the user if they have selected it
        saveStartTime();
        setVisible(false);
        final ExplorerDialog explorerDialog = new ExplorerDialog(
                dmcCommunication, parent);
        explorerDialog.addOKListener(new ActionListener() {
            //Since we are swapping in a new dialog we need to take the contents from
            //the old dialog to the new dialog
            @Override
            public void actionPerformed(ActionEvent ae) {
                // With no source chosen, a message is shown and the explorer stays open.
                if(!explorerDialog.isSourceSelected()) {
                    DialogUtils.showMessageDialog(explorerDialog, TextHandler.getInstance().get("SELECT_FROM_LISTS"));
                } else {
                    networkTextField.setText(explorerDialog.getNetwork());
                    stationTextField.setText(explorerDialog.getStation());
                    locationTextField.setText(explorerDialog.getLocationCode());
                    channelTextField.setText(explorerDialog.getChannelCode());
                    explorerDialog.dispose();
                    // The fields are filled before the click, so this dialog's OK handling sees
                    // the codes copied from the explorer.
                    getOkButton().doClick();
                    ManualSelectionDialog.this.dispose();
                }
            }
        });
        explorerDialog.pack();
        explorerDialog.show(parent);
    }
    
    // Getters

    public String getChannelCode() {
        // All four getters trim surrounding whitespace, so a blank field yields an empty string.
        return channelTextField.getText().trim();
    }

    public String getLocationCode() {
        return locationTextField.getText().trim();
    }

    public String getNetworkCode() {
        return networkTextField.getText().trim();
    }

    public String getStationCode() {
        return stationTextField.getText().trim();
    }

    /**
     * Writes the chooser's date whatever the checkbox state. When the box is unchecked, that date
     * is EPOCH_DATE as kept by the listener. The four codes are written after it.
     */
    public void save() {
        //Get the start time from the user if they have selected it
        saveStartTime();
        dmcCommunication.setStationCode(getStationCode());
        dmcCommunication.setChannelCode(getChannelCode());
        dmcCommunication.setNetworkCode(getNetworkCode());
        dmcCommunication.setLocationCode(getLocationCode());
    }

    //Grab the time from the date object and save it to the dmcCommunication
    private void saveStartTime() {
        // Assumes the chooser holds a date; the constructor and the listener always set one.
        dmcCommunication.setStartTime(startDateChooser.getDate().getTime());
    }
}
