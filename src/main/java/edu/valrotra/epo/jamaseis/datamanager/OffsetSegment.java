package edu.valrotra.epo.jamaseis.datamanager;

/**
 * This class is an extension of the BaseSegment and is responsible for providing the offset
 * functionality for JAmaseis.
 *
 */
public final class OffsetSegment extends ExtendedBaseSegment {

    private int offset;

    public OffsetSegment(Segment base, int offset) {
        super(base);
        this.offset = offset;
    }

    @Override
    public float getSample(int index) {
        // The offset is added on every read and nothing is stored. For example, 10.5 with offset 3
        // gives 13.5.
        return super.getSample(index) + offset;
    }
}
