/*
 * Expands a partial source description into a full DmcSource by querying the DMC on a worker
 * thread. DMCProgressDialog.getSource shows a modal dialog meanwhile and returns DmcSource.NONE
 * when cancelled or when get() throws.
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs;

import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;
import edu.valrotra.epo.jamaseis.dmcselectionview.PartialDmcSource;

import javax.swing.SwingWorker;

final class SourcePartialWorker extends SwingWorker<DmcSource, Void> {

    private final PartialDmcSource wanted;

    private final DmcCommunication dmcCommunication;

    public SourcePartialWorker(final PartialDmcSource wanted, final DmcCommunication dmcCommunication) {
        this.wanted = wanted;
        this.dmcCommunication = dmcCommunication;
    }

    @Override
    protected DmcSource doInBackground() {
        return dmcCommunication.getDetails(wanted, null);
    }
}
