/*
 * Builds a modal dialog in which the user edits the travel-time settings of an event record:
 * whether distance curves are drawn, which wave phases are shown, the source depth, zoom, degree
 * span and filter. setEventRecord copies the given record, and the check boxes and depth combo box
 * edit only that copy. The view observes the copy so that filter changes refresh the label. OK
 * writes the copy's computations, filter and a panel snapshot back onto the original; Cancel or
 * hiding the dialog throws the copy away. The sliders drive the shared TravelTimePanel directly
 * rather than the record, and setEventRecord must be called before show so the listeners have a
 * record to edit.
 */
package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.MouseLocationDisplay;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.globe.GlobePanel;
import edu.valrotra.epo.jamaseis.UI.globe.GlobeUtils;
import edu.valrotra.epo.jamaseis.UI.help.HelpWindow;
import edu.valrotra.epo.jamaseis.UI.jAmaseisBorderFactory;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.help.HelpTopic;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * the user can compute and view the travel times for an event!
 */

public final class TravelTimeView implements ChangeListener, Observer,
        TravelTimeConst {

    private static final double GLOBE_SIZE_SCALE = 3.0;
    /**
     * Fixed preferred dialog size in pixels; the dialog is made non-resizable, so pack keeps this
     * size.
     */
    private static final int WINDOW_WIDTH = 975;
    private static final int WINDOW_HEIGHT = 720;

    /**
     * Wraps one slider in a panel with a lowered-bevel titled border, centering the slider on both
     * axes.
     */
    private static JPanel makeSliderPanel(String title, JSlider slider) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLoweredBevelBorder(), title));
        slider.setAlignmentX(0.5f);
        slider.setAlignmentY(0.5f);
        panel.add(slider);
        return panel;
    }

    /**
     * Sets the slider only when its value differs, so re-syncing a slider to a value it already
     * holds triggers no stateChanged call.
     */
    public static void setValue(JSlider slider, int value) {
        if (slider.getValue() != value) {
            slider.setValue(value);
        }
    }

    /**
     * Working copy that the controls edit, made in setEventRecord; null when no event is loaded,
     * so every listener checks for null and does nothing then.
     */
    private EventRecord _record;
    /**
     * The caller's record, changed only when OK is pressed.
     */
    private EventRecord _orgRecord;
    private final JamaseisDialog dialog;
    private final GlobePanel globePanel;
    private final JCheckBox displayCurves;
    private final JComboBox<WaveDepth> depthChoices;
    private final JLabel depthLabel;
    private final JCheckBox pWave;
    private final JCheckBox sWave;
    private final JCheckBox pPWave;
    private final JCheckBox surfaceWave;
    private final JCheckBox ssWave;
    private final JCheckBox ppWave;
    private final TravelTimePanel ttPanel;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JSlider zoomSlider;
    private final JSlider numDegreesSlider;
    private final JLabel filterLabel;
    /**
     * A leading space plus the localized word for degrees, appended to the degree slider's value,
     * e.g. 90 becomes "90 " followed by that word.
     */
    private final String toolTipSuffixText;
    private final MouseLocationDisplay mouseLocationDisplay;

    public TravelTimeView(final WindowManager windows, JDialog parent) {
        // The final true makes the dialog modal, so show blocks until OK, Cancel or close hides
        // it.
        dialog = JamaseisDialog.createDialog(parent, null, true);
        toolTipSuffixText = " " + TextHandler.getInstance().get("DEGREES");
        filterLabel = new JLabel(TextHandler.getInstance().get("NONE"));

        dialog.setTitle(TextHandler.getInstance().get("TRAVEL_TIME_COMPUTATION"));
        dialog.setResizable(false);
        dialog.setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
        mouseLocationDisplay = new MouseLocationDisplay();
        ttPanel = TravelTimePanel.makeTravelTimePanel(mouseLocationDisplay);
        globePanel = GlobeUtils.createGlobePanel();
        displayCurves = new JCheckBox(TextHandler.getInstance().get("DISPLAY_CURVES"));
        depthChoices = new JComboBox<WaveDepth>(WaveDepth.values());
        pWave = new JCheckBox(TextHandler.getInstance().get("P_WAVE"));
        sWave = new JCheckBox(TextHandler.getInstance().get("S_WAVE"));
        pPWave = new JCheckBox(TextHandler.getInstance().get("_PP_WAVE"));
        surfaceWave = new JCheckBox(TextHandler.getInstance().get("SURFACE_WAVES"));
        ssWave = new JCheckBox(TextHandler.getInstance().get("SS_WAVE"));
        ppWave = new JCheckBox(TextHandler.getInstance().get("PP_WAVE"));
        depthLabel = new JLabel(TextHandler.getInstance().get("DEPTH") + ": ");
        // Zoom is a percentage from 100 to 200 and starts at 100.
        zoomSlider = new JSlider(JSlider.HORIZONTAL, 100, 200, 100);
        // Number of degrees shown on the travel-time axis, from 5 to 180, starting at the full
        // 180.
        numDegreesSlider = new JSlider(JSlider.HORIZONTAL, 5, 180, 180);
/* build the layout
 */
        JPanel overallPanel = new JPanel();

        JPanel leftPanel = new JPanel();
        JPanel wavesBoxPanel = new JPanel();

        /** 1. the wave check boxes: top box */
        wavesBoxPanel.setLayout(new BoxLayout(wavesBoxPanel, BoxLayout.PAGE_AXIS));
        wavesBoxPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLoweredBevelBorder(), TextHandler.getInstance().get("TRAVEL_TIME_CURVES")));

        JPanel topBox = new JPanel();
        topBox.add(displayCurves);

        /** 2. the wave check boxes: middle box */
        JPanel middleBox = new JPanel();
        // Two-column grid: column 0 holds P, S, pP and, on row 3, the surface-wave box; column 1
        // holds SS and PP on rows 0 and 1.
        middleBox.setLayout(new GridBagLayout());
        GridBagConstraints mpc = new GridBagConstraints(); // point to constraints

        int startGridX = 0; // col
        int startGridY = 0; // row
        mpc.weightx = 0.0;
        mpc.weighty = 0.0;
        mpc.gridx = startGridX;
        mpc.gridy = startGridY;
        mpc.anchor = GridBagConstraints.LINE_START;
        middleBox.add(pWave, mpc);
        startGridY++;
        mpc.gridx = startGridX;
        mpc.gridy = startGridY;
        middleBox.add(sWave, mpc);
        startGridY++;
        mpc.gridx = startGridX;
        mpc.gridy = startGridY;
        middleBox.add(pPWave, mpc);
        // The surface-wave box spans both columns on row 3 so its longer label can extend under
        // column 1; gridwidth is set back to 1 before column 1 is filled.
        mpc.gridwidth = 2;
        startGridY++;
        mpc.gridx = startGridX;
        mpc.gridy = startGridY;
        middleBox.add(surfaceWave, mpc);

        startGridX = 1;
        startGridY = 0;
        mpc.gridwidth = 1;
        mpc.gridx = startGridX;
        mpc.gridy = startGridY;
        middleBox.add(ssWave, mpc);
        startGridY++;
        mpc.gridx = startGridX;
        mpc.gridy = startGridY;
        middleBox.add(ppWave, mpc);



        /**
         * the wave check boxes: bottom box
         */
        JPanel bottomBox = new JPanel();
        bottomBox.setLayout(new GridBagLayout());

        GridBagConstraints bbc = new GridBagConstraints(); // point to constraints

        bbc.gridx = 0;
        bbc.gridy = 0;
        bbc.anchor = GridBagConstraints.LINE_END;
        bottomBox.add(depthLabel, bbc);

        bbc.gridx = 1;
        bbc.gridy = 0;
        bbc.anchor = GridBagConstraints.LINE_START;
        bottomBox.add(depthChoices, bbc);

        /** Listeners */
        depthChoices.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                EventRecord record = _record;
                if (record == null) return;
                record.setTheDepth((WaveDepth) depthChoices.getSelectedItem());
            }
        });
        // Selecting the box enables the wave and depth controls, shows distance information on the
        // panel and marks the copy's distance as computed, which later makes OK store a panel
        // image; clearing it only disables the controls and hides the information.
        displayCurves.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (displayCurves.isSelected()) {
                    pWave.setEnabled(true);
                    sWave.setEnabled(true);
                    pPWave.setEnabled(true);
                    surfaceWave.setEnabled(true);
                    ppWave.setEnabled(true);
                    ssWave.setEnabled(true);
                    depthChoices.setEnabled(true);
                    depthLabel.setEnabled(true);
                    ttPanel.displayDistanceInfo(true);
                    EventRecord record = _record;
                    if (record != null) record.setDistanceComputed(true);
                } else {
                    pWave.setEnabled(false);
                    sWave.setEnabled(false);
                    pPWave.setEnabled(false);
                    surfaceWave.setEnabled(false);
                    ppWave.setEnabled(false);
                    ssWave.setEnabled(false);
                    depthChoices.setEnabled(false);
                    depthLabel.setEnabled(false);
                    ttPanel.displayDistanceInfo(false);
                }
                dialog.repaint();
            }
        });
        // Each wave box switches its WaveType flag on the working copy; pP maps to LITTLEPPWAVE
        // and the surface-wave box to LOVEWAVES.
        pWave.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                EventRecord record = _record;
                if (record == null) return;
                record.setWave(WaveType.PWAVE, pWave.isSelected());
            }
        });
        sWave.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                EventRecord record = _record;
                if (record == null) return;
                record.setWave(WaveType.SWAVE, sWave.isSelected());
            }
        });
        ppWave.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                EventRecord record = _record;
                if (record == null) return;
                record.setWave(WaveType.PPWAVE, ppWave.isSelected());
            }
        });
        ssWave.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                EventRecord record = _record;
                if (record == null) return;
                record.setWave(WaveType.SSWAVE, ssWave.isSelected());
            }
        });
        surfaceWave.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                EventRecord record = _record;
                if (record == null) return;
                record.setWave(WaveType.LOVEWAVES, surfaceWave.isSelected());
            }
        });
        pPWave.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                EventRecord record = _record;
                if (record == null) return;
                record.setWave(WaveType.LITTLEPPWAVE, pPWave.isSelected());
            }
        });
        wavesBoxPanel.add(topBox);
        wavesBoxPanel.add(middleBox);
        wavesBoxPanel.add(bottomBox);

        // zoom panel
        JPanel zoomPanel = makeSliderPanel(TextHandler.getInstance().get("ZOOM"), zoomSlider);
        zoomSlider.addChangeListener(this);

        // numdegrees panel
        JPanel numDegreePanel = makeSliderPanel(TextHandler.getInstance().get("NUMBER_OF_DEGREES"), numDegreesSlider);
        numDegreesSlider.addChangeListener(this);

        /* filter panel */
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.PAGE_AXIS));
        filterPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLoweredBevelBorder(), TextHandler.getInstance().get("FILTER")));
        // At construction no record is loaded yet, so this shows the localized none text;
        // setEventRecord and update refresh it later.
        EventRecord record = _record;
        if (record != null) {
            filterLabel.setText(record.getFilter().toString());
        } else {
            filterLabel.setText(TextHandler.getInstance().get("NONE"));
        }
        JButton setButton = new JButton(TextHandler.getInstance().get("SET"));
        // Opens the filter editor on the working copy; the resulting filter change comes back to
        // this view through update.
        setButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                EventRecord record = _record;
                if (record == null) return;
                windows.showEventFilterView(dialog, record);
            }
        });
        filterLabel.setAlignmentX(0.5f);
        filterLabel.setAlignmentY(0.0f);
        setButton.setAlignmentX(0.5f);
        setButton.setAlignmentY(0.5f);
        filterPanel.add(filterLabel);
        filterPanel.add(setButton);

        // build the left panel with GridBagLayout: globe, wave panel, zoom, numDegrees and filter
        leftPanel.setLayout(new GridBagLayout());
        GridBagConstraints lpc = new GridBagConstraints(); // point to constraints
        lpc.gridx = 0;
        lpc.gridy = 0;
        // The globe panel may be null, in which case grid row 0 stays empty and the other panels
        // still start at row 1.
        if (globePanel != null) { // set up globe panel
            final int globeSize = 240;
            final Dimension globeDim = new Dimension(globeSize, globeSize);
            globePanel.getComponent().setPreferredSize(globeDim); // the globe's preferred "size"
            globePanel.getComponent().setMinimumSize(globeDim);
            globePanel.getComponent().setMaximumSize(globeDim);
            lpc.weighty = 0.0; // keeps its fixed height

            // lpc is reused for every later row, so this horizontal fill also stretches the wave,
            // zoom, degree and filter panels; without a globe they keep the default no-fill.
            lpc.fill = GridBagConstraints.HORIZONTAL;
            leftPanel.add(globePanel.getComponent(), lpc);
        }
        lpc.gridy++;
        leftPanel.add(wavesBoxPanel, lpc);
        lpc.gridy++;
        leftPanel.add(zoomPanel, lpc);
        lpc.gridy++;
        leftPanel.add(numDegreePanel, lpc);
        lpc.gridy++;
        leftPanel.add(filterPanel, lpc);

        lpc.gridy++;
        // An empty filler row takes all spare height, keeping the panels above packed at the top
        // of the column.
        lpc.weighty = 1.0; // lets it grow if space available
        leftPanel.add(new JPanel(), lpc);

        JPanel rightPanel = new JPanel();
