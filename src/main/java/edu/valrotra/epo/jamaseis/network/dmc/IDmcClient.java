package edu.valrotra.epo.jamaseis.network.dmc;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;

/**
 * Interface for possible logic which is part of connection to a {@link DMCDataSource}.
 */
public interface IDmcClient extends Runnable, TimeConstants {

    /**
     * Adds a segment.
     *
     * @param data	Segment to add, may be null.
     *
     * @return	true if added, false otherwise.
     */
    boolean addSegment(Segment data);

    /**
     * Sample spacing in millis. AbstractDmcClient never returns less than 1.
     */
    public int getDelta();

    /**
     * The label ends with a space, and messages are appended right after it.
     */
    public String getLogLabel();

    /**
     * Time since epoch from which to find data
     *
     * @param currTime	Current time (millis since epoch)
     *
     * @return	Start time (millis since epoch)
     */
    long getNextStartTime(long currTime);

    /**
     * DmcClientWithWS builds its label and web services client from this source.
     */
    DMCDataSource getSource();

    public void logStart();

    /**
     * Sets new log label.
     */
    void setLogLabel(String label);

}
