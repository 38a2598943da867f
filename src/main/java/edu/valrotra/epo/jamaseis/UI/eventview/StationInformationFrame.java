/*
 * Shows a dialog for editing the station details held in an EventRecord: ID, name, location,
 * latitude, longitude, elevation and device type. setEventRecord loads a record's values into the
 * controls. isDataValid checks the text fields and parses the three numbers into fields of the
 * dialog. The OK listener writes those parsed numbers, the raw text and the selected device back
 * into the same record, then hides the dialog. The record must be set before OK is pressed, and
 * the numeric values written are whatever isDataValid last stored.
 */
package edu.valrotra.epo.jamaseis.UI.eventview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class StationInformationFrame extends BaseDialog implements TextConstants {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds every supported device followed by IDeviceProperties.UNKNOWN, which setEventRecord
	 * selects when a record's device type is not in the list.
	 */
	private JComboBox<IDeviceProperties> deviceTypeComboBox;
	/**
	 * elevation, latitude and longitude are filled by isDataValid from their text fields; the OK
	 * listener copies these parsed values, not the fields' text, into the record.
	 */
	private double elevation;
	private JTextField elevationTextField;
	private float latitude;
	private final JTextField latitudeTextField;

	private final JTextField locationTextField;
	private float longitude;
	private JTextField longitudeTextField;
	private final JTextField nameTextField;

	/**
	 * Record being edited; set by setEventRecord and written back by the OK listener, which
	 * dereferences it.
	 */
	private EventRecord record;
	private final JTextField stationIdTextField;

	/**
	 * Controls appear in the order of the addLabeledComponents calls, so the device type combo,
	 * though created first, is laid out last; every input is also collected in componentsList for
	 * GuiUtilFns.sizeComponents before pack.
	 */
	public StationInformationFrame() {
		List<Component> componentsList = new ArrayList<>();
		setTitle(TextHandler.getInstance().get("STATION_INFORMATION"));

		deviceTypeComboBox = new JComboBox<>();
		componentsList.add(deviceTypeComboBox);
		// add all available devices types to the combobox
		for (IDeviceProperties dev : DeviceManager.getInstance().getSupportedDevices(false))
			deviceTypeComboBox.addItem(dev);
		// UNKNOWN is appended after the loop, so it is the last choice and is present even when no
		// device is supported.
		deviceTypeComboBox.addItem(IDeviceProperties.UNKNOWN);

		nameTextField = new JTextField();
		componentsList.add(nameTextField);

		stationIdTextField = new JTextField();
		componentsList.add(stationIdTextField);

		addItemsPanel().setBorder(BorderFactory.createTitledBorder(""));
		addLabeledComponents("STATION_ID", stationIdTextField, true, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);
		addLabeledComponents("NAME", nameTextField, true, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

		locationTextField = new JTextField();
		componentsList.add(locationTextField);
		locationTextField.setToolTipText(TextHandler.getInstance().get("STATION_LOCATION_TIP"));
		GuiUtilFns.setSize(locationTextField, 22);
		addLabeledComponents("STATION_LOCATION", locationTextField, true,
				ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

		String key = "LATITUDE";
		latitudeTextField = createTextField(TextValidatorType.LAT, key);
		componentsList.add(latitudeTextField);
		addLabeledComponents(key, latitudeTextField, true, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

		key = "LONGITUDE";
		longitudeTextField = createTextField(TextValidatorType.LON, key);
		componentsList.add(longitudeTextField);
		addLabeledComponents(key, longitudeTextField, true, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

		key = "ELEVATION";
		elevationTextField = createTextField(TextValidatorType.ELEV, key);
		componentsList.add(elevationTextField);
		addLabeledComponents(key, elevationTextField, true, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

		addLabeledComponents("DEVICE_TYPE", deviceTypeComboBox, true, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

		// The listener uses the latitude, longitude and elevation fields rather than rereading the
		// text, so it relies on isDataValid having parsed them first.
		setOKListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				record.setLatitude(latitude);
				record.setLongitude(longitude);
				record.setLocation(locationTextField.getText());
				record.setUniqueId(stationIdTextField.getText());
				record.setStationName(nameTextField.getText());
				record.setElevation(elevation);
				// A null selection leaves the record's device type as it was.
				if (record != null && deviceTypeComboBox.getSelectedItem() != null)
					record.setDeviceType((IDeviceProperties) deviceTypeComboBox.getSelectedItem());
				// Hiding rather than disposing lets the same dialog be shown again after another
				// setEventRecord call.
				setVisible(false);
			}
		});

		GuiUtilFns.sizeComponents(componentsList);
		pack();
	}

	/**
	 * Checks run in a fixed order and stop at the first problem: the base class check, then
	 * non-empty station ID, location and name, then parsing of elevation, latitude and longitude.
	 * lastComponent tracks the field under test so the failing one gets focus. For example, a
	 * filled station ID with an empty location leaves lastComponent at locationTextField and shows
	 * "Location must be provided."
	 */
	@Override
	public boolean isDataValid() {
		if (!super.isDataValid())
			return false;
		String message = null;
		Exception lastException = null;
		JTextField lastComponent = stationIdTextField;
		if (stationIdTextField.getText().isEmpty())
			message = "Station ID must be provided.";
		else if ((lastComponent = locationTextField).getText().isEmpty())
			message = "Location must be provided.";
		else if ((lastComponent = nameTextField).getText().isEmpty())
			message = "Name must be provided.";

		if (message == null) {
			try {
				// Each assignment precedes its parse so the catch knows which field threw, and
				// earlier parses stay stored. For example, elevation "12.5" followed by latitude
				// "abc" keeps elevation at 12.5 and reports an invalid entry for the localized
				// LATITUDE label.
				lastComponent = elevationTextField;
				elevation = UtilFns.parseNumber(elevationTextField.getText()).doubleValue();
				lastComponent = latitudeTextField;
				latitude = UtilFns.parseNumber(latitudeTextField.getText()).floatValue();
				lastComponent = longitudeTextField;
				longitude = UtilFns.parseNumber(longitudeTextField.getText()).floatValue();
			} catch (Exception ex) {
				message = "Invalid entry - " + TextHandler.getInstance().get(lastComponent == elevationTextField
						? "ELEVATION" : lastComponent == latitudeTextField ? "LATITUDE" : "LONGITUDE");
				lastException = ex;
			}
		}
		if (message != null) {
			// lastException is null for the empty-field messages and holds the parse error
			// otherwise.
			DialogUtils.showMessageDialog(this, message, lastException, null, 0);
			lastComponent.requestFocusInWindow();
			return false;
		}

		return true;
	}

	/**
	 * Copies the record's values into the controls, formatting the numbers with
	 * JamaseisDecimalFormatter, and keeps the record for the OK listener.
	 */
	public final void setEventRecord(EventRecord record) {
		this.record = record;
		nameTextField.setText(record.getName());
		stationIdTextField.setText(record.getUniqueId());
		locationTextField.setText(record.getLocation());
		latitudeTextField.setText(JamaseisDecimalFormatter.formatLatitude(record.getLatitude()));
		longitudeTextField.setText(JamaseisDecimalFormatter.formatLongitude(record.getLongitude()));
		elevationTextField.setText(JamaseisDecimalFormatter.formatElevation(record.getElevation()));
		// Clearing first matters because a non-editable JComboBox ignores setSelectedItem for an
		// object not in its list, which would leave the previous record's device selected. After
		// clearing, a null or unlisted device type leaves the index at -1, and the check below
		// selects UNKNOWN.
		deviceTypeComboBox.setSelectedItem(null);
		deviceTypeComboBox.setSelectedItem(record.getDeviceType());
		if (deviceTypeComboBox.getSelectedIndex() == -1)
			deviceTypeComboBox.setSelectedItem(IDeviceProperties.UNKNOWN);
	}
}
