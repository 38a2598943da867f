/*
 * Contract for a time range that is also a segment and an iterable of segments. Range bounds map
 * to Range's maximum and minimum as boxed Longs. EMPTY_DATA_RANGE returns 0 for every value and
 * has no segments; unlike BaseDataRange, it returns 0 for any sample or timestamp index instead of
 * throwing.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.Range;

import java.util.Collections;
import java.util.Iterator;

public interface DataRange extends Iterable<Segment>, ISegment, Range<Long> {

	DataRange EMPTY_DATA_RANGE = new DataRange() {
		@Override
		public double getDelta() {
			return 0.0;
		}

		@Override
		public long getFirstTimeStamp() {
			return 0;
		}

		@Override
		public long getLastTimeStamp() {
			return 0;
		}

		@Override
		public int getNumSamples() {
			return 0;
		}

		@Override
		public long getRangeEndTime() {
			return 0;
		}

		@Override
		public long getRangeStartTime() {
			return 0;
		}

		@Override
		public float getSample(int index) {
			return 0;
		}

		@Override
		public long getTimeStamp(int index) {
			return 0;
		}

		@Override
		public Iterator<Segment> iterator() {
			return Collections.emptyIterator();
		}
	};

	@Override
	default Long getMaximum() {
		return getRangeEndTime();
	}

	@Override
	default Long getMinimum() {
		return getRangeStartTime();
	}

	long getRangeEndTime();

	long getRangeStartTime();
}