// buttons panel
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));
        buttonsPanel.setBorder(jAmaseisBorderFactory.getSmallEmptyBorder());
        buttonsPanel.add(mouseLocationDisplay.getComponent());
        buttonsPanel.add(Box.createHorizontalGlue());
        okButton = new JButton(TextHandler.getInstance().get("OK"));
        cancelButton = new JButton(TextHandler.getInstance().get("CANCEL"));
        final JButton helpButton = new JButton(TextHandler.getInstance().get("HELP"));

        // add listeners
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                EventRecord record = _record;
                EventRecord orgRecord = _orgRecord;
                if (record != null && orgRecord != null) {
                    orgRecord.replaceComputations(record);
                    orgRecord.setFilter(record.getFilter());
                    BufferedImage image = null;
                    if (orgRecord.isDistanceComputed()) {
                        image = GuiUtilFns.createImage(ttPanel.getComponent());
                    }
                    orgRecord.setImage(EventRecord.ImageType.TRAVEL_TIME, image);
                }
                clearEventRecord();
                dialog.setVisible(false);
            }
        });


        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clearEventRecord();
                dialog.setVisible(false);
            }
        });

        helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                HelpWindow helpWindow = windows.getHelpWindow();
                helpWindow.showTopic(HelpTopic.TRAVELTIMEVIEW);
            }
        });

        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(helpButton);


