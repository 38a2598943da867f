/*
 * Provides a mutable segment whose sample array and start time are set directly. The last time
 * stamp lives in the base class and is kept equal to the start whenever the buffer holds at most
 * one sample.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import com.fendalia.slinkutil.ISamples;

public class SegmentBuffer extends BaseSegment {
    /**
     * A shared zero-length array, so that samples is never null and an empty buffer reports zero
     * samples.
     */
    private static final float[] EMPTY = new float[0];

    private float[] samples = EMPTY;
    private long startTime;

    @Override
    public long getFirstTimeStamp() {
        return startTime;
    }

    @Override
    public int getNumSamples() {
        return samples.length;
    }

    @Override
    public float getSample(int index) {
        return samples[index];
    }

    @Override
    public ISamples getSamples() {
        return this;
    }

    public void setFirstTimeStamp(long time) {
        startTime = time;
        // With zero or one sample the first and last time stamps coincide, so moving the start
        // also moves the end.
        if (samples.length <= 1) {
            setLastTimeStamp(time);
        }
    }

    /**
     * @param index
     * @param value
     * @throws ArrayIndexOutOfBoundsException if {@code index < 0 || index > getNumSamples() - 1}
     */
    public void setSample(int index, float value) {
        samples[index] = value;
    }

    /**
     * @param samples {@code null} or {@code samples.length == 0} will result in {@link #EMPTY}
     */
    public void setSamples(float[] samples) {
        if ((samples == null) || (samples.length == 0)) {
            this.samples = EMPTY;
            // Clearing the samples also resets both time stamps to 0.
            setFirstTimeStamp(0);
        } else {
            // The array is held by reference, not copied. For two or more samples the last time
            // stamp is left unchanged, and the caller must set it.
            this.samples = samples;
            if (samples.length == 1) {
                setLastTimeStamp(startTime);
            }
        }
    }
}
