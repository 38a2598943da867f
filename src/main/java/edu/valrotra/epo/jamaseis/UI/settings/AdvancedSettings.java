/*
 * Builds the advanced settings tab, grouping its controls under titled borders: server and
 * SeedLink addresses, timeout and reconnect spinners, web-services polling credentials,
 * multi-component and serial-port options, a preferences reset button, embedded FTP settings and
 * the uncaught-exception option. reset copies the JamaseisOptions singleton into the controls.
 * isDataValid checks the entries in a fixed order and reports the first problem. save writes back
 * only the values that differ from the stored ones. Polling credentials live in two string fields
 * between the dialog and save, not in a control. The check-server button tests an entered address
 * without keeping it.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.SwingWorkerResult;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerThread;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.apache.logging.log4j.Logger;

/**
 * Settings panel for advanced settings, currently network, controlling, user preference,
 * FTP and uncaught exception settings.
 *
 */
public final class AdvancedSettings extends AbstractSettingsEditor implements TextConstants {
  private static final Logger logger = JamaseisLog.getLogger(AdvancedSettings.class);

  // Minimum value for the number spinners
  private static final int MIN_TIMEOUT_VAL = 10;
  /**
   * Lower bounds, in seconds, for the two spinners; isDataValid rejects smaller values and quotes
   * these numbers in its error message.
   */
  private static final int MIN_RECONNECT_VAL = 10;

  private static final int MAX_TIMEOUT_VAL = Integer.MAX_VALUE;
  private static final int MAX_RECONNECT_VAL = Integer.MAX_VALUE;

  /**
   * Converts spinner seconds to the milliseconds JamaseisOptions stores; for example 30 seconds is
   * saved as 30000.
   */
  private static final int NUM_MILLISECONDS_PER_SECOND = 1000;
  
  // Settings GUI
  private final String title; 
  private final JComboBox<String> serverAddress; // editable list of server addresses
  private final JTextField seedLinkAddress;
  private final JSpinner reconnectDelay; // Time to wait in seconds before reconnecting
  private final JSpinner timeout; // Max time to wait for server response
  private final JCheckBox logNetActivity;
  private final JCheckBox multiComponentEnabledCheckbox;
  private final JCheckBox dmcSeedLinkHttpCheckbox;
  private final JCheckBox wsPollingPasswordCheckbox;
  private final JButton   wsPollingEditButton;
  /**
   * One credential dialog reused by editWsPolling, which preloads it with the current username
   * each time it opens.
   */
  private final UserPasswordDialog wsUserPasswordDialog;

  private final JCheckBox disableSerialPortCheckbox; // true to prevent accessing serial ports
  private final JCheckBox uncaughtExceptionsCheckbox; // true to log and display uncaught exceptions
  private final JButton  checkServerButton; // Check selected address and timeout validity
  private final JButton  resetButton; // Button to allow user to clear selected preferences
  private final FTPServerSettings ftpSettings;
  /**
   * Assigned to the panel as the constructor's last step; listeners and dialogs read it only when
   * events fire, by which time it is set.
   */
  private final Component parent;
  /**
   * Working copy of the polling username, loaded by resetWsPolling; it is null until reset runs,
   * and save calls equals on it, so reset must come before save.
   */
  private String wsPollingUsername;
  /**
   * Working copy of the polling password; an empty string means no credentials, which is what
   * isWsPollingValid and resetWsPolling test for.
   */
  private String wsPollingPassword = "";


  /**
   * Controls are created empty here and are filled from the stored options by reset.
   */
  public AdvancedSettings(final WindowManager windowManager) {
    title = TextHandler.getInstance().get("ADVANCED");
    
    setNumColumns(4);

    String text = TextHandler.getInstance().get("ADVANCED_TEXT");
    add(createLabel("<html>" + text + "</html>"), ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

    // Network Settings
    addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("ADVANCED_NETWORK_SETTINGS")));

