/*
 * Shows the wizard's shared list of sources and lets the user reorder it before finishing. Each
 * time the panel takes focus, the list model is rebuilt from the shared list. The up and down
 * buttons swap neighbouring entries in that shared list itself, rebuild the model from it and move
 * the selection with the entry. Going Back first strips every RemoteSource from the shared list.
 * Going Next uses getNextAfterSources(false), which leads from this panel to a CompletePanel when
 * more than one source is present.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.RemoteSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.options.OptionsConst;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * OrganizeSourcesPanel gives user interface elements to change the order of
 * the configured sources by moving a selected source up or down in the list.
 */
public final class OrganizeSourcesPanel extends SetupWizardPanel implements
		OptionsConst {
	/**
	 * Display copy of getSources(), in the same order, so a list index is also an index into the
	 * shared list. It is refreshed only by clearing and refilling it.
	 */
	private final DefaultListModel<Source> sourceListModel;
	private final JList<Source> sourcesList;

	/**
	 * Create a new OrganizeSourcesPanel.
	 * 
	 * @param sources
	 *            The complete List of Sources known to the SetupWizardPanel.
	 * @param predecessor
	 *            The WizardPanel which precedes this OrganizeSourcesPanel.
	 */
	public OrganizeSourcesPanel(List<Source> sources, WizardPanel predecessor) {
		// The GridBagConstraints below assume the panel handed to the superclass here uses a
		// GridBagLayout.
		super(sources, predecessor, WizardPanel.PanelPositionType.INNER,
				new JPanel(new GridBagLayout()));
		final JLabel introLabel = new JLabel();
		introLabel.setText(TextHandler.getLabelHtml(TextHandler.getInstance()
				.get("WIZ_ORG_TEXT")));

		sourceListModel = new DefaultListModel<Source>();
		sourcesList = new JList<Source>(sourceListModel);
		sourcesList.setFont(new Font("Lucida Grande", 0, 13));
		// Single selection, so each button acts on exactly one index, and getSelectedIndex gives
		// -1 when nothing is picked.
		sourcesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		final JScrollPane jScrollPane1 = new JScrollPane();
		jScrollPane1.setViewportView(sourcesList);

		final JButton moveUpButton = new JButton();
		moveUpButton.setText(TextHandler.getInstance().get("MOVE_UP"));
		moveUpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				moveUpButtonActionPerformed(evt);
			}
		});

		final JButton moveDownButton = new JButton();
		moveDownButton.setText(TextHandler.getInstance().get("MOVE_DOWN"));
		moveDownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				moveDownButtonActionPerformed(evt);
			}
		});

		JScrollPane sourcesListScrollPane = new JScrollPane(sourcesList);

		// Row 0 holds the intro label across both columns. Column 0 from row 1 holds the list,
		// which takes all spare space. Column 1 holds the two buttons in rows 1 and 2.
		JPanel panel = getPanel();

		// Lay them out using GridBag
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		panel.add(introLabel, c);

		c.gridwidth = 1;
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		// The list spans six rows, so the two buttons beside it sit at its top rather than
		// stretching its rows.
		c.gridheight = 6;
		panel.add(sourcesListScrollPane, c);

		c.gridheight = 1;
		// Buttons keep their natural height, stay at the top of their cells and fill only their
		// column's width.
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridx++;
		panel.add(moveUpButton, c);
		c.gridy++;
		panel.add(moveDownButton, c);
	}

	/**
	 * The model is refilled on every focus so that sources other panels added to or removed from
	 * the shared list show up here.
	 */
	public JComponent getFocusDefaultComponent() {
		sourceListModel.clear();
		for (Source source : getSources()) {
			sourceListModel.addElement(source);
		}
		return sourcesList;
	}

	public WizardPanel getNext() {
		return getNextAfterSources(false);
	}

	/**
	 * Prune off any remote sources; the user might have chosen to go back and
	 * remove streams...
	 */
	public WizardPanel getPrev() {
		// Removal goes through the iterator so the list can shrink during the loop.
		// RemoteConfigurationPanel.getNext appends the chosen remote sources to this same list, so
		// dropping them here stops them being appended a second time when that panel is passed
		// again.
		final List<Source> sources = getSources();
		final Iterator<Source> iterator = sources.iterator();
		while (iterator.hasNext()) {
			final Source source = iterator.next();
			if (source instanceof RemoteSource)
				iterator.remove();
		}

		return super.getPrev();
	}

	private void moveDownButtonActionPerformed(ActionEvent evt) {
		final List<Source> sources = getSources();

		final int selectedIndex = sourcesList.getSelectedIndex();
		// With three sources, index 2 is already last and nothing happens. Index -1 means no
		// selection.
		if (selectedIndex == -1 || selectedIndex >= sources.size() - 1) // No
																		// selection;
																		// or
																		// selected
																		// object
																		// is
																		// already
																		// lowest
																		// in
																		// list
		{
			return;
		}

		// The swap is done on the shared list, so the new order is what later panels see. Example:
		// [A,B,C] with A selected becomes [B,A,C] and the selection moves to index 1.
		Source selectedSource = sources.get(selectedIndex);
		sources.set(selectedIndex, sources.get(selectedIndex + 1));
		sources.set(selectedIndex + 1, selectedSource);

		// Clearing the model drops the selection, so it is set again afterwards on the entry's new
		// position.
		sourceListModel.clear();
		for (Source source : sources) {
			sourceListModel.addElement(source);
		}
		sourcesList.setSelectedIndex(selectedIndex + 1);
	}

	private void moveUpButtonActionPerformed(ActionEvent evt) {
		final int selectedIndex = sourcesList.getSelectedIndex();
		// Index 0 cannot move further up. For example, [A,B,C] with C selected becomes [A,C,B] and
		// the selection goes to index 1.
		if (selectedIndex == -1 || selectedIndex == 0) // No selection; or
														// selected object is
														// already highest in
														// list
		{
			return;
		}

		final List<Source> sources = getSources();
		Source selectedSource = sources.get(selectedIndex);
		sources.set(selectedIndex, sources.get(selectedIndex - 1));
		sources.set(selectedIndex - 1, selectedSource);

		// The model is rebuilt from the reordered shared list, and the selection then follows the
		// moved entry.
		sourceListModel.clear();
		for (Source source : sources) {
			sourceListModel.addElement(source);
		}
		sourcesList.setSelectedIndex(selectedIndex - 1);
	}
}
