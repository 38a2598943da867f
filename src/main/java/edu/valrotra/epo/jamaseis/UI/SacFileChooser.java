/*
 * A file chooser limited to SAC files that saves the folder of the chosen files in the options and
 * loads each chosen file into the event model.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.SacFileFilter;
import edu.valrotra.epo.jamaseis.eventview.EventModel;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.io.File;
import java.io.IOException;

public class SacFileChooser extends AbstractFileChooser {
	
	private final EventModel eModel;
	
	public SacFileChooser(EventModel eModel) {
		super(JamaseisOptions.getInstance().getSacFileLocation());
		this.eModel = eModel;
		setAcceptAllFileFilterUsed(false);
		setFileFilter(new SacFileFilter());
	}
	
	/**
	 * Takes the saved location from the first file's parent, so selectedFiles must hold at least
	 * one file. A file whose EventRecord reports it as not OK is skipped, and with a null model
	 * only the folder is saved.
	 */
	protected void processSelection(File[] selectedFiles) throws IOException, Exception {
		File parent = selectedFiles[0].getParentFile();
		if (parent != null && parent.isDirectory()) {
			JamaseisOptions.getInstance().setSacFileLocation(parent.getPath());
		}
		
		if(eModel != null) {
			for (File selectedFile : selectedFiles) {
				EventRecord eventRecord = new EventRecord(selectedFile);
				if(eventRecord.isFileOk()){
					eModel.addRecord(eventRecord);
				}
			}
		}
	}
	
}
