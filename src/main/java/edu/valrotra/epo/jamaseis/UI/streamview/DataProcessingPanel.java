package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.filter.FilterSeismogramPanel;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.filter.ButterworthFilter;
import edu.valrotra.epo.jamaseis.filter.FilterDescriptor;
import edu.valrotra.epo.jamaseis.filter.FilterFactory;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.streamview.DataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the lower-level GUI components for providing an interface for scaling
 * and editing of waveform data.
 * 
 */
public final class DataProcessingPanel implements ActionListener {

	/**
	 * Index 4 holds "5" in the period list, so the default low-pass period is 5 seconds.
	 */
	private static final int DEFAULTCOMBOBOXINDEX = 4;
	private static final int DEFAULTMAGNIFICATION = 50;
	
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private static final long DEFAULTSEISMOGRAMLENGTH = 3600000;

	/** Maximum allowed magnitude value. */
	private static final int MAX_MAGNITUDE_VAL =
		JamaseisProperties.getPropertyInt(JamaseisProperties.Key.JAMASEIS_MAX_MAGNITUDE_VAL);

	/** Minimum allowed magnitude value. */
	private static final int MIN_MAGNITUDE_VAL = 1;

	/** Number of pixels to buffer around the edges of the panel. */
	private static final int BORDER_SIZE = 6;
	
	/**
	 * Only verify() sets this. It stays false until a check passes.
	 */
	private boolean dataIsValid;
	
	/** The data source */
	private DataSource dataSource;
	
	/** The data source index */
	private int dataSourceIndex;
	
	/** Editable filter checkbox. */
	private final JCheckBox filterCheckBox;
	
	/** Editable filter seismogram panel. */
	private final FilterSeismogramPanel filterSeisPanel;

	/** Editable magnification spinner. */
	private final JSpinner magnificationSpinner;
	
	/** Editable offset spinner. */
	private final JSpinner offsetSpinner;
	
	/** The panel containing the elements of this form interface. */
	private final JPanel overallPanel;

	/** Editable period combo box. */
	private final JComboBox<String> periodComboBox;

	/** Flag to indicate whether data processing should be automatically refreshed. */
	private boolean redrawFlag;
	
	/** Timer used to refresh the look of the data processing panel. */
	private final Timer redrawTimer = new Timer(550,this);