// the bar on the top with instructions for the user
        JPanel instructionsPanel = new JPanel();
        instructionsPanel.setLayout(new BoxLayout(instructionsPanel, BoxLayout.PAGE_AXIS));
        JLabel firstLine = new JLabel("  - " + TextHandler.getInstance().get("TRAVEL_TIME_INST1"));
        JLabel secondLine = new JLabel("  - " + TextHandler.getInstance().get("TRAVEL_TIME_INST2"));
        JLabel thirdLine = new JLabel("  - " + TextHandler.getInstance().get("TRAVEL_TIME_INST3"));

        instructionsPanel.add(firstLine);
        instructionsPanel.add(secondLine);
        instructionsPanel.add(thirdLine);
        instructionsPanel.setBorder(BorderFactory.createCompoundBorder(jAmaseisBorderFactory.getSmallEmptyBorder(), BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), TextHandler.getInstance().get("INSTRUCTIONS"))));

// right panel
        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(instructionsPanel, BorderLayout.NORTH);
        rightPanel.add(ttPanel.getComponent(), BorderLayout.CENTER);
        rightPanel.add(buttonsPanel, BorderLayout.SOUTH);


        overallPanel.setLayout(new BorderLayout());
        overallPanel.add(leftPanel, BorderLayout.WEST);
        overallPanel.add(rightPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(overallPanel);
        dialog.pack();

        ContainerwideListener.create(dialog, cancelButton, okButton);
        // Clears the records however the dialog is hidden, including the window's close control;
        // after OK or Cancel this second call finds _record already null and only sets the fields
        // to null again.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                clearEventRecord();
            }
        });
    }

    /**
     * Detaches every observer from the copy, this view included, so a discarded copy no longer
     * calls update. Setting both fields to null makes later control events return early.
     */
    private void clearEventRecord() {
        if (_record != null) _record.deleteObservers();
        _record = null;
        _orgRecord = null;
    }

    /**
     * Loads a record for editing by copying it, so the caller's record stays unchanged until OK.
     * _record must be assigned before the controls are set, because setSelected and
     * setSelectedItem fire item listeners that write straight back into the copy. The globe is
     * cleared first, so it shows only this record's station, and only when the display-globe
     * option is on.
     */
    public void setEventRecord(EventRecord theRecord) {
        this._record = new EventRecord(theRecord);
        this._orgRecord = theRecord;
        _record.addObserver(this);
        if (_record.getFilter() != null) {
            filterLabel.setText(_record.getFilter().toString());
        } else {
            filterLabel.setText(TextHandler.getInstance().get("NONE"));
        }

        if (globePanel != null) {
            globePanel.removeAllStations();
            if (JamaseisOptions.getInstance().isDisplayGlobe()) {
                globePanel.getComponent().setVisible(true);
                globePanel.addStation(_record);
            } else {
                globePanel.getComponent().setVisible(false);
            }
        }
        ttPanel.setRecord(_record);
        // setSelected fires the listener only when the check state actually changes, so the
        // explicit enable or disable block below is still needed to match the controls to the
        // record in every case.
        displayCurves.setSelected(_record.isDistanceComputed());
        depthChoices.setSelectedItem(_record.getTheDepth());

        if (!_record.isDistanceComputed()) {
            pWave.setEnabled(false);
            sWave.setEnabled(false);
            pPWave.setEnabled(false);
            surfaceWave.setEnabled(false);
            ppWave.setEnabled(false);
            ssWave.setEnabled(false);
            depthChoices.setEnabled(false);
            depthLabel.setEnabled(false);
            ttPanel.displayDistanceInfo(false);

        } else {
            pWave.setEnabled(true);
            sWave.setEnabled(true);
            pPWave.setEnabled(true);
            surfaceWave.setEnabled(true);
            ppWave.setEnabled(true);
            ssWave.setEnabled(true);
            depthChoices.setEnabled(true);
            depthLabel.setEnabled(true);
            ttPanel.displayDistanceInfo(true);
        }

        // Each wave box mirrors its WaveType flag; its listener writes the same value back into
        // the copy.
        pWave.setSelected(_record.isWaveOn(WaveType.PWAVE));
        sWave.setSelected(_record.isWaveOn(WaveType.SWAVE));
        pPWave.setSelected(_record.isWaveOn(WaveType.LITTLEPPWAVE));
        surfaceWave.setSelected(_record.isWaveOn(WaveType.LOVEWAVES));
        ppWave.setSelected(_record.isWaveOn(WaveType.PPWAVE));
        ssWave.setSelected(_record.isWaveOn(WaveType.SSWAVE));

        // The sliders take their values from the panel, whose zoom and degree settings carry over
        // from one record to the next because the same panel is reused.
        setValue(zoomSlider, ttPanel.getZoom());
        updateToolTipText(zoomSlider);
        setValue(numDegreesSlider, ttPanel.getNumDegrees());
        updateToolTipText(numDegreesSlider);
    }

    public void show(Component parent) {
        dialog.show(parent);
    }

    /* Listen to the sliders */
    public void stateChanged(ChangeEvent e) {

        Object source = e.getSource();
        if (source == zoomSlider) {
            int value = zoomSlider.getValue();
            if (value != ttPanel.getZoom()) {
                ttPanel.setZoom(value);
                updateToolTipText(zoomSlider);
            }
        } else if (source == numDegreesSlider) {
            int value = numDegreesSlider.getValue();
            if (value != ttPanel.getNumDegrees()) {
                ttPanel.setNumDegrees(value);
                updateToolTipText(numDegreesSlider);
            }
        }
    }

    /* update the filter if it changes */
    public void update(Observable o, Object arg) {
        EventRecord record = _record;
        if (record == null) return;
        if (o instanceof EventRecord && arg.equals(EventRecord.ChangeType.DATAFORM)) {
            if (record.getFilter() == null) {
                filterLabel.setText("None");
            } else {
                filterLabel.setText(record.getFilter().toString());
            }
        }
    }

    /**
     * Builds a slider's tooltip from its current value: zoom 150 gives "150%", and degrees 90
     * gives "90" plus the localized degree suffix.
     */
    private void updateToolTipText(JSlider slider) {
        int value = slider.getValue();
        if (slider == zoomSlider) {
            zoomSlider.setToolTipText(value + "%");
        } else if (slider == numDegreesSlider) {
            numDegreesSlider.setToolTipText(value + toolTipSuffixText);
        }
    }
}
