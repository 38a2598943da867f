/*
 * Streams SeedLink data into a DMC source. An anonymous SeedLinkClient forwards each segment to
 * the inherited addSegment and reports itself killed once the source is no longer wanted. run sets
 * the time to next query to -1, then starts the stream from getNextStartTime.
 */
package edu.valrotra.epo.jamaseis.network.dmc;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;

import java.util.Date;

/**
 * Class to connect to a SeedLink server using {@link SeedLinkClient}.
 */
public class DmcSeedLinkClient extends AbstractDmcClient {

    private final SeedLinkClient slclient;

    /**
     * Sets up but does not run the client.
     *
     * @param dmcSource			DMCDataSource
     * @param sladdr			SeedLink server address
     */
    public DmcSeedLinkClient(final DMCDataSource dmcSource, AddressInfo sladdr) {
        super(dmcSource, AbstractDmcClient.getDefaultLoglabel("DMCSL", dmcSource));
        slclient = new SeedLinkClient(sladdr) {

            @Override
            public boolean isKilled() {
                return ! dmcSource.isWanted();
            }

            @Override
            public boolean segmentHandler(Segment segment) {
                // A non-null segment marks the source as connected; a null one is still passed on,
                // where addSegment logs it.
                if (segment != null)
                    dmcSource.setNetworkConnected(true);
                DmcSeedLinkClient.this.addSegment(segment);
                // Returns whether the source is no longer wanted.
                return isKilled();
            }
        };
    }

    @Override
    public void run() {
        getSource().setTimeToNextQuery(-1);
        if ( getSource().isWanted() ) {
            // The start date comes from getNextStartTime, so the stream resumes one delta after
            // the last stored sample, but no further back than the backfill window.
            slclient.init(getSource().getSourceProperties(), new Date(getNextStartTime(System.currentTimeMillis())), null);
            slclient.run();
        }
    }
}
