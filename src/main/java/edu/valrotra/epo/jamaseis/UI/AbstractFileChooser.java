/*
 * Wraps a multi-select JFileChooser so subclasses only implement processSelection for the files
 * the user approved. The constructor registers a listener that reacts only to the approve command,
 * skips empty selections, and turns any exception from processSelection into a message dialog.
 * Filters are set through the wrapper before showOpenDialog is called.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.BasicFileFilter;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;

public abstract class AbstractFileChooser {
	private final JFileChooser fileChooser;
	
	public AbstractFileChooser(String currentDirectoryPath){
		fileChooser = new JFileChooser(currentDirectoryPath);
		// Multi-selection is what makes getSelectedFiles return every chosen file rather than at
		// most one.
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Cancel sends a different command, so closing the dialog without approving never
				// reaches processSelection.
				if(e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)){
					try{
						File[] selectedFiles = fileChooser.getSelectedFiles();
						if( selectedFiles == null || selectedFiles.length == 0 )
							return;
						// FileNotFoundException is caught before its superclass IOException so
						// each gets its own message; any other exception falls through to the last
						// handler.
						processSelection( selectedFiles );
					} catch( FileNotFoundException ex ){
						DialogUtils.showMessageDialog(null, "An error occured retreiving file. \nPlease try again.", ex);
					} catch( IOException ex ){
						DialogUtils.showMessageDialog(null, "An error occured retreiving file. \nThe file you are trying to access may be empty. Please try again.", ex);
					} catch( Exception ex ){
						DialogUtils.showMessageDialog(null, "There is something wrong with the file you are trying to access. \n", ex);
					}
				}
			}
		});
	}

	/**
	 * Method that is called when the file chooser dialog has been approved with a proper selection
	 * @param selectedFiles
	 * @throws IOException
	 * @throws Exception
	 */
	protected abstract void processSelection(File[] selectedFiles)
		throws IOException,
			Exception;
	
	/**
	 * Set the fileChooser AcceptAllFileFilterUsed property
	 * @param b
	 */
	public void setAcceptAllFileFilterUsed(boolean b){
		fileChooser.setAcceptAllFileFilterUsed(b);
	}
	/**
	 * Set the fileChooser file filter.
	 * @param fileFilter
	 */
	public void setFileFilter(BasicFileFilter fileFilter){
		// The BasicFileFilter is converted by GuiUtilFns into the filter type the JFileChooser
		// accepts.
		fileChooser.setFileFilter(GuiUtilFns.createFileFilter(fileFilter));
	}	
	
	/**
	 * The return value is ignored because the listener from the constructor does the work when the
	 * user approves.
	 */
	public void showOpenDialog(Component parent){
		fileChooser.showOpenDialog(parent);
	}
}
