package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.RangeException;

/**
 * Selects a data range from an existing data range between a given start and
 * end time.
 */
public final class DataSubRange extends BaseDataRange {

    DataSubRange(DataRange base, long rangeStartTime, long rangeEndTime) throws RangeException {
        super(base, rangeStartTime, rangeEndTime);

        for (final Segment s : base) {
            // Segments are cut with the range times read back after the superclass constructor has
            // stored them, not with the raw arguments.
            Segment sub = s.subsegment(getRangeStartTime(), getRangeEndTime());
            add(sub);
        }
    }
}
