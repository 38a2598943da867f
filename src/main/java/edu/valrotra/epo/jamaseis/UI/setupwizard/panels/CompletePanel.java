/*
 * Final page of the setup wizard: it shows two localized messages and, when the user steps back to
 * a remote configuration page, drops every remote source from the shared list. The constructor
 * fills the labels from the text handler and arranges them in one left-aligned column with a
 * GroupLayout. getPrev does the pruning before handing back the predecessor.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.RemoteSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

import org.jdesktop.layout.GroupLayout;

/**
 * Summarizing panel that will be shown at the end
 *
 *
 */
public final class CompletePanel extends SetupWizardPanel {
    /**
     * Component(s)
     */
    private final JLabel congratulationsLabel = new JLabel();
    private final JLabel optionsLabel = new JLabel();

    /**
     * Constructors
     */
    public CompletePanel(final List<Source> sources,
            final WizardPanel predecessor) {
        super(sources, predecessor, PanelPositionType.END);

        congratulationsLabel.setText(
                TextHandler.getInstance().get("WIZ_COMPLETE_TEXT1"));
        // The HTML prefix makes the label render its text as HTML.
        optionsLabel.setText("<HTML>" + TextHandler.getInstance().get(
                "WIZ_COMPLETE_TEXT2"));

        GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);

        // Both labels sit in one leading-aligned column after the standard container gap. A gap
        // that can grow fills the remaining width on the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout
                                        .createParallelGroup(GroupLayout.LEADING)
                                        .add(congratulationsLabel)
                                        .add(optionsLabel,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(84, Short.MAX_VALUE)));
        // Vertically, a fixed 18-pixel gap separates the labels, and growable space below keeps
        // them at the top.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(congratulationsLabel)
                                .add(18, 18, 18)
                                .add(optionsLabel,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(394, Short.MAX_VALUE)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WizardPanel getPrev() {
        WizardPanel predecessor = super.getPrev();

        // if we are going to rebuild the remote configuration panel, then
        // dispose of the remote configuration sources
        if (predecessor instanceof RemoteConfigurationPanel) {
            // An explicit iterator lets entries be removed during the walk without a
            // ConcurrentModificationException. Every RemoteSource in the list is removed, and all
            // other sources stay.
            Iterator<Source> iterator = getSources().iterator();
            while (iterator.hasNext()) {
                if (iterator.next() instanceof RemoteSource)
                    iterator.remove();
            }
        }

        return predecessor;
    }
}
