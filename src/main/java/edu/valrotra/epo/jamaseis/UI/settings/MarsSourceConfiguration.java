/*
 * Shows a dialog where the user picks MARS streams that are loaded in the background, and can
 * optionally replay them as if today were a chosen start date. The constructor builds the stream
 * list, the detail labels and the start-date controls, then calls requestSenderList. That method
 * runs a RequestMarsSources worker to fill streamsModel and shows a progress dialog until the
 * worker reports DONE. The list selection listener caches the selected streams in
 * selectedStreamInfoList and copies the first one's details into the labels.
 * getSelectedStreamInfoList later stamps each cached stream with the time offset derived from the
 * start date.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.DateChooser;
import edu.valrotra.epo.jamaseis.UI.DateEditor;
import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.jAmaseisBorderFactory;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.server.StreamInfo;
import edu.valrotra.epo.jamaseis.streamview.HelicorderDataSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MarsSourceConfiguration extends BaseDialog
{
	private static final int CONFIGURATION_PANEL_HEIGHT = 400;
	private static final int CONFIGURATION_PANEL_WIDTH  = 725;
	/**
	 * Shared zero-length array used when there is no selection to restore, so the restore step at
	 * the end of requestSenderList is skipped.
	 */
	private static final int[] EMPTY_INT_ARRAY = new int[0];
	private static final int PROGRESS_DIALOG_HEIGHT = 125;
	private static final int PROGRESS_DIALOG_WIDTH  = 350;
	private static final long serialVersionUID = 1L;
	private final JLabel deviceType;
	private final ArrayList<String> ids;
	private final JLabel latitude;
	private final JLabel location;
	private final JLabel longitude;
	/**
	 * Worker of the latest refresh, kept in a field so the progress dialog's Cancel button and the
	 * state listener can both reach it.
	 */
	private RequestMarsSources requestMarsSources;
	/**
	 * Stream whose details the labels show; it stays the same while it remains part of the
	 * selection.
	 */
	private StreamInfo selectedStreamInfo;
	/**
	 * Starts as an empty list rather than null, so the isEmpty checks work before anything has
	 * been selected.
	 */
	private List<StreamInfo> selectedStreamInfoList = Collections.emptyList();
	private final DateChooser startDateChooser;
	private final JLabel stationID;
	private final JLabel stationName;
	private final JList<StreamInfo> streams;
	private final StreamListModel streamsModel;
	private final JCheckBox useStartTimeCheckBox;

	public MarsSourceConfiguration(Component parent, ArrayList<String> ids)
	{
		super(parent, new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		setTitle(TextHandler.getInstance().get("MARS_SOURCE", true));
		
		this.ids = ids;
		Dimension size = new Dimension(CONFIGURATION_PANEL_WIDTH, CONFIGURATION_PANEL_HEIGHT);
		setMinimumSize(size);
		setResizable(true);
		
		// Four columns match the two label/value pairs passed to each addLabeledComponents call
		// below.
		getComponentsPanel().setNumColumns(4);
		
		MouseListener mouseListener = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A double click accepts the current selection through the same path as the OK
				// button.
				if(e.getClickCount() == 2)
				{
					// Simulate a click on the OK button when user double clicks stream.
					getOkButton().doClick();
				}
			}
		};

		JPanel topPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		String marsStreamsText = TextHandler.getInstance().get("MARS_STREAMS", true);
		topPanel.add(new JLabel("Select 1 to 3 " + marsStreamsText + " below (use shift key and arrow keys or mouse for selecting multiple sources)"), constraints);
		getOverallPanel().add(topPanel, BorderLayout.NORTH);
		useStartTimeCheckBox = new JCheckBox(TextHandler.getInstance().get("Use Start Time - Display data as if the current date was the start date",true));
		useStartTimeCheckBox.setSelected(true);
		topPanel.add(useStartTimeCheckBox, constraints);
		
		startDateChooser = new DateChooser(null, null, new DateEditor());
		
		// The text field starts in step with the check box, which starts selected; the item
		// listener keeps them in step after that.
		startDateChooser.getTextComponent().setEnabled(useStartTimeCheckBox.isSelected());
		// Can't chose a date past the current date in the start date chooser.
		startDateChooser.setMaxSelectableDate(new Date());
		
		
		useStartTimeCheckBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Only the text component is toggled; any other state change value is ignored.
				switch(e.getStateChange())
				{
					case ItemEvent.DESELECTED: {
						startDateChooser.getTextComponent().setEnabled(false);
						break;
					}
					case ItemEvent.SELECTED: {
						startDateChooser.getTextComponent().setEnabled(true);
						break;
					}
				}
				
			}
			
		});
		
		topPanel.add(startDateChooser.getDisplayComponent(), constraints);
		
		
		JScrollPane scrollPane = new JScrollPane();
		streams = new JList<StreamInfo>();
		streams.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		streamsModel = new StreamListModel(new ArrayList<StreamInfo>());
		streams.setModel(streamsModel);
		streams.addMouseListener(mouseListener);
		
		streams.addListSelectionListener(
			new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// Caching the selected items from JList.
					selectedStreamInfoList = streams.getSelectedValuesList();
					// Clearing the selection forgets the shown stream, but the labels keep their
					// last values.
					if(selectedStreamInfoList.isEmpty())
					{
						selectedStreamInfo = null;
						return;
					}
					
					// Multiple selection is possible. So check whether first element in the list of the
					// previous selection is present in the current selected items. If so, the
					// selection is retained. Otherwise, the first element of the selection is chosen.
					if(selectedStreamInfo != null)
					{
						// Example: with A shown, extending the selection to A,B keeps A in the
						// labels, while changing it to B,C shows B.
						if(selectedStreamInfoList.contains(selectedStreamInfo))
						{
							return;
						}
					}
					
					selectedStreamInfo = selectedStreamInfoList.get(0);
					stationName.setText(selectedStreamInfo.getName());
					stationID.setText(selectedStreamInfo.getUniqueId());
					deviceType.setText(selectedStreamInfo.getDeviceType().toString());
					location.setText(selectedStreamInfo.getLocation());
					latitude.setText(selectedStreamInfo.getLatitude() + "");
					longitude.setText(selectedStreamInfo.getLongitude() + "");
					// The chosen stream's start time becomes both the default date and the
					// earliest allowed one, so the valid range runs from there to the maximum set
					// at construction.
					Date date = new Date(selectedStreamInfo.getStartTime());
					startDateChooser.setDate(date);
					startDateChooser.setMinSelectableDate(date);
					
					
				}
			}
		);
		
		scrollPane.setViewportView(streams);
		scrollPane.setBorder(BorderFactory.createTitledBorder(marsStreamsText));
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		getOverallPanel().add(centerPanel, BorderLayout.CENTER);
		
		addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("STREAM_INFORMATION")));
		
		stationName = new JLabel();
		location = new JLabel();
		location.setToolTipText(TextHandler.getInstance().get("STATION_LOCATION_TIP"));
		addLabeledComponents("STATION_NAME", stationName, "STATION_LOCATION", location);
		
		stationID = new JLabel();
		longitude = new JLabel();
		addLabeledComponents("STATION_ID", stationID, "LONGITUDE", longitude);
		
		deviceType = new JLabel();
		latitude = new JLabel();
		addLabeledComponents("DEVICE_TYPE", deviceType, "LATITUDE", latitude);
		
		JButton refreshButton = new JButton(TextHandler.getInstance().get("REFRESH_STREAM_LIST"));
		refreshButton.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Passing this dialog as the parent places the progress dialog over it during
					// a refresh.
					requestSenderList(MarsSourceConfiguration.this);
				}
			}
		);
		
		// Index 0 puts Refresh before the buttons the bottom panel already holds.
		getBottomPanel().add(refreshButton, 0);
		
		// Placeholder shown in every detail label until a stream is selected.
		String noneText = "- " + TextHandler.getInstance().get("NONE") + " -";
		stationName.setText(noneText);
		stationID.setText(noneText);
		deviceType.setText(noneText);
		location.setText(noneText);
		longitude.setText(noneText);
		latitude.setText(noneText);
		
		// The initial load uses the caller's parent, since this dialog is not visible yet;
		// selecting index 0 then fires the listener to fill the labels, and on an empty list the
		// call does nothing.
		requestSenderList(parent);
		streams.setSelectedIndex(0);
		pack();
	}
	
	/**
	 * Creates the progress dialog displayed while the MARS sources are retrieved.
	 */
	private JamaseisDialog createAndShowDialog()
	{
		// Indeterminate, since no completion fraction is tracked for the request.
		JProgressBar pb = new JProgressBar();
		pb.setIndeterminate(true);
		pb.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());

		JLabel label = new JLabel(TextHandler.getInstance().get("RETRIEVING_MARS_SOURCES"));
		label.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
		JamaseisDialog dialog = JamaseisDialog.createDialog(this, null, true);
		dialog.setPreferredSize(new Dimension(PROGRESS_DIALOG_WIDTH, PROGRESS_DIALOG_HEIGHT));
		dialog.setResizable(false);
		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new BorderLayout());
		upperPanel.add(label, BorderLayout.NORTH);
		upperPanel.add(pb, BorderLayout.CENTER);
		JPanel lowerPanel = new JPanel();
		JButton cancel = new JButton(TextHandler.getInstance().get("CANCEL"));
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(requestMarsSources != null)
				{
					// cancel(true) may interrupt the worker; the worker then reaches DONE, and the
					// state listener in requestSenderList closes this dialog.
					requestMarsSources.cancel(true);
				}
			}

		});
		lowerPanel.setLayout(new BorderLayout());
		lowerPanel.add(cancel, BorderLayout.EAST);
		dialog.setLayout(new BorderLayout());
		dialog.add(upperPanel, BorderLayout.NORTH);
		dialog.add(lowerPanel, BorderLayout.SOUTH);
		dialog.pack();
		return dialog;
	}

	/**
	 * Call this after the dialog is accepted: it changes the cached StreamInfo objects themselves,
	 * setting an offset of 0 when the check box is off.
	 */
	public List<StreamInfo> getSelectedStreamInfoList()
	{
		long timeOffset = 0; 
		if(useStartTimeCheckBox.isSelected())
		{
			// Need to apply the time offset computed from the start time.
			timeOffset = HelicorderDataSource.convertStartTimeToTimeOffset(startDateChooser.getDate().getTime()); 
		}
		
		// Apply the time offset to every selected stream.
		for(StreamInfo streamInfo : this.selectedStreamInfoList)
		{
			streamInfo.setTimeOffset(timeOffset);
		}
		
		return selectedStreamInfoList;
	}

	private void requestSenderList(Component parent)
	{
		int[] selectedIndices; // Stores the selected intervals.

		// If at least one stream is currently selected, retain the selection if the refresh is clicked.
		if(! selectedStreamInfoList.isEmpty())
		{
			// The selection is captured by position before the model is refilled, so if the list
			// order changes, the same rows (for example 2 and 3) are selected even if they now
			// hold different streams.
			selectedIndices = streams.getSelectedIndices();
		}
		else
		{
			selectedIndices = EMPTY_INT_ARRAY;
		}
		// Reset the cached selection.
		selectedStreamInfoList = Collections.emptyList();
		
		final JamaseisDialog dialog = createAndShowDialog();
		requestMarsSources = new RequestMarsSources(ids, streamsModel);
		requestMarsSources.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Only "state" events matter here; progress events are ignored.
				if("state".compareTo(evt.getPropertyName()) == 0)
				{
					if(SwingWorker.StateValue.DONE == requestMarsSources.getState())
					{
						// Reached whether the worker finished normally, failed or was cancelled,
						// so the progress dialog always closes.
						dialog.setVisible(false);
						dialog.dispose();
					}
				}
			}
		});
		// The worker is started before the dialog is shown so that it runs while the dialog is up.
		requestMarsSources.execute();
		dialog.show(parent);
		
		// Restore the previous stream selection.
		if(selectedIndices.length != 0)
		{
			// This fires the selection listener, which refills the cached list and the labels.
			streams.setSelectedIndices(selectedIndices);
			// If the source selected after refresh is out of view position, set it to visible.
			streams.ensureIndexIsVisible(selectedIndices[0]);
		}
	}
}
