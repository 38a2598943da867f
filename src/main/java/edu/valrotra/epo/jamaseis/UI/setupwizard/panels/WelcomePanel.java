package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.util.List;

import javax.swing.JLabel;

import org.jdesktop.layout.GroupLayout;

/**
 * The WelcomePanel is the first panel in the setup wizard. This panel welcomes the user and
 * explains in a nutshell what the wizard will do.
 * 
 * This panel is always the first panel that appears and is always used regardless of which
 * seismometers are connected to the system.  If no sources are available, the next panel
 * informs the user that they have no stations available.
 */
public final class WelcomePanel extends SetupWizardPanel {

	/**
	 * Shows the fourth welcome text.
	 */
	private final JLabel cancelLabel;

	/**
	 * Shows the second welcome text.
	 */
	private final JLabel localSourceLabe;

    /**
     * Shows the third welcome text.
     */
    private final JLabel remoteSourceLabel;

    /**
     * Shows the fifth welcome text.
     */
    private final JLabel seismometerLabel;

	/**
	 * Welcomes the user and gives a nutshell description of the purpose of this
	 * wizard.
	 */
	private final JLabel welcomeLabel = new JLabel(TextHandler.getLabelHtml(String.format(TextHandler.getInstance().get("WIZ_WELCOME_TEXT1"), 6)));

	/**
	 * Constructs the first panel of the setup wizard.
	 */
	public WelcomePanel(final List<Source> sources) {

		// This is the START panel, so it has no predecessor.
		super(sources, (WizardPanel) null, WizardPanel.PanelPositionType.START);

        localSourceLabe = createLabelHtml("WIZ_WELCOME_TEXT2");
        remoteSourceLabel = createLabelHtml("WIZ_WELCOME_TEXT3");
		cancelLabel = createLabelHtml("WIZ_WELCOME_TEXT4");
        seismometerLabel = createLabelHtml("WIZ_WELCOME_TEXT5");

		setSize(getPanel());

		final GroupLayout layout = new GroupLayout(getPanel());
		getPanel().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.LEADING).add(
								remoteSourceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).add(
                                cancelLabel).add(seismometerLabel).add(welcomeLabel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).add(localSourceLabe,
										GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(
						layout.createSequentialGroup().addContainerGap().add(
								welcomeLabel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								org.jdesktop.layout.LayoutStyle.UNRELATED).add(
								localSourceLabe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).add(18, 18, 18)
                                .add(remoteSourceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).add(18, 18, 18)
                                .add(cancelLabel).add(18, 18, 18).add(seismometerLabel)
						.addContainerGap(248,
								Short.MAX_VALUE)));
	}

	/**
	 * @see edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel#getNext()
	 */
	@Override
	public WizardPanel getNext() {

		// instanceof is false for null, so the first call always creates a successor.
		WizardPanel successor = super.getNext();

        // With no sources, the wizard goes to the panel that says no stations are available.
        if (getNumSourcesAvailable() < 1) {

            // See if we already have a created successor, we do not need to create
            // a new one each time this panel visits
            if (successor instanceof NoSourcesAvailablePanel) {
                return successor;
            }

            successor = new NoSourcesAvailablePanel(getSources(), this);

        } else {

            // See if we already have a created successor, we do not need to create
            // a new one each time this panel visits
            if (successor instanceof LocalSeismometerPanel) {
                // The existing panel is reused so the user's entries survive going back and
                // forward.
                return successor;
            }

            successor = new LocalSeismometerPanel(getSources(), this);
        }

        // The successor is stored so the next call can reuse it.
        setNext(successor);

        return successor;
	}
}
