/*
 * Builds a modal, fixed-size dialog where an event record's time window is selected, its offset
 * adjusted and its waveform zoomed. setEventRecord must run before show or any control is used,
 * because the button and spinner handlers read record, and it sets viewStartTime and viewEndTime,
 * the origin for all scroll bar positions. The horizontal slider sets the scroll bar's visible
 * extent, and setSelectionPanel turns the scroll bar's value and extent into the time range drawn
 * by the seismogram panel. Offset edits reach the record at once and Cancel restores the earlier
 * value, while OK keeps the selection. Mouse times reach the label through SelectionViewModel and
 * update.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.selectionview;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.help.HelpWindow;
import edu.valrotra.epo.jamaseis.UI.jAmaseisBorderFactory;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.eventview.EventModel;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.help.HelpTopic;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class SelectionView implements Observer {

	/**
	 * Highest horizontal zoom value; because the visible extent is 100 minus this value as a
	 * percentage of the view, the scroll bar never shows less than 10 percent of the record.
	 */
	private static final int HORIZONTAL_SLIDER_MAX = 90;

	private static final int WINDOWWIDTH = 975;
	private static final int WINDOWHEIGHT = 720;

	private final SelectionSeismogramPanel selectionPanel;
	private final JSlider hortSlider;
	private final JSlider vertSlider;
	private final JScrollBar scrollBar;
	private EventRecord record;
	/**
	 * First and last timestamps of the record's complete data range; scroll bar positions are
	 * offsets from viewStartTime in the same units.
	 */
	private long viewStartTime, viewEndTime;
	private final SpinnerNumberModel spinnerModel;
	private final JSpinner offsetSpinner;
	/**
	 * Set by setEventRecord; when true, OK also adds the record to the event model, otherwise the
	 * record is only changed in place.
	 */
	private boolean isFromStreamView;
	private final JamaseisDialog dialog;
	private final JButton setFilterButton;
	private final SelectionViewModel model;
	private final JButton okButton;
	private final JButton cancelButton;
	private final JButton helpButton;
	private final EventModel eModel;
	/**
	 * Record offset captured in setEventRecord and written back by Cancel, because spinner edits
	 * change the record as soon as they happen.
	 */
	private int oldOffset;
	private final JLabel mouseLocationLabel;
	/**
	 * Trimmed from each end of the vertical slider's amplitude range in setEventRecord; for a
	 * maximum amplitude of 300 the slider spans -295 to 295.
	 */
	private static final int VERTICAL_SLIDER_BUFFER = 5;

	private static final int VERTICAL_SLIDER_MAX = 100;

	private static final int CURSOR_PANEL_BOX_DIM_X = 54;
	private static final int CURSOR_PANEL_BOX_DIM_Y = 15;
	private static final int CURSOR_PANEL_BOXTWO_DIM_X = 53;
	private static final int OFFSET_PANEL_BOX_DIM_X = 54;
	private static final int OFFSET_PANEL_BOX_DIM_Y = 15;
	private static final int OFFSET_PANEL_BOXTWO_DIM_X = 53;
	private static final int OFFSET_SPINNER_BOX_DIM_X = 75;
	private static final int OFFSET_SPINNER_BOX_DIM_Y = 25;
	private static final int INITIALSPINNERVALUE = 0;
	private static final int OFFSETSPINNERSTEPSIZE = 1;
	private static final int MAXOFFSET = 100000;
	private static final int MIDDLEPANEL_BOX_DIM_X = 5;
	private static final int MIDDLEPANEL_BOX_DIM_Y = 10;
	private static final int BOX_DIMENSION_X = 0;
	private static final int BOX_DIMENSION_Y = 10;

	private static final int HUNDREDPERCENT = 100;

	private static final float HUNDREDPERCENT_FLOAT = 100F;

	/**
	 * Constructor for SelectionView.
	 */
	public SelectionView(final EventModel theEModel, final WindowManager windows, final JDialog owner) {
		dialog = JamaseisDialog.createDialog(owner, TextHandler.getInstance().get("SELECTION_VIEW"), true);
		dialog.setPreferredSize(new Dimension(WINDOWWIDTH, WINDOWHEIGHT));
		dialog.setResizable(false);
		eModel = theEModel;
		model = new SelectionViewModel();
		model.addObserver(this);
		selectionPanel = new SelectionSeismogramPanel(model);
		final JPanel buttonsPanel = new JPanel();
		setFilterButton = new JButton(TextHandler.getInstance().get("SET_FILTER"));
		okButton = new JButton(TextHandler.getInstance().get("OK"));
		cancelButton = new JButton(TextHandler.getInstance().get("CANCEL"));
		helpButton = new JButton(TextHandler.getInstance().get("HELP"));

		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {

				// The selection is measured against the record's complete data range; a window
				// with fewer than two samples is rejected and the dialog stays open for a new
				// selection.
				final DataRange completeDataRange = record.getCompleteDataRange();
				final DataRange selected = DataRangeUtils.createDataRange(completeDataRange,
						selectionPanel.getSelectionStartTime(), selectionPanel.getSelectionEndTime());
				if (selected.getNumSamples() < 2) {
					DialogUtils.showMessageDialog(
							null,
							"Selection must have at least 2 data points. Please make a new selection.");
				} else {
					// Only a selection that passed the sample check is written back as the
					// record's time range.
					record.setTimeRange(selectionPanel.getSelectionStartTime(), selectionPanel.getSelectionEndTime());
					// Only records opened from the stream view are added to the event model;
					// records opened any other way are updated in place.
					if (isFromStreamView) {
						eModel.addRecord(record);
					}
					dialog.setVisible(false);
					windows.showEventView();
					okButton.setEnabled(true);
				}
			}

		});
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Cancel puts back the offset saved by setEventRecord and leaves the record's time
				// range as it was.
				record.setOffset(oldOffset);
				dialog.setVisible(false);
			}
		});

		helpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final HelpWindow helpWindow = windows.getHelpWindow();
				helpWindow.showTopic(HelpTopic.SELECTIONVIEW);
			}
		});

		setFilterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				windows.showEventFilterView(dialog, record);
				selectionPanel.createImages(false); // Force the redraw of the
													// waveform because the
													// filter may have made a
													// difference
			}
		});

		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));
		buttonsPanel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());

		buttonsPanel.add(Box.createHorizontalGlue());
		buttonsPanel.add(setFilterButton);
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);

		final JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS));

		final JPanel selectionAdjustmentPanel = new JPanel();
		final JPanel selectionInsidePanel = new JPanel();
		final JLabel selectionLabel1 = new JLabel("- " + TextHandler.getInstance().get("SELECTION_VIEW1"));
		selectionLabel1.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
		final JLabel selectionLabel2 = new JLabel("- " + TextHandler.getInstance().get("SELECTION_VIEW2"));
		selectionLabel2.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
		final JLabel selectionLabel3 = new JLabel("- " + TextHandler.getInstance().get("SELECTION_VIEW3"));
		selectionLabel3.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
		final JLabel selectionLabel4 = new JLabel("- " + TextHandler.getInstance().get("SELECTION_VIEW4"));
		selectionLabel4.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
		final JLabel selectionLabel5 = new JLabel("- " + TextHandler.getInstance().get("SELECTION_VIEW5"));
		selectionLabel5.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());

		selectionAdjustmentPanel.setLayout(new BoxLayout(selectionAdjustmentPanel, BoxLayout.PAGE_AXIS));
		selectionAdjustmentPanel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
		selectionInsidePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				TextHandler.getInstance().get("SELECTION_ADJUSTMENT")));
		selectionInsidePanel.setLayout(new BoxLayout(selectionInsidePanel, BoxLayout.PAGE_AXIS));
		selectionInsidePanel.add(selectionLabel1);
		selectionInsidePanel.add(selectionLabel2);
		selectionInsidePanel.add(selectionLabel3);
		selectionInsidePanel.add(selectionLabel4);
		selectionInsidePanel.add(selectionLabel5);
		selectionAdjustmentPanel.add(selectionInsidePanel);

		final JPanel middlePanel = new JPanel();
		middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.PAGE_AXIS));

		// offset panel stuff
		final JPanel offsetPanel = new JPanel();
		offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.LINE_AXIS));
		offsetPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				TextHandler.getInstance().get("OFFSET")));
		final JPanel curserPanel = new JPanel();
		curserPanel.setLayout(new BoxLayout(curserPanel, BoxLayout.LINE_AXIS));
		curserPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				TextHandler.getInstance().get("TIME_AT_MOUSE_LOCATION_IS")));
		middlePanel.add(curserPanel);

		middlePanel.add(Box.createRigidArea(new Dimension(MIDDLEPANEL_BOX_DIM_X, MIDDLEPANEL_BOX_DIM_Y)));
		middlePanel.add(offsetPanel);
		middlePanel.add(Box.createRigidArea(new Dimension(MIDDLEPANEL_BOX_DIM_X, MIDDLEPANEL_BOX_DIM_Y)));

		// Offsets run from -100000 to 100000 in steps of one, starting at zero until
		// setEventRecord copies the record's offset in.
		spinnerModel = new SpinnerNumberModel(INITIALSPINNERVALUE, -MAXOFFSET, MAXOFFSET, OFFSETSPINNERSTEPSIZE);

		offsetSpinner = new JSpinner(spinnerModel);
		offsetSpinner.setMaximumSize(new Dimension(OFFSET_SPINNER_BOX_DIM_X, OFFSET_SPINNER_BOX_DIM_Y));

		// A value change and a loss of focus both call updateOffsetValue, which does nothing when
		// the value already matches the record, so a double trigger costs only a comparison.
		offsetSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				updateOffsetValue();
			}
		});

		offsetSpinner.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent e) {
			}

			@Override
			public void focusLost(final FocusEvent e) {
				updateOffsetValue();
			}
		});

		offsetPanel.add(Box.createRigidArea(new Dimension(OFFSET_PANEL_BOX_DIM_X, OFFSET_PANEL_BOX_DIM_Y)));
		offsetPanel.add(offsetSpinner);
		offsetPanel.add(Box.createRigidArea(new Dimension(OFFSET_PANEL_BOXTWO_DIM_X, OFFSET_PANEL_BOX_DIM_Y)));

		// curser stuff
		mouseLocationLabel = new JLabel(TextHandler.getInstance().get("NOT_AVAILABLE"));

		// The label is sized to fit its initial text only when a width could be measured; a null
		// size leaves the default size.
		final Dimension size = GuiUtilFns.getTextWidth(mouseLocationLabel, mouseLocationLabel.getText());
		if (size != null) {
			GuiUtilFns.setSize(mouseLocationLabel, size);
		}

		curserPanel.add(Box.createRigidArea(new Dimension(CURSOR_PANEL_BOX_DIM_X, CURSOR_PANEL_BOX_DIM_Y)));
		curserPanel.add(mouseLocationLabel);
		curserPanel.add(Box.createRigidArea(new Dimension(CURSOR_PANEL_BOXTWO_DIM_X, CURSOR_PANEL_BOX_DIM_Y)));

		// ZOOM PANEL STUFF
		final JPanel zoomPanel = new JPanel();
		final JPanel zoomLabelPanel = new JPanel();
		zoomLabelPanel.setLayout(new BoxLayout(zoomLabelPanel, BoxLayout.LINE_AXIS));
		zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.PAGE_AXIS));
		zoomPanel.add(zoomLabelPanel);
		zoomPanel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());

		// Hidden while the horizontal zoom is zero, since its extent then covers the whole record.
		scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		scrollBar.setVisible(false);
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(final AdjustmentEvent e) {
				scrollBarAdjustmentValueChangeListener(e);
			}
		});

		hortSlider = new JSlider(JSlider.HORIZONTAL, 0, HORIZONTAL_SLIDER_MAX, 0);
		hortSlider.setBorder(jAmaseisBorderFactory.getSmallEmptyBorder());
		hortSlider.setEnabled(true);

		final JLabel hortLabel = new JLabel(TextHandler.getInstance().get("HORIZONTAL"));
		hortLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		hortLabel.setBorder(jAmaseisBorderFactory.getSmallEmptyBorder());
		hortSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				horizontalSliderListener(e);
			}
		});

		// This 0 to 100 range is replaced in setEventRecord by one derived from the record's
		// maximum amplitude.
		vertSlider = new JSlider(JSlider.HORIZONTAL, 0, VERTICAL_SLIDER_MAX, 0);
		vertSlider.setBorder(jAmaseisBorderFactory.getSmallEmptyBorder());
		vertSlider.setValue(0);
		final JLabel vertLabel = new JLabel(TextHandler.getInstance().get("VERTICAL"));
		vertLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		vertLabel.setBorder(jAmaseisBorderFactory.getSmallEmptyBorder());
		vertSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final JSlider thisSlider = (JSlider) e.getSource();
				// The slider value is passed straight through as the vertical zoom level.
				selectionPanel.setVertZoomLevel(thisSlider.getValue());

			}
		});

		final JPanel zoomInsidePanel = new JPanel();
		zoomInsidePanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		zoomInsidePanel.setLayout(new BoxLayout(zoomInsidePanel, BoxLayout.PAGE_AXIS));
		zoomInsidePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				TextHandler.getInstance().get("ZOOM")));
		zoomInsidePanel.add(hortSlider);
		zoomInsidePanel.add(hortLabel);
		zoomInsidePanel.add(vertSlider);
		zoomInsidePanel.add(vertLabel);
		zoomPanel.add(zoomInsidePanel);

		bottomPanel.add(selectionAdjustmentPanel);
		bottomPanel.add(middlePanel);
		bottomPanel.add(zoomPanel);

		final JPanel selectionOutsidePanel = new JPanel();
		selectionOutsidePanel.setLayout(new BoxLayout(selectionOutsidePanel, BoxLayout.LINE_AXIS));
		selectionPanel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
		selectionOutsidePanel.add(selectionPanel);

		selectionOutsidePanel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());

		final JPanel overallPanel = new JPanel();
		overallPanel.setLayout(new BoxLayout(overallPanel, BoxLayout.PAGE_AXIS));
		overallPanel.add(Box.createRigidArea(new Dimension(BOX_DIMENSION_X, BOX_DIMENSION_Y)));
		overallPanel.add(selectionOutsidePanel);
		overallPanel.add(scrollBar);
		overallPanel.add(Box.createRigidArea(new Dimension(BOX_DIMENSION_X, BOX_DIMENSION_Y)));

		overallPanel.add(bottomPanel);
		buttonsPanel.add(helpButton);
		overallPanel.add(buttonsPanel);
		dialog.getContentPane().add(overallPanel);

		ContainerwideListener.create(dialog, cancelButton, null);

		dialog.pack();
	}

	/**
	 * Listener for the horizontal slider
	 * 
	 * @param myEvent
	 */
	private void horizontalSliderListener(final ChangeEvent myEvent) {
		// The scroll bar is shown only while zoomed in.
		if (hortSlider.getValue() == 0) {
			scrollBar.setVisible(false);
		} else {
			scrollBar.setVisible(true);
		}

		// Worked example with a view length of 1000: slider 40 gives 60 percent, so newExtent is
		// ceil(1000*60/100) = 600; from a full-width bar (value 0, extent 1000) the centre is 500,
		// halfWidth 300, and the window becomes 200 to 800.
		final int currPercent = HUNDREDPERCENT - hortSlider.getValue();
		// Cast to int because the scroll bar holds int values; all positions are relative to
		// viewStartTime.
		final int viewLength = (int) (viewEndTime - viewStartTime);
		final int newExtent = (int) Math.ceil((viewLength * currPercent) / HUNDREDPERCENT_FLOAT);
		final int currExtent = scrollBar.getVisibleAmount();
		// Zooming keeps the centre of the current window fixed and changes only its width.
		final int currCenterPosition = scrollBar.getValue() + (currExtent / 2);
		final int halfWidth = (int) Math.floor(newExtent / 2);
		int newLeftPosition = currCenterPosition - halfWidth;
		int newRightPosition = currCenterPosition + halfWidth;

		// A window past the left edge is pinned at 0 without moving its right end; one past the
		// right edge is shifted to end at viewLength - 1 while keeping newExtent, so centre 900
		// and extent 600 give right 999 and left 400.
		if (newLeftPosition < 0) {
			newLeftPosition = 0;
		} else if (newRightPosition >= viewLength) {
			newRightPosition = viewLength - 1;
			newLeftPosition = newRightPosition - (newExtent - 1);
		}

		scrollBar.setValues(newLeftPosition, newExtent, 0, viewLength);
		// The display range is applied directly here rather than waiting for the scroll bar's
		// adjustment listener.
		setSelectionPanel();
	}

	/**
	 * Listens to the scrollbar
	 * 
	 * @param myEvent
	 */
	private void scrollBarAdjustmentValueChangeListener(final AdjustmentEvent myEvent) {
		// Skips the redraw when the visible extent is zero, as happens after setEventRecord for a
		// record whose first and last timestamps are equal.
		if (scrollBar.getVisibleAmount() != 0) {
			setSelectionPanel();
		}

	}

	/**
	 * After getting the Event Record, updates the buttons and stuff
	 * 
	 * @param record
	 * @param isFromStreamView
	 */
	public void setEventRecord(final EventRecord record, final boolean isFromStreamView) {

		// The record is stored before the spinner is set below, so the spinner's change listener
		// finds it and, since the value equals the record's offset, does not redraw.
		this.record = record;
		selectionPanel.setRecord(record);

		hortSlider.setValue(hortSlider.getMinimum());
		vertSlider.setValue(0);

		// Saved so that Cancel can undo any offset edits made while the dialog is open.
		oldOffset = record.getOffset();
		offsetSpinner.setValue(record.getOffset());
		this.isFromStreamView = isFromStreamView;

		final DataRange completeDataRange = record.getCompleteDataRange();
		// Length of the whole record in timestamp units, cast to int for the scroll bar.
		final int recordLength = (int) (completeDataRange.getLastTimeStamp() - completeDataRange.getFirstTimeStamp());

		viewStartTime = completeDataRange.getFirstTimeStamp();
		viewEndTime = completeDataRange.getLastTimeStamp();

		final int value = 0;
		final int extent = recordLength;
		final int minValue = 0;
		final int maxValue = recordLength;
		// The scroll bar starts out showing the whole record: value 0, with extent and maximum
		// both equal to the record length.
		scrollBar.setValues(value, extent, minValue, maxValue);

		vertSlider.setValue(0);
		hortSlider.setValue(0);

		// The vertical slider range follows the record's largest amplitude, cast to int, less the
		// buffer at each end.
		final int maxAmp = (int) completeDataRange.maxAmplitude();
		vertSlider.setMinimum(-maxAmp + VERTICAL_SLIDER_BUFFER);
		vertSlider.setMaximum(maxAmp - VERTICAL_SLIDER_BUFFER);
	}

	/**
	 * Actually updates the view
	 * 
	 */
	private void setSelectionPanel() {
		final int extent = scrollBar.getVisibleAmount();
		// Example: with viewStartTime 5000, scroll value 200 and extent 600, the panel shows 5200
		// to 5800.
		final long startTime = viewStartTime + scrollBar.getValue();
		final long endTime = startTime + extent;
		selectionPanel.setDisplayRange(startTime, endTime);
	}

	/**
	 * Displays the dialog
	 * 
	 */
	public void show(final Component parent) {
		dialog.show(parent);
	}

	/**
	 * Listens to changes in the model
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(final Observable o, final Object o1) {
		// Both arguments are ignored; the label always shows the latest mouse time read from the
		// model.
		mouseLocationLabel.setText(TimeUtilFns.getTime(model.getMouseTime()));
	}

	/**
	 * Applies the spinner's offset to the record and redraws the waveform only when it differs
	 * from the current offset; setEventRecord must have run first, since this reads record.
	 */
	private void updateOffsetValue() {

		final int offset = (Integer) offsetSpinner.getValue();

		if (offset != record.getOffset()) {
			record.setOffset(offset);
			selectionPanel.createImages(false);
		}

	}

}
