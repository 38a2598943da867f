package edu.valrotra.epo.jamaseis.UI.globe;

import edu.valrotra.epo.jamaseis.UI.globe.openmap.OMDmcGlobePanel;
import edu.valrotra.epo.jamaseis.UI.globe.openmap.OMGlobePanel;
import edu.valrotra.epo.jamaseis.UI.globe.worldwind.WorldwindUtils;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSelectionModel;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import javax.swing.JDialog;

public class GlobeUtils {

	/**
	 * Creates a new globe panel for the DMC selection screen
	 * @param model
	 * @param dmcCommunication
	 * @param owner
	 * @return a globe panel
	 */
	public static DmcGlobePanel createDmcGlobePanel(DmcSelectionModel model, DmcCommunication dmcCommunication, JDialog owner) {
		// WorldWind is tried first unless the globe is disabled in the options.
		DmcGlobePanel dmcGlobePanel = null;

		JamaseisOptions options = JamaseisOptions.getInstance();
		if (!options.isDisableGlobe()) {
			dmcGlobePanel = WorldwindUtils.createDmcGlobePanel(model, dmcCommunication, owner);
		}
		
		// A null here means the globe is disabled or WorldWind gave no panel. OpenMap is the
		// fallback, and its factory always constructs one, so the result is never null.
		if (dmcGlobePanel == null) {
			dmcGlobePanel = OMDmcGlobePanel.createDmcGlobePanel(model, dmcCommunication, owner);
		}
		
		return dmcGlobePanel;
	}
	
	/**
	 * Creates a new globe panel for frames other than the DMC selection screen
	 * @return a globe panel
	 */
	public static GlobePanel createGlobePanel() {
		GlobePanel globePanel = null;

		JamaseisOptions options = JamaseisOptions.getInstance();
		if (!options.isDisableGlobe()) {
			globePanel = WorldwindUtils.createGlobePanel();
		}
		
		// Same fallback as above: OpenMap is used whenever no WorldWind panel was produced.
		if (globePanel == null) {
			globePanel = OMGlobePanel.createGlobePanel();
		}
		
		return globePanel;
	}
	
	/**
	 * Checks to see if an error has occurred in starting worldwind
	 * @return true if worldwind reported an error
	 */
	public static boolean is3DError() {
		return WorldwindUtils.isWorldWindError();
	}
}
