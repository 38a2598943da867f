/*
 * A resizable dialog that lets the user pick one remote stream from two lists, available and
 * unavailable, and shows the picked stream's station details below them. On construction and on
 * each Refresh, requestSenderList builds a progress dialog and runs RequestRemoteSources in the
 * background to refill both list models, leaving out streams whose unique ID is in ids. It then
 * restores the previous selection. The selection listeners of both lists share selectedStreamInfo,
 * and double-clicking either list presses OK. Callers read the choice through isSelectionValid and
 * getSelectedSourceProperties, and an options observer hides the unavailable list when that
 * setting is off.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.jAmaseisBorderFactory;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.server.StreamInfo;
import edu.valrotra.epo.jamaseis.streamview.RemoteSourceProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class RemoteSourceConfiguration extends BaseDialog {
    /**
     * Preferred size of the progress dialog built in createAndShowDialog; the two panel constants
     * below set this dialog's minimum size.
     */
    private static final int PROGRESS_DIALOG_WIDTH = 350;
    private static final int PROGRESS_DIALOG_HEIGHT = 125;
    private static final int CONFIGURATION_PANEL_WIDTH = 725;
    private static final int CONFIGURATION_PANEL_HEIGHT = 400;
    private static final long serialVersionUID = 1L;

    private final JList<StreamInfo> availableStreams;
    private final StreamListModel availableStreamsModel;

    private final JList<StreamInfo> unavailableStreams;
    private final StreamListModel unavailableStreamsModel;

    /**
     * Unique IDs of streams to leave out of both lists; the same list object is handed to every
     * RequestRemoteSources this dialog creates.
     */
    private final ArrayList<String> ids;
    /**
     * The latest background request, replaced on each refresh; the progress dialog's Cancel button
     * cancels whichever one is current.
     */
    private RequestRemoteSources requestRemoteSources;

    private final JLabel stationID;
    private final JLabel stationName;
    private final JLabel deviceType;
    private final JLabel location;
    private final JLabel longitude;
    private final JLabel latitude;

    /**
     * Progress dialog, rebuilt for every request and disposed once that request's worker reaches
     * DONE.
     */
    private JamaseisDialog dialog;
    /**
     * The one stream both list listeners write to; it stays null until a stream is selected, and
     * clearing a list's selection does not reset it.
     */
    private StreamInfo selectedStreamInfo;

    public RemoteSourceConfiguration(Component parent,  ArrayList<String> ids) {
        super(parent, new JPanel(new BorderLayout()), BorderLayout.SOUTH);
        setTitle(TextHandler.getInstance().get("REMOTE SOURCE", true));

        this.ids = ids;

        Dimension size = new Dimension(CONFIGURATION_PANEL_WIDTH, CONFIGURATION_PANEL_HEIGHT);
        setMinimumSize(size);
        setResizable(true);
        // Four columns match the two label-and-value pairs passed to each addLabeledComponents
        // call below.
        getComponentsPanel().setNumColumns(4);

        MouseListener mouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of a double click has already selected the row, so pressing OK
                // confirms the clicked stream.
                if (e.getClickCount() == 2) {
                    getOkButton().doClick();
                }
            }
        };

        //Top panel

        //Left - AVAILABLE_STREAMS
        JScrollPane leftScrollPane = new JScrollPane();
        availableStreams = new JList<>();
        availableStreams.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        availableStreamsModel = new StreamListModel(new ArrayList<StreamInfo>());
        availableStreams.setModel(availableStreamsModel);
        availableStreams.addMouseListener(mouseListener);
        availableStreams.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the focused list clears the other one. When the other list's selection is
                // cleared, that list lacks focus, so its listener does not clear back, and
                // selections made from code leave the other list alone.
                if (availableStreams.hasFocus()) {
                    unavailableStreams.clearSelection();
                }

                // The index is -1 after clearSelection or when the model is emptied;
                // selectedStreamInfo and the labels then keep the previous stream.
                if (availableStreams.getSelectedIndex() == -1) {
                    return;
                }

                selectedStreamInfo = availableStreamsModel.getElementAt(availableStreams.getSelectedIndex());

                setLabels();
            }
        });
        leftScrollPane.setViewportView(availableStreams);
        leftScrollPane.setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("AVAILABLE_STREAMS")));

        //Right - UNAVAILABLE_STREAMS
        JScrollPane rightScrollPane = new JScrollPane();
        unavailableStreams = new JList<>();
        unavailableStreams.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        unavailableStreamsModel = new StreamListModel(new ArrayList<StreamInfo>());
        unavailableStreams.setModel(unavailableStreamsModel);
        unavailableStreams.addMouseListener(mouseListener);
        unavailableStreams.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Same focus rule as the available list: a user click here drops any selection in
                // the available list.
                if (unavailableStreams.hasFocus()) {
                    availableStreams.clearSelection();
                }

                if (unavailableStreams.getSelectedIndex() == -1) {
                    return;
                }

                selectedStreamInfo = unavailableStreamsModel.getElementAt(unavailableStreams.getSelectedIndex());
                setLabels();
            }
        });
        rightScrollPane.setViewportView(unavailableStreams);
        rightScrollPane.setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("UNAVAILABLE_STREAMS")));

        //Top panel
        final JSplitPane topPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                leftScrollPane,
                rightScrollPane);

        topPane.setContinuousLayout(true);
        // A weight of 0.5 splits any extra width equally between the two lists.
        topPane.setResizeWeight(0.5d);

        getOverallPanel().add(topPane, BorderLayout.CENTER);

        //Bottom panel
        addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("STREAM_INFORMATION")));

        stationID = new JLabel();
        longitude = new JLabel();
        // Each call fills one row, with the first pair in the left columns and the second pair in
        // the right.
        addLabeledComponents("STATION_ID", stationID, "LONGITUDE", longitude);

        stationName = new JLabel();
        location = new JLabel();
        location.setToolTipText(TextHandler.getInstance().get("STATION_LOCATION_TIP"));
        addLabeledComponents("STATION_NAME", stationName, "STATION_LOCATION", location);

        deviceType = new JLabel();
        latitude = new JLabel();
        addLabeledComponents("DEVICE_TYPE", deviceType, "LATITUDE", latitude);

        //Refresh Button
        JButton refreshButton = new JButton(TextHandler.getInstance().get("REFRESH_STREAM_LIST"));
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Refresh passes this dialog as the progress dialog's parent; the first request,
                // in the constructor, passes the caller's parent instead.
                requestSenderList(RemoteSourceConfiguration.this);
            }
        });

        // Index 0 puts Refresh before the buttons already in the bottom panel.
        getBottomPanel().add(refreshButton, 0);

        //Load configPanel data
        String noneText = "- " + TextHandler.getInstance().get("NONE") + " -";
        // The labels keep this placeholder until a stream is selected, and for good if both lists
        // come back empty.
        stationName.setText(noneText);
        stationID.setText(noneText);
        deviceType.setText(noneText);
        location.setText(noneText);
        longitude.setText(noneText);
        latitude.setText(noneText);

        // selectedStreamInfo is still null here, so requestSenderList skips its restore step.
        // setSelectedIndex(0) then picks the first available stream through the listener, and does
        // nothing on an empty list.
        requestSenderList(parent);
        availableStreams.setSelectedIndex(0);

        pack();

        final JamaseisOptions options = JamaseisOptions.getInstance();
        Observer observer = new Observer() {
            // Captured before anything can set the divider to 0, so the original size can be put
            // back when the list is shown again.
            private final int topPaneDividerSize = topPane.getDividerSize();

            @Override
            public void update(Observable updatedClass, Object changeType) {
                // Only stream view settings changes can affect the unavailable list.
                if (changeType != JamaseisOptions.UpdateType.STREAMVIEWSETTINGS) {
                    return;
                }

                boolean b = options.isUnavailableStreamsDisplayed();
                // Nothing to do when the panel's visibility already matches the option.
                if (b == topPane.getRightComponent().isVisible()) {
                    return;
                }

                topPane.getRightComponent().setVisible(b);
                if (!b) {
                    // A zero divider removes the split bar while the right list is hidden, leaving
                    // the available list alone in the pane.
                    topPane.setDividerSize(0);
                } else {
                    topPane.setDividerSize(topPaneDividerSize);
                }
            }
        };
        // Run once directly so that the initial layout follows the current option before any
        // change is observed.
        observer.update(options, JamaseisOptions.UpdateType.STREAMVIEWSETTINGS);
        options.addObserver(observer);
    }

    /**
     * Builds the progress dialog (message, indeterminate bar, Cancel) without showing it;
     * requestSenderList shows it after starting the worker.
     */
    private void createAndShowDialog() {
        JProgressBar pb = new JProgressBar();
        pb.setIndeterminate(true);
        pb.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());

        JLabel label = new JLabel(TextHandler.getInstance().get("RETRIEVING_REMOTE_SOURCES"));
        label.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());

        dialog = JamaseisDialog.createDialog(this, null, true);
        dialog.setPreferredSize(new Dimension(PROGRESS_DIALOG_WIDTH, PROGRESS_DIALOG_HEIGHT));
        dialog.setResizable(false);

        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new BorderLayout());
        upperPanel.add(label, BorderLayout.NORTH);
        upperPanel.add(pb, BorderLayout.CENTER);

        JPanel lowerPanel = new JPanel();

        JButton cancel = new JButton(TextHandler.getInstance().get("CANCEL"));
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // On the first request this dialog is built before requestRemoteSources is
                // assigned. Cancelling moves the worker to DONE, which closes this dialog through
                // the listener in requestSenderList.
                if (requestRemoteSources != null) {
                    requestRemoteSources.cancel(true);
                }
            }
        });

        lowerPanel.setLayout(new BorderLayout());
        lowerPanel.add(cancel, BorderLayout.EAST);

        dialog.setLayout(new BorderLayout());
        dialog.add(upperPanel, BorderLayout.NORTH);
        dialog.add(lowerPanel, BorderLayout.SOUTH);
        dialog.pack();
    }

    /**
     * selectedStreamInfo can be null, so callers are expected to check isSelectionValid first.
     */
    public RemoteSourceProperties getSelectedSourceProperties() {
        return new RemoteSourceProperties(selectedStreamInfo);
    }

    /**
     * Shows an error message and returns false when no stream has been selected.
     */
    public boolean isSelectionValid() {
        if (selectedStreamInfo == null) {
            DialogUtils.showMessageDialog(this, TextHandler.getInstance().get("SELECT_SOURCE"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * The steps run in order. The dialog is created first so that the listener can close it. The
     * listener is registered before execute so that the DONE change is not missed. The selection
     * is restored last, which relies on the lists being refilled when show returns.
     */
    private void requestSenderList(Component parent) {
        createAndShowDialog();

        requestRemoteSources = new RequestRemoteSources(ids, availableStreamsModel, unavailableStreamsModel);
        requestRemoteSources.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A state change to DONE covers both normal completion and cancellation, so the
                // dialog closes in either case.
                if ("state".compareTo(evt.getPropertyName()) == 0 && SwingWorker.StateValue.DONE == requestRemoteSources.getState()) {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        });

        //Requests the stream list on a background thread and displays the progress dialog
        requestRemoteSources.execute();
        dialog.show(parent);

        if(selectedStreamInfo != null) {
            // The refilled lists hold new objects, and setSelectedValue matches by equals. For
            // example, a stream that has moved from the available to the unavailable list is found
            // by the second search.
            availableStreams.setSelectedValue(selectedStreamInfo, true);

            // Check if selectedStreamInfo is available
            if(availableStreams.getSelectedIndex() == -1) {
                unavailableStreams.setSelectedValue(selectedStreamInfo, true);

                // Selected streaminfo is not valid
                if(unavailableStreams.getSelectedIndex() == -1) {
                    // The stream is in neither list any more, so the selection falls back to the
                    // first available stream; if that list is empty, the selection stays null.
                    selectedStreamInfo = null;
                    availableStreams.setSelectedIndex(0);
                }
            }
        }
    }

    /**
     * Requires a non-null selectedStreamInfo with a non-null device type; string concatenation
     * turns the coordinates into label text.
     */
    private void setLabels() {
        stationName.setText(selectedStreamInfo.getName());
        stationID.setText(selectedStreamInfo.getUniqueId());
        deviceType.setText(selectedStreamInfo.getDeviceType().toString());
        location.setText(selectedStreamInfo.getLocation());
        latitude.setText("" + selectedStreamInfo.getLatitude());
        longitude.setText("" + selectedStreamInfo.getLongitude());
    }
}
