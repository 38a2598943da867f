/*
 * Shows a dialog that saves the current stream selection as an image. The constructor reads the
 * data source and selection once, and the OK listener captures them. That listener fetches the
 * selection's data range, processes it with the source's data form, and hands it to SelectionImage
 * to draw and write. A null result closes the dialog; any other result is shown as an error.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.Selection;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

/**
 * A dialog box for saving a selection to an image
 *
 */
public final class SaveSelectionImageDialog extends BaseDialog implements TextConstants {

	private static final long serialVersionUID = 1L;

	/**
	 * Shows the save selection image dialog
	 *
	 * @param parent Parent GUI component
	 */
	public static void show(Component parent, StreamModel streamModel) {
		new SaveSelectionImageDialog(parent, streamModel).setVisible(true);
	}

	private final ScreenshotFilenamePanel filenamePanel;
	private final ScreenshotParametersPanel paramPanel;

	/**
	 * Constructor
	 *
	 * @param parent Parent GUI component
	 */
	public SaveSelectionImageDialog(Component parent, StreamModel streamModel) {
		super(parent);

		getComponentsPanel().setNumColumns(4);

		setTitle(TextHandler.getInstance().get("SAVE_SELECTION_IMAGE"));

		// The data source is the one at the selection's index in the stream model.
		DataSource theSource = streamModel.getDataSource(streamModel.getSelection().getIndex());
		Selection currSelection = streamModel.getSelection();
		Date startTime = new Date(currSelection.getStartTime());

		ComponentsPanel componentsPanel = getComponentsPanel();
		ScreenshotParametersPanel.addItemsPanel(componentsPanel);
		paramPanel = new ScreenshotParametersPanel(componentsPanel, getValidatedTextComponents());

		ScreenshotFilenamePanel.addItemsPanel(componentsPanel);

		// The default name is "Selection_" followed by the selection's start time formatted by
		// ScreenshotFilenamePanel.getFileName.
		filenamePanel = new ScreenshotFilenamePanel(this, getValidatedTextComponents());
		// generate filename
		filenamePanel.setFileName("Selection_" + ScreenshotFilenamePanel.getFileName(startTime));

		pack();

		setOKListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				String error;
				try {
					// Size, times, target file and data are all read when OK is pressed, so the
					// current width, height and file name are used.
					Dimension dim = new Dimension(paramPanel.getImageWidth(), paramPanel.getImageHeight());
					long startTime = currSelection.getStartTime();
					long endTime = currSelection.getEndTime();
					File saveFile = filenamePanel.getSaveFile(theSource.getSourceProperties());

					DataRange theData = theSource.getRange(startTime, endTime);
					theData = DataRangeUtils.createProcessedDataRange(theData, theSource.getDataForm());

					SelectionImage selImage = new SelectionImage(dim, theData, paramPanel.getFontSize(), saveFile,
							theSource.getUniqueId());

					error = selImage.saveImage();
				} catch (Exception ex) {
					error = UtilFns.toString(ex);
				}
				if (error == null) {
					setVisible(false);

				} else {
					DialogUtils.showMessageDialog(SaveSelectionImageDialog.this, "Could not create image: " + error);
				}
			}
		});
	}

	/**
	 * Valid only when both the base dialog's fields and the parameter panel pass.
	 */
	@Override
	public boolean isDataValid() {
		if (!super.isDataValid()) {
			return false;
		}
		return paramPanel.isDataValid();
	}
}
