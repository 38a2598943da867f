package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;

/**
 * This class is a segment that can have mean offset applied for baseline subtraction as well as a
 * user defined offset added on top of that.  It can also contain a filter descriptor.
 *
 */
public class ProcessedSegment extends ExtendedBaseSegment {
    /**
     * Order matters. The mean offset reads the raw samples, the user offset is added after
     * baseline removal so it survives it, and the filter wraps the result.
     */
    private static Segment getBaseSegment(Segment base, DataForm dataform, MeanOffset meanOffset) {
        if (dataform.isMeanOffsetActive()) {
            base = new MeanOffsetSegment(base, meanOffset);
        }
        if (dataform.getOffset() != 0) {
            base = new OffsetSegment(base, dataform.getOffset());
        }
        return dataform.getFilterDescriptor().getSegment(base);
    }

    /**
     * Constructor.
     * 
     * @param base
     * @param dataform
     * @param meanOffset
     */
    public ProcessedSegment(Segment base, DataForm dataform, MeanOffset meanOffset) {
        // The wrapper chain is built before the superclass constructor receives it.
        super(getBaseSegment(base, dataform, meanOffset));
    }
}
