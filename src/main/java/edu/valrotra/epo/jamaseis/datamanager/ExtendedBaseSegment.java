/*
 * Wraps another segment and passes its sample spacing, time stamps, sample count and sample reads
 * straight through to it, so the wrapper covers the same samples over the same times as the
 * segment it holds.
 */
package edu.valrotra.epo.jamaseis.datamanager;

public class ExtendedBaseSegment extends Segment {

    private final Segment base;

    public ExtendedBaseSegment(Segment base) {
        this.base = base;
    }

    @Override
    public void copy(int srcPos, int[] dest, int destPos, int length) {
        // Each sample is read through getSample rather than from the base directly, so an override
        // of getSample also changes what gets copied; the float-to-int cast truncates toward zero,
        // e.g. 2.7 becomes 2 and -2.7 becomes -2.
        for (int i = 0; i < length; i++) {
            dest[destPos + i] = (int)getSample(srcPos + i);
        }
    }

    @Override
    public double getDelta() {
        return base.getDelta();
    }

    @Override
    public long getFirstTimeStamp() {
        return base.getFirstTimeStamp();
    }

    @Override
    public long getLastTimeStamp() {
        return base.getLastTimeStamp();
    }

    @Override
    public int getNumSamples() {
        return base.getNumSamples();
    }

    @Override
    public float getSample(int index) {
        return base.getSample(index);
    }

    @Override
    public long getTimeStamp(int index) {
        return base.getTimeStamp(index);
    }

}
