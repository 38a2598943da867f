/*
 * Runs the station setup wizard. It starts at a WelcomePanel that is handed the theSources list,
 * and finishing the wizard reads that same list. Finish appends each local or remote source to the
 * shared JamaseisSourceOptions after the sources already stored there, then registers the changes
 * once. Cancel and reset empty the list, so sources from an abandoned run are never stored.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard;

import edu.valrotra.epo.jamaseis.UI.setupwizard.panels.WelcomePanel;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardFrame;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardLogoPanel;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * A setup wizard for creating a local or remote station.
 * 
 */
public final class SetupWizardFrame extends WizardFrame implements TextConstants {

	/** The source options the new sources are stored in */
	private static final JamaseisSourceOptions sourceOptions = JamaseisSourceOptions.getInstance();

	/**
	 * setupWizardFrame constructor
	 */
	public SetupWizardFrame(JFrame owner) {
		super(owner, "jAmaseis " + TextHandler.getInstance().get("SOURCE_WIZARD"), new WizardLogoPanel());
	}

	@Override
	protected void handleCancel() {
		// The list is emptied before the base cancel handling so none of the collected sources can
		// be stored later.
		theSources.clear();
		super.handleCancel();
	}

	/** Add the saved sources to the source options. */
	@Override
	protected void handleFinish() {

		// Numbering starts at the current count so new entries are appended: with 3 stored
		// sources, two new ones get indices 3 and 4.
		int index = sourceOptions.getNumSources();
		for (int i = 0; i < theSources.size(); i++) {
			final Source source = theSources.get(i);
			if (source instanceof LocalSource) {
				final LocalSource localSource = (LocalSource) source;
				// Passes the source's own serial properties; when they are null, convert falls
				// back to the device-type defaults.
				final LocalSourceProperties locSrcProps = localSource.convert(localSource.getSerialProperties());
				sourceOptions.setLocalSourceProperties(index++, locSrcProps, null);
			} else if (source instanceof RemoteSource) {
				final RemoteSource remoteSource = (RemoteSource) source;
				sourceOptions.setRemoteSourceProperties(index++, remoteSource.convert(), null);
			}
		}
		// Runs once after every new source has been set, not once per source.
		sourceOptions.registerSourceChanges();
		super.handleFinish();
	}

	@Override
	public void reset() {
		super.reset();
		theSources.clear();
		// The list is cleared before the new WelcomePanel gets it, so each run starts empty.
		setCurrentPanel(new WelcomePanel(theSources));
	}

	/** A list of all sources the user added */
	private final List<Source> theSources = new ArrayList<Source>(6);
}
