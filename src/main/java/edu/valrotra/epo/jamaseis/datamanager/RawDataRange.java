package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.RangeException;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;

import java.io.IOException;
import java.util.LinkedList;

/**
 * A DataRange whose segments are always of recorded data.
 *
 */
public final class RawDataRange extends BaseDataRange {
    /**
     * Constructor.
     * 
     * @param data
     * @param rangeStartTime
     * @param rangeEndTime
     */
    RawDataRange(LinkedList<Segment> data, long rangeStartTime, long rangeEndTime)
            throws RangeException {
        super(rangeStartTime, rangeEndTime);

        // Segments are appended in list order. The gap check compares each one only with the last
        // segment added.
        for (Segment s : data) {
            append(s);
        }
    }

    RawDataRange(SacFile sourceFile) throws RangeException, IOException {
        this(sourceFile, sourceFile.getStartTime());
    }

    /**
     * Constructor.
     * 
     * @param sourceFile
     * @param rangeStartTime
     */
    private RawDataRange(SacFile sourceFile, long rangeStartTime) throws RangeException, IOException {
        super(rangeStartTime, sourceFile.getEndTime(rangeStartTime));

        append(sourceFile.makeSegment());
    }

    private void append(Segment segment) {
        if (segment.getNumSamples() == 0) {
            return; // empty segments aren't allowed in ranges
        }

        // get data range in SAC file time intervals
        final long rangeStartTime = getRangeStartTime();
        final long rangeEndTime = getRangeEndTime();

        // A segment that extends past either end of the range is dropped whole, not trimmed.
        if ((segment.getFirstTimeStamp() < rangeStartTime)
                || (segment.getLastTimeStamp() > rangeEndTime)) {
            return; // can't add out-of-bound segments to the range
        }

        // is there a gap in the data time line?
        if (isEmpty() == false) {
            Segment lastSegment = getLast();
            final double avgDelta = (segment.getDelta() + lastSegment.getDelta()) / 2;
            final long lastExistingTS = lastSegment.getLastTimeStamp();
            final long firstNewTS = segment.getFirstTimeStamp();
            // A gap wider than twice the averaged delta is filled with a zero segment. For
            // example, with deltas of 10, last 1000 and next 1030, the gap is 30 > 20, giving a
            // zero segment from 1001 to 1029.
            if (firstNewTS - lastExistingTS > (2 * avgDelta)) {
                add(ZeroSegment.createZeroSegment(lastExistingTS + 1, firstNewTS - 1, 2));
            }
        }

        add(segment);
    }
}
