/*
 * Builds a dialog that draws a multi-line seismogram image from a chosen data source, shows it in
 * a preview and saves it to an image file. The constructor lays out the source, start-date,
 * back/forward, minutes-per-line, number-of-lines and magnification controls beside the preview.
 * setInitialValues fills these controls before initActionListeners attaches any listener, so the
 * setup itself triggers no preview. Every later change goes through getParameters, which reads the
 * controls into one ImageParameters bundle. That bundle feeds both the preview and, when OK is
 * pressed, createImageFile.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.DateChooser;
import edu.valrotra.epo.jamaseis.UI.DateEditor;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.common.IStaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.DisplayOptions;
import edu.valrotra.epo.jamaseis.streamview.DmcSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.RemoteSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.Logger;

public final class SaveScreenShotDialog extends BaseDialog implements TimeConstants {
	/**
	 * Values gathered in one pass by getParameters, so the preview and the saved image draw from
	 * the same size, display options, data range and start time.
	 */
	private static class ImageParameters {
		private Dimension dimension;
		private DataRange dataRange;
		private DisplayOptions displayOps;
		private float maxValue;
		private IStaChaNetLoc scnl;
		private long startTime;
	}

	private static final Logger logger = JamaseisLog.getLogger(SaveScreenShotDialog.class);

	/**
	 * Upper limit for the validated magnification field; setInitialValues and
	 * sourcesBoxActionPerformed clamp to the same limits using the literals 500 and 1.
	 */
	private static final int MAXMAGNITUDE = 500;

	private static final int MINMAGNITUDE = 1;

	private static final long serialVersionUID = 1L;

	/**
	 * Shows a SaveScreenShotDialog
	 *
	 * @param parent Parent GUI component
	 */
	public static void show(Component parent, StreamModel streamModel) {
		SaveScreenShotDialog dialog = new SaveScreenShotDialog(parent, streamModel);
		dialog.setVisible(true);
	}

	private final JButton backButton;

	private final DateEditor dateEditor;

	private final ScreenshotFilenamePanel filenamePanel;

	private final JButton forwardButton;

	private final JTextField magnificationField;

	/**
	 * Localized unit words chosen by setButtonLabels, with the singular form used for a one-minute
	 * step.
	 */
	private final String minutesText;
	private final String minuteText;

	private final JComboBox<String> numLinesBox;

	private final ScreenshotParametersPanel paramPanel;

	private final PreviewPanel preview;

	private final StreamModel sModel;

	private final JComboBox<String> sourcesBox;

	/**
	 * The stream model's first displayed time when the dialog opened. It seeds the date editor and
	 * the file name, and the start date returns to it whenever minutes-per-line changes.
	 */
	private final long startTime;

	private final JComboBox<String> timePerLineBox;

	private final JButton updateButton;

	/**
	 * Constructor
	 *
	 * @param parent Parent GUI component
	 */
	private SaveScreenShotDialog(Component parent, StreamModel sModel) {
		super(parent);
		ComponentsPanel componentsPanel = getComponentsPanel();
		setTitle(TextHandler.getInstance().get("SAVE_SEISMOGRAM_IMAGE"));
		minuteText = TextHandler.getInstance().get("MINUTE");
		minutesText = TextHandler.getInstance().get("MINUTES");

		this.sModel = sModel;
		startTime = sModel.getFirstTimeDisplayed();

		sourcesBox = new JComboBox<>();
		GuiUtilFns.setTextWidth(sourcesBox, 23);
		// The combo entries are parsed with Integer.parseInt by getParameters and the listeners,
		// so each entry must stay a plain integer string.
		numLinesBox = new JComboBox<>(new DefaultComboBoxModel(new String[] { "1", "2", "4", "8", "12", "24" }));
		timePerLineBox = new JComboBox<>(new DefaultComboBoxModel(new String[] { "1", "5", "30", "60" }));

		dateEditor = new DateEditor(DateEditor.getFieldsDate());
		DateChooser dateChooser = new DateChooser("START_DATE", null, dateEditor);

		backButton = new JButton();
		forwardButton = new JButton();
		updateButton = new JButton();
		magnificationField = createTextField(MINMAGNITUDE, MAXMAGNITUDE, "INVALID_MAGNIFICATION");

		updateButton.setText(TextHandler.getInstance().get("UPDATE_PREVIEW"));

		ComponentsPanel topComponentsPanel = new ComponentsPanel();
		ScreenshotParametersPanel.setBorder(topComponentsPanel.getPanel());

		JPanel sourcePanel = new JPanel();
		sourcePanel.add(topComponentsPanel.getLabelForComponent("DATA_SOURCE", sourcesBox));
		sourcePanel.add(sourcesBox);
		topComponentsPanel.add(sourcePanel);

		topComponentsPanel.add(dateChooser.getDisplayComponent());
		topComponentsPanel.add(backButton, forwardButton);
		topComponentsPanel.addLabeledComponents("MINUTES_PER_LINE", timePerLineBox);
		topComponentsPanel.addLabeledComponents("NUMBER_OF_LINES", numLinesBox);
		topComponentsPanel.addLabeledComponents("MAGNIFICATION", magnificationField);
		topComponentsPanel.add(updateButton);

		paramPanel = new ScreenshotParametersPanel(topComponentsPanel, getValidatedTextComponents());

		preview = new PreviewPanel();
		JPanel imagePreviewPanel = new JPanel();
		imagePreviewPanel.add(preview);
		Dimension size = new Dimension(461, 344);
		preview.setPreferredSize(size);
		imagePreviewPanel.setBorder(
				BorderFactory.createTitledBorder(null, TextHandler.getInstance().get("IMAGE_PREVIEW"), 2, 0));

		// The controls column gets RELATIVE width and no weight, while the preview gets REMAINDER
		// and weight 1, so any extra space on resize goes to the preview.
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel itemsPanel = componentsPanel.getItemsPanel();
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		itemsPanel.add(topComponentsPanel.getPanel(), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1;
		constraints.weighty = 1;
		itemsPanel.add(imagePreviewPanel, constraints);

		ScreenshotFilenamePanel.addItemsPanel(componentsPanel);
		filenamePanel = new ScreenshotFilenamePanel(this, getValidatedTextComponents());
		// The file name is set only here, so moving the start date later leaves the default name
		// based on the opening time.
		filenamePanel.setFileName(new Date(startTime));

		// Values are set before any listener exists, so adding combo items and selecting defaults
		// fires nothing; the preview is drawn once at the end, after pack.
		setInitialValues();
		initActionListeners();
		pack();

		generatePreviewImage();
	}

	/**
	 * Returns null on success, which the OK listener treats as done, or error text. Invalid
	 * parameters and a null rendered image are reported as text rather than thrown, and a write
	 * failure comes back as the result of GuiUtilFns.writeImage.
	 */
	private String createImageFile() throws Exception {
		String error;
		ImageParameters params = getParameters();

		if (params != null) {
			BufferedImage image = preview.computeFinalImage(params.dimension, params.displayOps, params.startTime,
					params.dataRange, params.maxValue, getDataSourceName());
			if (image == null) {
				error = "could not create image";
			} else {
				File saveFile = filenamePanel.getSaveFile(params.scnl);
				error = GuiUtilFns.writeImage(image, saveFile, this, null);
			}
		} else {
			error = "invalid parameters";
		}
		return error;
	}

	/**
	 * When parameters are invalid, setParameters is not called, so the previous preview stays on
	 * screen; exceptions are logged rather than rethrown, so a listener calling this never fails.
	 */
	private void generatePreviewImage() {
		try {
			ImageParameters params = getParameters();

			if (params != null) {
				preview.setParameters(params.dimension, params.displayOps, params.startTime, params.dataRange,
						params.maxValue);
			}
		} catch (Exception ex) {
			logger.warn("generatePreviewImage error: {}", ex.getMessage());
		}
	}

	/**
	 * The combo box position is passed straight to the stream model as a source index, so the
	 * entry order built in setInitialValues must match the model's sources. No selection gives
	 * null.
	 */
	private DataSource getDataSource() {
		int selectedIndex = sourcesBox.getSelectedIndex();
		if (selectedIndex < 0) {
			return null;
		}
		return sModel.getDataSource(selectedIndex);
	}

	private String getDataSourceName() {
		DataSource dataSource = getDataSource();

		if (dataSource != null) {
			return dataSource.getUniqueId();
		}
		return null;
	}

	/**
	 * Returns null if validation fails, no source is selected, or the start time comes back as -1.
	 */
	private ImageParameters getParameters() {
		if (!isDataValid()) {
			return null;
		}

		DataSource theSource = getDataSource();
		if (theSource == null) {
			return null;
		}
		long time = getStartTime();
		if (time == -1) {
			return null;
		}

		ImageParameters params = new ImageParameters();
		params.scnl = theSource.getSourceProperties();
		params.startTime = time;
		params.dimension = new Dimension(paramPanel.getImageWidth(), paramPanel.getImageHeight());
		params.displayOps = new DisplayOptions(Integer.parseInt(numLinesBox.getSelectedItem().toString()),
				Integer.parseInt(timePerLineBox.getSelectedItem().toString()),
				Integer.parseInt(magnificationField.getText()), paramPanel.getFontSize(), 0, 0);
		// The window spans lines times minutes per line: for example, 4 lines of 30 minutes gives
		// 4 × 30 × 60000 = 7,200,000 ms after the start. The 60000L literal keeps the product in
		// long arithmetic.
		params.dataRange = theSource.getRange(params.startTime,
				params.startTime + params.displayOps.getNumLines() * params.displayOps.getMinutesPerLine() * 60000L);
		// The raw range is processed with the source's data form before drawing, so the preview
		// and the file show processed samples.
		params.dataRange = DataRangeUtils.createProcessedDataRange(params.dataRange, theSource.getDataForm());
		params.maxValue = theSource.getSourceProperties().getDeviceType().getMaxValue();
		return params;
	}

	private long getStartTime() {
		return dateEditor.getTimeInMillis();
	}

	private final void initActionListeners() {
		// Moves the start date back by one line's span, for example 300,000 ms at 5 minutes per
		// line, then redraws the preview and repaints.
		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int timePerLine = Integer.parseInt(timePerLineBox.getSelectedItem().toString());
				// The int cast stays in range for these choices: the largest, 60, gives 3,600,000
				// ms.
				timePerLine = (int) (timePerLine * 60000L);
				long time = getStartTime();

				setStartTime(new Date(time - timePerLine));
				generatePreviewImage();
				repaint();
			}
		});

		forwardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int timePerLine = Integer.parseInt(timePerLineBox.getSelectedItem().toString());
				timePerLine = (int) (timePerLine * 60000L);
				long time = getStartTime();

				setStartTime(new Date(time + timePerLine));
				generatePreviewImage();
				repaint();
			}
		});

		// Any exception from building or writing the image becomes error text. A null error closes
		// the dialog; any other value keeps the dialog open and shows a message, so the user can
		// adjust and retry.
		setOKListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String error;
				try {
					error = createImageFile();
				} catch (Exception ex) {
					error = UtilFns.toString(ex);
				}
				if (error == null) {
					setVisible(false);
				} else {
					DialogUtils.showMessageDialog(SaveScreenShotDialog.this,
							TextHandler.getInstance().get("FILE_WRITE_ERROR") + ": " + error);
				}
			}
		});

		// sourcesBox also gets previewAction below, so a source change both resets the
		// magnification here and redraws the preview there.
		sourcesBox.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sourcesBoxActionPerformed(evt);
			}
		});


		updateButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				generatePreviewImage();
			}
		});

		// Shared by both line combos, the source box and the date editor. The date editor calls it
		// with a null event, hence the null check, and only a minutes-per-line change resets the
		// start date to the opening time.
		ActionListener previewAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e != null && timePerLineBox.equals(e.getSource())) {
					setStartTime(new Date(startTime));
				}
				setButtonLabels();
				generatePreviewImage();
			}
		};
		timePerLineBox.addActionListener(previewAction);
		numLinesBox.addActionListener(previewAction);
		sourcesBox.addActionListener(previewAction);

		dateEditor.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				previewAction.actionPerformed(null);
			}
		});
	}

	/**
	 * Valid only when both the base dialog's validated fields and the parameter panel pass.
	 */
	@Override
	public boolean isDataValid() {
		if (!super.isDataValid()) {
			return false;
		}
		return paramPanel.isDataValid();
	}

	/**
	 * For example, "1" gives "-1 " and "+1 " with the singular word, while "30" gives "-30 " and
	 * "+30 " with the plural word.
	 */
	private void setButtonLabels() {
		int timePerLine = Integer.parseInt(timePerLineBox.getSelectedItem().toString());

		if (timePerLine == 1) {
			backButton.setText("-" + timePerLine + " " + minuteText);
			forwardButton.setText("+" + timePerLine + " " + minuteText);
		} else {
			backButton.setText("-" + timePerLine + " " + minutesText);
			forwardButton.setText("+" + timePerLine + " " + minutesText);
		}
	}

	private final void setInitialValues() {

		// Adds an entry "name (uniqueId)" for each DMC, local or remote source; a local source
		// whose properties are null is skipped.
		JamaseisSourceOptions sourceOptions = JamaseisSourceOptions.getInstance();
		for (int i = 0; i < sourceOptions.getNumSources(); i++) {
			if (sourceOptions.isDmcSource(i)) {
				DmcSourceProperties source = sourceOptions.getDMCSourceProperties(i);
				sourcesBox.addItem(source.getName() + " (" + source.getUniqueId() + ")");
			}
			if (sourceOptions.isLocalSource(i)) {
				LocalSourceProperties source = sourceOptions.getLocalSourceProperties(i);
				if (source != null) {
					sourcesBox.addItem(source.getName() + " (" + source.getUniqueId() + ")");
				}
			}
			if (sourceOptions.isRemoteSource(i)) {
				RemoteSourceProperties source = sourceOptions.getRemoteSourceProperties(i);
				sourcesBox.addItem(source.getName() + " (" + source.getUniqueId() + ")");
			}
		}

		setStartTime(new Date(startTime));

		JamaseisOptions options = JamaseisOptions.getInstance();
		// Selects the entry equal to the saved option. If no entry matches, the box keeps the
		// first entry, which the DefaultComboBoxModel selected when it was built.
		for (int comboIndex = 0; comboIndex < numLinesBox.getModel().getSize(); comboIndex++) {
			int comboValue = Integer.parseInt(numLinesBox.getModel().getElementAt(comboIndex).toString());
			if (comboValue == options.getNumLines()) {
				if (numLinesBox.getSelectedIndex() != comboValue) {
					numLinesBox.setSelectedIndex(comboIndex);
				}
				break;
			}
		}

		for (int comboIndex = 0; comboIndex < timePerLineBox.getModel().getSize(); comboIndex++) {
			int comboValue = Integer.parseInt(timePerLineBox.getModel().getElementAt(comboIndex).toString());
			if (comboValue == options.getTimePerLine()) {
				if (timePerLineBox.getSelectedIndex() != comboValue) {
					timePerLineBox.setSelectedIndex(comboIndex);
				}
				break;
			}
		}

		setButtonLabels();

		// Starts from 1 when no source is selected; otherwise clamps the source's magnification
		// into 1..500, so 800 becomes 500 and 0 becomes 1.
		int newMag = 1;
		DataSource dataSource = getDataSource();
		if (dataSource != null) {
			newMag = dataSource.getDataForm().getMagnification();
			if (newMag > 500) {
				newMag = 500;
			} else if (newMag < 1) {
				newMag = 1;
			}
		}
		magnificationField.setText("" + newMag);
	}

	private void setStartTime(Date startTime) {
		dateEditor.setDate(startTime);
	}

	/**
	 * Acts only on "comboBoxChanged", the command a JComboBox sends on a selection change, and
	 * does nothing when no source is selected.
	 */
	private void sourcesBoxActionPerformed(java.awt.event.ActionEvent evt) {
		DataSource dataSource;
		if ("comboBoxChanged".equals(evt.getActionCommand())) {
			if ((dataSource = getDataSource()) != null) {
				int newMag = dataSource.getDataForm().getMagnification();
				boolean updateMagnification = false;
				if (sourcesBox.getItemCount() > 0) {
					updateMagnification = true;
				}
				if (updateMagnification) {
					if (newMag > 500) {
						newMag = 500;
					} else if (newMag < 1) {
						newMag = 1;
					}
				}
				magnificationField.setText("" + newMag);
				generatePreviewImage();
			}
		}
	}
}
