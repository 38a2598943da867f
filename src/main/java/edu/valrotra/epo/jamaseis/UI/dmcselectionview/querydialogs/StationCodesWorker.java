/*
 * Fetches the station codes of one network from the DMC on a worker thread.
 * DMCProgressDialog.getStationCodes waits on it behind a modal progress dialog and returns an
 * empty list if it is cancelled or fails.
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs;

import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;

import java.util.List;

import javax.swing.SwingWorker;

final class StationCodesWorker extends SwingWorker<List<String>, Void> {

    private final String network;

    private final DmcCommunication dmcCommunication;

    public StationCodesWorker(final String network, final DmcCommunication dmcCommunication) {
        this.network = network;
        this.dmcCommunication = dmcCommunication;
    }

    @Override
    protected List<String> doInBackground() {
        return dmcCommunication.getStationCodes(network);
    }
}