    // Check server check button
    checkServerButton = new JButton(TextHandler.getInstance().get("CHECK_SERVER_CONNECTION"));
    checkServerButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        checkServerButtonActionPerformed(evt);
      }
    });
    
    /* Server Address combo box */
    final int numCharacters = 36;
    // Editable, so a user can type an address that is not in the preset list; getServerAddress
    // parses whatever text is selected.
    serverAddress = new JComboBox<>(JamaseisOptions.SERVER_ADDRESS_TEXT_VALUES);
    serverAddress.setEditable(true);
    setNumCharacters(serverAddress, numCharacters);
    // Place the Server Address UI elements 
    add(createLabel(TextHandler.getInstance().get("SERVER_ADDRESS") + ":"), serverAddress, checkServerButton);

    seedLinkAddress = new JTextField();
    setNumCharacters(seedLinkAddress, numCharacters);
    add(createLabel("DMC " + TextHandler.getInstance().get("SEEDLINK_ADDRESS") + ":"),
      seedLinkAddress, createRestartLabel());
    
    
    // Reconnect and timeout times
    final int numCharactersTimingFields = 10;
    // Both spinners take whole seconds and are built with the MIN and MAX constants above as their
    // bounds.
    timeout = 
      createSpinner(
          Integer.valueOf(MIN_TIMEOUT_VAL), 
          Integer.valueOf(MAX_TIMEOUT_VAL), 
          null
          );
    setNumCharacters(timeout, numCharactersTimingFields);
    
    reconnectDelay =  
      createSpinner(
          Integer.valueOf(MIN_RECONNECT_VAL), 
          Integer.valueOf(MAX_RECONNECT_VAL), 
          null
          );
    setNumCharacters(reconnectDelay, numCharactersTimingFields);

    // Add to the dialog
    addRow(createLabel(TextHandler.getInstance().get("TIMEOUT_SECONDS") + ":"),
        timeout,
        createLabel(TextHandler.getInstance().get("RECONNECT_DELAY_SECONDS") + ":"),
        reconnectDelay
    );
    
    // Network logging
    logNetActivity = new JCheckBox(TextHandler.getInstance().get("LOG_NETWORK_ACTIVITY"));
    // Hidden from the user, yet reset and save still copy its state to and from the log-network
    // option.
    logNetActivity.setVisible(false);
    add(logNetActivity);

    dmcSeedLinkHttpCheckbox = new JCheckBox(TextHandler.getInstance().get("DMC_SEEDLINK_HTTP"));

    wsPollingPasswordCheckbox = new JCheckBox(TextHandler.getInstance().get("WEB_SERVICES_POLLING") + ":");
    wsPollingEditButton = new JButton(TextHandler.getInstance().get("EDIT"));
    wsUserPasswordDialog = new UserPasswordDialog();

    // Ticking with no password yet opens the credential dialog and unticks the box again if that
    // is cancelled; ticking while a password is held changes nothing. Unticking disables Edit and
    // blanks both credentials, so a later save stores empty strings.
    wsPollingPasswordCheckbox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        final boolean selected = wsPollingPasswordCheckbox.isSelected();
        if (selected) {
          if (!isWsPollingValid()) {
            if (editWsPolling()) {
              wsPollingEditButton.setEnabled(true);
            } else {
              wsPollingPasswordCheckbox.setSelected(false);
            }
          }
        } else {
          wsPollingEditButton.setEnabled(false);
          wsPollingUsername = "";
          wsPollingPassword = "";
        }
      }
    });
    
    wsPollingEditButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        editWsPolling();
      }
    });
    
    addRow(dmcSeedLinkHttpCheckbox, 
        ComponentsPanel.ConstraintValue.ANCHOR_EAST,
        wsPollingPasswordCheckbox, 
        ComponentsPanel.ConstraintValue.ANCHOR_WEST,
        wsPollingEditButton, 
        createRestartLabel()
    );
    
    // Controlling Settings
    addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("ADVANCED SETTINGS", true)));

    // Multi-component display and serial port access
    multiComponentEnabledCheckbox = new JCheckBox(TextHandler.getInstance().get("MULTI_COMPONENT_ENABLED_TEXT"));
    disableSerialPortCheckbox = new JCheckBox(TextHandler.getInstance().get("DISABLE_SERIAL_PORTS", true));

    add(multiComponentEnabledCheckbox, disableSerialPortCheckbox, createGlue());

    // Reset section
    addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("USER_PREFERENCES")));
    
    text = TextHandler.getInstance().get("RESET_TEXT");
    add(createLabel("<html>" + text + "</html>"), ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

    // Reset button
    resetButton = new JButton(TextHandler.getInstance().get("RESET"));
    resetButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        // parent is read at click time, when the constructor has already assigned it.
        ResetConfirmationDialog.show(parent, windowManager);
      }
    });
    
    add(resetButton);

    // FTP settings
    ftpSettings = new FTPServerSettings(this, 40);

    addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("UNCAUGHT_EXCEPTION_DIALOG")));
    
    uncaughtExceptionsCheckbox = new JCheckBox(TextHandler.getInstance().get("UNCAUGHT_EXCEPTION_TEXT")
      + " " + getRestartRequiredText());
    
    add(uncaughtExceptionsCheckbox);
    
    // Deliberately raises an error to exercise the uncaught-exception handling; the button stays
    // hidden unless JamaseisProperties reports test mode.
    JButton testUncaughtExceptionButton = new JButton("Test uncaught exception");
    final Runnable test = new Runnable() {
      @Override
      public void run() {
        int divisor = 0;
        // Dividing by zero throws ArithmeticException here, so the dialog below is never reached.
        int quotient = 6/divisor;
        DialogUtils.showMessageDialog(parent, Integer.toString(quotient));
      }
    };
    testUncaughtExceptionButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Shift-click throws the exception on a separate thread
        if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
          new Thread(test).start();
        } else {
          // A plain click throws on the Swing event thread, inside this listener.
          test.run();
        }
      }
    });
    add(testUncaughtExceptionButton);
    if (!JamaseisProperties.isTest()) {
      testUncaughtExceptionButton.setVisible(false);
    }

    parent = getPanel();
  }
  
  // Connect to the selected server to ensure a valid connection can be made.
  private void checkServerButtonActionPerformed(final ActionEvent evt) {

    AddressInfo server;
    try {
      // An unparsable address fails here, before any stored option is touched.
      server = getServerAddress();
    } catch (final Exception ex) {
      DialogUtils.showMessageDialog(parent, TextHandler.getInstance().get("INVALID_SERVER_ADDRESS"));
      return;
    }
    
    final int NumMillis = 1000;
    int timeOut;
    
    try {
      // Spinner seconds become milliseconds, e.g. 30 gives 30000, matching the unit setTimeout
      // stores.
      timeOut = ((Integer) timeout.getValue()).intValue() * NumMillis;
    } catch (final NumberFormatException ex) {
      DialogUtils.showMessageDialog(parent, TextHandler.getInstance().get("INVALID_TIMEOUT1"));
      return;
    }

    final JamaseisOptions options = JamaseisOptions.getInstance();

    // The stored values are kept so the temporary switch below can be undone.
    final AddressInfo oldServer = options.getServerAddress();
    final int oldTimeout = options.getTimeout();

    // JamaseisOptions is pointed at the entered server and timeout only for the check; the finally
    // block restores the old values even if verifyServer throws, so checking never changes the
    // saved settings.
    options.setServerAddress(server);
    options.setTimeout(timeOut);

    // Wait while the server is verified
    final SwingWorkerResult<ServerStatus> result;

    try {
      result = ServerStatusProgressBar.verifyServer(parent);
    } finally {
      options.setServerAddress(oldServer);
      options.setTimeout(oldTimeout);
    }

    // Dialog message content
    String title = null;
    String message;
    // title stays null for CANCELED, UNKNOWN and any other unlisted result.
    switch (result.getResult()) {
      case CANCELED:
        message = TextHandler.getInstance().get("CANCELED");
        break;
      case JAMASEIS:
        message = server + " " + TextHandler.getInstance().get("SERVER_VALID_TEXT");
        title = TextHandler.getInstance().get("SERVER_VALID");
        break;
      case NOTJAMASEIS:
        message = server + " " + TextHandler.getInstance().get("INVALID_SERVER_TEXT");
        title = TextHandler.getInstance().get("INVALID_SERVER");
        break;
      case UNKNOWN:
        message = server + " " + TextHandler.getInstance().get("IS_UNKNOWN");
        break;
      case NOTCOMPATIBLEJAMASEIS:
        message = server + " " + TextHandler.getInstance().get("INCOMPATIBLE_SERVER_TEXT");
        title = TextHandler.getInstance().get("INCOMPATIBLE_SERVER");
        break;
      default:
        // Any result not listed above is reported as a connection error naming the server.
        message = TextHandler.getInstance().get("SERVER_CONNNECTION_ERROR") + ": " + server;
        break;
    }

    // Notify the user of the results
    final Exception ex = result.getException();
    // A cancelled check is only logged at debug level; a valid server gets an information dialog
    // and every other outcome an error dialog, each passing along any exception from the worker.
    switch (result.getResult()) {
      case CANCELED:
        logger.debug(UtilFns.getMessage(message, ex));
        break;
      case JAMASEIS:
        DialogUtils.showMessageDialog(parent, message, ex, title, JOptionPane.INFORMATION_MESSAGE);
        break;
      case NOTJAMASEIS:
      case UNKNOWN:
      case NOTCOMPATIBLEJAMASEIS:
        DialogUtils.showMessageDialog(parent, message, ex, title, JOptionPane.ERROR_MESSAGE);
        break;
      default:
        DialogUtils.showMessageDialog(parent, message, ex, title, JOptionPane.ERROR_MESSAGE);
        break;
    }
  }
  
  /**
   * Returns true and stores the entered username and password when the dialog returns a password.
   * A null result means cancel: the stored credentials and checkbox state are reloaded through
   * resetWsPolling and false is returned.
   */
  private boolean editWsPolling() {
    wsUserPasswordDialog.setUsername(wsPollingUsername);

    char[] pw = wsUserPasswordDialog.show(getPanel());
    if (pw != null) {
      wsPollingUsername = wsUserPasswordDialog.getUsername();
      wsPollingPassword = new String(pw);
      return true;
    } 

    resetWsPolling();
    return false;
  }
  
  private AddressInfo getServerAddress() {
    // Parses the combo box's current text, typed or chosen; isDataValid and
    // checkServerButtonActionPerformed catch any exception from it as an invalid address.
    return JamaseisOptions.getServerAddress(serverAddress.getSelectedItem().toString());
  }

  @Override
  public String getTitle() {
    return title;
  }
  
  @Override
  public boolean isDataValid() {
    // Checks run in this order: server address, timeout, reconnect delay, SeedLink address,
    // polling credentials, FTP. The first failure focuses its control, shows an error with the
    // reason and returns false, so the later checks are skipped.
    try {
      getServerAddress();
    } catch (Exception ex) {
      serverAddress.requestFocusInWindow();
      DialogUtils.showMessageDialog(parent, 
        TextHandler.getInstance().get("INVALID_SERVER_ADDRESS") + ": " + ex.getMessage(),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Range check against the timeout bounds; a timeout of 5 seconds fails and the message quotes
    // the minimum of 10.
    if (!isValid(timeout.getValue(), MIN_TIMEOUT_VAL, MAX_TIMEOUT_VAL)) {
      timeout.requestFocusInWindow();
      DialogUtils.showMessageDialog(parent,
          TextHandler.getInstance().get("INVALID_TIMEOUT2")
          + " " + MIN_TIMEOUT_VAL, JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (!isValid(reconnectDelay.getValue(), MIN_RECONNECT_VAL, MAX_RECONNECT_VAL)) {
      reconnectDelay.requestFocusInWindow();
      DialogUtils.showMessageDialog(parent,
          TextHandler.getInstance().get("INVALID_RECONNECT_DELAY")
          + " " + MIN_RECONNECT_VAL, JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    try {
      // Parsed only to test validity; the result is discarded and save stores the raw text.
      SeedLinkClient.getSeedLinkAddress(seedLinkAddress.getText());
    } catch (Exception ex) {
      seedLinkAddress.requestFocusInWindow();
      DialogUtils.showMessageDialog(parent, 
          TextHandler.getInstance().get("INVALID_SEEDLINK_ADDRESS") + ": " + ex.getMessage(),
          JOptionPane.ERROR_MESSAGE);
        return false;    
    }

    // Checked only while polling is ticked; a ticked box with an empty password fails.
    if (wsPollingPasswordCheckbox.isSelected() && !isWsPollingValid()) {
      wsPollingPasswordCheckbox.requestFocusInWindow();
      DialogUtils.showMessageDialog(parent, TextHandler.getInstance().get("INVALID_PASSWORD") + " ", 
          JOptionPane.ERROR_MESSAGE);
        return false;    
    }

    // The FTP server field is checked only while FTP is on; clearing the fields turns it off.
    return !JamaseisOptions.getInstance().getFTPServerEnable() || super.isDataValid();
  }

  private boolean isWsPollingValid() {
    // Only the password is tested; an empty username still counts as valid.
    return wsPollingPassword.length() != 0;
  }

  
  @Override
  public void reset() {
    // Loads every control from the stored options, overwriting any unsaved edits in the panel.
    final JamaseisOptions options = JamaseisOptions.getInstance();

    // With the default port the combo box shows only the hostname; otherwise it shows the full
    // address text including the port.
    if (options.getServerAddress().isDefaultPort()) {
      // Hostname only
      serverAddress.setSelectedItem(options.getServerAddress().getHostname());
    } else {
      // Hostname and port
      serverAddress.setSelectedItem(options.getServerAddress().getText());
    }
    // Stored milliseconds become whole seconds by integer division, e.g. 30000 shows as 30 and
    // 1500 would show as 1.
    timeout.setValue(options.getTimeout() / 1000);

    reconnectDelay.setValue(options.getReconnectTime() / 1000);

    logNetActivity.setSelected(options.isLogNetwork());

    multiComponentEnabledCheckbox.setSelected(options.isMultiComponentEnabled());

    disableSerialPortCheckbox.setSelected(options.isDisableSerial());

    seedLinkAddress.setText(options.getSeedLinkAddress().getText());

    // The option is an int flag where 1 means ticked; any other value leaves the box clear.
    dmcSeedLinkHttpCheckbox.setSelected(options.getDmcRecvSeedLink() == 1);
    // The box is shown only when the version checker has a receiver SeedLink address.
    boolean receiverAvailable = VersionCheckerThread.getInstance()
        .getPropertiesRequester().getReceiverSeedLinkAddress() != null;
    dmcSeedLinkHttpCheckbox.setVisible(receiverAvailable);
    
    uncaughtExceptionsCheckbox.setSelected(options.isUncaughtExceptionsDisplayed());

    // Reloads the working credential copies and sets the polling checkbox and Edit button from
    // them.
    resetWsPolling();
    
    // Update the FTP settings
    ftpSettings.reset();
  }

  private void resetWsPolling() {
    JamaseisOptions options = JamaseisOptions.getInstance();
    wsPollingPassword = options.getWebServicesPollingPassword();
    wsPollingUsername = options.getWebServicesPollingUsername();
    // A non-empty stored password both ticks the checkbox and enables Edit; an empty one clears
    // and disables both.
    boolean hasPassword = wsPollingPassword.length() != 0;
    wsPollingPasswordCheckbox.setSelected(hasPassword);
    wsPollingEditButton.setEnabled(hasPassword);
  }
  
  @Override
  public void save() {

    // Re-runs validation, which may show error dialogs, and throws rather than save invalid input,
    // so callers are expected to have called isDataValid first.
    if (!isDataValid()) {
      throw new RuntimeException("Unchecked data");
    }
    
    final JamaseisOptions options = JamaseisOptions.getInstance();

    // Each value from here on is written only when it differs from the stored one, so unchanged
    // options are left untouched.
    AddressInfo server = getServerAddress();
    if (!server.equals(options.getServerAddress())) {
      options.setServerAddress(server);
    }

    // Spinner seconds are parsed from their text and scaled to milliseconds, e.g. 20 becomes
    // 20000.
    int value = Integer.parseInt(timeout.getValue().toString()) * NUM_MILLISECONDS_PER_SECOND;

    if (value != options.getTimeout()) {
      options.setTimeout(value);
    }

    value = Integer.parseInt(reconnectDelay.getValue().toString()) * NUM_MILLISECONDS_PER_SECOND;
    
    if (value != options.getReconnectTime()) {
      options.setReconnectTime(value);
    }
    
    if (logNetActivity.isSelected() != options.isLogNetwork()) {
      options.setLogNetwork(logNetActivity.isSelected());
    }

    if (multiComponentEnabledCheckbox.isSelected() != options.isMultiComponentEnabled()) {
      options.setMultiComponentDisplayed(multiComponentEnabledCheckbox.isSelected());
    }

    if (disableSerialPortCheckbox.isSelected() != options.isDisableSerial()) {
      options.setDisableSerial(disableSerialPortCheckbox.isSelected());
    }

    String seedLinkText = seedLinkAddress.getText();
    if (!UtilFns.equals(seedLinkText, options.getSeedLinkAddress().getText())) {
      options.setSeedLinkAddress(seedLinkText);
    }
    
    // The checkbox maps back to the int flag: 1 when ticked, 0 otherwise.
    value = dmcSeedLinkHttpCheckbox.isSelected() ? 1 : 0;
    if (value != options.getDmcRecvSeedLink()) {
      options.setDmcRecvSeedLink(value);
    }
    
    if (uncaughtExceptionsCheckbox.isSelected() != options.isUncaughtExceptionsDisplayed()) {
      options.setUncaughtExceptionsDisplayed(uncaughtExceptionsCheckbox.isSelected());
    }
    
    // The working credential copies are saved as they stand, including the empty strings set when
    // polling was unticked.
    String username = wsPollingUsername;
    if (!username.equals(options.getWebServicesPollingUsername())) {
      options.setWebServicesPollingUsername(username);
    }
    
    String password = wsPollingPassword;
    if (!password.equals(options.getWebServicesPollingPassword())) {
      options.setWebServicesPollingPassword(password);
    }

    // FTP
    ftpSettings.save();
  }

}
