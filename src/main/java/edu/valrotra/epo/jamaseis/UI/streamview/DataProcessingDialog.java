package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;
import edu.valrotra.epo.jamaseis.streamview.DataSource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Dialog providing an interface for scaling and editing of waveform data.
 * 
 */
public final class DataProcessingDialog extends JamaseisDialog {

	private static final long serialVersionUID = 1L;
	
	private static final Dimension SIZE = new Dimension(583,393);

	private final JButton cancelButton;
	
	private final DataProcessingPanel dataProcessingPanel;
	
	private final JButton okButton;
	
	/** Dialog title. */
	private final String title;

	/**
	 * Constructor.
	 */
	public DataProcessingDialog() {
		
		TextHandler textHandler = TextHandler.getInstance();
		
		// Set the panel size.
		setPreferredSize(SIZE);
		setMinimumSize(SIZE);
		
		// The base title is kept so that setDataSource can rebuild the full title each time
		// without stacking source names.
		title = textHandler.get("SCALE_DATA");
		
		dataProcessingPanel = new DataProcessingPanel();
		JPanel buttons = new JPanel();
		
		// Instantiate and add listeners to the buttons 
		okButton = new JButton(textHandler.get("OK"));
		cancelButton = new JButton(textHandler.get("CANCEL"));
		
		// Add a listener to all of the components of this dialog, bound to the cancel button.
		ContainerwideListener.create(this, cancelButton, null /*window listener*/);
		
		setClosingButton(cancelButton);
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				close();
			}
		});

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// verify() sets the panel's validity flag and shows its own error message; an
				// invalid form keeps the dialog open.
				dataProcessingPanel.verify();
				
				// Verify the data.  If it is good then close the window.
				if (dataProcessingPanel.isDataValid()) {
                    // This must run before close(), because close() clears the panel's data source
                    // and saveDataForm() does nothing without one.
                    dataProcessingPanel.saveDataForm();
                    close();
				}
			}
		});
		
		// Add the interactive buttons.
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		
		// Adjust the layout manager to account for the newly added panels
		setLayout(new BorderLayout());
		add(dataProcessingPanel.getPanel(), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		
		// Pack the panels
		pack();
	}

	@Override
	public void close() {
		super.close();
		// Clearing the source also stops the panel's redraw timer, so no previews are built while
		// the dialog is closed.
		dataProcessingPanel.setDataSource(0, null);
	}
	
	/**
	 * Sets the data source.  This simply calls to the underlying data processing panel.
	 * @param dataSourceIndex Index of the data source
	 * @param dataSource The specified data source
	 */
	public void setDataSource(int dataSourceIndex, DataSource dataSource) {
		if (dataSource != null) {
			setTitle(title + ": " + dataSource.getSourceTitle());
		} else {
		    setTitle(title);
		}
		dataProcessingPanel.setDataSource(dataSourceIndex, dataSource);
	}
	
}
