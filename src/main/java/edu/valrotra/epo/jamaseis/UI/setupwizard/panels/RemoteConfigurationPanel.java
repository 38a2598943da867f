/*
 * Lets the user pick remote stations to add to the setup. Building the panel runs a search through
 * a RemoteSourceProgressDialog, and only the sources reported online are listed. Multi-selection
 * is capped at 6 minus getNumSources(), which counts the sources already in the options plus those
 * in the shared list. A selection over the cap is rolled back to the last allowed one, which is
 * kept in selectedIndices. Next appends the selected sources to the shared list and then follows
 * getNextAfterSources(false). Retry runs a fresh search.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.RemoteSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.options.OptionsConst;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;

/**
 * RemoteConfigurationPanel gives user interface elements to search for remote
 * sources and allow user's to choose which ones to add to their own
 * configuration.
 */
public final class RemoteConfigurationPanel extends SetupWizardPanel implements
		OptionsConst {
	/**
	 * A RemoteSourceProgressDialog used to search for remote sources.
	 */
	private RemoteSourceProgressDialog dialog = new RemoteSourceProgressDialog();

	private final JLabel introLabel;
	private final JLabel numberOfSourcesLabel;
	private final JList<RemoteSource> remoteSourceList;
	private final JButton retrySearchButton;
	private final JButton clearSelectionButton;
	/**
	 * Full search result, offline sources included; only the online ones reach the JList model.
	 */
	private List<RemoteSource> remoteSources;
	private final JScrollPane remoteSourceScrollPane;
	/**
	 * Starts as six slots of -1, so getNext adds nothing if the user never selects. Once the
	 * selection listener fires, this holds exactly the selected indices of the current model.
	 */
	private int[] selectedIndices = new int[6];

	/**
	 * Creates a new RemoteConfigurationPanel.
	 * 
	 * @param sources
	 *            The complete List of Sources known to the SetupWizardDialog.
	 * @param predecessor
	 *            The WizardPanel which precedes this WizardPanel.
	 */
	public RemoteConfigurationPanel(List<Source> sources,
			WizardPanel predecessor) {
		super(sources, predecessor, WizardPanel.PanelPositionType.INNER);

		// Mark every slot of the indices array as unselected.
		for (int i = 0; i < selectedIndices.length; i++) {
			selectedIndices[i] = -1;
		}

		introLabel = new JLabel();
		numberOfSourcesLabel = new JLabel();
		remoteSourceScrollPane = new JScrollPane();
		remoteSourceList = new JList<RemoteSource>();
		clearSelectionButton = new JButton();
		retrySearchButton = new JButton();

		introLabel.setText(TextHandler.getLabelHtml(TextHandler.getInstance()
				.get("WIZ_REMCFG_TEXT1")));

		String opButton = "";

		// Name of the multi-select modifier key, used in the hint text below.
		if (UtilFns.isMac()) {
			opButton = "command";
		} else {
			opButton = "control";
		}

		// The format arguments are, in order: the current source count, the limit 6, the room left
		// and the key name. With 2 sources already present they are 2, 6, 4.
		final int numSources = getNumSources();
		String numberSourcesText = String.format(TextHandler.getInstance().get(
				"WIZ_REMCFG_TEXT2"), numSources, 6,
				(6 - numSources), opButton);

		numberOfSourcesLabel.setText(TextHandler.getLabelHtml(numberSourcesText));

		remoteSourceList.setFont(new Font("Lucida Grande", 0, 13));
		// Lets the list take focus without first running the focused component's InputVerifier.
		remoteSourceList.setVerifyInputWhenFocusTarget(false);
		// Only mouse clicks update the clear button's enabled state.
		remoteSourceList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				remoteSourceListMouseClicked(evt);
			}
		});
		remoteSourceScrollPane.setViewportView(remoteSourceList);

		clearSelectionButton.setText(TextHandler.getInstance().get(
				"CLEAR_SELECTION"));
		clearSelectionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearSelectionButtonActionPerformed(evt);
			}
		});

		retrySearchButton.setText(TextHandler.getInstance().get(
				"RETRY_SOURCE_SEARCH"));
		retrySearchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				retrySearchButtonActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getPanel());
		getPanel().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				layout.createSequentialGroup()
						.addContainerGap()
						.add(layout
								.createParallelGroup(GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
												.add(layout
														.createParallelGroup(
																GroupLayout.TRAILING,
																false)
														.add(GroupLayout.LEADING,
																introLabel)
														.add(GroupLayout.LEADING,
																remoteSourceScrollPane)
														.add(layout
																.createSequentialGroup()
																.add(retrySearchButton)
																.addPreferredGap(
																		org.jdesktop.layout.LayoutStyle.RELATED)
																.add(clearSelectionButton)))
												.addContainerGap())
								.add(layout.createSequentialGroup()
										.add(numberOfSourcesLabel,
												GroupLayout.DEFAULT_SIZE, 532,
												Short.MAX_VALUE)
										.add(28, 28, 28)))));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout
						.createSequentialGroup()
						.addContainerGap()
						.add(introLabel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.add(18, 18, 18)
						.add(numberOfSourcesLabel,
								GroupLayout.PREFERRED_SIZE, 69,
								GroupLayout.PREFERRED_SIZE)
						.add(18, 18, 18)
						.add(remoteSourceScrollPane,
								GroupLayout.PREFERRED_SIZE, 296,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
								org.jdesktop.layout.LayoutStyle.UNRELATED)
						.add(layout
								.createParallelGroup(GroupLayout.BASELINE)
								.add(clearSelectionButton)
								.add(retrySearchButton))
						.add(118, 118, 118)));

		// Runs in the constructor, so creating this panel opens the progress dialog and searches
		// before the panel is shown.
		populateSourceList();

		remoteSourceList
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent lse) {
						// Example: with 4 sources present, at most 2 may be picked. Picking a
						// third puts back the stored two. That reset fires this listener again
						// with an allowed count, which stores the same indices.
						int maxSelectable = 6 - getNumSources();
						if (remoteSourceList.getSelectedIndices().length <= maxSelectable) {
							selectedIndices = remoteSourceList
									.getSelectedIndices();
						} else if (remoteSourceList.getSelectedIndices().length > maxSelectable) {
							remoteSourceList.setSelectedIndices(selectedIndices);
						}
					}
				});
		// Stays disabled until a click leaves something selected.
		clearSelectionButton.setEnabled(false);
	}

	private void clearSelectionButtonActionPerformed(ActionEvent evt) {
		// Clearing fires the selection listener with no indices, so selectedIndices becomes empty
		// and Next adds nothing.
		remoteSourceList.clearSelection();
		clearSelectionButton.setEnabled(false);
	}

	public WizardPanel getNext() {
		final List<Source> sources = getSources();

		// Skips -1 slots, which exist only in the initial array. The other values index into the
		// current online-only model.
		for (int i = 0; i < selectedIndices.length; i++) {
			if (selectedIndices[i] != -1) {
				sources.add(remoteSourceList.getModel().getElementAt(
						selectedIndices[i]));
			}
		}
		return getNextAfterSources(false);
	}

	/**
	 * Populate the list of discovered sources
	 */
	private void populateSourceList() {
		// A new dialog is made for each search because each one holds a single
		// RemoteSourceGenerator, and a SwingWorker can be executed only once.
		dialog = new RemoteSourceProgressDialog();
		dialog.generateRemoteSources();

		// After a cancelled search or a failed stream request, this list may be empty or only
		// partly filled.
		remoteSources = dialog.getSourceList();

		final DefaultListModel<RemoteSource> streamsModel = new DefaultListModel<RemoteSource>();
		streamsModel.clear();

		for (RemoteSource source : remoteSources) {
			// Only online sources are offered; offline ones stay in remoteSources but are not
			// listed.
			if (source.isOnline()) {
				source.setShowOnline(false);
				streamsModel.addElement(source);
			}
		}
		// Setting a new model clears the JList selection, which also empties selectedIndices
		// through the listener.
		remoteSourceList.setModel(streamsModel);
	}

	private void remoteSourceListMouseClicked(MouseEvent evt) {
		// Enables clearing only when the click left at least one item selected.
		if (remoteSourceList.getSelectedValuesList().isEmpty()) {
			clearSelectionButton.setEnabled(false);
		} else {
			clearSelectionButton.setEnabled(true);
		}
	}

	private void retrySearchButtonActionPerformed(ActionEvent evt) {
		populateSourceList();
		// The new model has no selection, so there is nothing to clear.
		clearSelectionButton.setEnabled(false);
	}

	public JComponent getFocusDefaultComponent() {
		return remoteSourceList;
	}
}
