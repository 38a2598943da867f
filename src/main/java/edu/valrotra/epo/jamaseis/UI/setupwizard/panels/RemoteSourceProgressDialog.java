/*
 * Modal-style progress window that drives one RemoteSourceGenerator. The constructor builds an
 * indeterminate bar, a label, a cancel button and a fresh worker. generateRemoteSources registers
 * this dialog as the worker's listener, starts the worker, shows the dialog and then copies the
 * worker's list. propertyChange closes the dialog once the worker reaches DONE, whether it
 * finished or was cancelled. Each instance's worker can run only once, so each search needs a new
 * dialog.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.setupwizard.RemoteSource;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;

/**
 * RemoteSourceProgressDialog is a progress dialog that displays the search for
 * remote sources. This dialog controls the RemoteSourceGenerator worker.
 */
public final class RemoteSourceProgressDialog extends JamaseisDialog
		implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	private static final int MAX_PROGRESS_PERCENT = 100;

	private RemoteSourceGenerator sourceGenerator;
	private List<RemoteSource> remoteSourceList;

	private JButton cancelButton;
	private JLabel label = new JLabel();

	private JProgressBar progressBar = new JProgressBar();
	/**
	 * Acts only on "state" events whose worker state is DONE. A cancelled run fills the bar to 100
	 * before the dialog closes. Both paths dispose the dialog.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("state".compareTo(evt.getPropertyName()) == 0
				&& SwingWorker.StateValue.DONE == sourceGenerator.getState()) {
			if (sourceGenerator.isCancelled()) {
				progressBar.setValue(MAX_PROGRESS_PERCENT);
			}
			dispose();
		}
	}

	/**
	 * Creates a new RemoteSourceProgressDialog.
	 */
	public RemoteSourceProgressDialog() {
		super();
		
		// Indeterminate, because the worker never reports progress.
		progressBar.setIndeterminate(true);
		cancelButton = new JButton();
		// One worker per dialog, created up front so that Cancel and propertyChange both refer to
		// it.
		sourceGenerator = new RemoteSourceGenerator();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLocation(new Point(785, 521));
		setPreferredSize(new Dimension(350, 125));
		setResizable(false);
		label.setText(TextHandler.getInstance().get("RETRIEVING_REMOTE_SOURCES") + "...");

		cancelButton.setText(TextHandler.getInstance().get("CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// cancel(true) may interrupt the background thread. The worker then moves to DONE,
				// and that state change closes the dialog through propertyChange.
				sourceGenerator.cancel(true);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.LEADING).add(
								progressBar, GroupLayout.DEFAULT_SIZE, 312,
								Short.MAX_VALUE).add(
								GroupLayout.TRAILING, cancelButton).add(
								label, GroupLayout.PREFERRED_SIZE, 185,
								GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				layout.createSequentialGroup().add(9, 9, 9).add(label).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED).add(
						progressBar, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.UNRELATED).add(
						cancelButton).addContainerGap(34, Short.MAX_VALUE)));
		pack();
	}
	
	/**
	 * Start generating all the remote sources.
	 */
	public void generateRemoteSources() {
		// The listener is registered before execute so the change to DONE cannot be missed.
		pack();
		sourceGenerator.addPropertyChangeListener(this);
		sourceGenerator.execute();
		this.setVisible(true);
		// Reads the worker's list once setVisible returns. Whatever the worker holds at that
		// moment becomes the result.
		remoteSourceList = sourceGenerator.getSources();
	}	

	/**
	 * Gets the list of all the remote sources.
	 * 
	 * @return remote sources list
	 */
	public List<RemoteSource> getSourceList() {
		// Null until generateRemoteSources has run.
		return remoteSourceList;
	}
}
