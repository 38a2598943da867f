/*
 * Writes the selected part of an event record to a SAC file. setEventRecord must be called before
 * the save action, because it stores the record that createSacFile reads and sets the default file
 * name from the data's first timestamp. createSacFile creates the file, appends every sample in
 * order, writes the start time, end time and sample count to the header, then validates the file.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.SaveFilePanel;
import edu.valrotra.epo.jamaseis.common.FileConstants;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.swing.JOptionPane;

public final class SaveSelectionSacDialog extends BaseDialog implements FileConstants {

	private static final long serialVersionUID = 1L;

	private final static String fileExtension = ".sac";

	private EventRecord record;
	private final SaveFilePanel saveFilePanel;

	public SaveSelectionSacDialog() {
		setTitle(TextHandler.getInstance().get("SAVE_SELECTION_AS") + " " + fileExtension);

		saveFilePanel = new SaveFilePanel(this, getValidatedTextComponents());
		saveFilePanel.setFileExtensions(fileExtension);

		setSaveButtonText();
		pack();

		setOKListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createSacFile();
			}
		});
	}

	private void createSacFile() {

		File saveFile = saveFilePanel.getSaveFile(record);

		SacFile sacFile = null;
		try {
			ISourceProperties props = record.getSourceProperties();

			// Get a new empty sac file
			sacFile = SacFile.createNewFile(saveFile, props);

			// Get the data to be saved
			DataRange selectedDataRange = record.getSelectedDataRange();

			// Add all samples to the sac file
			int numPoints = selectedDataRange.getNumSamples();
			// Samples are appended in index order, so the file order matches the range from first
			// to last timestamp.
			for (int i = 0; i < numPoints; i++) {
				sacFile.addSample(selectedDataRange.getSample(i));
			}

			// Set the start and end times in the sac file
			long startTime = selectedDataRange.getFirstTimeStamp();
			long endTime = selectedDataRange.getLastTimeStamp();
			sacFile.setHeader(startTime, endTime, numPoints);

			// Validate all the data
			sacFile.validate();

		} catch (Exception ex) {
			// Show an error message
			DialogUtils.showMessageDialog(null, TextHandler.getInstance().getFileErrorText(fileExtension), ex,
					TextHandler.getInstance().getFileErrorTitle(fileExtension), JOptionPane.ERROR_MESSAGE);
			// Returning here keeps the dialog open after the error message, and the finally block
			// still closes the file.
			return;
		} finally {
			if (sacFile != null) {
				// A failure while closing is ignored, so it neither shows an error nor stops the
				// dialog from closing after a successful write.
				try {
					sacFile.close();
				} catch (IOException e) {
				}
			}
		}

		// Reached only when creating, filling, heading and validating the file all succeeded.
		setVisible(false);
	}

	public void setEventRecord(EventRecord record) {
		this.record = record;
		DataRange dataToBeSaved = record.getSelectedDataRange();
		saveFilePanel.setFileName(new Date(dataToBeSaved.getFirstTimeStamp()));
	}
}