	/**
	 * Constructor.
	 */
	public DataProcessingPanel() {
        // With coalescing, queued ticks are dropped if a redraw takes longer than 550 ms. A zero
        // initial delay makes the first tick come right after start().
        redrawTimer.setCoalesce(true);
        redrawTimer.setInitialDelay(0);
		
        TextHandler textHandler = TextHandler.getInstance();
		
		final int NUM_CHARS = 7;
		
		overallPanel = new JPanel(new BorderLayout());

		// Instantiate user interface elements
        magnificationSpinner = new JSpinner(new SpinnerNumberModel(DEFAULTMAGNIFICATION, 1, MAX_MAGNITUDE_VAL, 1));
		filterCheckBox = new JCheckBox();
		
		// Entry i holds i + 1, so the period in seconds is always the selected index + 1. The
		// redraw, getEditedDataForm and setDataSource all rely on this.
		String[] comboBoxList = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
		periodComboBox = new JComboBox<String>(new DefaultComboBoxModel(comboBoxList));
		// The default model starts at 0, has no bounds and steps by 1.
		offsetSpinner = new JSpinner(new SpinnerNumberModel());	
		
		GuiUtilFns.setSize(magnificationSpinner, NUM_CHARS);
		GuiUtilFns.setSize(offsetSpinner, NUM_CHARS);
		
		// Set up the "restore defaults" button on the form dialog.
		JButton restoreDefaults = new JButton(textHandler.get("RESTORE_DEFAULTS"));
				
	    // Create and set up the seismogram panel.
	    filterSeisPanel = new FilterSeismogramPanel();
	    filterSeisPanel.setBorder(BorderFactory.createCompoundBorder(
		        				  BorderFactory.createEtchedBorder(),
		        				  BorderFactory.createLineBorder(Color.GRAY) ));
		
		ComponentsPanel cp = new ComponentsPanel();
		cp.setNumColumns(4);
		cp.addItemsPanel()
			.setBorder(BorderFactory.createCompoundBorder(
		        	   BorderFactory.createEmptyBorder(0,0, BORDER_SIZE, 0),
		        	   BorderFactory.createEtchedBorder()));
		cp.addLabeledComponents("AMPLITUDE_MAGNIFICATION", magnificationSpinner, "FILTER_DATA", filterCheckBox);
		cp.addLabeledComponents("OFFSET", offsetSpinner, "LOWPASS PERIOD_SECONDS", periodComboBox);
		cp.add(restoreDefaults);

		
		// Set up the main panel of this form interface.
		overallPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));
		overallPanel.add(cp.getPanel(),BorderLayout.NORTH);
		overallPanel.add(filterSeisPanel, BorderLayout.CENTER);	
		
		// Set up the necessary listeners that allow the user to edit the form interface elements.
        ChangeListener redrawChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                // Listeners only raise the flag; the rebuild happens on the next timer tick, so a
                // burst of changes costs one redraw.
                redrawFlag = true;
            }
        };
        magnificationSpinner.addChangeListener(redrawChangeListener);
        filterCheckBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt) {
                // The period only matters while filtering is on.
                periodComboBox.setEnabled(filterCheckBox.isSelected());
                redrawFlag = true;
            }
        });
        periodComboBox.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent evt) {
				redrawFlag = true;
			}
		});
        offsetSpinner.addChangeListener(redrawChangeListener);
        restoreDefaults.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt) {
                restoreDefaltValues();
                redrawFlag = true;
            }
        });
	}
	
	@Override
	/**
	 * Redraws this class based upon the redraw flag.
	 */
	public void actionPerformed(ActionEvent evt) {
		
		if (!redrawFlag) return;
		// The flag is cleared before the work, so a change made during this redraw is picked up on
		// the next tick.
		redrawFlag = false;

		// Only do work if there is data
		DataSource dataSource = this.dataSource;
		if (dataSource == null) return;

		// Get current time and from an hour ago
		long currTime = System.currentTimeMillis();
		// The preview always covers the hour ending at the current time.
		long startTime = currTime - DEFAULTSEISMOGRAMLENGTH;

		FilterDescriptor filter;
		
		if (filterCheckBox.isSelected()) {
			
			int period = periodComboBox.getSelectedIndex() + 1;

			filter = FilterFactory.makeLowPassFilter(period);
			
		} else {
			
			filter = FilterFactory.getNoneFilter();
		}
	
		SpinnerNumberModel magNumModel = (SpinnerNumberModel) magnificationSpinner.getModel();		
		int magValue = magNumModel.getNumber().intValue();	

		SpinnerNumberModel offsetNumModel = (SpinnerNumberModel) offsetSpinner.getModel();		
		int offsetValue = offsetNumModel.getNumber().intValue();	
		
		// The mean-offset setting is not editable here; it is copied from the source's current
		// form.
		DataForm form = new DataForm(offsetValue, filter, magValue, dataSource.getDataForm().isMeanOffsetActive());
		DataRange processedData = dataSource.getProcessedRange(startTime, currTime, form);

		EventRecord editedData = new EventRecord(dataSource.getSourceProperties(), processedData, startTime, currTime);
		
		// Update the seismogram panel with the edited data.
		filterSeisPanel.setEventRecord(editedData);
		filterSeisPanel.makeImage();
		filterSeisPanel.setVisible(true);
		
		JPanel p = getPanel();
		p.validate();
		p.repaint();
	}
	
	/**
	 * Displays an error window dialog.
	 * @param error The error string.
	 */
	private void displayErrorPane(String error) {
		DialogUtils.showMessageDialog(getPanel(), error);
	}

	/**
	 * Gets the edited data form.  If the filter, magnification or offset changed, this
	 * method will return the updated values.
	 * @return The edited data form, or null if there is no data source
	 */
	public DataForm getEditedDataForm() {
		
		// Without a data source there is nothing to return.
		DataSource dataSource = this.dataSource;
		if (dataSource == null) return null;
		
		FilterDescriptor newLowPassFilter;
		
		if (filterCheckBox.isSelected()) 
		{
			int newPeriod = periodComboBox.getSelectedIndex() + 1;
			
			newLowPassFilter = FilterFactory.makeLowPassFilter(newPeriod);
		} 
		else
		{
			newLowPassFilter = FilterFactory.getNoneFilter();
		}

		// This builds the same form as the preview redraw, so the saved result matches what the
		// preview showed.
		SpinnerNumberModel magNumModel = (SpinnerNumberModel) magnificationSpinner
				.getModel();
		
		int newMagnitudeValue = magNumModel.getNumber().intValue();

		SpinnerNumberModel offsetNumModel = (SpinnerNumberModel) offsetSpinner
				.getModel();

		int newOffsetValue = offsetNumModel.getNumber().intValue();

		return new DataForm(newOffsetValue, newLowPassFilter, newMagnitudeValue, dataSource.getDataForm().isMeanOffsetActive());
	}

	/**
	 * Gets the form panel.
	 * @return The panel
	 */
	public JPanel getPanel() {
		return overallPanel;
	}

	/**
	 * Indicates whether the data in the form dialog are considered valid or not. 
	 * @return Returns data validity
	 */
	public boolean isDataValid() {
		return dataIsValid;
	}

	/**
	 * Restores the default values to the elements in the form.
	 */
	public void restoreDefaltValues() {
		// Each call fires the control listeners, which schedule a redraw. Nothing is saved to the
		// source options here.
		magnificationSpinner.setValue(DEFAULTMAGNIFICATION);
		offsetSpinner.setValue(0);
		filterCheckBox.setSelected(false);
		periodComboBox.setSelectedIndex(DEFAULTCOMBOBOXINDEX);
	}

	/**
	 * Saves the state of the DataForm in the panel components.
	 */
	public void saveDataForm() {
		DataForm dataForm = getEditedDataForm();
		
		if (dataForm == null) return;
		
		JamaseisSourceOptions sourceOptions = JamaseisSourceOptions.getInstance();
		
		// The form is stored first, then changes are registered, so the registered state includes
		// this form.
		sourceOptions.setDataForm(dataSourceIndex, dataForm);
		sourceOptions.registerFormChanges();
	}

	/**
	 * Sets the data source.
	 * @param dataSourceIndex Index of the data source
	 * @param dataSource	The specified data source
	 */
	public void setDataSource(int dataSourceIndex, DataSource dataSource) {

		this.dataSource = dataSource;
		this.dataSourceIndex = dataSourceIndex;
		
		if (dataSource == null) {
			// With no source the redraw would return early anyway; stopping avoids idle ticks.
			if (redrawTimer.isRunning()) redrawTimer.stop();
			return;
		}

		FilterDescriptor filterDescriptor = dataSource.getDataForm().getFilterDescriptor();

		// Configure and set all of the dialog's information in this interface.
		int magnification = dataSource.getDataForm().getMagnification();
		magnificationSpinner.setValue(magnification);
		
		offsetSpinner.setValue(dataSource.getDataForm().getOffset());
		
		if (filterDescriptor instanceof ButterworthFilter)
        {
            filterCheckBox.setSelected(true);
            // The cutoff period is truncated to a list index; for example, 5.0 s gives index 4
            // ("5"), and 5.7 s gives index 4 as well.
            int selectedIndex = (int)(filterDescriptor.getHighCutoffPeriod()-1.0);
            periodComboBox.setSelectedIndex(selectedIndex);// subtract 1 for array indices
            periodComboBox.setEnabled(true);
        }
		else
		{
			filterCheckBox.setSelected(false);
			periodComboBox.setSelectedIndex(DEFAULTCOMBOBOXINDEX);
            periodComboBox.setEnabled(false);
		}
		
		// This forces a redraw on the next tick so the preview shows the new source. The timer is
		// started only if it is stopped.
		redrawFlag = true;
		if (!redrawTimer.isRunning()) {
			redrawTimer.start();
		}
	}

	/**
	 * Attempts to validate the data on this dialog form.  If there is a validity
	 * issue, it will be displayed.
	 */
	public void verify() {
		// The flag is reset first, so a failed check leaves isDataValid() false.
		dataIsValid = false;
		
		// Get the spinner value.
		SpinnerNumberModel magNumModel = (SpinnerNumberModel) magnificationSpinner.getModel();

		int newMagnitudeValue = magNumModel.getNumber().intValue();

		// Test if the size is within boundaries.
		if (newMagnitudeValue < MIN_MAGNITUDE_VAL || newMagnitudeValue > MAX_MAGNITUDE_VAL)
			displayErrorPane("Magnitude must be between " + MIN_MAGNITUDE_VAL
					+ " and " + MAX_MAGNITUDE_VAL + " inclusively.");
		else
			dataIsValid = true;
		
	}
	
}
