/*
 * A data range that holds an ordered list of segments and keeps a running total of their samples.
 * Flat sample indexes are mapped onto segments by walking the list and subtracting each segment's
 * count. It can be built from explicit times, from a base range's bounds, or from a requested
 * window clamped into a base range. Segments are appended by subclasses through add, and no
 * ordering or overlap check is made.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.RangeException;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Clamp a requested end into the base range. For base 1000–5000, 7000 becomes 5000 and 500 becomes
 * 1000.
 */
public class BaseDataRange extends AbstractDataRange {

	private static long getRangeEndTime(DataRange base, long rangeEndTime) {
		if (rangeEndTime > base.getRangeEndTime()) {
			rangeEndTime = base.getRangeEndTime();
		} else if (rangeEndTime < base.getRangeStartTime()) {
			rangeEndTime = base.getRangeStartTime();
		}
		return rangeEndTime;
	}

	/**
	 * Clamp a requested start the same way. A request of 6000–8000 against base 1000–5000 yields
	 * 5000–5000.
	 */
	private static long getRangeStartTime(DataRange base, long rangeStartTime) {
		if (rangeStartTime < base.getRangeStartTime()) {
			rangeStartTime = base.getRangeStartTime();
		} else if (rangeStartTime > base.getRangeEndTime()) {
			rangeStartTime = base.getRangeEndTime();
		}
		return rangeStartTime;
	}

	/**
	 * Kept in insertion order, which getFirst, getLast and the index walk all rely on.
	 */
	private final LinkedList<Segment> data = new LinkedList<>();

	/**
	 * Must always equal the sum of the segments' counts, which only add maintains.
	 */
	private int numSamples;

	protected BaseDataRange(DataRange base) throws RangeException {
		this(base.getRangeStartTime(), base.getRangeEndTime());
	}

	protected BaseDataRange(DataRange base, long rangeStartTime,
			long rangeEndTime) throws RangeException {
		super(getRangeStartTime(base, rangeStartTime), getRangeEndTime(base,
				rangeEndTime));
	}

	BaseDataRange(long rangeStartTime, long rangeEndTime) throws RangeException {
		super(rangeStartTime, rangeEndTime);
	}

	/**
	 * Segments with no samples are ignored, so every stored segment contributes to the index walk.
	 */
	protected void add(Segment segment) {
		int newSamples = segment.getNumSamples();
		if (newSamples > 0) {
			this.data.add(segment);
			this.numSamples += newSamples;
		}
	}

	@Override
	public double getDelta() {
		double delta;
		// A single segment's own delta is used directly; with several segments, or none,
		// SegmentUtils derives it from the whole range.
		if (this.data.size() == 1) {
			delta = this.data.getFirst().getDelta();
		} else {
			delta = SegmentUtils.getDelta(this);
		}
		return delta;
	}

	protected Segment getFirst() {
		// Throws NoSuchElementException when the range is empty.
		return this.data.getFirst();
	}

	@Override
	public final long getFirstTimeStamp() {
		// An empty range reports 0 rather than throwing.
		if (isEmpty()) {
			return 0L;
		}
		return this.data.getFirst().getFirstTimeStamp();
	}

	protected Segment getLast() {
		return this.data.getLast();
	}

	@Override
	public final long getLastTimeStamp() {
		if (isEmpty()) {
			return 0L;
		}
		return this.data.getLast().getLastTimeStamp();
	}

	@Override
	public final int getNumSamples() {
		return this.numSamples;
	}

	@Override
	public final float getSample(int index) {
		int localIndex = index;
		if (this.data.isEmpty()) {
			throw new IndexOutOfBoundsException("range is empty");
		}
		// Example: with segments of 100 and 50 samples, index 120 skips the first and reads local
		// index 20 of the second.
		SegmentUtils.validateIndex(localIndex, getNumSamples());
		float ret = 0;
		for (Segment s : this.data) {
			if (localIndex < s.getNumSamples()) {
				ret = s.getSample(localIndex);
				break;
			}
			localIndex -= s.getNumSamples();
		}
		return ret;
	}

	@Override
	public final long getTimeStamp(int index) {
		int localIndex = index;
		if (this.data.isEmpty()) {
			throw new IndexOutOfBoundsException("range is empty");
		}
		SegmentUtils.validateIndex(localIndex, getNumSamples());
		long ret = 0L;
		for (Segment s : this.data) {
			if (localIndex < s.getNumSamples()) {
				ret = s.getTimeStamp(localIndex);
				break;
			}
			localIndex -= s.getNumSamples();
		}
		return ret;
	}

	public boolean isEmpty() {
		return this.data.isEmpty();
	}

	@Override
	public Iterator<Segment> iterator() {
		return this.data.iterator();
	}
}
