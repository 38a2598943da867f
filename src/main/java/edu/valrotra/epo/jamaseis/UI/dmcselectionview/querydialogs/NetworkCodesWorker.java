/*
 * Fetches the DMC network codes off the Swing event thread. DMCProgressDialog.getNetworkCodes runs
 * it behind a modal progress dialog and reads the result with get().
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs;

import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;

import java.util.List;

import javax.swing.SwingWorker;

final class NetworkCodesWorker extends SwingWorker<List<String>, Void> {

    private final DmcCommunication dmcCommunication;

    public NetworkCodesWorker(final DmcCommunication dmcCommunication) {
        this.dmcCommunication = dmcCommunication;
    }

    @Override
    protected List<String> doInBackground() {
        return dmcCommunication.getListOfNetworks();
    }

}
