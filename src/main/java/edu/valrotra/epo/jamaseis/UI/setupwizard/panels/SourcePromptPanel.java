package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;

/**
 * This panel is the source prompt panel. It asks the user a yes/no question
 * and continues with the local seismometer panel on yes or the remote
 * configuration panel on no.
 */
public final class SourcePromptPanel extends SetupWizardPanel {

    /**
     * Groups the radio buttons together so they behave the way radio buttons
     * should.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * No radio button.
     */
    private final JRadioButton noRadioButton;

    /**
     * Prompt question.
     */
    private final JLabel questionLabel = new JLabel();

    /**
     * Yes radio button.
     */
    private final JRadioButton yesRadioButton = new JRadioButton();

    /**
     * Creates a new SourcePromptPanel from the sources and the predecessor
     * panel.
     *
     * @param sources
     *            List of valid sources.
     * @param predecessor
     *            The predecessor panel.
     */
    public SourcePromptPanel(final List<Source> sources,
            final WizardPanel predecessor) {

        // INNER marks this as a middle step, neither the first nor the last.
        super(sources, predecessor, WizardPanel.PanelPositionType.INNER);

        noRadioButton = new JRadioButton();

        questionLabel.setText(TextHandler.getInstance().get("WIZ_SRCPROMPT_TEXT"));

        yesRadioButton.setText(TextHandler.getInstance().get("YES"));
        noRadioButton.setText(TextHandler.getInstance().get("NO"));

        final GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(yesRadioButton)
                                .add(questionLabel).add(noRadioButton))
                        .addContainerGap(263, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap().add(questionLabel)
                        .add(29, 29, 29).add(yesRadioButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED).add(noRadioButton)
                        .addContainerGap(362, Short.MAX_VALUE)));

        // "No" is the default choice, and it is also the default focus below.
        noRadioButton.setSelected(true);

        // The group allows only one of the two buttons to be selected at a time.
        buttonGroup.add(noRadioButton);
        buttonGroup.add(yesRadioButton);
    }

    @Override
    public JComponent getFocusDefaultComponent() {
        // Focus starts on "No", the preselected answer.
        return noRadioButton;
    }

    /**
     * @see edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel#getNext()
     */
    @Override
    public WizardPanel getNext() {

        final List<Source> sources = getSources();

        // A new successor is built on every call, so nothing entered on the next panel carries
        // over between visits.
        if (yesRadioButton.isSelected()) {
            return new LocalSeismometerPanel(sources, this);
        } else {
            return new RemoteConfigurationPanel(sources, this);
        }
    }
}
