/*
 * Base for DMC clients that holds a data source, a sample spacing in milliseconds and a backfill
 * window. It uses them to push segments into the source and to choose where the next request
 * should start. Subclasses supply run(), while addSegment and getNextStartTime are shared. The log
 * label can be changed so that a wrapping client can replace it.
 */
package edu.valrotra.epo.jamaseis.network.dmc;

import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerThread;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;

import org.apache.logging.log4j.Logger;

public abstract class AbstractDmcClient implements IDmcClient {
    // Logger
    private static final Logger logger = JamaseisLog.getLogger(AbstractDmcClient.class);

    private final long backfill;
    private final int delta;
    private final DMCDataSource dmcSource;
    private String loglabel;

    /**
     * Gives a label such as "(DMCSL-<id>) "; the trailing space lets log messages follow it
     * directly.
     */
    public static String getDefaultLoglabel(String prefix, DMCDataSource dmcSource) {
        return '(' + prefix + '-' + dmcSource.getSourceProperties().getUniqueId().toString() + ") ";
    }

    public AbstractDmcClient(DMCDataSource dmcSource, String loglabel) {
        this.dmcSource = dmcSource;
        this.loglabel = loglabel;

        // The sample interval is converted to milliseconds and truncated, so 0.05 gives 50 and
        // 0.0004 gives 0, which is raised to 1 so that the next start time always moves past the
        // last sample.
        int delta = (int)(dmcSource.getSourceProperties().getDeviceType().getSampleInterval() * 1000);
        if ( delta < 1 )
            delta = 1;
        this.delta = delta;

        long backfill = dmcSource.getBackfill();
        // A source backfill of zero or less falls back to the amount from the shared properties
        // requester.
        if ( backfill <= 0 ) {
            backfill = VersionCheckerThread.getInstance().getPropertiesRequester().getDmcBackFillAmount();
        }
        this.backfill = backfill;
    }

    @Override
    public boolean addSegment(Segment data) {

        // A null segment is only logged and returns false; a non-null one returns true even when
        // the source rejected it.
        if (data == null)
            logger.info("{}could not get a segment", getLogLabel());

        else {

            final int retVal = dmcSource.add(data);

            if ( logger.isDebugEnabled() ) {

                if ( retVal == 0 )
                    logger.debug("{}added {}", getLogLabel(), getLogMessage(data));

                else {
                    final String msg;
                    if ( retVal == -1 )
                        msg = "data already existed ";	// yes the trailing space is on purpose
                    else
                        msg = "not added ";
                    logger.debug("{}{}(lastTime={}) {}", getLogLabel(), msg, dmcSource.getLastTimeStamp(), getLogMessage(data));
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public int getDelta() {
        return delta;
    }

    @Override
    public String getLogLabel() {
        return loglabel;
    }


    protected String getLogMessage(Segment data) {
        return "(first=" + data.getFirstTimeStamp() +
                ", delta="+ data.getDelta() +
                ", numSamples="+ data.getNumSamples() +
                ", last="+ data.getLastTimeStamp() +
                ")";
    }

    @Override
    public long getNextStartTime(long currTime) {
        // Starts one delta after the last stored sample. With delta 50, backfill 600000, last
        // 1000000 and current time 2000000, the start of 1000050 lags by 999950, which is more
        // than the backfill, so 1400000 is used. A last time of 0 also falls back to currTime
        // minus backfill.
        long startTime = dmcSource.getLastTimeStamp() + delta;

        if ( startTime == delta     // Most likely when lastTime == 0
                || currTime - startTime > backfill )
            startTime = currTime - backfill;

        return startTime;
    }

    @Override
    public DMCDataSource getSource() {
        return dmcSource;
    }

    public boolean isWanted() {
        return dmcSource.isWanted();
    }

    @Override
    public void logStart() {
        logger.info("{}Established connection", getLogLabel());
    }

    @Override
    public void setLogLabel(String label) {
        loglabel = label;
    }
}
