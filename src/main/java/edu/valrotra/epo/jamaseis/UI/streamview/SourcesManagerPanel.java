/*
 * Lets a user build, reorder, edit and remove the list of data sources that feed a stream view,
 * then writes that list to the stored source options. The list model holds SourceAndForm pairs,
 * each a source's properties plus the data form its samples arrive in. setStreamModel or reset
 * fills the model from the StreamModel. The add*ActionPerformed methods open configuration dialogs
 * whose OK listeners validate a choice and append to the model, and save reads the model back in
 * display order. Add paths check each new unique id against the list, and several also check the
 * count against a limit of six entries. setButtonsEnabled and sourceListValueChanged keep the
 * buttons in step with list size and selection.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.ListComboBoxModel;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.dmcselectionview.DmcSourceSelectionDialog;
import edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs.DMCProgressDialog;
import edu.valrotra.epo.jamaseis.UI.settings.ManualSelectionDialog;
import edu.valrotra.epo.jamaseis.UI.settings.MarsSourceConfiguration;
import edu.valrotra.epo.jamaseis.UI.settings.RemoteSourceConfiguration;
import edu.valrotra.epo.jamaseis.UI.setupwizard.panels.ShareDataProgressDialog;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.StaChaNetLocBuilder;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.SerialPropertiesUtils;
import edu.valrotra.epo.jamaseis.device.SerialReaderTest;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.options.OptionsConst;
import edu.valrotra.epo.jamaseis.server.StreamInfo;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.DmcSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.RemoteSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.SeedLinkSourceType;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SourcesManagerPanel implements ISourcesManager, OptionsConst, TextConstants {

  /**
   * Fixed pixel height of each list row, so the two-line HTML label from MyCustomRenderer fits
   * without the list measuring every cell.
   */
  private static final int DEFAULTCELLHEIGHT = 35;
  /**
   * Largest latitude or longitude difference that checkLocationSettings still treats as the same
   * place; a difference of 0.0005 passes, 0.002 does not.
   */
  private static final double FTOL = 0.001;

  private static final int GAP = 5;

  /**
   * Returns the shared DmcCommunication instance, or null after telling the user it could not be
   * built. When the instance's static setup throws, the JVM wraps the failure in
   * ExceptionInInitializerError, so its cause is shown in preference to the wrapper; the error
   * itself is shown only if it has no cause.
   */
  public static DmcCommunication createDmcCommunication(final Component parent) {
    DmcCommunication dmcCommunication = null;

    Throwable exception = null;
    try {
      dmcCommunication = DmcCommunication.getInstance();
    } catch (final ExceptionInInitializerError error) {
      exception = error.getCause();
      if (exception == null) {
        exception = error;
      }
    } catch (final Exception ex) {
      exception = ex;
    }
    if (dmcCommunication == null) {
      DialogUtils.showMessageDialog(parent,
          "Unable to create DMC Communication", exception, null, JOptionPane.WARNING_MESSAGE);
    }
    return dmcCommunication;
  }

  /**
   * Reuses the given communication object when there is one and otherwise falls back to the shared
   * instance. It can still return null, and every caller checks for that before going on.
   */
  private static DmcCommunication getDmcCommunication(
      final Component parent,
      DmcCommunication dmcCommunication) {

    if (dmcCommunication == null) {
      dmcCommunication = createDmcCommunication(parent);
    }
    return dmcCommunication;
  }

  private final JButton addSource;
  private final JLabel addSourceText;

  private DmcCommunicationDialog dmcCommunicationDialog;

  private DmcSourceSelectionDialog dmcSourceSelectionDialog;

  private final JButton editButton;

  private final JPanel mainPanel;
  private final JButton moveDown;
  private final JButton moveUp;
  private final JButton removeButton;
  /**
   * Written by save and read through isSaveSuccessful; volatile so a reader on another thread sees
   * the latest outcome.
   */
  private volatile boolean saveSuccessful;
  /**
   * One list reused by getAvailableSerialPorts, which clears and refills it on each call, so a
   * returned reference reflects only the latest query.
   */
  private final List<String> serialPortsList;
  private final JList<SourceAndForm> sourceList;

  /**
   * Single source of truth for the sources shown and saved; its order is the order save writes
   * option indices in.
   */
  private final ListComboBoxModel<SourceAndForm> sourceListModel;
  /**
   * Chooser for the kind of source to add; it calls back into this panel's add*ActionPerformed
   * methods, which is why it gets this.
   */
  private final SourcesManagerAddSources sourcesManagerAddSources;

  private volatile StreamModel streamModel;

  private final WindowManager windows;

  public SourcesManagerPanel(
      final StreamModel streamModel,
      final WindowManager windows) {
    this.windows = windows;
    this.streamModel = streamModel;

    mainPanel = new JPanel(new BorderLayout());

    serialPortsList = DeviceManager.createSerialPortsList();
    addSource = new JButton(TextHandler.getInstance().get("ADD_SOURCE"));
    addSourceText = new JLabel();

    final JScrollPane scrollPane = new JScrollPane();
    sourceListModel = new ListComboBoxModel<>();
    sourceList = new JList<>(sourceListModel);
    removeButton = new JButton();
    editButton = new JButton();
    moveDown = new JButton();
    moveUp = new JButton();

    // Single selection matters because edit, remove and the move buttons all act on one selected
    // index.
    sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sourceList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(final ListSelectionEvent evt) {
        SourcesManagerPanel.this.sourceListValueChanged(evt);
      }
    });
    scrollPane.setViewportView(sourceList);

    removeButton.setText(TextHandler.getInstance().get("REMOVE"));
    removeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        SourcesManagerPanel.this.removeButtonActionPerformed(evt);
      }
    });

    editButton.setText(TextHandler.getInstance().get("EDIT"));
    editButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        SourcesManagerPanel.this.editButtonActionPerformed(evt);
      }
    });

    moveDown.setText(TextHandler.getInstance().get("MOVE_DOWN"));
    moveDown.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        SourcesManagerPanel.this.moveDownActionPerformed(evt);
      }
    });

    moveUp.setText(TextHandler.getInstance().get("MOVE_UP"));
    moveUp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        SourcesManagerPanel.this.moveUpActionPerformed(evt);
      }
    });

    final JLabel label = new JLabel();
    label.setText(TextHandler.getInstance().get("SOURCES_HELP_TEXT"));

    final JPanel manualSetupPanel = new JPanel(new BorderLayout());
    manualSetupPanel
        .setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("MANUAL_SETUP")));
    manualSetupPanel.add(label, BorderLayout.NORTH);

    final JPanel centerPanel = new JPanel(new BorderLayout());

    final Box centerRightBox = Box.createVerticalBox();

    final Box buttonBox = Box.createHorizontalBox();

    GuiUtilFns.addComponents(centerRightBox, moveUp, moveDown, editButton, removeButton);

    buttonBox.add(addSource);

    label.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
    centerPanel.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
    buttonBox.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
    centerPanel.add(scrollPane, BorderLayout.CENTER);
    centerPanel.add(centerRightBox, BorderLayout.EAST);
    manualSetupPanel.add(centerPanel, BorderLayout.CENTER);
    manualSetupPanel.add(buttonBox, BorderLayout.SOUTH);

    mainPanel.add(manualSetupPanel, BorderLayout.CENTER);

    // Built after mainPanel is fully laid out because the chooser is shown relative to mainPanel.
    sourcesManagerAddSources = new SourcesManagerAddSources(windows, mainPanel, this);
    addSource.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        SourcesManagerPanel.this.addSourceActionPerformed();
      }
    });

    saveSuccessful = false;

    sourceList.setFixedCellHeight(DEFAULTCELLHEIGHT);
    sourceList.setCellRenderer(new MyCustomRenderer());

    // Row actions stay disabled until sourceListValueChanged sees a selection.
    moveDown.setEnabled(false);
    moveUp.setEnabled(false);
    removeButton.setEnabled(false);
    editButton.setEnabled(false);

    // Fills the list from the model's current sources and sets the add button state; without this
    // the panel would open empty.
    setStreamModel(streamModel);
  }

  /**
   * Adds DMC sources chosen in a dialog. When the user picked nothing in a list, the four network,
   * station, location and channel codes must all be non-empty; the matching sources are then
   * looked up, checked against the free slots and for being online, with the user asked whether to
   * add them anyway when they are not. All properties are built and validated before any are
   * added, so one duplicate or failed share check leaves the list unchanged. Returns true only
   * when sources were added, which callers use to decide whether to close their dialog.
   */
  private boolean addDmcSource(final JDialog owner, DmcCommunication dmcCommunication) {
    dmcCommunication = getDmcCommunication(owner, dmcCommunication);
    if (dmcCommunication == null) {
      return false;
    }
    Collection<DmcSource> selectedSources = dmcCommunication.getSelectedSources();
    final List<DmcSourceProperties> sourcePropertiesList = new ArrayList<>();
    if (selectedSources.isEmpty()) {
      // nothing selected, look up the sources from the entered codes
      final String networkCode = dmcCommunication.getNetworkCode();
      final String stationCode = dmcCommunication.getStationCode();
      final String locationCode = dmcCommunication.getLocationCode();
      final String channelCode = dmcCommunication.getChannelCode();
      if ("".equals(networkCode) || "".equals(stationCode)
          || "".equals(locationCode) || "".equals(channelCode)) {
        DialogUtils.showMessageDialog(owner,
            TextHandler.getInstance().get("SOURCE_VALUES_MSG"));
        return false;
      }
      selectedSources = DMCProgressDialog.getSources(networkCode, stationCode,
          locationCode, channelCode, dmcCommunication, owner);
      // The count limit is checked only on this lookup path; a list selection made in the dialog
      // is not counted here.
      if (selectedSources.size() > getNumSourcesAvailable()) {
        DialogUtils.showMessageDialog(owner,
            TextHandler.getInstance().get("SOURCE_TOO_MANY_MSG"));
        return false;
      }
      if (selectedSources.isEmpty()) {
        DialogUtils.showMessageDialog(owner,
            TextHandler.getInstance().get("SOURCE_INVALID_MSG"));
        return false;
      }
      if (!DMCProgressDialog.isOnline(selectedSources, dmcCommunication, owner)) {
        final int selection = DialogUtils.showConfirmDialog(owner,
            TextHandler.getInstance().get("SOURCE_NOT_ONLINE_MSG"));
        // Closing the confirm box or answering no both abort; only a yes carries on with offline
        // sources.
        if (selection == JOptionPane.CANCEL_OPTION || selection == JOptionPane.NO_OPTION) {
          return false;
        }
      }
    }
    for (final DmcSource selectedSource : selectedSources) {
      if (!addDmcSource(owner, dmcCommunication, selectedSource, sourcePropertiesList)) {
        return false;
      }
    }
    // Cleared only after success so a failed attempt keeps the user's selection in the dialog for
    // another try.
    dmcCommunication.clearSelection();
    for (final DmcSourceProperties dmcSource : sourcePropertiesList) {
      final SourceAndForm source = createSourceAndForm(dmcSource);
      sourceListModel.addElement(source);
    }
    setButtonsEnabled();
    return true;
  }

  /**
   * Builds one source's properties and appends them to the pending list if the unique id is not
   * already shown and, for a source set to share data, ShareDataProgressDialog verifies it.
   * Returns false to stop the whole batch.
   */
  private boolean addDmcSource(final JDialog owner, final DmcCommunication dmcCommunication,
      final DmcSource selectedSource, final List<DmcSourceProperties> sourcePropertiesList) {
    final DmcSourceProperties dmcSource =
        makeDMCSourceProperties(selectedSource, dmcCommunication);
    if (inSourceList(dmcSource)) {
      DialogUtils.showMessageDialog(mainPanel,
          TextHandler.getInstance().get("SOURCE_ALREADY_SELECTED"));
      return false;
    }
    if (dmcSource.isSendingData()) {
      final ShareDataProgressDialog shareDataProgressDialog = new ShareDataProgressDialog(owner);
      if (!shareDataProgressDialog.getIsVerified(dmcSource)) {
        return false;
      }
    }
    sourcePropertiesList.add(dmcSource);
    return true;
  }

  /**
   * Chooses how DMC sources are picked. With the globe option on and a station web-service URL
   * known, a three-way question is asked, where choice 0 is cancel, 1 is manual and 2 is the map
   * view (the default); any other answer, such as closing the box, returns false. Without both
   * conditions the manual dialog opens directly.
   */
  @Override
  public boolean addDmcSourceActionPerformed(
      final Component parent, DmcCommunication dmcCommunication) {

    dmcCommunication = getDmcCommunication(parent, dmcCommunication);
    if (dmcCommunication == null) {
      return false;
    }
    final JamaseisOptions options = JamaseisOptions.getInstance();
    if (options.isDisplayGlobe() && dmcCommunication.getWsStationBaseUrl() != null) {
      final Object[] choices = {
          TextHandler.getInstance().get("CANCEL"),
          TextHandler.getInstance().get("MANUAL"),
          TextHandler.getInstance().get("MAP_VIEW")
      };
      final int n = DialogUtils.showOptionDialog(mainPanel,
          TextHandler.getInstance().get("DMC_SOURCE_SELECTION_QUESTION"),
          dmcCommunication.getSourceSelectionText(),
          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, choices, choices[2]);

      if (n == 2) {
        doBasicDMCSelection(parent, dmcCommunication);
        return true;
      }
      if (n == 1) {
        doManualDMCSelection(parent, dmcCommunication);
        return true;
      }
      return false;
    }

    doManualDMCSelection(parent, dmcCommunication);
    return true;
  }

  /**
   * Opens the local device window for a new serial source, or reports that no devices exist when
   * no serial port is free. On OK, the source must pass a sample-rate test, whose result replaces
   * the entered properties. A single-channel device becomes one list entry. A multi-channel device
   * becomes one entry per named channel, each with its own unique id, all sharing one
   * serial-properties object sized to the final channel count.
   */
  @Override
  public boolean addLocalSourceActionPerformed(final Component parent) {
    final Iterable<String> serialPorts = getAvailableSerialPorts(null);
    if (serialPorts == null) {
      LocalSourceWindow.showMessageNoDevicesDialog(parent);
      return false;
    }
    final LocalSourceWindow localWindow = windows.getLocalSourceWindow();
    localWindow.getLocalSourcePanel().setEdit(false);
    // The null properties put the window in new-source mode with the free ports as choices.
    localWindow.setLocalSource((LocalSourceProperties) null, serialPorts);

    localWindow.setOKListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        // Properties are null when the window's input is not acceptable, and then the window
        // simply stays open.
        LocalSourceProperties sourceProps = localWindow.getLocalSourceProperties(0);
        if (sourceProps != null) {
          final LocalSourceProperties testedSourceProps =
              SerialReaderTest.doSampleRateTest(parent, sourceProps, null);

          if (testedSourceProps == null) {
            DialogUtils.showMessageDialog(parent,
                TextHandler.getInstance().get("SAMPLE_RATE_TEST_FAILED", true));
            return;
          }
          sourceProps = testedSourceProps;

          int numChannels = sourceProps.getNumChannels();
          // Only this branch lacks an explicit count check; it relies on the add button being
          // disabled when no slot is free.
          if (numChannels == 1) {
            if (inSourceList(sourceProps)) {
              DialogUtils.showMessageDialog(parent,
                  TextHandler.getInstance().get("SOURCE_ALREADY_SELECTED"));
              return;
            }
            final SourceAndForm source = createSourceAndForm(sourceProps);
            sourceListModel.addElement(source);
          } else {
            // get channel codes for each channel

            final int numSourcesAvailable = getNumSourcesAvailable();
            // The channel dialog is offered no more channels than free slots; with 4 sources
            // listed (2 free) a 3-channel device starts at 2.
            if (numChannels > numSourcesAvailable) {
              numChannels = numSourcesAvailable;
            }

            final ChannelCodesDialog dialog = new ChannelCodesDialog(numChannels);
            dialog.show(localWindow);
            numChannels = dialog.getNumChannels();
            if (numChannels <= 0) {
              return;
            }

            // the dialog may return more channels than are available
            if (numChannels > numSourcesAvailable) {
              DialogUtils.showMessageDialog(parent,
                  TextHandler.getInstance().get("NOT_ENOUGH_SOURCES_AVAILABLE", true));
              return;
            }

            final String stationName = sourceProps.getName();
            final String location = sourceProps.getLocation();
            final float latitude = sourceProps.getLatitude();
            final float longitude = sourceProps.getLongitude();
            final IDeviceProperties deviceType = sourceProps.getDeviceType();

            final boolean sendingData = sourceProps.isSendingData();
            final boolean sendingScreenshots = sourceProps.isSendingScreenshots();
            final int screenShotInterval = sourceProps.getScreenShotInterval();
            final String password = sourceProps.getPassword();
            final String commPort = sourceProps.getCommPort();
            final double elevation = sourceProps.getElevation();

            final StaChaNetLocBuilder scnl = new StaChaNetLocBuilder();
            final SourceAndForm[] sources = new SourceAndForm[numChannels];

            // The builder starts from the device's unique id, and each channel code set on it
            // yields that channel's distinct id.
            scnl.setUniqueId(sourceProps.getUniqueId());

            final ISerialProperties serialProperties = SerialPropertiesUtils
                .createSerialProperties(sourceProps.getSerialProperties(),
                    Integer.valueOf(numChannels));

            for (int channelIndex = 0; channelIndex < numChannels; channelIndex++) {

              if (dialog == null) {
                scnl.setChannelIndex(channelIndex);
              } else {
                final String channelCode = dialog.getChannelCode(channelIndex);
                // A channel left blank is skipped, leaving a null slot in sources that the final
                // loop passes over.
                if (channelCode.isEmpty()) {
                  continue;
                }
                scnl.setChannelCode(channelCode);
              }
              final String uniqueId = scnl.getUniqueId();
              sourceProps = new LocalSourceProperties(stationName, uniqueId, location,
                  latitude, longitude, deviceType,
                  serialProperties, sendingData, sendingScreenshots,
                  screenShotInterval, password, commPort, elevation);
              // Entries are gathered in sources and added only after every channel passes, so a
              // duplicate id adds none of them.
              if (inSourceList(sourceProps)) {
                DialogUtils.showMessageDialog(parent,
                    TextHandler.getInstance().get("SOURCE_ALREADY_SELECTED"));
                return;
              }
              final SourceAndForm source = createSourceAndForm(sourceProps);
              sources[channelIndex] = source;

            }
            for (final SourceAndForm source : sources) {
              // skipped channels leave empty slots
              if (source != null) {
                sourceListModel.addElement(source);
              }
            }
          }
          setButtonsEnabled();
          // Hidden only after entries were added, so every early return above keeps the window
          // open for correction.
          localWindow.setVisible(false);
        }
      }
    });

    localWindow.show(parent);
    return true;
  }

  /**
   * Opens the MARS stream chooser, passing the ids already listed so it can take them into
   * account. On OK, the selected streams must fit the free slots and none may already be listed;
   * both checks run over the whole selection before anything is added, so a failure adds nothing.
   * Each stream becomes a remote source stored with the DMC_RAW data form rather than the form
   * createSourceAndForm would pick.
   */
  @Override
  public boolean addMarsSourceActionPerformed(final Component parent) {
    final ArrayList<String> ids = new ArrayList<>();
    for (int i = 0; i < sourceListModel.getSize(); i++) {
      final SourceAndForm source = sourceListModel.getElementAt(i);
      ids.add(source.getSourceProperties().getUniqueId());
    }
    final MarsSourceConfiguration marsConfiguration =
        new MarsSourceConfiguration(parent, ids);
    marsConfiguration.setOKListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final List<StreamInfo> selectedStreamInfoList =
            marsConfiguration.getSelectedStreamInfoList();
        if (!selectedStreamInfoList.isEmpty()) {

          if (selectedStreamInfoList.size() > getNumSourcesAvailable()) {
            DialogUtils.showMessageDialog(parent,
                TextHandler.getInstance().get("SOURCE_TOO_MANY_MSG"));
            return;
          }
          for (final StreamInfo streamInfo : selectedStreamInfoList) {
            if (inSourceList(streamInfo)) {
              DialogUtils.showMessageDialog(parent,
                  TextHandler.getInstance().get("SOURCE_ALREADY_SELECTED"));
              return;
            }
          }
          for (final StreamInfo selectedStreamInfo : selectedStreamInfoList) {
            final RemoteSourceProperties remoteSourceProperties =
                new RemoteSourceProperties(selectedStreamInfo);

            final RemoteSourceProperties marsSource = remoteSourceProperties;
            marsConfiguration.setVisible(false);
            final SourceAndForm source =
                createSourceAndForm(marsSource, DataForm.DMC_RAW);
            sourceListModel.addElement(source);
          }
          setButtonsEnabled();
          mainPanel.validate();
        }
      }
    });

    marsConfiguration.show(parent);
    return true;
  }

  /**
   * Opens the remote source dialog with the ids already listed. On OK a valid selection is added
   * unless its unique id is already present; the dialog stays open on an invalid or duplicate
   * choice.
   */
  @Override
  public boolean addRemoteSourceActionPerformed(final Component parent) {
    final ArrayList<String> ids = new ArrayList<>();
    for (int i = 0; i < sourceListModel.getSize(); i++) {
      final SourceAndForm source = sourceListModel.getElementAt(i);
      ids.add(source.getSourceProperties().getUniqueId());
    }
    final RemoteSourceConfiguration remoteConfiguration =
        new RemoteSourceConfiguration(parent, ids);
    remoteConfiguration.setOKListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        if (remoteConfiguration.isSelectionValid()) {
          final RemoteSourceProperties remoteSource =
              remoteConfiguration.getSelectedSourceProperties();
          if (inSourceList(remoteSource)) {
            DialogUtils.showMessageDialog(parent,
                TextHandler.getInstance().get("SOURCE_ALREADY_SELECTED"));
            return;
          }
          remoteConfiguration.setVisible(false);
          final SourceAndForm source = createSourceAndForm(remoteSource);
          sourceListModel.addElement(source);

          setButtonsEnabled();
          mainPanel.validate();
        }
      }
    });
    remoteConfiguration.show(parent);
    return true;
  }

  /**
   * Shows the communication dialog for the given SeedLink type. The dialog is created once and
   * reused, but a new OK listener is set on every call, so it always closes through addDmcSource
   * for the current request and stays open when that fails.
   */
  @Override
  public boolean addSeedLinkSourceActionPerformed(final Component parent,
      final SeedLinkSourceType seedLinkSourceType) {
    if (dmcCommunicationDialog == null) {
      dmcCommunicationDialog = new DmcCommunicationDialog();
    }
    dmcCommunicationDialog.setOKListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final DmcCommunication dmcCommunication =
            dmcCommunicationDialog.getDmcCommunication();
        if (addDmcSource(dmcCommunicationDialog, dmcCommunication)) {
          dmcCommunicationDialog.setVisible(false);
        }
      }
    });
    dmcCommunicationDialog.setSeedLinkSourceType(seedLinkSourceType);
    dmcCommunicationDialog.pack();
    dmcCommunicationDialog.show(parent);
    return true;
  }

  /**
   * The add button can be disabled when the list is full; checking it here also stops callers that
   * invoke this directly from opening the chooser then.
   */
  public void addSourceActionPerformed() {
    if (addSource.isEnabled()) {
      sourcesManagerAddSources.show(mainPanel);
    }
  }

  /**
   * Asks for web-service station and dataselect URLs, builds a communication object for them and
   * opens the manual (option 1) or map (option 2) picker. Option -1 means the dialog was
   * cancelled. The edited URLs are written back to the options only after a picker has been
   * opened, and each only when it differs from the stored value.
   */
  @Override
  public boolean addWebServicesSourceActionPerformed(final Component parent) {
    final JamaseisOptions options = JamaseisOptions.getInstance();
    final WebServicesSourceDialog dialog = new WebServicesSourceDialog(parent);
    dialog.setWsDataselectBaseUrl(options.getWebServicesDataselectBaseUrl());
    dialog.setWsStationBaseUrl(options.getWebServicesStationBaseUrl());
    dialog.setVisible(true);
    final int option = dialog.getOption();
    if (option == -1) {
      return false;
    }
    final String wsStationBaseUrl = dialog.getWsStationBaseUrl();
    final String wsDataselectBaseUrl = dialog.getWsDataselectBaseUrl();
    final DmcCommunication dmcCommunication =
        DmcCommunication.createDmcCommunication(wsStationBaseUrl, wsDataselectBaseUrl);
    switch (dialog.getOption()) {
      case 1:
        doManualDMCSelection(parent, dmcCommunication);
        break;
      case 2:
        doBasicDMCSelection(parent, dmcCommunication);
        break;

      default:
        return false;
    }
    if (!options.getWebServicesDataselectBaseUrl().equals(wsDataselectBaseUrl)) {
      options.setWebServicesDataselectBaseUrl(wsDataselectBaseUrl);
    }
    if (!options.getWebServicesStationBaseUrl().equals(wsStationBaseUrl)) {
      options.setWebServicesStationBaseUrl(wsStationBaseUrl);
    }
    return true;
  }

  /**
   * Keeps the stored computer location consistent with a local source being saved. When the
   * computer location option is off, the source's location is stored without asking. When it is on
   * and the name differs or either coordinate moves by more than FTOL, the user sees the current
   * and the new values and the source's values are stored only on a yes.
   */
  private void checkLocationSettings(final ISourceProperties source) {
    final JamaseisOptions options = JamaseisOptions.getInstance();

    final String location = source.getLocation();
    final double latitude = source.getLatitude();
    final double longitude = source.getLongitude();
    final String currLocation = options.getComputerLocation();
    final double currLatitude = options.getComputerLatitude();
    final double currLongitude = options.getComputerLongitude();

    // Differences are taken before the option check; the early-return branch below does not use
    // them.
    final double latDiff = Math.abs(currLatitude - latitude);
    final double lonDiff = Math.abs(currLongitude - longitude);

    if (!options.getUseComputerLocation()) {
      options.setComputerLocation(location, latitude, longitude);
      return;
    }
    if (!location.equals(currLocation) || latDiff > FTOL || lonDiff > FTOL) {
      final String currValues = currLocation +
          "(" + JamaseisDecimalFormatter.formatLatitude(currLatitude) + ", "
          + JamaseisDecimalFormatter.formatLongitude(currLongitude) + ")";
      final String newValues = location +
          "(" + JamaseisDecimalFormatter.formatLatitude(latitude) + ", "
          + JamaseisDecimalFormatter.formatLongitude(longitude) + ")";
      final int choice = DialogUtils.showConfirmDialog(mainPanel,
          TextHandler.getInstance().get("CURRENT_LOCATION_TEXT1") + ":\n"
              + currValues + "\n" + TextHandler.getInstance().get("CURRENT_LOCATION_TEXT2") + "\n"
              + newValues);
      if (choice == JOptionPane.YES_OPTION) {
        options.setComputerLocation(location, latitude, longitude);
      }
    }
  }

  /**
   * Picks the data form by checking device type before class, so order matters: a SeedLink device
   * gives DMC_RAW, a Raspberry Shake device gives RASPBERRY_SHAKE even if its properties are DMC,
   * other DMC properties give DMC_RAW, and everything else gives JAMASEIS_RAW.
   */
  private SourceAndForm createSourceAndForm(final ISourceProperties srcProps) {
    DataForm dataForm;
    final IDeviceProperties deviceType = srcProps.getDeviceType();
    if (deviceType == IDeviceProperties.SEEDLINK) {
      dataForm = DataForm.DMC_RAW;
    } else if (deviceType == IDeviceProperties.RASPBERRYSHAKE) {
      dataForm = DataForm.RASPBERRY_SHAKE;
    } else if (srcProps instanceof DmcSourceProperties) {
      dataForm = DataForm.DMC_RAW;
    } else {
      dataForm = DataForm.JAMASEIS_RAW;
    }
    return createSourceAndForm(srcProps, dataForm);
  }

  /**
   * Used directly where the data form is already known, as when loading from the stream model or
   * keeping an edited entry's form.
   */
  private SourceAndForm createSourceAndForm(
      final ISourceProperties srcProps, final DataForm dataForm) {

    return new SourceAndForm(srcProps, dataForm);
  }

  private void doBasicDMCSelection(final Component parent,
      final DmcCommunication dmcCommunication) {
    // The selection dialog is built once with its OK listener. Later calls only hand it the new
    // communication object, which the listener reads back from the dialog.
    if (dmcSourceSelectionDialog == null) {
      dmcSourceSelectionDialog = new DmcSourceSelectionDialog(dmcCommunication, parent);
      dmcSourceSelectionDialog.setOKListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent ae) {
          final DmcSource selectedSource = dmcSourceSelectionDialog.getSelectedSource();
          if (selectedSource == DmcSource.NONE) {
            DialogUtils.showMessageDialog(dmcSourceSelectionDialog,
                TextHandler.getInstance().get("SELECT_SOURCE"));
            return;
          }
          // Reads the communication object back from the dialog, not the captured parameter, so a
          // reused dialog uses the one most recently set on it.
          final DmcSourceProperties dmcSource =
              makeDMCSourceProperties(selectedSource, dmcSourceSelectionDialog.getDmcCommunication());
          if (inSourceList(dmcSource)) {
            DialogUtils.showMessageDialog(dmcSourceSelectionDialog,
                TextHandler.getInstance().get("SOURCE_ALREADY_SELECTED"));
            return;
          }
          final SourceAndForm source = createSourceAndForm(dmcSource);
          sourceListModel.addElement(source);

          setButtonsEnabled();
          dmcSourceSelectionDialog.setVisible(false);
          mainPanel.validate();
        }
      });
    } else {
      dmcSourceSelectionDialog.setDmcCommunication(dmcCommunication);
    }
    dmcSourceSelectionDialog.show(parent);
  }

  /**
   * Tells the communication object how many slots are free before the manual dialog opens, then
   * builds a new dialog each time. On OK the dialog's entries are saved into the communication
   * object first, because addDmcSource reads the codes and selection from it; the dialog is
   * disposed only when sources were actually added.
   */
  private void doManualDMCSelection(final Component parent,
      final DmcCommunication dmcCommunication) {
    dmcCommunication.setNumSourcesAvailable(getNumSourcesAvailable());
    final ManualSelectionDialog dialog =
        new ManualSelectionDialog(dmcCommunication, parent);
    dialog.setOKListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        dialog.save();
        if (addDmcSource(dialog, dmcCommunication)) {
          dialog.dispose();
          mainPanel.validate();
        }
      }
    });
    dialog.show(parent);
  }

  /**
   * Edit is enabled only for local sources and for DMC sources with a SeedLink address, so those
   * two branches cover every case the button can trigger.
   */
  private void editButtonActionPerformed(final ActionEvent evt) {
    final SourceAndForm selected = sourceList.getSelectedValue();
    final ISourceProperties sourceProps = selected.getSourceProperties();
    if (sourceProps instanceof LocalSourceProperties) {
      editLocalSource(selected, (LocalSourceProperties) sourceProps);
    } else if (sourceProps instanceof DmcSourceProperties) {
      editDmcSource(selected, (DmcSourceProperties) sourceProps);
    }
  }

  /**
   * Reuses the communication dialog in SeedLink mode to edit a DMC source. The selected index is
   * captured when editing starts and the OK listener replaces that row, keeping the old entry's
   * data form; invalid dialog data leaves the dialog open.
   */
  private void editDmcSource(final SourceAndForm source,
      final DmcSourceProperties oldSourceProps) {
    final int selectedIndex = sourceList.getSelectedIndex();
    if (dmcCommunicationDialog == null) {
      dmcCommunicationDialog = new DmcCommunicationDialog();
    }
    dmcCommunicationDialog.setOKListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        if (dmcCommunicationDialog.isDataValid()) {
          final ISourceProperties sourceProps = dmcCommunicationDialog.getSourceProps();
          final SourceAndForm oldSource =
              sourceListModel.getElementAt(selectedIndex);
          final SourceAndForm newSource =
              createSourceAndForm(sourceProps, oldSource.getDataForm());
          sourceListModel.set(selectedIndex, newSource);

          dmcCommunicationDialog.setVisible(false);
        }
      }
    });

    dmcCommunicationDialog.setSource(oldSourceProps,
        SeedLinkSourceType.SEEDLINK);
    dmcCommunicationDialog.pack();
    dmcCommunicationDialog.show(mainPanel);
  }

  /**
   * Opens the local device window on an existing source, with its own port offered along with the
   * free ones. If the window refuses the source, nothing opens. On OK the row selected at the
   * start is replaced and keeps its data form.
   */
  private void
      editLocalSource(final SourceAndForm source, final LocalSourceProperties sourceProps) {
    final LocalSourceWindow localWindow = windows.getLocalSourceWindow();

    localWindow.getLocalSourcePanel().setEdit(true);

    if (!localWindow.setLocalSource(sourceProps,
        getAvailableSerialPorts(sourceProps))) {
      return;
    }

    final int selectedIndex = sourceList.getSelectedIndex();
    localWindow.setOKListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent ae) {
        final LocalSourceProperties sourceProps = localWindow.getLocalSourceProperties(-1);
        if (sourceProps != null) {

          final SourceAndForm oldSource = sourceListModel.getElementAt(selectedIndex);
          final SourceAndForm newSource =
              createSourceAndForm(sourceProps, oldSource.getDataForm());
          sourceListModel.set(selectedIndex, newSource);
          localWindow.setVisible(false);
        }
      }
    });

    localWindow.show(windows.getStreamViewParent());
  }

  /**
   * Asks the stream model for free serial ports into the shared list, with localProps letting an
   * edited source's own port count as available. Returns null rather than an empty list, and
   * callers test for null to detect that no ports exist.
   */
  private Iterable<String> getAvailableSerialPorts(final LocalSourceProperties localProps) {
    serialPortsList.clear();
    streamModel.getAvailableSerialPorts(serialPortsList, localProps);
    if (serialPortsList.isEmpty()) {
      return null;
    }
    return serialPortsList;
  }

  public Component getComponent() {
    return mainPanel;
  }

  /**
   * Free slots under the limit of six entries; with 4 listed this gives 2, and with 6 it gives 0,
   * which disables adding.
   */
  private int getNumSourcesAvailable() {

    return 6 - sourceListModel.getSize();
  }

  /**
   * Duplicates are judged by unique id alone, so two sources with different other properties but
   * the same id count as the same source.
   */
  private boolean inSourceList(final ISourceProperties props) {
    for (int i = 0; i < sourceListModel.getSize(); i++) {
      final SourceAndForm source = sourceListModel.getElementAt(i);
      final ISourceProperties compare = source.getSourceProperties();
      if (compare.getUniqueId().equals(props.getUniqueId())) {
        return true;
      }
    }
    return false;
  }

  public boolean isSaveSuccessful() {
    return saveSuccessful;
  }

  /**
   * Turns a DMC station and channel into source properties. The sample interval is the reciprocal
   * of the sample rate, so 40 samples per second gives 0.025, and it is passed to the device
   * lookup together with the device name. The unique id is built from the network, station,
   * location and channel codes and serves as both id and name; connection settings, screenshot
   * interval, backfill and password come from the communication object.
   */
  private DmcSourceProperties makeDMCSourceProperties(final DmcSource selectedSource,
      final DmcCommunication dmcCommunication) {
    DmcSourceProperties dmcSource;
    final String stationCode = selectedSource.getStationCode();

    final String channelCode = selectedSource.getChannelCode();

    final String locationCode = selectedSource.getLocationCode();

    final String networkCode = selectedSource.getNetworkCode();

    final float latitude = selectedSource.getLatitude();

    final float longitude = selectedSource.getLongitude();
    final double sampleRate = selectedSource.getSampleRate();
    final double sampleInterval = Math.pow(sampleRate, -1);

    final IDeviceManager deviceManager = DeviceManager.getInstance();
    final double elevation = selectedSource.getElevation();

    final IDeviceProperties device = deviceManager
        .getDeviceType(255, selectedSource.getDeviceName(),
            sampleInterval);

    final String site = selectedSource.getLocation();

    final String stationUniqueID = DmcSourceProperties
        .getUniqueId(networkCode, stationCode, locationCode, channelCode,
            "_", "--");
    final String sladdr = dmcCommunication.getSladdr();
    final String wsDataselectBaseUrl = dmcCommunication.getWsDataselectBaseUrl();
    final String wsStationBaseUrl = dmcCommunication.getWsStationBaseUrl();
    final int screenShotInterval = dmcCommunication.getScreenShotInterval();
    final long backfill = dmcCommunication.getBackfill();

    dmcSource = new DmcSourceProperties(stationUniqueID, stationUniqueID,
        site, latitude, longitude, device, networkCode, stationCode, locationCode,
        channelCode, elevation, sladdr, wsDataselectBaseUrl, wsStationBaseUrl,
        screenShotInterval, backfill, dmcCommunication.getPassword());

    return dmcSource;
  }

  /**
   * Moves the selection one row down. The guards leave the list unchanged with no selection, on
   * the last row, or with fewer than two rows, and the selection follows the moved entry.
   */
  private void moveDownActionPerformed(final ActionEvent evt) {
    final int selectedIndex = sourceList.getSelectedIndex();
    if ((selectedIndex != (sourceListModel.getSize() - 1))
        && (selectedIndex != -1) && (sourceListModel.getSize() > 1)) {
      sourceListModel.swap(selectedIndex);
      sourceList.setSelectedIndex(selectedIndex + 1);
    }
  }

  /**
   * Mirror of moving down: the swap is called for the row above, and the selection follows the
   * entry to its new row.
   */
  private void moveUpActionPerformed(final ActionEvent evt) {
    final int selectedIndex = sourceList.getSelectedIndex();
    if ((selectedIndex != 0) && (selectedIndex != -1)
        && (sourceListModel.getSize() > 1)) {
      sourceListModel.swap(selectedIndex - 1);
      sourceList.setSelectedIndex(selectedIndex - 1);
    }
  }

  /**
   * Removes the selected entry. When it was a multi-channel local source, every other local entry
   * on the same serial port is removed too, so all channels of one device leave together.
   */
  private void removeButtonActionPerformed(final ActionEvent evt) {
    final int selectedIndex = sourceList.getSelectedIndex();
    if (selectedIndex == -1) {
      return;
    }
    SourceAndForm source = sourceListModel.removeElement(selectedIndex);
    ISourceProperties sourceProps;
    if (source != null && (sourceProps = source.getSourceProperties()).getNumChannels() > 1
        && sourceProps instanceof LocalSourceProperties) {
      final LocalSourceProperties localProps = (LocalSourceProperties) sourceProps;
      final String commPort = localProps.getCommPort();
      // Walks from the end so removing an entry does not shift the indices still to be visited.
      for (int index = sourceListModel.getSize() - 1; index >= 0; index--) {
        source = sourceListModel.getElementAt(index);
        sourceProps = source.getSourceProperties();
        if (sourceProps instanceof LocalSourceProperties) {
          if (((LocalSourceProperties) sourceProps).getCommPort().equals(commPort)) {
            sourceListModel.removeElement(index);
          }
        }
      }
    }
    setButtonsEnabled();
  }

  /**
   * Discards unsaved changes by rebuilding the list from the current stream model, keeping each
   * source's stored data form.
   */
  public void reset() {
    sourceListModel.clear();
    final List<DataSource> dsources = streamModel.getSources();
    for (final DataSource dsource : dsources) {
      final SourceAndForm source =
          createSourceAndForm(dsource.getSourceProperties(), dsource.getDataForm());
      sourceListModel.addElement(source);
    }
    setButtonsEnabled();
  }

  /**
   * Writes the list to the source options in display order, using each entry's index as its
   * options slot. A validation pass runs first and writes nothing when two single-channel local
   * sources use the same serial port; channels of one multi-channel device may share a port. The
   * stored sources are then cleared and rewritten, and registerSourceChanges runs last, after all
   * entries are in place. isSaveSuccessful reports the outcome.
   */
  public void save() {
    final ArrayList<String> usedCommPorts = new ArrayList<>();
    for (int i = 0; i < sourceListModel.getSize(); i++) {
      final SourceAndForm source = sourceListModel.getElementAt(i);
      final ISourceProperties sourceProps = source.getSourceProperties();
      if (sourceProps instanceof LocalSourceProperties) {
        final LocalSourceProperties localProps = (LocalSourceProperties) sourceProps;
        if (localProps.getNumChannels() <= 1) {
          final String commPort = localProps.getCommPort();
          if (usedCommPorts.contains(commPort)) {
            // don't save when two single-channel sources share a serial port
            saveSuccessful = false;
            return;
          }
          usedCommPorts.add(commPort);
        }
      }
    }
    final JamaseisSourceOptions sourceOptions = JamaseisSourceOptions
        .getInstance();
    // A failure to clear the options store is ignored and saving carries on.
    try {
      sourceOptions.reset();
    } catch (final BackingStoreException e) {
    }

    for (int i = 0; i < sourceListModel.getSize(); i++) {
      final SourceAndForm source = sourceListModel.getElementAt(i);
      final ISourceProperties sourceProps = source.getSourceProperties();
      if (sourceProps instanceof RemoteSourceProperties) {
        sourceOptions.setRemoteSourceProperties(i,
            (RemoteSourceProperties) sourceProps, source.getDataForm());
      } else if (sourceProps instanceof LocalSourceProperties) {
        // Only local sources can change the stored computer location.
        checkLocationSettings(sourceProps);
        sourceOptions.setLocalSourceProperties(i,
            (LocalSourceProperties) sourceProps, source.getDataForm());
      } else if (sourceProps instanceof DmcSourceProperties) {
        final DmcSourceProperties dmcSourceProps = (DmcSourceProperties) sourceProps;
        sourceOptions.setDMCSourceProperties(i,
            dmcSourceProps, source.getDataForm());
      } else {
        try {
          sourceOptions.reset();
        } catch (final BackingStoreException e) {
        }
      }
    }

    sourceOptions.registerSourceChanges();
    saveSuccessful = true;
  }

  /**
   * Enables adding only while a slot is free and sets the limit notice on the label when none is.
   */
  private void setButtonsEnabled() {
    boolean b = getNumSourcesAvailable() > 0;
    addSource.setEnabled(b);
    addSourceText.setText(b ? ""
        : "Maximum number of sources");
  }

  /**
   * Switches to another model and rebuilds the list from its sources. The field is set first
   * because getAvailableSerialPorts queries it later.
   */
  public void setStreamModel(final StreamModel newModel) {
    streamModel = newModel;
    sourceListModel.clear();

    final List<DataSource> dsources = newModel.getSources();
    for (final DataSource dsource : dsources) {
      final SourceAndForm toAdd =
          createSourceAndForm(dsource.getSourceProperties(), dsource.getDataForm());
      sourceListModel.addElement(toAdd);
    }

    setButtonsEnabled();
  }

  /**
   * Keeps row buttons in step with the selection. Move buttons are enabled for any selected row
   * and their handlers reject moves past either end. Edit is enabled only for local sources and
   * for DMC sources with a non-empty SeedLink address.
   */
  private void sourceListValueChanged(final ListSelectionEvent evt) {
    final int selectedIndex = sourceList.getSelectedIndex();
    if (selectedIndex == -1) {
      moveDown.setEnabled(false);
      moveUp.setEnabled(false);
      removeButton.setEnabled(false);
      editButton.setEnabled(false);
    } else {
      moveDown.setEnabled(true);
      moveUp.setEnabled(true);
      removeButton.setEnabled(true);
      final ISourceProperties sourceProps =
          sourceList.getSelectedValue().getSourceProperties();

      if (sourceProps instanceof LocalSourceProperties ||
          (sourceProps instanceof DmcSourceProperties &&
          !UtilFns.isEmpty(((DmcSourceProperties) sourceProps).getSladdr()))) {
        editButton.setEnabled(true);
      } else {
        editButton.setEnabled(false);
      }
    }
  }

  /**
   * Draws each row as a two-line HTML label: the source description, then latitude and longitude
   * plus the device type unless it reads UNKNOWN. One label and builder are reused for every row,
   * so the builder is emptied after each use.
   */
  private final class MyCustomRenderer extends JLabel implements ListCellRenderer<SourceAndForm> {

    private static final long serialVersionUID = 1L;
    private final StringBuilder sb = new StringBuilder(96);

    @Override
    public Component getListCellRendererComponent(final JList list, final SourceAndForm value,
        final int index, final boolean isSelected, final boolean cellHasFocus) {

      if (value instanceof SourceAndForm) {
        final SourceAndForm source = value;
        sb.append("<html>");
        UtilFns.append(sb, source.getSourceProperties());
        sb.append("<br>");
        sb.append(
            JamaseisDecimalFormatter.formatLatitude(source.getSourceProperties().getLatitude()));
        sb.append(", ");
        sb.append(
            JamaseisDecimalFormatter.formatLongitude(source.getSourceProperties().getLongitude()));
        final String s = source.getSourceProperties().getDeviceType().toString();
        if (!"UNKNOWN".equals(s)) {
          sb.append(" (");
          sb.append(s);
          sb.append(")");
        }
        sb.append("</html>");
        setText(sb.toString());
        sb.setLength(0);
      }
      // Opacity is needed for the selection background to show; the matte border draws a one-pixel
      // line under each row.
      setOpaque(true);
      setBorder(BorderFactory
          .createMatteBorder(0, 0, 1, 0, Color.blue.brighter()));
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      return this;
    }
  }

  /**
   * Pairs a source's properties with its data form so both move together through the list, edits
   * and save.
   */
  private class SourceAndForm {
    private final DataForm dataForm;
    private final ISourceProperties srcProps;

    public SourceAndForm(final ISourceProperties srcProps, final DataForm dataForm) {
      this.srcProps = srcProps;
      this.dataForm = dataForm;
    }

    public DataForm getDataForm() {
      return dataForm;
    }

    public ISourceProperties getSourceProperties() {
      return srcProps;
    }
  }

}
