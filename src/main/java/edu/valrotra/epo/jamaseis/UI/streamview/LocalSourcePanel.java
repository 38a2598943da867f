/*
 * Drives the form for adding or editing a local serial-device source. The constructor lays out
 * four titled sections on the given ComponentsPanel: device, station, data streaming and advanced.
 * It registers the validated fields in the caller's list. setLocalSource loads a
 * LocalSourceProperties into the fields, or defaults when it is null, and rebuilds the device-type
 * and port lists. getLocalSourceProperties reads the fields back, and for shared data it checks
 * the password and verifies the station; on any failure it shows a dialog and returns null. The
 * advanced serial settings move between the device manager's per-device defaults and the text
 * fields through getSerialProperties, and the deviceTypesUpdate flag keeps a rebuild of the type
 * list from resetting them.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.GuiEnabler;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.setupwizard.panels.ShareDataProgressDialog;
import edu.valrotra.epo.jamaseis.UI.textvalidator.TextValidatorFactory;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJPasswordField;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedTextComponent;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.StaChaNetLocBuilder;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.Baudrate;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.SerialPropertiesUtils;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A components for setting up a local source.
 */
public final class LocalSourcePanel implements TimeConstants {
   private static final int DEFAULT_NUM_CHARACTERS = 48;

   /**
    * Used only for the startup and shutdown strings, which have no validator and so are not added
    * to validatedTextComponents.
    */
   private static JTextField createTextField(int numCharacters) {
      final JTextField textField = new JTextField();
      ComponentsPanel.setNumCharacters(textField, numCharacters, numCharacters * 2);
      return textField;
   }

   private final JComboBox<Baudrate> baudRateComboBox;
   private final JComboBox<String> devicePortComboBox;
   private final JComboBox<IDeviceProperties> deviceTypesComboBox;
   /**
    * True only while updateDeviceTypes refills the type combo, so the combo listener skips
    * resetting the advanced fields during the refill.
    */
   private boolean deviceTypesUpdate;
   /**
    * Backing data of the device-type combo model; updateDeviceTypes sorts it in place to reorder
    * the combo items.
    */
   private final Vector<IDeviceProperties> deviceTypesVector;
   private final JTextField elevationField;
   private final JTextField latitudeField;
   private final JTextField longitudeField;

   private final Component parent;
   private final ValidatedJPasswordField passwordField;
   private final JLabel passwordLabel;
   private final JTextField sampleRateTextField;
   private final JCheckBox screenShots;
   private final JCheckBox screenShotsDebugMode;
   private final JCheckBox shareData;
   private final JTextField shutdownStringField;
   /**
    * Properties last passed to setLocalSource, or null; used for the port-missing message and to
    * filter device types by channel count.
    */
   private LocalSourceProperties sourceProps;
   private final JTextField startupStringField;

   private final JTextField stationIdField;
   private final JTextField stationLocationField;
   private final JTextField stationNameField;
   /**
    * Caller's list, shared by reference; every validated field created through
    * createTextField(type, key) is registered in it.
    */
   private final List<ValidatedTextComponent> validatedTextComponents;
   private final JTextField zeroValueField;

