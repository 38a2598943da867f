/*
 * Builds flat in-memory segments. The factories return anonymous subclasses backed by a float or
 * int array. They fall back to the shared empty ZeroSegment when there are no samples or when
 * construction throws IllegalArgumentException. Time bounds and delta are fixed at construction.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.TimeConstants;

/**
 * This abstract class should be extended by all flat, in-memory types of data segments.
 *
 */
public abstract class MemorySegment extends Segment implements TimeConstants {
    /**
     * Copies each sample into a new array, so later changes to the source segment do not affect
     * the result.
     */
    public static Segment makeSegment(ISegment s) {
        int numSamples = s.getNumSamples();
        if (numSamples > 0) {
            try {
                // copy values
                final float[] samples = new float[numSamples];
                for (int i = 0; i < numSamples; i++) {
                    samples[i] = s.getSample(i);
                }
                return makeSegment(s.getFirstTimeStamp(), s.getLastTimeStamp(), s.getDelta(),
                        samples);
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }

        // any error will return a non-null empty segment
        return ZeroSegment.getEmpty();
    }

    /**
     * The array is captured by reference, not copied, so later writes to it show through the
     * returned segment.
     */
    public static Segment makeSegment(long startTime, long endTime, double delta,
            final float[] samples) {
        if (samples.length != 0) {
            try {
                return new MemorySegment(startTime, endTime, delta) {
                    @Override
                    public void copy(int srcPos, int[] dest, int destPos, int length) {
                        for (int i = 0; i < length; i++) {
                            // The cast truncates toward zero, so -2.7f becomes -2 and 3.9f becomes
                            // 3.
                            dest[destPos + i] = (int) samples[srcPos + i];
                        }
                    }

                    @Override
                    public int getNumSamples() {
                        return samples.length;
                    }

                    @Override
                    public float getSample(int index) {
                        return samples[index];
                    }
                };
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }

        // any error will return a non-null empty segment
        return ZeroSegment.getEmpty();
    }

    /**
     * getSample widens int to float, so values beyond 2^24 in magnitude may lose precision.
     */
    public static Segment makeSegment(long startTime, long endTime, double delta,
            final int[] samples) {
        if (samples.length != 0) {
            try {
                return new MemorySegment(startTime, endTime, delta) {
                    @Override
                    public void copy(int srcPos, int[] dest, int destPos, int length) {
                        System.arraycopy(samples, srcPos, dest, destPos, length);
                    }

                    @Override
                    public int getNumSamples() {
                        return samples.length;
                    }

                    @Override
                    public float getSample(int index) {
                        return samples[index];
                    }
                };
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }

        // any error will return a non-null empty segment
        return ZeroSegment.getEmpty();
    }

    private final double delta;
    private final long endTime;
    private final long startTime;

    /**
     * Constructor.
     *
     * @param startTime
     * @param endTime
     * @param delta
     * @throws IllegalArgumentException
     */
    protected MemorySegment(long startTime, long endTime, double delta)
            throws IllegalArgumentException {
        this.startTime = startTime;
        // The stored end time is whatever SegmentUtils.getEndTime returns for the pair, which need
        // not equal the argument.
        this.endTime = SegmentUtils.getEndTime(startTime, endTime);
        this.delta = delta;
    }

    @Override
    public final double getDelta() {
        return delta;
    }

    @Override
    public final long getFirstTimeStamp() {
        return startTime;
    }

    @Override
    public final long getLastTimeStamp() {
        return endTime;
    }
}
