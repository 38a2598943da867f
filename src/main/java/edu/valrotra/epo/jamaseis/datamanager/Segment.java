package edu.valrotra.epo.jamaseis.datamanager;

import com.fendalia.slinkutil.IDataInfo;
import com.fendalia.slinkutil.ISamples;

/**
 * Segment is the basis for all sequential measures of information in this application's data
 * set. It should still be possible to make some changes regarding efficiency, organization and
 * exception handling. Response for implementing ISegment.
 *
 */
public abstract class Segment implements Cloneable, Comparable<ISegment>, IDataInfo, ISamples,
        ISegment {

    /**
     * @return an empty {@code Segment}
     */
    public static Segment getEmpty() {
        return ZeroSegment.getEmpty();
    }

    /**
     * @param segment
     * @return {@code false} or {@code true}
     * @throws NullPointerException if {@code segment == null}
     */
    public static boolean isZero(Segment segment) {
        // A ZeroSegment returns immediately without a scan. Any other segment is zero only if
        // every sample equals 0F, so an empty one counts as zero.
        if (segment instanceof ZeroSegment) {
            return true;
        } else {
            for (int i = 0; i < segment.getNumSamples(); ++i) {
                if (segment.getSample(i) != 0F) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public Segment clone() {
        // A clone is always a flat in-memory copy, not the same subclass. An empty segment clones
        // to the shared empty segment.
        return MemorySegment.makeSegment(this);
    }

    @Override
    public int compareTo(ISegment o) {
        return SegmentUtils.compareTo(this, o);
    }

    @Override
    public boolean equals(Object obj) {
        // Any ISegment can compare equal. Both equals and hashCode delegate to SegmentUtils.
        if (obj instanceof ISegment) {
            return SegmentUtils.equals(this, (ISegment) obj);
        }

        return false;
    }

    @Override
    public ISamples getSamples() {
        // A Segment serves as its own ISamples.
        return this;
    }

    @Override
    public long getTimeStamp(int index) {
        return SegmentUtils.getTimeStamp(this, index);
    }

    @Override
    public int hashCode() {
        return SegmentUtils.hashCode(this);
    }

    /**
     * @return whether this {@code Segment} contains all 0.0F samples
     */
    public boolean isZero() {
        return isZero(this);
    }

    /**
     * Creates a sub-segment of {@code this}.
     *
     * @param startTime
     * @param endTime
     * @return a {@code Segment} that may be empty
     */
    public Segment subsegment(long startTime, long endTime) {
        return SubSegment.subsegment(this, startTime, endTime);
    }

    @Override
    public String toString() {
        return SegmentUtils.getText(this);
    }

    /**
     * @param index
     * @throws ArrayIndexOutOfBoundsException
     */
    public void validateIndex(int index) {
        SegmentUtils.validateIndex(index, getNumSamples());
    }
}