   public LocalSourcePanel(final ComponentsPanel componentsPanel,
         List<ValidatedTextComponent> validatedTextComponents) {
      super();

      // Owner component for every error and warning dialog this panel shows.
      parent = componentsPanel.getPanel();
      this.validatedTextComponents = validatedTextComponents;

      componentsPanel.setNumColumns(4);

      // ///////////////////////////////// device info

      componentsPanel.addItemsPanel().setBorder(
            BorderFactory.createTitledBorder(TextHandler.getInstance().get("DEVICE_INFORMATION")));

      deviceTypesVector = new Vector<IDeviceProperties>();
      deviceTypesComboBox = new JComboBox<IDeviceProperties>(new DefaultComboBoxModel<IDeviceProperties>(
            deviceTypesVector));
      devicePortComboBox = new JComboBox<String>();

      sampleRateTextField = new JTextField();
      // Read-only because its value is derived from the selected device type by updateSampleRate.
      sampleRateTextField.setEditable(false);

      componentsPanel.addLabeledComponents("DEVICE_TYPE", deviceTypesComboBox, "DEVICE_PORT", devicePortComboBox,
            "SAMPLE_RATE", sampleRateTextField);

      // ///////////////////////////////// station info

      componentsPanel.addItemsPanel().setBorder(
            BorderFactory.createTitledBorder(TextHandler.getInstance().get("STATION_INFORMATION")));

      String leftTextKey = "STATION_ID";
      String rightTextKey = "LATITUDE";
      stationIdField = createTextField(TextValidatorType.STA_CHA_NET_LOC, leftTextKey);
      latitudeField = createTextField(TextValidatorType.LAT, rightTextKey);
      componentsPanel.addLabeledComponents(leftTextKey, stationIdField, rightTextKey, latitudeField);

      leftTextKey = "STATION_NAME";
      rightTextKey = "LONGITUDE";
      stationNameField = createTextField(TextValidatorType.STANAME, leftTextKey);
      stationNameField.setToolTipText(TextHandler.getInstance().get("STATION_NAME_TIP"));
      stationNameField.setColumns(DEFAULT_NUM_CHARACTERS);
      longitudeField = createTextField(TextValidatorType.LON, rightTextKey);
      componentsPanel.addLabeledComponents(leftTextKey, stationNameField, rightTextKey, longitudeField);

      leftTextKey = "STATION_LOCATION";
      rightTextKey = "ELEVATION";
      stationLocationField = createTextField(TextValidatorType.STALOC, leftTextKey);
      stationLocationField.setColumns(DEFAULT_NUM_CHARACTERS);
      stationLocationField.setToolTipText(TextHandler.getInstance().get("STATION_LOCATION_TIP"));
      elevationField = createTextField(TextValidatorType.ELEV, rightTextKey);
      componentsPanel.addLabeledComponents(leftTextKey, stationLocationField, rightTextKey, elevationField);

      // ////////////////////////////////// data streaming

      componentsPanel.addItemsPanel().setBorder(
            BorderFactory.createTitledBorder(TextHandler.getInstance().get("DATA_STREAMING")));

      shareData = new JCheckBox();
      passwordLabel = ComponentsPanel.createKeyLabel("PASSWORD");

      passwordField = new ValidatedJPasswordField();
      ComponentsPanel.setNumCharacters(passwordField, 10 * 2);

      componentsPanel.addLabeledComponents("SHARE_DATA_TEXT", shareData, passwordLabel, passwordField);

      screenShots = new JCheckBox();
      screenShots.getAccessibleContext().setAccessibleName(TextHandler.getInstance().get("SCREENSHOTS_TEXT"));

      screenShotsDebugMode = new JCheckBox();

      componentsPanel.addLabeledComponents("SCREENSHOTS_TEXT", screenShots, "SCREENSHOTS_DEBUG_MODE",
            screenShotsDebugMode);

      // //////////////////////////////////// advanced

      componentsPanel
            .addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("ADVANCED")));

      startupStringField = createTextField(24 * 2);
      // With no rate selected, getBaudRate returns 0 until a user or setBaudRate picks one.
      baudRateComboBox = new JComboBox<Baudrate>(Baudrate.values());
      // Start with no baud rate selected.
      baudRateComboBox.setSelectedItem(null);

      componentsPanel.addLabeledComponents("STARTUP_STRING", startupStringField, "BAUD_RATE", baudRateComboBox);

      shutdownStringField = createTextField(24 * 2);
      zeroValueField = createTextField(TextValidatorType.INT, "PLEASE_ENTER_AN_INTEGER_VALUE_FOR_ZERO_VALUE", true);

      componentsPanel.addLabeledComponents("SHUTDOWN_STRING", shutdownStringField, "ZERO_VALUE", zeroValueField);

      // Enable input methods for the password field explicitly
      passwordField.enableInputMethods(true);

      // Runs before the listener below is attached, so filling in the defaults does not trigger
      // it; the null argument puts blank station fields, zero coordinates and device-default
      // advanced settings in place.
      setLocalSource((LocalSourceProperties)null, null);

      deviceTypesComboBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            // A user's type change overwrites the advanced fields with that device's defaults;
            // during updateDeviceTypes the flag skips this, but the sample rate is refreshed in
            // both cases.
            if (!deviceTypesUpdate) {
               getSerialProperties(true);
            }
            updateSampleRate((IDeviceProperties)deviceTypesComboBox.getSelectedItem());
         }
      });

      new GuiEnabler(passwordLabel, passwordField, shareData);
      new GuiEnabler(screenShots, passwordField);
      new GuiEnabler(screenShotsDebugMode, screenShots);
   }

   /**
    * Creates a ValidatedJTextField that is registered with the validated text components.
    */
   private ValidatedJTextField createTextField(final TextValidatorType type, final String key) {
      return TextValidatorFactory.createTextField(validatedTextComponents, type, key);
   }

   private ValidatedJTextField createTextField(final TextValidatorType type, final String key, boolean flag) {
      return TextValidatorFactory.createTextField(validatedTextComponents, type, key, flag);
   }

   /**
    * Gets the desired baud rate from the GUI component.
    */
   private int getBaudRate() {
      // Stays 0 when the combo has no selection.
      int baudRate = 0;

      // Obtain the selected object from the JComboBox containing the baud rates.
      final Object selectedObject = baudRateComboBox.getSelectedItem();
      if (selectedObject instanceof Baudrate) {
         final Baudrate selectedBaudRate = (Baudrate)selectedObject;
         baudRate = selectedBaudRate.getValue();
      }

      return baudRate;
   }

   private String getDevicePortNotAvailableMessage(final String commPort) {
      return "Configured device port is no longer available  (" + commPort + ").";
   }

   /**
    * Gets the properties of the selected device.
    */
   private IDeviceProperties getDeviceProperties() {
      final IDeviceProperties deviceProps = IDeviceProperties.getDeviceType(deviceTypesComboBox.getSelectedItem());
      return deviceProps;
   }

   public LocalSourceProperties getLocalSource() {
      return sourceProps;
   }

   /**
    * Builds properties from the form. It returns null after showing a dialog when no port is
    * selected, when the password is invalid, when station verification fails, or when any
    * exception occurs, for example an unparsable number or zero value. A channelIndex below 0
    * leaves the station ID unchanged.
    */
   public LocalSourceProperties getLocalSourceProperties(final int channelIndex) {
      try {
         final Object devicePort = devicePortComboBox.getSelectedItem();
         // A null port means the list is empty; the message depends on whether a saved source's
         // port disappeared or there were never any ports.
         if (devicePort == null) {
            // Show an error message if the selected device does not exist anymore.
            if (sourceProps != null) {
               final String commPort = sourceProps.getCommPort();
               showDevicePortNotAvailable(commPort);
            } else {
               // Show an error message if no serial ports are currently available.
               LocalSourceWindow.showMessageNoDevicesDialog(parent);
            }
            return null;
         }

         String stationId = stationIdField.getText();
         // A blank name or location falls back to the station ID, e.g. an empty name with ID "ABC"
         // gives name "ABC".
         String stationName = getText(stationNameField.getText(), stationId);
         String location = getText(stationLocationField.getText(), stationId);
         // A value that cannot be parsed throws, and the catch at the end turns it into an
         // "Invalid data" dialog.
         float latitude = UtilFns.parseNumber(latitudeField.getText()).floatValue();
         float longitude = UtilFns.parseNumber(longitudeField.getText()).floatValue();
         final IDeviceProperties deviceType = getDeviceProperties();
         // Reads the advanced fields over the device defaults; getZeroValue can throw here for a
         // non-integer zero value.
         final ISerialProperties serialProperties = getSerialProperties(false);
         boolean sendingData = shareData.isSelected();
         boolean sendingScreenshots = screenShots.isSelected();
         // Debug mode uses an interval ten times shorter than the normal 600000; setLocalSource
         // maps any interval other than 600000 back to debug mode.
         int screenShotInterval = (screenShotsDebugMode.isSelected()) ? 60000 : 600000;
         String password = new String(passwordField.getPassword());
         String commPort = devicePort.toString();
         double elevation = UtilFns.parseNumber(elevationField.getText()).doubleValue();

         // Instantiate the LocalSourceProperties class with the appropriate state.
         if ((channelIndex >= 0) && (serialProperties.getNumChannels() > 1)) {
            // The stationId is modified if the device suports more than one channel.
            StaChaNetLocBuilder scnl = new StaChaNetLocBuilder();
            scnl.setUniqueId(stationId);
            scnl.setChannelIndex(channelIndex);
            stationId = scnl.getUniqueId();
         }
         LocalSourceProperties localProps = new LocalSourceProperties(stationName, stationId, location, latitude,
               longitude, deviceType, serialProperties, sendingData, sendingScreenshots, screenShotInterval, password,
               commPort, elevation);

         // If the user wishes to share data, make sure that the password is valid.
         // If it is, double-check that the station is correct, and then return the properties.
         if (shareData.isSelected()) {
            // Check that the password is valid.
            if (passwordField.isValidEntry() == false) {
               DialogUtils.showMessageDialog(parent, passwordField.getErrorMessage(), JOptionPane.ERROR_MESSAGE);
               return null;
            }

            // Verify that the station information is valid.
            final ShareDataProgressDialog shareDataDlg = new ShareDataProgressDialog(parent);
            // After verification the user may accept corrected station data; only the name,
            // location, latitude and longitude are taken over and written back to the fields,
            // while the station ID and elevation stay as typed.
            if (shareDataDlg.getIsVerified(localProps)) {
               // Prompt the user to update the station dialog with the verified information.
               final ISourceProperties sp = shareDataDlg.showUpdateDialog();

               // If the user was provided with correct information, update the station text labels, and
               // return the properties.
               if (sp != null) {
                  stationName = sp.getName();
                  location = sp.getLocation();
                  latitude = sp.getLatitude();
                  longitude = sp.getLongitude();

                  stationNameField.setText(stationName);
                  stationLocationField.setText(location);
                  latitudeField.setText(JamaseisDecimalFormatter.formatLatitude(latitude));
                  longitudeField.setText(JamaseisDecimalFormatter.formatLongitude(longitude));

                  // Instantiate the LocalSourceProperties class with the updated station information.
                  localProps =
                        new LocalSourceProperties(stationName, stationId, location, latitude, longitude, deviceType,
                              serialProperties, sendingData, sendingScreenshots, screenShotInterval, password,
                              commPort, elevation);
               }

               return localProps;
            } else {
               // The station information could not be verified.
               return null;
            }
         } else {
            return localProps;
         }
      } catch (final Exception e) {
         DialogUtils.showMessageDialog(parent, "Invalid data", e, null, JOptionPane.ERROR_MESSAGE);
         return null;
      }
   }

   /**
    * Starts from the device manager's defaults for the selected type. With updateGui true it
    * writes those defaults into the advanced fields, replacing any edits, and returns the
    * defaults. With false it builds new properties from the defaults plus the startup, shutdown,
    * baud rate and zero value read from the fields.
    */
   private ISerialProperties getSerialProperties(final boolean updateGui) {
      // Create a serial properties data type based on the selected Device Configuration.
      final IDeviceProperties deviceProperties = getDeviceProperties();
      ISerialProperties serialProperties = getSerialProperties(deviceProperties);

      if (updateGui) {
         final String startupStr = serialProperties.getStartupString();
         setStartupString(startupStr);

         final String shutdownStr = serialProperties.getShutdownString();
         setShutdownString(shutdownStr);

         final int baudRate = serialProperties.getBaudRate();
         setBaudRate(baudRate);

         final int zeroValue = serialProperties.getZeroValue();
         setZeroValue(zeroValue);
      } else {
         final String startupStr = getStartupString();
         final String shutdownStr = getShutdownString();
         final int baudRate = getBaudRate();
         final int zeroValue = getZeroValue();

         // getZeroValue may throw NumberFormatException here; the false branch is reached only
         // from getLocalSourceProperties, which catches it.
         serialProperties =
               SerialPropertiesUtils.createSerialProperties(serialProperties, startupStr, shutdownStr, zeroValue,
                     null, baudRate);
      }

      return serialProperties;
   }

   /**
    * Looks up the defaults by the device's key, so a customised device type still maps to its
    * standard serial settings.
    */
   private ISerialProperties getSerialProperties(final IDeviceProperties deviceProps) {
      final IDeviceManager deviceMgr = DeviceManager.getInstance();
      return deviceMgr.getSerialProperties(deviceProps.getKey());
   }

   /**
    * setShutdownString stores the escaped form, so the text is unescaped again before use.
    */
   private String getShutdownString() {
      String shutdownStr = shutdownStringField.getText();
      shutdownStr = UtilFns.unescapeText(shutdownStr);
      return shutdownStr;
   }

   /**
    * Gets the startup string from the text field, un-escaping when necessary.
    */
   private String getStartupString() {
      String startupStr = startupStringField.getText();
      startupStr = UtilFns.unescapeText(startupStr);
      return startupStr;
   }

   /**
    * Treats both null and "" as missing and returns defText in their place.
    */
   private String getText(String text, final String defText) {
      if ((text == null) || text.isEmpty()) {
         text = defText;
      }

      return text;
   }

   /**
    * A blank or non-integer field throws NumberFormatException to the caller.
    */
   private int getZeroValue() throws NumberFormatException {
      final String str = zeroValueField.getText();
      return Integer.parseInt(str);
   }

   /**
    * Sets the desired baud rate on the GUI component.
    */
   private void setBaudRate(final int baudRate) {

      // Get the corresponding Baudrate from the given integer value.
      final Baudrate selectedBaudRate = Baudrate.valueOf(baudRate);
      baudRateComboBox.setSelectedItem(selectedBaudRate);
   }

   /**
    * In edit mode the device type and port are locked, with a tooltip saying the source must be
    * removed and added again to change them; otherwise both are enabled with no tooltip.
    */
   public void setEdit(final boolean editFlag) {
      String tip = null;
      if (editFlag) {
         deviceTypesComboBox.setEnabled(false);
         devicePortComboBox.setEnabled(false);
         deviceTypesComboBox.setEditable(true);
         tip = "Please remove this source and add again to change";
      } else {
         deviceTypesComboBox.setEnabled(true);
         devicePortComboBox.setEnabled(true);
         deviceTypesComboBox.setEditable(false);
      }
      deviceTypesComboBox.setToolTipText(tip);
      devicePortComboBox.setToolTipText(tip);
   }

   /**
    * Loads a source into the form, or defaults when localProps is null. It returns false only when
    * the saved port cannot be selected and no serial ports exist at all; any other port problem
    * shows a warning and still returns true.
    */
   public final boolean setLocalSource(final LocalSourceProperties localProps, final Iterable<String> serialPorts) {

      boolean success = true;

      sourceProps = localProps;

      // Ports are rebuilt from scratch on each call: the saved port first, then the available
      // ports.
      devicePortComboBox.removeAllItems();

      // Must follow the assignment of sourceProps, because updateDeviceTypes filters by the
      // channel count of the new source.
      updateDeviceTypes();

      // get the saved commPort, if any.
      String commPort = null;
      if (localProps != null) {
         commPort = localProps.getCommPort();
         if (commPort != null) {
            devicePortComboBox.addItem(commPort);
         }
      }

      // add all available serial ports, but add the saved one only once
      if (serialPorts != null) {
         // The saved port is skipped here so it appears once; e.g. saved "COM3" with ports [COM1,
         // COM3] gives COM3, COM1.
         for (final String port : serialPorts) {
            if ((commPort != null) && commPort.equals(port)) {
               continue;
            }
            devicePortComboBox.addItem(port);
         }
      }

      if (localProps != null) {
         updateSampleRate(localProps.getDeviceType());

         // Local Data Source Properties
         stationNameField.setText(localProps.getName());
         stationLocationField.setText(localProps.getLocation());
         stationIdField.setText(localProps.getUniqueId());

         // Update gui for Device type
         GuiUtilFns.setSelectedItem(deviceTypesComboBox, localProps.getDeviceType());
         // When the saved port cannot be selected, an empty port list gives the combined
         // no-devices warning and a false result, while a non-empty list gives only the
         // port-unavailable warning.
         if (!GuiUtilFns.setSelectedItem(devicePortComboBox, commPort)) {
            if (devicePortComboBox.getItemCount() == 0) {
               final String msg =
                     getDevicePortNotAvailableMessage(commPort) + "\n" + LocalSourceWindow.getNoDevicesMessage();
               DialogUtils.showMessageDialog(parent, msg, JOptionPane.WARNING_MESSAGE);
               success = false;
            } else {
               showDevicePortNotAvailable(commPort);
            }
         }

         // Location information
         longitudeField.setText(JamaseisDecimalFormatter.formatLongitude(localProps.getLongitude()));
         latitudeField.setText(JamaseisDecimalFormatter.formatLatitude(localProps.getLatitude()));
         elevationField.setText(JamaseisDecimalFormatter.formatElevation(localProps.getElevation()));

         // Share data section
         shareData.setSelected(localProps.isSendingData());
         passwordField.setText(localProps.getPassword());

         ISerialProperties serialProperties = localProps.getSerialProperties();

         // Advanced settings
         setStartupString(serialProperties.getStartupString());
         setShutdownString(serialProperties.getShutdownString());
         setBaudRate(serialProperties.getBaudRate());
         zeroValueField.setText(Integer.toString(serialProperties.getZeroValue()));

         screenShots.setSelected(localProps.isSendingScreenshots());
         // Any interval other than the normal 600000 is shown as debug mode.
         screenShotsDebugMode.setSelected(localProps.getScreenShotInterval() != 600000);

      } else { // localProps is null
         // station information
         stationNameField.setText(null);
         stationLocationField.setText(null);
         stationIdField.setText(null);

         GuiUtilFns.setSelectedItem(deviceTypesComboBox);
         GuiUtilFns.setSelectedItem(devicePortComboBox);

         // Location information
         longitudeField.setText("0");
         latitudeField.setText("0");
         elevationField.setText("0");

         shareData.setSelected(false);
         passwordField.setText(null);

         // Serial Communication Properties
         getSerialProperties(true);

         screenShots.setSelected(false);
         screenShotsDebugMode.setSelected(false);
      }

      // Update fields from computer location options
      final JamaseisOptions options = JamaseisOptions.getInstance();
      // Computer location options fill only the location when it is empty, and the latitude or
      // longitude when it is empty or exactly "0", the value the null branch writes; a saved
      // coordinate of exactly "0" is therefore replaced too.
      if (options.getUseComputerLocation()) {
         String s = stationLocationField.getText();
         if (UtilFns.isEmpty(s)) {
            stationLocationField.setText(options.getComputerLocation());
         }

         s = latitudeField.getText();
         if (UtilFns.isEmpty(s) || s.equals("0")) {
            latitudeField.setText(UtilFns.toString(options.getComputerLatitude()));
         }

         s = longitudeField.getText();
         if (UtilFns.isEmpty(s) || s.equals("0")) {
            longitudeField.setText(UtilFns.toString(options.getComputerLongitude()));
         }
      }

      return success;
   }

   private void setShutdownString(final String shutdownStr) {
      final String str = UtilFns.escapeText(shutdownStr);
      shutdownStringField.setText(str);
   }

   private void setStartupString(final String startupStr) {
      final String str = UtilFns.escapeText(startupStr);
      startupStringField.setText(str);
   }

   private void setZeroValue(final int zeroValue) {
      zeroValueField.setText(Integer.toString(zeroValue));
   }

   private void showDevicePortNotAvailable(final String commPort) {
      final String msg = getDevicePortNotAvailableMessage(commPort);

      DialogUtils.showMessageDialog(parent, msg, JOptionPane.WARNING_MESSAGE);
   }

   /**
    * Refills the type combo with the generic entry followed by every supported device that fits
    * the current source's channel count, then sorts it. The deviceTypesUpdate flag stays set for
    * the whole refill so that selection events from removing and adding items do not reset the
    * advanced fields.
    */
   private final void updateDeviceTypes() {
      deviceTypesUpdate = true;

      if (deviceTypesComboBox.getItemCount() != 0)
         deviceTypesComboBox.removeAllItems();

      int numChannels = 0;
      // Local copy of the field, read by the filter inside the loop.
      final LocalSourceProperties sourceProps = this.sourceProps;
      if (sourceProps != null) {
         numChannels = sourceProps.getNumChannels();
      }

      // The generic entry is added without any filtering; the later sort may move it from the
      // first position.
      deviceTypesComboBox.addItem(IDeviceProperties.GENERIC_DATAQ);

      for (final IDeviceProperties deviceType : DeviceManager.getInstance().getSupportedDevices(true)) {
         // Since && binds tighter than ||, a device is skipped only when the source has channels
         // and either the source is multi-channel and the device is not its type, or the device's
         // channel count differs. With 3 channels, only the source's own type with 3 channels is
         // kept. With 1 channel, every single-channel device is kept. A null source gives 0 and
         // keeps every device.
         if ((numChannels != 0) &&
               ((numChannels > 1) && !deviceType.equals(sourceProps.getDeviceType()) || getSerialProperties(deviceType)
                     .getNumChannels() != numChannels)) {
            continue;
         }
         deviceTypesComboBox.addItem(deviceType);
      }
      // Sorts the vector behind the combo model directly, so the combo shows the types in sorted
      // order.
      Collections.sort(deviceTypesVector);

      deviceTypesUpdate = false;
   }

   /**
    * Shows the selected device's sample rate, cleared to blank for a null type, with a tooltip
    * giving the standard rate when a customised device differs from the manager's standard one.
    */
   private void updateSampleRate(final IDeviceProperties deviceType) {
      sampleRateTextField.setText(null);
      sampleRateTextField.setToolTipText(null);

      if (deviceType != null) {
         // The rate is the inverse of the sample interval, e.g. an interval of 0.05 gives 20.
         double sampleRate = Math.pow(deviceType.getSampleInterval(), -1);
         String str = UtilFns.toString(sampleRate);
         sampleRateTextField.setText(str);

         final IDeviceManager deviceMgr = DeviceManager.getInstance();
         final IDeviceProperties standardDeviceProps = deviceMgr.getDeviceType(deviceType.getKey());

         // This is an identity check, so the tooltip is considered only for a device object other
         // than the manager's standard instance, and set only when its rate differs.
         if (deviceType != standardDeviceProps) {
            double otherSampleRate = Math.pow(standardDeviceProps.getSampleInterval(), -1);
            if (sampleRate != otherSampleRate) {
               str = "standard " + UtilFns.toString(otherSampleRate);
               sampleRateTextField.setToolTipText(str);
            }
         }
      }
   }
}
