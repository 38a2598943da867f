/*
 * Collects a SeedLink server address, the network, station, location and channel codes, station
 * coordinates and sharing and screenshot options, and turns them into a DmcCommunication and then
 * a DmcSourceProperties. Typing in the address field, leaving it, or pressing the Get Stations
 * button only sets a bit in slBitSet and starts a one-shot timer. The timer handler later probes
 * the server, fetches stations or resets the form. Fetched stations fill shared combo box models,
 * and the chosen codes are saved before a refresh and restored after it. isDataValid must succeed
 * before getSourceProps is called, because it is what fills the DmcCommunication that
 * getSourceProps reads.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.GuiEnabler;
import edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs.DMCProgressDialog;
import edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs.SeedLinkStationsWorker;
import edu.valrotra.epo.jamaseis.UI.settings.StaChaNetLocComboBoxModels;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJPasswordField;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.IStaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;
import edu.valrotra.epo.jamaseis.streamview.DmcSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.SeedLinkSourceType;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.BitSet;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DmcCommunicationDialog extends BaseDialog implements TextConstants, TimeConstants {
	/**
	 * Pending address actions, used as bit indexes into slBitSet; SIZE is not an action but the
	 * count of the real ones, so new actions must go before it.
	 */
	private enum SLACTIONS {
		GET_STATIONS, SIZE, SLADDR_FOCUS_LOST, SLADDR_UPDATE
	}

	private static String DEFAULT_NUMBER_TEXT = "0";
	private static String DEFAULT_TITLE = "SeedLink Source Information";
	private static final int numCharacters = 80;
	private static final long serialVersionUID = 1L;
	/**
	 * Address the form was last set up for; null means no server is current, which makes
	 * getStations do nothing and lets processSladdrChange treat any non-empty entry as new.
	 */
	private AddressInfo _sladdr;
	/**
	 * These four codes hold a selection saved by selectionSave, so that selectionRestore can
	 * reselect it after the combo models are emptied or refilled; null means nothing is saved for
	 * that code.
	 */
	private String channelCode;
	private final JComboBox<String> channelCodeSelector;
	private final JLabel descriptionLabel;
	private IDeviceProperties deviceProperties;
	private DmcCommunication dmcCommunication;
	private final JTextField elevationTextField;
	/**
	 * When true, a location code left at "--" is turned into two spaces; processSladdrChange sets
	 * it from the server info string.
	 */
	private boolean emptyLocationCode;
	private final JButton getStationsButton;
	/**
	 * True only when the last server info string contained "info:streams"; it gates the station
	 * fetch in the timer handler.
	 */
	private boolean getStreamsSupported;
	private final JTextField latitudeTextField;
	private String locationCode;
	private final JComboBox<String> locationCodeSelector;
	private final JTextField locationNameTextField;
	private final JTextField longitudeTextField;
	private String networkCode;
	private final JComboBox<String> networkCodeSelector;
	private final ValidatedJPasswordField passwordField;
	private final JLabel passwordLabel;
	private final JComboBox<IStaChaNetLoc> scnlSelector;
	private final JCheckBox screenShots;
	private final JCheckBox screenShotsDebugMode;
	private SeedLinkSourceType seedLinkSourceType;
	private final JCheckBox shareData;
	private final ValidatedJTextField sladdrTextField;
	/**
	 * With SIZE at ordinal 3, this asks for room for the three action bits; several actions can be
	 * pending at once until the timer runs.
	 */
	private BitSet slBitSet = new BitSet(SLACTIONS.SIZE.ordinal());
	private final Timer slTimer;
	private final StaChaNetLocComboBoxModels staChaNetLocComboBoxModel;
	private String stationCode;

	private final JComboBox<String> stationCodeSelector;

	/**
	 * Creates the dialog used to define the SeedLink Source
	 */
	public DmcCommunicationDialog() {
		// OK stays disabled until an address is entered; reset turns it on or off from then on.
		setOKEnabled(false);
		setTitle(DEFAULT_TITLE);
		staChaNetLocComboBoxModel = new StaChaNetLocComboBoxModels();

		// Add the SeedLink Address
		String key = "SEEDLINK_ADDRESS";
		sladdrTextField = createTextField(TextValidatorType.ADDRESS_SOCKET, key);
		ComponentsPanel.setNumCharacters(sladdrTextField, numCharacters);
		addLabeledComponents(key, sladdrTextField, true);

		// Add the GetStations button
		getStationsButton = new JButton();
		getStationsButton.setEnabled(false);
		addLabeledComponents("GET_STATIONS", getStationsButton, true);
		// The fetch runs later, in the timer handler, which turns the button back on only if the
		// server supports streams.
		getStationsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getStationsButton.setEnabled(false);
				slBitSet.set(SLACTIONS.GET_STATIONS.ordinal());
				if (!slTimer.isRunning()) {
					slTimer.start();
				}
			}
		});

		scnlSelector = new JComboBox<IStaChaNetLoc>(staChaNetLocComboBoxModel.getScnlModel());
		// Station Information
		addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("STATION_INFORMATION")));
		addLabeledComponents(TextHandler.getInstance().get("SCNL"), scnlSelector, false);

		networkCodeSelector = new JComboBox<String>(staChaNetLocComboBoxModel.getNetworkModel());
		addLabeledComponents("NETWORK_CODE", networkCodeSelector, true);

		stationCodeSelector = new JComboBox<String>(staChaNetLocComboBoxModel.getStationModel());
		addLabeledComponents("STATION_CODE", stationCodeSelector, true);

		locationCodeSelector = new JComboBox<String>(staChaNetLocComboBoxModel.getLocationModel());
		addLabeledComponents("LOCATION_CODE", locationCodeSelector, true);

		channelCodeSelector = new JComboBox<String>(staChaNetLocComboBoxModel.getChannelModel());
		addLabeledComponents("CHANNEL_CODE", channelCodeSelector, true);

		key = "LATITUDE";
		latitudeTextField = createTextField(TextValidatorType.LAT, key);
		addLabeledComponents(key, latitudeTextField, true);

		key = "LONGITUDE";
		longitudeTextField = createTextField(TextValidatorType.LON, key);
		addLabeledComponents(key, longitudeTextField, true);

		key = "ELEVATION";
		elevationTextField = createTextField(TextValidatorType.ELEV, key);
		addLabeledComponents(key, elevationTextField, true);

		locationNameTextField = createTextField(numCharacters);
		addLabeledComponents("STATION_LOCATION", locationNameTextField, true);
		locationNameTextField.setToolTipText(TextHandler.getInstance().get("STATION_LOCATION_TIP"));

		// Select desired number of characters
		ComponentsPanel.setNumCharacters(scnlSelector, 22);
		ComponentsPanel.setNumCharacters(networkCodeSelector, 9);
		ComponentsPanel.setNumCharacters(stationCodeSelector, 12);
		ComponentsPanel.setNumCharacters(locationCodeSelector, 9);
		ComponentsPanel.setNumCharacters(channelCodeSelector, 10);

		// Networking information
		addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("DATA_STREAMING")));

		shareData = new JCheckBox();
		passwordLabel = ComponentsPanel.createKeyLabel("PASSWORD");
		passwordField = new ValidatedJPasswordField();
		ComponentsPanel.setNumCharacters(passwordField, 20);
		addLabeledComponents("SHARE_DATA_TEXT", shareData, passwordLabel, passwordField);

		// Screen shots
		screenShots = new JCheckBox();
		screenShots.getAccessibleContext().setAccessibleName(TextHandler.getInstance().get("SCREENSHOTS_TEXT"));
		screenShotsDebugMode = new JCheckBox();
		addLabeledComponents("SCREENSHOTS_TEXT", screenShots, "SCREENSHOTS_DEBUG_MODE", screenShotsDebugMode);

		// The station fields start disabled until an address exists; the combo boxes start
		// enabled, so the early return in setComponentsEnabled does not skip this call.
		setComponentsEnabled(false);

		JPanel topPanel = new JPanel();
		getMainPanel().add(topPanel, BorderLayout.NORTH);

		descriptionLabel = new JLabel("<html>The SeedLink IP address must be specified.</html>");
		topPanel.add(descriptionLabel);

		// Every edit to the address only marks SLADDR_UPDATE; the timer batches a burst of
		// keystrokes into one reset instead of one per character.
		sladdrTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				update();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				update();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				update();
			}

			private void update() {
				slBitSet.set(SLACTIONS.SLADDR_UPDATE.ordinal());
				if (!slTimer.isRunning()) {
					slTimer.start();
				}
			}
		});

		sladdrTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field is what triggers the server probe, so the network is not
				// contacted while the user is still typing.
				slBitSet.set(SLACTIONS.SLADDR_FOCUS_LOST.ordinal());
				if (!slTimer.isRunning()) {
					slTimer.start();
				}
			}
		});

		// Runs once, one second after it is first started; only the highest-priority pending
		// action is handled (GET_STATIONS, then SLADDR_FOCUS_LOST, then SLADDR_UPDATE), and then
		// all bits are cleared. For example, typing and then pressing the button within the second
		// runs only the fetch branch.
		slTimer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Actions that pile up while the dialog is hidden are dropped, so no server is
				// contacted for a dialog that cannot be seen.
				if (!isShowing()) {
					slBitSet.clear();
					return;
				}

				if (slBitSet.get(SLACTIONS.GET_STATIONS.ordinal())) {
					// Probing first makes sure _sladdr and getStreamsSupported match the text now
					// in the field before any stations are fetched.
					processSladdrChange();
					if (getStreamsSupported) {
						getStations();
						getStationsButton.setEnabled(true);
					} else {
						DialogUtils.showMessageDialog(DmcCommunicationDialog.this, "INFO type STREAMS is not enabled on SeedLink server", null, null,
								JOptionPane.ERROR_MESSAGE);
					}
				} else if (slBitSet.get(SLACTIONS.SLADDR_FOCUS_LOST.ordinal())) {
					processSladdrChange();
					getStationsButton.setEnabled(getStreamsSupported);
				} else if (slBitSet.get(SLACTIONS.SLADDR_UPDATE.ordinal())) {
					// A bare edit only resets the form; the button is enabled for any non-empty
					// text, and the tooltip is cleared because the server has not been probed yet.
					String sladdrText = getSladdrText();
					boolean b = !sladdrText.isEmpty();
					getStationsButton.setEnabled(b);
					getStationsButton.setToolTipText(null);
					reset(sladdrText);
				}
				slBitSet.clear();
			}
		});
		// Coalescing and a single shot together mean that many triggers inside the delay lead to
		// one handler run.
		slTimer.setCoalesce(true);
		slTimer.setRepeats(false);

		// Enable or disable various components
		new GuiEnabler(passwordLabel, passwordField, shareData);
		new GuiEnabler(screenShots, passwordField);
		new GuiEnabler(screenShotsDebugMode, screenShots);
	}

	/**
	 * Empties the saved selection and puts the other fields back to their defaults; the combo
	 * models are left alone here, since reset is what empties them.
	 */
	private void clear() {
		// Clear the existing selections
		selectionClear();

		// Clear the other fields
		emptyLocationCode = false;
		elevationTextField.setText(DEFAULT_NUMBER_TEXT);
		latitudeTextField.setText(DEFAULT_NUMBER_TEXT);
		locationNameTextField.setText("");
		longitudeTextField.setText(DEFAULT_NUMBER_TEXT);
		shareData.setSelected(false);
		passwordField.setText(null);
		screenShots.setSelected(false);
		screenShotsDebugMode.setSelected(false);
	}

	/**
	 * Created once and then only given the new address, so values set on it earlier stay on the
	 * same object when the address changes.
	 */
	private void createDmcCommunication() {
		String sladdrText = getSladdrText();
		if (dmcCommunication == null) {
			dmcCommunication = DmcCommunication.createDmcCommunication(sladdrText, null, null);
		} else {
			dmcCommunication.setSladdr(sladdrText);
		}
	}

	/**
	 * @return the DmcCommunication
	 */
	public DmcCommunication getDmcCommunication() {
		return dmcCommunication;
	}

	private AddressInfo getSeedLinkAddressInfo(String sladdrText) {
		// Any exception from this constructor is caught by processSladdrChange and shown as an
		// invalid address.
		return new AddressInfo(sladdrText, 18000);
	}

	private String getSelectedChannelCode() {
		// A missing selection gives an empty string, which isDataValid reports as a code that must
		// be specified; codes are upper-cased, so "bhz" is stored as "BHZ".
		return UtilFns.getString(channelCodeSelector.getSelectedItem(), "").toUpperCase();
	}

	private String getSelectedLocationCode() {
		// A missing location selection defaults to "--"; if emptyLocationCode is set, "--" becomes
		// two spaces, so a non-RingServer source gets "  " instead of "--". Any other code passes
		// through upper-cased.
		String locationCode = UtilFns.getString(locationCodeSelector.getSelectedItem(), "--").toUpperCase();
		if (isEmptyLocationCode() && "--".equals(locationCode)) {
			locationCode = "  ";
		}
		return locationCode;
	}

	private String getSelectedNetworkCode() {
		return UtilFns.getString(networkCodeSelector.getSelectedItem(), "").toUpperCase();
	}

	private String getSelectedStationCode() {
		return UtilFns.getString(stationCodeSelector.getSelectedItem(), "").toUpperCase();
	}

	private String getSladdrText() {
		// Trimmed, so an address made only of blanks counts as empty everywhere.
		return sladdrTextField.getText().trim();
	}

	/**
	 * @return the source properties
	 */
	public ISourceProperties getSourceProps() {

		// Reads only from dmcCommunication, which isDataValid fills; calling this before a
		// successful isDataValid reads values that are stale or, if no address was ever accepted,
		// a null object.
		String stationCode = dmcCommunication.getStationCode();
		String channelCode = dmcCommunication.getChannelCode();
		String locationCode = dmcCommunication.getLocationCode();
		String networkCode = dmcCommunication.getNetworkCode();
		float latitude = dmcCommunication.getLatitude();
		float longitude = dmcCommunication.getLongitude();
		double elevation = dmcCommunication.getElevation();
		String site = dmcCommunication.getLocation();
		// The same unique id built from network, station, location and channel is passed as both
		// of the first two constructor arguments.
		String stationUniqueID = DmcSourceProperties.getUniqueId(networkCode, stationCode, locationCode, channelCode);
		String sladdr = dmcCommunication.getSladdr();
		String wsDataselectBaseUrl = dmcCommunication.getWsDataselectBaseUrl();
		String wsStationBaseUrl = dmcCommunication.getWsStationBaseUrl();
		int screenShotInterval = dmcCommunication.getScreenShotInterval();
		long backfill = dmcCommunication.getBackfill();
		IDeviceProperties device = deviceProperties;
		// A source that was never loaded through setSource has no device properties and falls back
		// to UNKNOWN.
		if (device == null) {
			device = IDeviceProperties.UNKNOWN;
		}
		DmcSourceProperties dmcSource = new DmcSourceProperties(stationUniqueID, stationUniqueID, site, latitude, longitude, device, networkCode,
				stationCode, locationCode, channelCode, elevation, sladdr, wsDataselectBaseUrl, wsStationBaseUrl, screenShotInterval, backfill,
				dmcCommunication.getPassword());
		return dmcSource;
	}

	private void getStations() {
		if (_sladdr == null) {
			return;
		}

		// Save the current selection
		selectionSave();

		boolean successFlag = false;
		// OK is blocked while the list is being rebuilt and turned back on once the fetch ends,
		// whether it worked or not.
		setOKEnabled(false);
		staChaNetLocComboBoxModel.removeAllElements();
		// Elements are hidden while the worker fills the models and shown again in updateStations.
		staChaNetLocComboBoxModel.setHideElements(true);

		SeedLinkStationsWorker worker = new SeedLinkStationsWorker(_sladdr, staChaNetLocComboBoxModel);
		DMCProgressDialog dialog = new DMCProgressDialog(worker, TextHandler.getInstance().get("GATHERING_STATIONS"), this);
		dialog.setVisible(true);

		// A cancelled fetch skips reading the result and leaves successFlag false. A null result
		// from the worker means success; any other string is an error message shown to the user.
		if (worker.isCancelled() == false) {
			try {
				String message = worker.get();
				if (message == null) {
					successFlag = true;
				} else {
					DialogUtils.showMessageDialog(DmcCommunicationDialog.this, message, null, null, JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception e) {
			}
		}

		setOKEnabled(true);

		// On success the list is sorted and the first entry selected; then selectionRestore
		// overrides that with the saved codes where they exist.
		updateStations(successFlag);

		// Restore the selection (if possible)
		selectionRestore();
	}

	@Override
	public boolean isDataValid() {
		// Check the validated fields first
		if (!super.isDataValid()) {
			return false;
		}

		// Make sure user entered valid data
		String message = null;
		// Follows the field being parsed, so that when a parse or setter throws, the error names
		// that field and focus moves to it. The default is the address field.
		JComponent lastComponent = sladdrTextField;
		Exception ex = null;

		String sladdrText = getSladdrText();
		String stationCode = getSelectedStationCode();
		String channelCode = getSelectedChannelCode();
		String networkCode = getSelectedNetworkCode();
		String locationCode = getSelectedLocationCode();

		if (UtilFns.isEmpty(sladdrText)) {
			message = "SeedLink Address must be specified";

		} else if (UtilFns.isEmpty(stationCode)) {
			message = "Station Code must be specified";

		} else if (UtilFns.isEmpty(channelCode)) {
			message = "Channel Code must be specified";

		} else if (UtilFns.isEmpty(networkCode)) {
			message = "Network Code must be specified";

		} else if (UtilFns.isEmpty(locationCode)) {
			message = "Location Code must be specified";
		} else {
			try {
				// Without a source type, the plain SEEDLINK type supplies the device name.
				SeedLinkSourceType seedLinkSourceType = this.seedLinkSourceType;
				if (seedLinkSourceType == null) {
					seedLinkSourceType = SeedLinkSourceType.SEEDLINK;
				}
				// Verify the values, an exception is thrown for an invalid one
				createDmcCommunication();
				dmcCommunication.setDeviceName(seedLinkSourceType.getText());

				lastComponent = latitudeTextField;
				dmcCommunication.setLatitude(UtilFns.parseNumber(latitudeTextField.getText()).floatValue());

				lastComponent = longitudeTextField;
				dmcCommunication.setLongitude(UtilFns.parseNumber(longitudeTextField.getText()).floatValue());

				lastComponent = elevationTextField;
				dmcCommunication.setElevation(UtilFns.parseNumber(elevationTextField.getText()).doubleValue());

				lastComponent = stationCodeSelector;
				dmcCommunication.setStationCode(stationCode);

				lastComponent = channelCodeSelector;
				dmcCommunication.setChannelCode(channelCode);

				lastComponent = networkCodeSelector;
				dmcCommunication.setNetworkCode(networkCode);

				dmcCommunication.setLocationCode(locationCode);

				lastComponent = locationNameTextField;
				dmcCommunication.setLocation(locationNameTextField.getText());

				// No screenshots gives an interval of 0; debug mode gives 60000, and normal mode
				// ten times that, 600000. setSource reads the same values back: any value above 0
				// ticks screenshots, and exactly 60000 ticks debug mode.
				int i = 0;
				if (screenShots.isSelected()) {
					if (screenShotsDebugMode.isSelected()) {
						i = 60000;
					} else {
						i = 600000;
					}
				}
				dmcCommunication.setScreenShotInterval(i);
				dmcCommunication.setPassword(passwordField.getText());
			} catch (Exception ex2) {
				message = "Invalid entry - " + lastComponent.getName();
				ex = ex2;
			}
		}

		// On any failure the message is shown and focus is moved before returning false, so the
		// dialog stays open on the field in error.
		if (message != null) {
			DialogUtils.showMessageDialog(DmcCommunicationDialog.this, message, ex, null, JOptionPane.ERROR_MESSAGE);
			lastComponent.requestFocusInWindow();
			return false;
		}

		return true;
	}

	/**
	 * @return true if the location code should be empty
	 */
	public boolean isEmptyLocationCode() {
		return emptyLocationCode;
	}

	/**
	 * Probes a changed address. It returns quietly when the validator rejects the text, when
	 * nothing was set and the field is still empty, or when the address equals the current one.
	 * Otherwise it clears the form, makes the new address current and asks the server what it
	 * supports.
	 */
	private void processSladdrChange() {
		if (!sladdrTextField.isValidEntry()) {
			return;
		}

		// Create the sladdr information
		AddressInfo newSladdr = null;
		String sladdrText = getSladdrText();

		// With no current address, an empty field is already the reset state, so there is nothing
		// to clear.
		if (_sladdr == null && sladdrText.isEmpty()) {
			return;
		}

		try {
			newSladdr = getSeedLinkAddressInfo(sladdrText);
		} catch (Exception e) {
		}

		if (newSladdr == null) {
			String message = "Invalid entry - " + sladdrTextField.getName();
			DialogUtils.showMessageDialog(DmcCommunicationDialog.this, message, null, null, JOptionPane.ERROR_MESSAGE);
			sladdrTextField.requestFocusInWindow();
			return;
		}

		if (newSladdr.equals(_sladdr)) {
			return;
		}

		getStreamsSupported = false;
		// clear empties the saved codes first; reset then saves the codes still shown, empties the
		// models and nulls _sladdr, so the old station list is gone before the new server is
		// queried.
		clear();
		reset(sladdrText);

		// After an empty address the form stays reset, with _sladdr null and streams unsupported.
		if (sladdrText.isEmpty()) {
			return;
		}

		_sladdr = newSladdr;

		createDmcCommunication();

		// Fill in what we can from the current sladdr
		Collection<DmcSource> selectedSourceList = dmcCommunication.getSelectedSources();
		// Clear the existing sources and their stations
		if (!selectedSourceList.isEmpty()) {
			selectedSourceList.clear();
		}

		dmcCommunication.setSladdr(sladdrText);

		String infoString = dmcCommunication.getSeedLinkServerInfo(this);
		// If the DMC is not a Ring Server, the location code must be changed
		// to spaces
		if ((infoString != null) && (infoString.contains("RingServer"))) {
			setEmptyLocationCode(false);
		} else {
			setEmptyLocationCode(true);
		}

		// The reply decides the tooltip: "info:streams" enables fetching, any other non-empty
		// reply says fetching is not supported, and a null or empty reply also shows an error
		// message.
		if ((infoString != null) && (infoString.contains("info:streams"))) { //$NON-NLS-1$
			getStationsButton.setToolTipText("Get the streams from the SeedLink server"); //$NON-NLS-1$
			getStreamsSupported = true;
		} else if (!UtilFns.isEmpty(infoString)) {
			getStationsButton.setToolTipText("Cannot get the streams, not supported by the SeedLink server"); //$NON-NLS-1$
		} else {
			String text = "Could not get the SeedLink server capabilities"; //$NON-NLS-1$
			getStationsButton.setToolTipText("Cannot get the streams, Could not get the SeedLink server capabilities"); //$NON-NLS-1$
			DialogUtils.showMessageDialog(this, text, null, null, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Turns OK, combo editability and the station fields on for a non-empty address and off for an
	 * empty one. If a server was current, it also saves the selection, forgets the server and
	 * empties the code models.
	 */
	private void reset(String sladdrText) {
		boolean b = !sladdrText.isEmpty();
		setOKEnabled(b);
		setFieldsEditable(b);
		setComponentsEnabled(b);

		if (_sladdr != null) {
			selectionSave();
			_sladdr = null;
			// Clear the old codes
			staChaNetLocComboBoxModel.removeAllElements();
		}
	}

	private void selectionClear() {
		networkCode = null;
		stationCode = null;
		locationCode = null;
		channelCode = null;
	}

	private void selectionRestore() {
		String item = networkCode;
		if (item == null && dmcCommunication != null) {
			item = dmcCommunication.getNetworkCode();
		}
		if (item != null) {
			networkCodeSelector.setSelectedItem(item);
		}

		item = stationCode;
		if (item == null && dmcCommunication != null) {
			item = dmcCommunication.getStationCode();
		}
		if (item != null) {
			stationCodeSelector.setSelectedItem(item);
		}

		item = locationCode;
		if (item == null && dmcCommunication != null) {
			item = dmcCommunication.getLocationCode();
		}
		if (item != null) {
			locationCodeSelector.setSelectedItem(item);
		}

		item = channelCode;
		if (item == null && dmcCommunication != null) {
			item = dmcCommunication.getChannelCode();
		}
		if (item != null) {
			channelCodeSelector.setSelectedItem(item);
		}

		selectionClear();
	}

	private void selectionSave() {
		networkCode = getSelectedNetworkCode();
		stationCode = getSelectedStationCode();
		locationCode = getSelectedLocationCode();
		channelCode = getSelectedChannelCode();
	}

	private void setComponentsEnabled(boolean b) {
		// The channel selector stands for the whole group: all these components are always
		// switched together, so checking one shows whether the call would change anything. A new
		// component added here must follow the same rule.
		if (channelCodeSelector.isEnabled() == b) {
			return;
		}

		channelCodeSelector.setEnabled(b);
		elevationTextField.setEnabled(b);
		latitudeTextField.setEnabled(b);
		locationCodeSelector.setEnabled(b);
		locationNameTextField.setEnabled(b);
		longitudeTextField.setEnabled(b);
		networkCodeSelector.setEnabled(b);
		scnlSelector.setEnabled(b);
		stationCodeSelector.setEnabled(b);
	}

	/**
	 * @param b
	 *            set to true if the location code is empty
	 */
	public void setEmptyLocationCode(boolean b) {
		emptyLocationCode = b;
	}

	private void setFieldsEditable(boolean b) {
		// As with setComponentsEnabled, the channel selector stands for all four code selectors,
		// which are always switched together.
		if (channelCodeSelector.isEditable() == b) {
			return;
		}
		channelCodeSelector.setEditable(b);
		locationCodeSelector.setEditable(b);
		networkCodeSelector.setEditable(b);
		stationCodeSelector.setEditable(b);
	}

	private void setSeedLinkAddress(String sladdrText) {
		// Null or blank resets the form to no address. A new address is written to the field and
		// probed straight away, not after the focus-loss delay; setting the text also fires the
		// document listener, which queues a later SLADDR_UPDATE.
		if (sladdrText == null || (sladdrText = sladdrText.trim()).isEmpty()) {
			// Signal that everything is set to the default
			sladdrText = "";
			sladdrTextField.setText(sladdrText);
			reset(sladdrText);
		} else if (!sladdrText.equals(sladdrTextField.getText())) {
			sladdrTextField.setText(sladdrText);
			processSladdrChange();
		}
	}

	/**
	 * @param seedLinkSourceType
	 *            the SeedLink source type
	 */
	public void setSeedLinkSourceType(SeedLinkSourceType seedLinkSourceType) {
		// Choosing the same type again keeps what the user entered; a different type clears the
		// form and loads that type's title and address.
		if (UtilFns.equals(this.seedLinkSourceType, seedLinkSourceType)) {
			return;
		}
		clear();
		updatetSeedLinkSourceType(seedLinkSourceType);
		setSeedLinkAddress(seedLinkSourceType.getSladdr());
	}

	/**
	 * @param sourceProps
	 *            the source properties
	 * @param seedLinkSourceType
	 *            the SeedLink source type
	 */
	public void setSource(DmcSourceProperties sourceProps, SeedLinkSourceType seedLinkSourceType) {
		// The address must be set before the combo check below, because setSeedLinkAddress can
		// empty the code models through reset or processSladdrChange.
		updatetSeedLinkSourceType(seedLinkSourceType);
		deviceProperties = sourceProps.getDeviceType();
		setSeedLinkAddress(sourceProps.getSladdr());

		// This must occur after setSeedLinkAddress is called
		if (staChaNetLocComboBoxModel.isEmpty()) {
			staChaNetLocComboBoxModel.addStaChaNetLoc(sourceProps);
			updateStations(true);
		}

		networkCodeSelector.setSelectedItem(sourceProps.getNetworkCode());
		stationCodeSelector.setSelectedItem(sourceProps.getStationCode());
		locationCodeSelector.setSelectedItem(sourceProps.getLocationCode());
		channelCodeSelector.setSelectedItem(sourceProps.getChannelCode());

		elevationTextField.setText(UtilFns.toString(sourceProps.getElevation()));
		latitudeTextField.setText(UtilFns.toString(sourceProps.getLatitude()));
		longitudeTextField.setText(UtilFns.toString(sourceProps.getLongitude()));
		locationNameTextField.setText(sourceProps.getLocation());

		int screenShotInterval = sourceProps.getScreenShotInterval();
		// An interval of 60000 is the only one shown as debug mode; any other positive value ticks
		// screenshots alone.
		screenShots.setSelected(screenShotInterval > 0);
		screenShotsDebugMode.setSelected((screenShotInterval == 60000));
		shareData.setSelected(sourceProps.isSendingData());
		passwordField.setText(sourceProps.getPassword());
	}

	@Override
	public void setTitle(String title) {
		// A null title, for example from a source type without one, falls back to the default
		// SeedLink title.
		if (title == null) {
			title = DEFAULT_TITLE;
		}
		super.setTitle(title);
	}

	@Override
	public void show(Component parent) {
		// Empty numeric fields get "0" so they parse in isDataValid; fields that already have
		// values keep them.
		setTextIfEmpty(elevationTextField, DEFAULT_NUMBER_TEXT);
		setTextIfEmpty(latitudeTextField, DEFAULT_NUMBER_TEXT);
		setTextIfEmpty(longitudeTextField, DEFAULT_NUMBER_TEXT);
		super.show(parent);
		sladdrTextField.requestFocusInWindow();
	}

	/**
	 * After a good fetch the codes become pick-only: the list is sorted, the first entry is
	 * selected and the selectors stop being editable. After a failure the models are only
	 * unhidden, and editability is left as it was.
	 */
	private void updateStations(boolean successFlag) {
		if (successFlag) {
			staChaNetLocComboBoxModel.sort();
			staChaNetLocComboBoxModel.setHideElements(false);
			staChaNetLocComboBoxModel.selectFirstElement();
			setFieldsEditable(false);
		} else {
			staChaNetLocComboBoxModel.setHideElements(false);
		}
	}

	private void updatetSeedLinkSourceType(SeedLinkSourceType seedLinkSourceType) {
		// The title only changes when the type actually changes; a null type is not allowed here,
		// because its title is read.
		if (!UtilFns.equals(this.seedLinkSourceType, seedLinkSourceType)) {
			this.seedLinkSourceType = seedLinkSourceType;
			String title = seedLinkSourceType.getTitle();
			setTitle(title);
		}
	}
}
