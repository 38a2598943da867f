/*
 * Observer contract for the DMC selection map panel: it exposes its Swing component and takes a
 * replacement DmcCommunication after construction.
 */
package edu.valrotra.epo.jamaseis.UI.globe;

import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;

import java.awt.Component;
import java.util.Observer;

public interface DmcGlobePanel extends Observer {
	public Component getComponent();
	public void setDmcCommunication(DmcCommunication dmcCommunication);
}
