package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.ITimeSample;

import java.util.Arrays;

/**
 * Helper class for building sampled values one at a time.
 *
 */
public class SegmentBuilder extends BaseSegment {
    int count;
    private long startTime;
    private float[] values;

    public SegmentBuilder() {
        this(16);
    }

    public SegmentBuilder(int capacity) {
        values = new float[capacity];
    }

    /**
     * Adds a value at a certain time.
     *
     * @param sample
     * @return {@code false} if {@code sample.getTime() < getLastTimeStamp()}, {@code true} otherwise
     * @throws NullPointerException if {@code sample == null}
     * @see #add(long, float)
     */
    public boolean add(ITimeSample sample) {
        return add(sample.getTime(), sample.getValue());
    }

    /**
     * Adds a value at a certain time.
     *
     * @param time
     * @param value
     * @return {@code false} if {@code time < getLastTimeStamp()}, {@code true} otherwise
     * @see #getLastTimeStamp()
     */
    public boolean add(long time, float value) {
        // The first sample sets the start time. Later samples may repeat the last time but never
        // go before it.
        if (count == 0) {
            startTime = time;
        } else if (time < getLastTimeStamp()) {
            return false;
        }
        // The last timestamp is updated before the value is stored.
        setLastTimeStamp(time);

        final int newCount = count + 1;
        if (newCount > values.length) {
            expandCapacity(newCount);
        }
        values[count++] = value;

        return true;
    }

    /**
     * The capacity is kept; only the count and the times are reset.
     */
    public void clear() {
        count = 0;
        startTime = 0;
        setLastTimeStamp(0);
    }

    private void expandCapacity(int minimumCapacity) {
        // Capacity grows to (length + 1) * 2, so 16 becomes 34. On int overflow it is clamped to
        // Integer.MAX_VALUE.
        int newCapacity = (values.length + 1) * 2;
        if (newCapacity < 0) {
            newCapacity = Integer.MAX_VALUE;
        } else if (minimumCapacity > newCapacity) {
            newCapacity = minimumCapacity;
        }

        values = Arrays.copyOf(values, newCapacity);
    }

    @Override
    public long getFirstTimeStamp() {
        return startTime;
    }

    @Override
    public int getNumSamples() {
        return count;
    }

    @Override
    public float getSample(int index) {
        return values[index];
    }

    /**
     * @return {@code true} if {@code getNumSamples() == 0}, {@code false} otherwise
     */
    public boolean isEmpty() {
        return count == 0;
    }
}
