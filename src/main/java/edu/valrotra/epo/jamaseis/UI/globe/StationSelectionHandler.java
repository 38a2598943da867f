package edu.valrotra.epo.jamaseis.UI.globe;

/**
 * Consumes selection events on the globe
 *
 */
public interface StationSelectionHandler {
	
	/**
	 * Processes the selection of the given station
	 * 
	 * @param station the selected station
	 */
	public void processSelection(GlobeStation station);
	
}
