/*
 * Feeds a stream from a SeedLink client: each waveform the client hands over is appended to that
 * stream's data manager. The connection is set up with init, driven by run (it is a Runnable), and
 * stopped with close.
 */
package edu.valrotra.epo.jamaseis.server;

import com.fendalia.slinkutil.IStaChaNetLoc;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedData;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;

import java.io.Closeable;
import java.util.Date;

public class SeedLinkConnection implements Closeable, Runnable {
    private final SeedLinkClient slclient;

    public SeedLinkConnection(final Stream stream, final AddressInfo sladdr) {
        // The data manager is looked up once here, and the handler below keeps using that same
        // instance for every waveform.
        final ServerDataManager dataManager = stream.getDataManager();
        slclient = new SeedLinkClient(sladdr) {
            @Override
            protected boolean waveformHandler(final MiniSeedData miniSeedData) {
                dataManager.add(miniSeedData);
                return false;
            }
        };
    }

    @Override
    public void close() {
        slclient.close();
    }

    public void init(final IStaChaNetLoc scnl, final Date beginDate, final Date endDate) {
        slclient.init(scnl, beginDate, endDate);
    }

    @Override
    public void run() {
        slclient.run();
    }
}
