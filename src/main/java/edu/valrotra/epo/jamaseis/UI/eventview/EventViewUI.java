/*
 * Builds and runs the event view dialog: a travel-time plot, an optional globe of station
 * locations, a station table, and buttons that act on the event model's current record. Button
 * clicks and slider moves change the travel-time panel or open other windows through the
 * WindowManager. The view observes three things: the EventModel for added, removed and
 * current-changed records; the shared JamaseisOptions for globe and display changes; and each
 * current EventRecord for when its distance is computed. Every handler re-syncs the globe, the
 * travel-time panel, the button states and the sliders, so that they all show the same record.
 */
package edu.valrotra.epo.jamaseis.UI.eventview;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.SacFileChooser;
import edu.valrotra.epo.jamaseis.UI.ToggleButton;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.globe.GlobePanel;
import edu.valrotra.epo.jamaseis.UI.globe.GlobeUtils;
import edu.valrotra.epo.jamaseis.UI.help.HelpWindow;
import edu.valrotra.epo.jamaseis.UI.traveltimedisplay.TravelTimeConst;
import edu.valrotra.epo.jamaseis.UI.traveltimedisplay.TravelTimePanel;
import edu.valrotra.epo.jamaseis.UI.traveltimedisplay.TravelTimeView;
import edu.valrotra.epo.jamaseis.UI.wizard.eventview.EventWizardFrame;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.eventview.EventModel;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.help.HelpTopic;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class EventViewUI implements ChangeListener, Observer,TextConstants,TravelTimeConst {

	private static final int BORDERSIZE = 10;

	private static final int GLOBEPANELSIZE = 400;

	/**
	 * Creates the event view; if creating it with the globe fails, the globe is
	 * disabled and the view is created again.
	 */
	public static EventViewUI createEventView(EventModel eModel,WindowManager theWindows) {
		if (!JamaseisOptions.getInstance().isDisableGlobe()) {
			try {
				return new EventViewUI(eModel,theWindows);
			} catch (Exception ex) {
				JamaseisOptions.getInstance().setDisableGlobe(true);
				JamaseisLog.getLogger(EventViewUI.class).warn("EventViewUI: could not create event view with globe", ex);
			}
		}
		return new EventViewUI(eModel,theWindows);
	}

	private final JButton changeSelectionButton;

	private final JButton changeStationInformationButton;

	private final JButton computeDistanceButton;

	private final JButton computeMagnitudeButton;

	private final JButton createReport;

	private final JamaseisDialog dialog;

	private final ToggleButton displayGlobe;

	private final EventModel eModel;

	private final EventWizardFrame eventWizardFrame;

	private final JButton fftButton;

	private final GlobePanel gPanel;

	private final JSlider numDegreesSlider;

	private final JButton removeStationButton;

	private final JButton setFilterButton;

	private final TablePanel tablePanel;

	private final String toolTipSuffixText = " "+TextHandler.getInstance().get("DEGREES");

	private final TravelTimePanel ttPanel;

	private final WindowManager windows;

	private final JSlider zoomSlider;
	
	/**
	 * The order matters: gPanel must exist before the EventWizardFrame receives it, and every
	 * button must exist before enableButtons dereferences it. Observers are registered last, so
	 * update never runs against fields that are still unassigned.
	 */
	private EventViewUI(final EventModel eModel,WindowManager theWindows) {
		this.dialog = new JamaseisDialog();

		Dimension size = new Dimension(975, 720);
		this.dialog.setPreferredSize(size);
		this.dialog.setMinimumSize(size);

		this.eModel = eModel;
		windows = theWindows;

		this.dialog.setTitle("jAmaseis "+TextHandler.getInstance().get("EVENT_VIEW"));

		// Travel Time Panel
		this.ttPanel = TravelTimePanel.makeTravelTimePanel(null);

		final JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(this.ttPanel.getComponent(), BorderLayout.CENTER);

		// Globe Panel
		this.gPanel = GlobeUtils.createGlobePanel();
		if (this.gPanel != null) {
			this.gPanel.getComponent().setPreferredSize(new Dimension(GLOBEPANELSIZE, GLOBEPANELSIZE));
			this.gPanel.getComponent().setMaximumSize(new Dimension(GLOBEPANELSIZE, Integer.MAX_VALUE));
			// The globe starts hidden; showGlobe and the options branch of update make it visible
			// later, depending on the option and on the current record.
			this.gPanel.setVisible(false);
			topPanel.addComponentListener(new ComponentAdapter() {

				public void componentResized(ComponentEvent e) {
					int w = topPanel.getWidth();
					int h = topPanel.getHeight();
					// Keeps the globe square at the panel's shorter side. For example, a 900x500
					// top panel gives a 500x500 globe, which leaves the travel-time panel the
					// remaining width.
					int size = Math.min(w, h);
					EventViewUI.this.gPanel.getComponent().setPreferredSize(new Dimension(size, size));
					EventViewUI.this.gPanel.getComponent().invalidate();
					topPanel.revalidate();
					// The redraw is deferred until the revalidate has laid the panel out again, so
					// the travel-time image is rendered at its new size rather than its old one.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							EventViewUI.this.ttPanel.updateImage();
							EventViewUI.this.ttPanel.getComponent().repaint();
						}
					});
				}
			});
			topPanel.add(this.gPanel.getComponent(), BorderLayout.WEST);
		}

		// Station actions panel
		this.changeStationInformationButton = new JButton(TextHandler.getInstance().get("CHANGE_STATION_INFORMATION"));
		this.computeDistanceButton = new JButton(TextHandler.getInstance().get("COMPUTE_DISTANCE"));
		this.computeMagnitudeButton = new JButton(TextHandler.getInstance().get("COMPUTE_MAGNITUDE"));
		this.setFilterButton = new JButton(TextHandler.getInstance().get("SET_FILTER"));
		this.changeSelectionButton = new JButton(TextHandler.getInstance().get("EDIT_SELECTION"));
		this.removeStationButton = new JButton(TextHandler.getInstance().get("REMOVE_STATION"));

		// The zoom range is 100 to 200 percent, starting at 100. The degree range below is 5 to
		// 180, starting at the full 180.
		this.zoomSlider = new JSlider(JSlider.HORIZONTAL, 100, 200, 100);
		this.numDegreesSlider = new JSlider(JSlider.HORIZONTAL, 5,
				180, 180);

		// Add listeners
		this.changeStationInformationButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				final EventRecord record = eModel.getCurrRecord();
					EventViewUI.this.windows.showStationInformationFrame(EventViewUI.this.dialog, record);
			}
		});
		this.computeDistanceButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				final EventRecord record = eModel.getCurrRecord();
				EventViewUI.this.windows.showTravelTimeView(EventViewUI.this.dialog, record);
				// The magnitude button is re-checked after the travel-time view returns, because
				// computing a distance there is what enables it.
				EventViewUI.this.computeMagnitudeButton.setEnabled(record.isDistanceComputed());
			}
		});
		this.computeMagnitudeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				final EventRecord record = eModel.getCurrRecord();
				String deviceName = record.getDeviceType().getName();
				// The name is compared without regard to case. Any other device type gets an
				// explanatory message instead of the magnitude view.
				if(!"as-1".equalsIgnoreCase(deviceName)) {
					DialogUtils.showMessageDialog(EventViewUI.this.dialog, TextHandler.getInstance().get("MAGNITUDE_COMPUTATION_MESSAGE"));
				} else {
					EventViewUI.this.windows.showMagnitudeView(EventViewUI.this.dialog, record);
				}
			}
		});
		this.setFilterButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				EventViewUI.this.windows.showEventFilterView(EventViewUI.this.dialog, eModel.getCurrRecord());
			}
		});
		this.changeSelectionButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				EventRecord currS = eModel.getCurrRecord();
				EventViewUI.this.windows.showSelectionView(currS, false, EventViewUI.this.dialog);
			}
		});
		this.removeStationButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// No UI update happens here; the model's REMOVED notification reaches update,
				// which calls handelStationRemove.
				eModel.removeCurrSelection();
			}
		});
		this.zoomSlider.addChangeListener(this);
		this.numDegreesSlider.addChangeListener(this);

		if (this.gPanel != null) {
			// The toggle's initial state comes from the shared options, so several views stay
			// consistent with one setting.
			this.displayGlobe = new ToggleButton(TextHandler.getInstance().get("HIDE_GLOBE"),
					TextHandler.getInstance().get("DISPLAY_GLOBE"), JamaseisOptions.getInstance().isDisplayGlobe());
			this.displayGlobe.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					final boolean b = EventViewUI.this.displayGlobe.isSelected();
					// Only the option is written here. Showing or hiding the globe happens in the
					// JamaseisOptions branch of update when the options notify their observers.
					JamaseisOptions.getInstance().setDisplayGlobe(b);
				}
			});
		} else {
			this.displayGlobe = null;
		}

		// Bottom buttons panel

		this.createReport = new JButton("Create Report");

		this.eventWizardFrame = new EventWizardFrame(this.dialog, this.createReport.getText(), eModel, theWindows,this.gPanel);
		this.createReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The wizard is reset on each click, so a new report starts empty rather than
				// continuing the previous one.
				EventViewUI.this.eventWizardFrame.reset();
				EventViewUI.this.eventWizardFrame.setVisible(true);
			}
		});

		String fftTitle = FftDisplay.getDefaultTitle();
		this.fftButton = new JButton(fftTitle);
		this.fftButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final EventRecord record = eModel.getCurrRecord();
				FftDisplay.showDialog(record.getCompleteDataRange(),EventViewUI.this.dialog,fftTitle);
			}
		});

		// With no record selected yet, every station action, FFT and report button starts
		// disabled.
		enableButtons(null);

		final JButton addStationButton = new JButton(TextHandler.getInstance().get("ADD_STATION"));
		final JButton gotoStreamViewButton = new JButton(TextHandler.getInstance().get("GO_TO_STREAM_VIEW"));
		final JButton helpButton = new JButton(TextHandler.getInstance().get("HELP"));
		addStationButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				final SacFileChooser fileChooser = new SacFileChooser(eModel);
				fileChooser.showOpenDialog(EventViewUI.this.dialog);
			}
		});
		gotoStreamViewButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				EventViewUI.this.dialog.setVisible(false);
			}
		});
		helpButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				HelpWindow helpWindow = EventViewUI.this.windows.getHelpWindow();
				helpWindow.showTopic(HelpTopic.EVENTVIEW);
			}
		});

		// Table panel
		this.tablePanel = new TablePanel(eModel);

		// This call is given the stream-view button, whose action only hides this dialog.
		ContainerwideListener.create(this.dialog, gotoStreamViewButton, null);

		// Station Actions Panel
		JPanel stationActionsPanel1 = new JPanel();
		stationActionsPanel1.setLayout(new BoxLayout(stationActionsPanel1, BoxLayout.X_AXIS));
		stationActionsPanel1.add(this.changeStationInformationButton);
		stationActionsPanel1.add(this.computeDistanceButton);
		stationActionsPanel1.add(this.computeMagnitudeButton);
		stationActionsPanel1.add(this.setFilterButton);
		stationActionsPanel1.add(this.changeSelectionButton);
		stationActionsPanel1.add(this.removeStationButton);

		JPanel stationActionsPanel2 = new JPanel();
		stationActionsPanel2.setLayout(new BoxLayout(stationActionsPanel2, BoxLayout.X_AXIS));
		stationActionsPanel2.add(Box.createHorizontalStrut(BORDERSIZE));
		JLabel label = new JLabel(TextHandler.getInstance().get("ZOOM") + ":");
		label.setAlignmentX(Component.RIGHT_ALIGNMENT);
		stationActionsPanel2.add(label);
		this.zoomSlider.setAlignmentX(Component.LEFT_ALIGNMENT);
		stationActionsPanel2.add(this.zoomSlider);
		stationActionsPanel2.add(Box.createHorizontalStrut(BORDERSIZE));
		label = new JLabel(TextHandler.getInstance().get("NUMBER_OF_DEGREES") + ":");
		label.setAlignmentX(Component.RIGHT_ALIGNMENT);
		stationActionsPanel2.add(label);
		this.numDegreesSlider.setAlignmentX(Component.LEFT_ALIGNMENT);
		stationActionsPanel2.add(this.numDegreesSlider);

		JPanel stationActionsPanel = new JPanel();
		stationActionsPanel.setLayout(new BoxLayout(stationActionsPanel, BoxLayout.Y_AXIS));
		stationActionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				TextHandler.getInstance().get("STATION_ACTIONS")));
		stationActionsPanel.add(stationActionsPanel1);
		stationActionsPanel.add(stationActionsPanel2);

		// Button Panel
		JPanel mainButtons = new JPanel();
		mainButtons.setLayout(new BoxLayout(mainButtons, BoxLayout.X_AXIS));
		mainButtons.add(addStationButton);
		mainButtons.add(gotoStreamViewButton);
		mainButtons.add(Box.createHorizontalGlue());
		if (this.displayGlobe != null) {
			mainButtons.add(this.displayGlobe);
			mainButtons.add(Box.createHorizontalGlue());
		}
		
		mainButtons.add(createReport);
		mainButtons.add(fftButton);
		mainButtons.add(helpButton);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.add(mainButtons);
		

		// bottom panel tablePanel + Station Actions Panel + main buttons
		final JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));

			bottomPanel.add(this.tablePanel);
			bottomPanel.add(stationActionsPanel);
			bottomPanel.add(buttonPanel);
		
		
		// Create main panels
		Container contentPane = this.dialog.getContentPane();
		contentPane.add(topPanel, BorderLayout.CENTER);
		contentPane.add(bottomPanel, BorderLayout.SOUTH);
		if (contentPane instanceof JComponent) {
			((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder(BORDERSIZE, BORDERSIZE, BORDERSIZE,
					BORDERSIZE));
		}
		// pack sizes the dialog from its preferred sizes; the 975x720 minimum set above bounds how
		// small it can get.
		this.dialog.pack();

		// Add listeners
		JamaseisOptions.getInstance().addObserver(this);
		this.eModel.addObserver(this);
	}

	/**
	 * Enables the station buttons when a record is selected.
	 */
	private final void enableButtons(EventRecord record) {
		// The && short-circuits, so record.isDistanceComputed() is never called when record is
		// null. Magnitude therefore needs both a selected record and a computed distance.
		final boolean b = (record != null);
		this.changeStationInformationButton.setEnabled(b);
		this.computeDistanceButton.setEnabled(b);
		this.computeMagnitudeButton.setEnabled(b && record.isDistanceComputed());

		this.setFilterButton.setEnabled(b);
		this.changeSelectionButton.setEnabled(b);
		this.removeStationButton.setEnabled(b);
		this.fftButton.setEnabled(b);
		this.createReport.setEnabled(b);
	}

	/**
	 * @return the event view dialog
	 */
	public JDialog getDialog() {
		return this.dialog;
	}

	public TravelTimePanel getTravelTimePanel() {
		return this.ttPanel;
	}

	private void handelCurrentStationChanged() {
		EventRecord record = this.eModel.getCurrRecord();
		if (record != null) {
			// Observing the record lets the EventRecord branch of update re-enable the magnitude
			// button once the distance is computed elsewhere.
			record.addObserver(this);
			this.computeMagnitudeButton.setEnabled(record.isDistanceComputed());
			if (isDisplayGlobe()) {
				// For a record of the excluded network, the globe keeps its stations but clears
				// its selection.
				if (isDisplayRecord(record)) {
					// A hidden globe is first rebuilt with all displayable records before the
					// selection is applied.
					if (!this.gPanel.isVisible()) {
						showGlobe();
					}
					this.gPanel.setSelected(record);					
				} else {
					this.gPanel.setSelected(null);
				}
			}
			this.ttPanel.setRecord(record);
			// Pulls the sliders back in line with the travel-time panel after setRecord.
			updatOptions();
			
		}
	}

	private void handelNewStation() {
		EventRecord record = this.eModel.getCurrRecord();
		// This assumes the model has already made the newly added record current.
		record.addObserver(this);
		if (isDisplayGlobe() && isDisplayRecord(record)) {
			// When the globe is hidden, showGlobe adds every record, the new one included. When it
			// is visible, only the new station needs adding.
			if (!this.gPanel.isVisible()) {
				showGlobe();
			} else {
				this.gPanel.addStation(record);
			}
		}
		this.ttPanel.setRecord(record);
		updatOptions();
		enableButtons(record);
	}

	private void handelStationRemove() {
		EventRecord currRecord = this.eModel.getCurrRecord();
		if (currRecord != null) {
			if (isDisplayGlobe()) {
				// Rebuilding the whole globe from the model's remaining records is how the removed
				// station disappears from it.
				showGlobe();
				this.gPanel.setSelected(currRecord);
			} else if (this.gPanel != null) {
				this.gPanel.removeAllStations();
			}
			this.ttPanel.setRecord(currRecord);
			enableButtons(currRecord);
		} else {
			// With no records left, every view is cleared and the buttons are disabled.
			enableButtons(null);
			if (this.gPanel != null) {
				this.gPanel.removeAllStations();
				this.gPanel.setSelected(null);
			}
			this.ttPanel.setRecord(null);
		}
		updatOptions();
	}

	private boolean isDisplayGlobe() {
		return this.gPanel != null && this.gPanel.isDisplayGlobe();
	}

	/**
	 * Returns whether the record should be displayed on the globe. Records of
	 * the network "XB" are not displayed.
	 */
	private boolean isDisplayRecord(EventRecord record) {
		// A null record counts as displayable, so callers may pass the model's current record
		// without checking it.
		if(record != null && "XB".equals(record.getNetworkCode())) {
			return false;
		}
		return true;
	}

	public void show(Component parent) {
		this.dialog.show(parent);
		// Syncing after showing makes the toggle and sliders reflect any option or zoom changes
		// made while the dialog was hidden.
		updatOptions();
	}

	private void showGlobe() {
		// Clearing first makes repeated calls rebuild the station set instead of adding the same
		// station twice.
		this.gPanel.removeAllStations();
		this.gPanel.setVisible(true);
		for (EventRecord r : this.eModel.getRecords()) {
			if (isDisplayRecord(r)) {
				this.gPanel.addStation(r);
			}
		}
	}

	/**
	 * If one of the values changed : <l>
	 * <li> ttPanel zoom </li>
	 * <li> ttPanel numDegrees</li>
	 * </l>
	 * 
	 * Update ttPanel and the slider's tool tip.
	 */
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source == this.zoomSlider) {
			int value = this.zoomSlider.getValue();
			// Setting a slider programmatically, as updatOptions does, fires this listener too.
			// The equality check keeps that from pushing the panel's own value back into it.
			if (value != this.ttPanel.getZoom()) {
				this.ttPanel.setZoom(value);
				updateToolTipText(this.zoomSlider);
			}
		} else if (source == this.numDegreesSlider) {
			int value = this.numDegreesSlider.getValue();
			if (value != this.ttPanel.getNumDegrees()) {
				this.ttPanel.setNumDegrees(value);
				updateToolTipText(this.numDegreesSlider);
			}
		}
	}

	public void update(Observable o, Object arg) {

		if (o instanceof EventModel) {
			// The three checks are independent, so exactly one handler runs for each known update
			// type.
			if (arg.equals(edu.valrotra.epo.jamaseis.eventview.EventModel.updateType.ADDED)) {
				handelNewStation();
			}
			if (arg.equals(edu.valrotra.epo.jamaseis.eventview.EventModel.updateType.REMOVED)) {
				handelStationRemove();
			}
			if (arg.equals(edu.valrotra.epo.jamaseis.eventview.EventModel.updateType.CURRENTCHANGED)) {
				handelCurrentStationChanged();
			}
		} else if (o instanceof JamaseisOptions) {
			this.ttPanel.updateImage();
			if (this.gPanel != null) {
				// The globe is shown only when the option is on and the current record is
				// displayable. For example, with the option on but an "XB" current record, b is
				// false and the globe is hidden.
				boolean b = JamaseisOptions.getInstance().isDisplayGlobe()&& isDisplayRecord(this.eModel.getCurrRecord());
				// Visibility changes only when it differs from b, so unrelated option changes
				// don't rebuild the globe.
				if (b != this.gPanel.isVisible()) {
					if (b) {
						showGlobe();
					} else {
						this.gPanel.setVisible(false);
					}
				}
			}
		}
		// This is a separate if, not an else. It handles notifications from the records this view
		// registered on, keeping the magnitude button tied to whether the distance is computed.
		if (o instanceof EventRecord) {
			EventRecord record = (EventRecord) o;
			this.computeMagnitudeButton.setEnabled(record.isDistanceComputed());
		}
	}

	/**
	 * @param slider
	 */
	private void updateToolTipText(JSlider slider) {
		int value = slider.getValue();
		if (slider == this.zoomSlider) {
			// For example, a zoom of 150 shows "150%", and 90 degrees shows "90" followed by the
			// localized degrees word.
			zoomSlider.setToolTipText(value + "%");
		} else if (slider == this.numDegreesSlider) {
			this.numDegreesSlider.setToolTipText(value + this.toolTipSuffixText);
		}
	}

	/**
	 * Update displayGlobe to match options.
	 */
	private void updatOptions() {
		if (this.displayGlobe != null) {
			this.displayGlobe.setSelected(JamaseisOptions.getInstance().isDisplayGlobe());
		}
		// The sliders are driven from the panel's values, which stateChanged then ignores because
		// they already match.
		TravelTimeView.setValue(this.zoomSlider, this.ttPanel.getZoom());
		TravelTimeView.setValue(this.numDegreesSlider, this.ttPanel.getNumDegrees());

		updateToolTipText(this.zoomSlider);
		updateToolTipText(this.numDegreesSlider);
	}
}
