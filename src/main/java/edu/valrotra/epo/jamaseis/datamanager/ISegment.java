package edu.valrotra.epo.jamaseis.datamanager;

import java.io.Closeable;

/**
 * close and delete default to no-ops. Segments with nothing to release or remove need not override
 * them.
 */
public interface ISegment extends Closeable {

    @Override
    public default void close() {
    }

    public default void delete() {
    }

    /**
     * The sample spacing (delta) of this segment.
     */
    public double getDelta();

    public long getFirstTimeStamp();

    /**
     * The time stamp of the last sample in epoch milliseconds.
     */
    public long getLastTimeStamp();

    public int getNumSamples();

    /**
     * This method returns the sample at the specified index.
     *
     * @param index the index of the sample to be returned.
     *
     * @return the sample value converted to a float
     */
    public float getSample(int index);

    /**
     * This method returns the time stamp of the sample at the specified index.
     */
    public long getTimeStamp(int index);

    /**
     * This method returns the maximum amplitude for the data in this segment.
     *
     * @return the maximum amplitude for this segment.
     */
    public default float maxAmplitude() {
        // Delegates to SegmentUtils, so an implementation only needs getNumSamples and getSample
        // to be meaningful.
        return SegmentUtils.maxAmplitude(this);
    }
}
