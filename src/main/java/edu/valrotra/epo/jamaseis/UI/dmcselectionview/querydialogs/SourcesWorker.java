/*
 * Looks up all DMC sources for one network and station code pair on a worker thread. The two-code
 * DMCProgressDialog.getSources overload keeps its modal dialog open until the worker is done and
 * returns an empty list on cancellation or an exception.
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs;

import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;

import java.util.List;

import javax.swing.SwingWorker;

final class SourcesWorker extends SwingWorker<List<DmcSource>, Void> {

    private final String network;
    private final String station;

    private final DmcCommunication dmcCommunication;

    public SourcesWorker(final String network, final String station, final DmcCommunication dmcCommunication) {
        this.network = network;
        this.station = station;
        this.dmcCommunication = dmcCommunication;
    }

    @Override
    protected List<DmcSource> doInBackground() {
        return dmcCommunication.getSources(network, station);
    }

}
