package edu.valrotra.epo.jamaseis.network.dmc;

import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.network.dmcws.DmcWSPollingRequesterConnection;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;

import java.util.Iterator;

/**
 * Runs a loop of fetch, then query the polling interval, then count down. It repeats until the
 * source is no longer wanted.
 */
public abstract class DmcPollingClient extends AbstractDmcClient {

    public DmcPollingClient(DMCDataSource dmcSource, String loglabel) {
        super(dmcSource, loglabel);
    }

    /**
     * Adds segments using {@link #getNextStartTime(long)}.
     *
     * @return	true if at least one segment was accepted by addSegment, false otherwise.
     */
    public boolean addSegments() {
        final long currTime = System.currentTimeMillis();
        final long startTime = getNextStartTime(currTime);
        // The range is from the next start time up to now, with the end inclusive.
        return addSegments(startTime, currTime, null);
    }

    /**
     * @param startTime	Start time (millis since epoch, inclusive)
     * @param endTime	End time (millis since epoch, inclusive)
     *
     * @return	true if at least one segment was accepted by addSegment, false otherwise.
     */
    public boolean addSegments(long startTime, long endTime) {
        return addSegments(startTime, endTime, null);
    }

    /**
     * @param startTime	Start time (millis since epoch, inclusive)
     * @param endTime	End time (millis since epoch, inclusive)
     * @param sb		A StringBuilder which may have its data filled during execution, a "\n" character is added between segments.
     *
     * @return	true if at least one segment was accepted by addSegment, false otherwise.
     */
    public boolean addSegments(long startTime, long endTime, StringBuilder sb) {
        // The result is true if any one segment was accepted. An empty iterator gives false.
        boolean added = false;
        for ( Iterator<Segment> segments = getSegments(startTime, endTime); segments.hasNext(); ) {
            final Segment segment = segments.next();
            if ( addSegment(segment) ) {
                if (sb != null) {
                    // The newline goes only between entries, never before the first.
                    if ( sb.length() > 0 )
                        sb.append('\n');
                    sb.append(segment);
                }
                added = true;
            }
        }
        return added;
    }

    public abstract Iterator<Segment> getSegments(long startTime, long endTime);

    public abstract String getHost();

    @Override
    public void run() {

        while ( isWanted() ) {

            /* Add segments for dataselect services start time to now */

            addSegments();

            // Check if wanted again
            if (! isWanted() )
                return; // Stop run() method

            /* Check and set time to next query */

            // Get host
            final String host = getHost();

            // Query the polling interval, the connection is run here.
            DmcWSPollingRequesterConnection conn = new DmcWSPollingRequesterConnection( getSource().getUniqueId(), host );
            conn.run();

            // No usable polling interval
            int timeBetweenQueries = conn.getPollingInterval();
            // The interval is in seconds; the countdown below sleeps 1000 ms per step.
            // Non-positive results become status codes: -3 gives -4, 0 gives -2, and any other
            // value gives -3.
            if (timeBetweenQueries <= 0) {
                switch (timeBetweenQueries) {
                    case -3:
                        getSource().setTimeToNextQuery(-4);
                        break;
                    case 0:
                        getSource().setTimeToNextQuery(-2);
                        break;
                    default:
                        getSource().setTimeToNextQuery(-3);
                        break;
                }

                // Check if wanted again
                if (! isWanted() )
                    return;

                // After this wait, `continue` goes back to the top, so data is fetched again
                // before the interval is re-queried.
                sleep(30000); // Sleep, then check again

                continue;
            }

            // Start down-counter
            for ( int i = timeBetweenQueries; i > 0 && isWanted(); --i ) {
                getSource().setTimeToNextQuery(i);

                // Check if wanted again
                if ( ! isWanted() )
                    return;

                // Sleep for one second
                sleep(1000);
            }

            // 0 signals that the next query is due now.
            getSource().setTimeToNextQuery(0);

        } // end outer while

    }

    /**
     * Sleeps, ignoring {@link InterruptedException}.
     *
     * @param sleepTime		Number of milliseconds to sleep
     */
    private void sleep(long sleepTime) {
        try {
            // An interrupt only cuts the current sleep short. The loop ends solely through
            // isWanted().
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            // ignore (we shouldn't be interrupted)
        }
    }

}
