package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanelImp;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.options.OptionsConst;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base for the setup wizard pages. All pages share one mutable sources list, so a change made on
 * one page is seen by every other.
 */
public abstract class SetupWizardPanel extends WizardPanelImp implements
		OptionsConst {
	/**
	 * Sources already saved in the options count toward the six-source cap together with the list.
	 */
	private static final JamaseisSourceOptions sourceOptions = JamaseisSourceOptions.getInstance();
	
	private final List<Source> sources;

	/**
	 * Create a new SetupWizardPanel
	 * 
	 * @param sources
	 *            The complete list of all Source objects
	 * @param predecessor
	 *            The previous WizardPanel that came before this one
	 * @param panelPositionType
	 *            Position in the Wizard
	 */
	public SetupWizardPanel(List<Source> sources, WizardPanel predecessor,
			WizardPanel.PanelPositionType panelPositionType) {
		this(sources, predecessor, panelPositionType, createPanel());
	}

	/**
	 * Create a new SetupWizardPanel
	 * 
	 * @param sources
	 *            The complete list of all Source objects
	 * @param predecessor
	 *            The previous WizardPanel that came before this one
	 * @param panelPositionType
	 *            Position in the Wizard
	 * @param panel
	 *            The JPanel associated with this WizardPanelImp
	 */
	public SetupWizardPanel(List<Source> sources, WizardPanel predecessor,
			WizardPanel.PanelPositionType panelPositionType, JPanel panel) {
		super(predecessor, panelPositionType, panel);

		this.sources = sources;
	}

	/**
	 * Gets the list of comm ports that aren't being used
	 * 
	 * @return List<String> serialPorts
	 */
	public List<String> getAvailableSerialPorts() {
		final List<String> serialPorts = DeviceManager.createSerialPortsList();
		StreamModel.getInstance(getPanel()).getAvailableSerialPorts(
				serialPorts, null);

		// Remove any ports from the list that are already in use.
		for (Source source : sources) {
			if (source instanceof LocalSource) {
				// Ports held by local sources already in the list are not offered again.
				serialPorts.remove(((LocalSource) source).getCommPort());
			}
		}

		return serialPorts;
	}

	/**
	 * Returns null when the list is empty or its last entry is not a LocalSource.
	 */
	public LocalSource getLastLocalSource() {
		if (sources.isEmpty())
			return null;

		final int lastIndex = sources.size() - 1;
		final Source lastSource = sources.get(lastIndex);
		if (!(lastSource instanceof LocalSource))
			return null;

		return (LocalSource) lastSource;
	}

	/**
	 * Go to the next WizardPanelImp in the chain OR go to the SourcePromptPanel
	 * if the user isn't limited to only one source.
	 * 
	 * @param sourcePromptPanelFlag
	 *            Whether or not to go to the SourcePromptPanel
	 * @return WizardPanel The next WizardPanel, as determined by this method
	 */
	public WizardPanel getNextAfterSources(boolean sourcePromptPanelFlag) {
		// An existing successor of the required type is reused so that its state survives going
		// back and forth. Otherwise a new one is created and linked.
		WizardPanel successor = super.getNext();

		// The prompt for another source is shown only while at least one slot of the cap is free.
		if (sourcePromptPanelFlag && (getNumSourcesAvailable() >= 1)) {
			if (successor instanceof SourcePromptPanel)
				return successor;

			successor = new SourcePromptPanel(sources, this);
			setNext(successor);
			return successor;
		}

		final List<Source> sources = getSources();
		// With zero or one source, a single-channel local source leads to the AmaSeis import;
		// anything else goes to completion. Ordering is offered only for two or more sources.
		if (sources.size() <= 1) {
			for (Source source : sources) {
				if (source instanceof LocalSource
						&& ((LocalSource) source).getNumChannels() <= 1) {
					if (successor instanceof AmaSeisImportPanel)
						return successor;

					successor = new AmaSeisImportPanel(sources, this);
					setNext(successor);
					return successor;
				}
			}

			if (successor instanceof CompletePanel)
				return successor;

			successor = new CompletePanel(sources, this);
			setNext(successor);
			return successor;
		} else if (this instanceof OrganizeSourcesPanel) {
			if (successor instanceof CompletePanel)
				return successor;

			successor = new CompletePanel(sources, this);
		} else {
			if (successor instanceof OrganizeSourcesPanel)
				return successor;

			successor = new OrganizeSourcesPanel(sources, this);
		}

		setNext(successor);
		return successor;
	}

	public int getNumSources() {
		// For example, 2 saved plus 3 in the list gives 5, leaving 1 slot.
		return sourceOptions.getNumSources() + sources.size();
	}

	public int getNumSourcesAvailable() {
		return 6 - getNumSources();
	}

	public List<Source> getSources() {
		return sources;
	}

	/**
	 * Remove the most recently-added LocalSource from the List of Sources
	 * managed by this SetupWizardPanel.
	 * 
	 * @return LocalSource the removed local source
	 */
	public LocalSource removeLastLocalSource() {
		if (sources.isEmpty())
			return null;

		final int lastIndex = sources.size() - 1;
		final Source lastSource = sources.get(lastIndex);
		if (!(lastSource instanceof LocalSource))
			return null;

		sources.remove(lastIndex);
		final LocalSource localSource = (LocalSource) lastSource;
		// A multichannel entry means the other LocalSources on the same comm port are removed as
		// well, undoing that whole configuration.
		if (localSource.getNumChannels() > 1) {
			// User just backed out of multiChannel configuration
			final String commPort = ((LocalSource) lastSource).getCommPort();
			for (Iterator<Source> it = sources.iterator(); it.hasNext();) {
				final Source source = it.next();
				if (source != null && source instanceof LocalSource
						&& ((LocalSource) source).getCommPort().equals(commPort)) {
					it.remove();
				}
			}
		}

		return localSource;
	}
}
