package edu.valrotra.epo.jamaseis.network.dmc;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;

import org.apache.logging.log4j.Logger;

/**
 * Wraps another client and delegates everything to it. Before a live segment is added, and before
 * the wrapped client runs, missing ranges are fetched from web services.
 */
public class DmcClientWithWS implements IDmcClient {

    // Logger
    private static final Logger logger = JamaseisLog.getLogger(DmcClientWithWS.class);

    private final IDmcClient client;
    private final DmcCommunication dmcCommunication;

    public DmcClientWithWS(IDmcClient client, DmcCommunication dmcCommunication) {
        this.client = client;
        this.dmcCommunication = dmcCommunication;
        // Replaces the wrapped client's own label so its log lines show the DMCSLWS prefix.
        client.setLogLabel(AbstractDmcClient.getDefaultLoglabel("DMCSLWS", client.getSource()));
    }

    @Override
    public boolean addSegment(Segment data) {

        // With no DmcCommunication, gap filling is skipped and the segment is only passed on.
        if (dmcCommunication != null) {

            // gap if data segment starts at least two deltas after nextstarttime.
            final long currTime = System.currentTimeMillis();
            // This is computed before the segment is added, so it reflects the previous last
            // timestamp. For example, with delta 10, next start 1000 and a segment at 1020, the
            // gap is 20 ≥ 20, so 1000..1010 is fetched first.
            final long nextStartTime = getNextStartTime(currTime);
            final long startTime = data.getFirstTimeStamp();
            final long gap = startTime - nextStartTime;
            if ( gap >= getDelta() * 2 ) {
                // found gap, so log it and try to fill it from web services
                logger.info("{}gap found ({})", getLogLabel(), UtilFns.durationMillisToString(gap));
                getSegment(nextStartTime, startTime - getDelta());
            }

        }

        return client.addSegment(data);
    }

    @Override
    public int getDelta() {
        return client.getDelta();
    }

    @Override
    public String getLogLabel() {
        return client.getLogLabel();
    }

    @Override
    public long getNextStartTime(long currTime) {
        return client.getNextStartTime(currTime);
    }

    /**
     * @param startTime	Start time (millis since epoch, inclusive)
     * @param endTime	End time (millis since epoch, inclusive)
     */
    private void getSegment(long startTime, long endTime) {

        // Create the DMC Web Services Client
        final DmcWebServicesClient wsclient = new DmcWebServicesClient(getSource(), dmcCommunication);
        // A fresh web services client is made on each call. Its segments go into the same source,
        // so they are stored before the triggering live segment.
        wsclient.logStart();

        // StringBuilder info logs
        StringBuilder sb = null;
        if ( logger.isInfoEnabled() )
            sb = new StringBuilder();

        // Get the segments, note info logs go into "sb".
        wsclient.addSegments(startTime, endTime, sb);

        // Info logs added data into StringBuilder
        if ( sb != null && sb.length() > 0 ) {
            logger.info("{}added data from web services:{}\n", client.getLogLabel(), sb);
        }
    }

    @Override
    public DMCDataSource getSource() {
        return client.getSource();
    }

    @Override
    public void logStart() {
        client.logStart();
    }

    /**
     * Checks time against last segment in {@link #getSource()} and fetches the missing data from web services if
     * the difference is more than 30 minutes. The client's run() is called afterwards in any case.
     */
    @Override
    public void run() {
        if (dmcCommunication != null) {
            final long currTime = System.currentTimeMillis();
            final long nextStartTime = client.getNextStartTime(currTime);
            final long diff = currTime - nextStartTime;
            // 30*1000*60 = 1,800,000 ms. This catch-up fetch blocks, and the wrapped client starts
            // only after it finishes.
            if (diff > 30*1000*60 ) {   // 30 minute gap?
                logger.info("{}more than half hour difference ({})", client.getLogLabel(), UtilFns.durationMillisToString(diff));
                getSegment(nextStartTime, currTime);
            }
        }
        client.run();
    }

    @Override
    public void setLogLabel(String label) {
        client.setLogLabel(label);
    }
}
