package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.RangeException;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Provides methods for creating data ranges using a variety of different methods
 * and criteria.
 *
 * @see edu.valrotra.epo.jamaseis.datamanager.DataRange
 */
public class DataRangeUtils extends SegmentUtils {

    /**
     * Create a data range whose time range contains only the current time.
     *
     * @return A new data range object.
     */
    public static DataRange createDataRange() {
        // Both ends are the same instant, so the range spans zero milliseconds.
        long time = System.currentTimeMillis();
        return createDataRange(time, time);
    }

    /**
     * Take an existing data range and return a sub selection of that range.
     *
     * @param base An existing data range.
     * @param rangeStartTime The start of the selection.
     * @param rangeEndTime The end of the selection.
     */
    public static DataRange createDataRange(final DataRange base, final long rangeStartTime, final long rangeEndTime) {
        // This is an identity check against the shared empty range, which is passed straight back.
        if (base == DataRange.EMPTY_DATA_RANGE) {
            return DataRange.EMPTY_DATA_RANGE;
        }

        // A RangeException is never thrown to the caller. Every factory here returns the shared
        // EMPTY_DATA_RANGE instead, so callers test for that object.
        try {
            return new DataSubRange(base, rangeStartTime, rangeEndTime);
        } catch (RangeException ex) {
            return DataRange.EMPTY_DATA_RANGE;
        }
    }

    /**
     * Make a data range from an already existing linked list of segments.
     *
     * @param data The segments of the range.
     * @param rangeStartTime The start time of the data range.
     * @param rangeEndTime The end time of the data range.
     */
    public static DataRange createDataRange(final LinkedList<Segment> data, final long rangeStartTime, final long rangeEndTime) {
        try {
            return new RawDataRange(data, rangeStartTime, rangeEndTime);
        } catch (RangeException ex) {
            return DataRange.EMPTY_DATA_RANGE;
        }
    }

    /**
     * Make a new empty data range.
     *
     * @param rangeStartTime The start time of the data range.
     * @param rangeEndTime The end time of the data range.
     *
     * @return a new empty data range object.
     */
    public static DataRange createDataRange(long rangeStartTime, long rangeEndTime) {
        try {
            return new BaseDataRange(rangeStartTime, rangeEndTime);
        } catch (RangeException ex) {
            return DataRange.EMPTY_DATA_RANGE;
        }
    }

    /**
     * Inserts the contents of the given SAC file into a DataRange object
     *
     * @param sourceFile the file containing the data to insert
     */
    public static DataRange createDataRange(final SacFile sourceFile) throws IOException {
        try {
            return new RawDataRange(sourceFile);
        } catch (RangeException ex) {
            return DataRange.EMPTY_DATA_RANGE;
        }
    }

    /**
     * Make a new data range based on an existing data range with the mean value
     * removed for the entire segment. Takes plain raw data subtracts the mean
     * value then returns, does not perform any detrending.
     *
     * @param base The existing data range object.
     */
    public static DataRange createMeanOffsetDataRange(DataRange base) {
        try {
            BaseDataRange dataRange = new BaseDataRange(base);
            // One MeanOffset instance is shared by every segment built for this range.
            MeanOffset meanOffset = new MeanOffset();
            for (Segment s : base) {
                // ZeroSegment entries are copied through unchanged. Only other segments are
                // wrapped.
                if (!(s instanceof ZeroSegment)) {
                    dataRange.add(new MeanOffsetSegment(s, meanOffset));
                } else {
                    dataRange.add(s);
                }
            }
            return dataRange;
        } catch (RangeException ex) {
            return DataRange.EMPTY_DATA_RANGE;
        }
    }

    /**
     * Copies the range of base and wraps each non-zero segment in an OffsetSegment with the given
     * offset. Zero segments are kept as they are, and the empty range is returned on
     * RangeException.
     */
    public static DataRange createOffsetDataRange(DataRange base, int offset) {
        try {
            BaseDataRange dataRange = new BaseDataRange(base);
            for (Segment s : base) {
                if (!(s instanceof ZeroSegment)) {
                    dataRange.add(new OffsetSegment(s, offset));
                } else {
                    dataRange.add(s);
                }
            }

            return dataRange;
        } catch (RangeException ex) {
            return DataRange.EMPTY_DATA_RANGE;
        }
    }

    /**
     * Make a new processed data range based on an existing data range, with
     * each non-zero segment converted according to the given DataForm.
     *
     * @param base The existing data range.
     * @param form The DataForm object to convert the data
     */
    public static DataRange createProcessedDataRange(DataRange base, DataForm form) {
        try {
            BaseDataRange dataRange = new BaseDataRange(base);
            // As in createMeanOffsetDataRange, every ProcessedSegment gets the same MeanOffset
            // instance.
            MeanOffset meanOffset = new MeanOffset();

            for (final Segment s : base) {
                if (!(s instanceof ZeroSegment)) {
                    dataRange.add(new ProcessedSegment(s, form, meanOffset));
                } else {
                    dataRange.add(s);
                }
            }

            return dataRange;
        } catch (RangeException ex) {
            return DataRange.EMPTY_DATA_RANGE;
        }
    }
}
