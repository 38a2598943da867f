/*
 * Queries the DMC on a worker thread for full sources matching a network, station, location and
 * channel. The four-code DMCProgressDialog.getSources overload runs it behind a modal dialog and
 * returns an empty list on cancellation or failure.
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs;

import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;

import java.util.Collection;

import javax.swing.SwingWorker;

final class SourceCompleteWorker extends SwingWorker<Collection<DmcSource>, Void> {

    private final String network;
    private final String station;
    private final String location;
    private final String channel;

    private final DmcCommunication dmcCommunication;

    public SourceCompleteWorker(final String network,
                                final String station,
                                final String location,
                                final String channel,
                                final DmcCommunication dmcCommunication) {
        this.network = network;
        this.station = station;
        this.location = location;
        this.channel = channel;
        this.dmcCommunication = dmcCommunication;
    }

    @Override
    protected Collection<DmcSource> doInBackground() {
        // The four codes are passed through unchanged, and null is passed as the last argument.
        return dmcCommunication.getSources(network, station, location, channel, null);
    }
}
