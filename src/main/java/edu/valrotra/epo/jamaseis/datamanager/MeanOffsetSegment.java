/*
 * Wraps a segment and adds to each sample the negated running mean returned by a shared
 * MeanOffset. The means are computed lazily in index order and cached in meanData, so each sample
 * is fed to the MeanOffset once per segment.
 */
package edu.valrotra.epo.jamaseis.datamanager;

/**
 * This class extends the Base Segment and is responsible for the meanOffset call at runtime of
 * JAmaseis.
 *
 */
public class MeanOffsetSegment extends ExtendedBaseSegment {

    private float[] meanData;
    private MeanOffset meanOffset;
    private int numConverted;

    public MeanOffsetSegment(Segment base, MeanOffset meanOffset) {
        super(base);
        this.meanOffset = meanOffset;
        // A one-sample segment is converted immediately, which keeps live single-sample updates
        // flowing into the running mean in arrival order.
        if (base.getNumSamples() == 1) {
            meanData = new float[1];
            meanData[0] = meanOffset.mean(base.getSample(0));
            numConverted = 1;
        } else {
            meanData = new float[base.getNumSamples()];
            numConverted = 0;
        }
    }

    @Override
    public float getSample(int index) {
        validateIndex(index);

        if (index < numConverted) {
            return super.getSample(index) + meanData[index];
        }

        // Feeds every unconverted sample up to index in order, because each running mean depends
        // on all earlier samples. Asking for index 4 first also fills 0 through 3.
        for (int i = numConverted; i <= index; i++) {
            float mean = meanOffset.mean(super.getSample(i));
            meanData[numConverted] = mean;
            numConverted++;
        }

        return super.getSample(index) + meanData[index];
    }
}
