/*
 * Holds the time under the mouse; setMouseTime stores it and calls notifyObservers, and
 * SelectionView reads it back in update.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.selectionview;

import edu.valrotra.epo.jamaseis.common.ObservableBasic;

public class SelectionViewModel extends ObservableBasic {

	private long timeOnScreen = 0;
	
	public final long getMouseTime() {
		return timeOnScreen;
	}

	public final void setMouseTime(long time) {
		timeOnScreen = time;
		notifyObservers();
	}
}
