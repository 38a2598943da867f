/*
 * Checks in the background whether every given DMC source is online, querying each by its network,
 * station, location and channel codes. DMCProgressDialog.isOnline turns cancellation or failure
 * into false.
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs;

import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;

import javax.swing.SwingWorker;

final class OnlineCheckWorker extends SwingWorker<Boolean, Void> {

    private final Iterable<DmcSource> sources;

    private final DmcCommunication dmcCommunication;
    
    public OnlineCheckWorker(final Iterable<DmcSource> sources, final DmcCommunication dmcCommunication) {
        this.sources = sources;
        this.dmcCommunication = dmcCommunication;
    }

    @Override
    protected Boolean doInBackground() {
        
        // Stops at the first offline source. An empty iterable skips the loop and yields TRUE.
        for (final DmcSource source : sources) {
            if (!dmcCommunication.isOnline(source.getNetworkCode(), source.getStationCode(), source.getLocationCode(), source.getChannelCode(), null)) {
                return Boolean.FALSE;
            }
        }
        
        return Boolean.TRUE;
    }
}
