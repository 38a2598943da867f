/*
 * Adapts an ISamples to a Segment. Sample count, reads and copies are delegated to the wrapped
 * object, while the time bounds and delta come from the caller and are stored as given.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import com.fendalia.slinkutil.ISamples;

/**
 * This class extends the Segment class and provides the Segment functionality for the slinky
 * samples class.
 *
 */
public class SamplesSegment extends Segment {

    /**
     * Delegates to SegmentUtils so that delta is derived from a sampling rate the same way across
     * segment types.
     */
    public static double getDelta(double samplingRate) {
        return SegmentUtils.getDelta(samplingRate);
    }

    /**
     * An empty source yields the shared empty segment instead of a zero-length SamplesSegment. The
     * public constructor itself does no such check.
     */
    public static Segment makeSegment(ISamples samples, long startTime, long endTime, double delta) {
        if (samples.getNumSamples() > 0) {
            return new SamplesSegment(samples, startTime, endTime, delta);
        } else {
            return ZeroSegment.getEmpty();
        }
    }

    private final double delta;
    private final long endTime;
    private final ISamples samples;
    private long startTime;

    public SamplesSegment(ISamples samples, long startTime, long endTime, double delta) {
        super();
        this.samples = samples;
        this.startTime = startTime;
        // The end time is stored unchecked, unlike MemorySegment, which passes it through
        // SegmentUtils.getEndTime.
        this.endTime = endTime;
        this.delta = delta;
    }

    @Override
    public void copy(int srcPos, int[] dest, int destPos, int length) {
        samples.copy(srcPos, dest, destPos, length);
    }

    @Override
    public final double getDelta() {
        return delta;
    }

    @Override
    public long getFirstTimeStamp() {
        return startTime;
    }

    @Override
    public long getLastTimeStamp() {
        return endTime;
    }

    @Override
    public int getNumSamples() {
        return samples.getNumSamples();
    }

    @Override
    public float getSample(int index) {
        return samples.getSample(index);
    }
}
