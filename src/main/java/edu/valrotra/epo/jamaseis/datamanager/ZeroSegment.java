package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.JamaseisProperties;

/**
 * 
 * A class used when data records are "missing" we create
 * zeros for them so that the missing data will appear as a gap in the seismogram
 * and the length of the seismogram does not shrink.
 *
 */
public class ZeroSegment extends MemorySegment {
	
	/** If a gap in time between two pieces of data is at least this many sample intervals, then fill that gap with zeros. */
	private static final int GAP_THRESHOLD_FACTOR = JamaseisProperties.getPropertyInt(JamaseisProperties.Key.JAMASEIS_GAP_THRESHOLD_FACTOR);
	
    public static Segment createZeroSegment(long startTime, long endTime, int numPoints) throws IllegalArgumentException {
    	// A zero or negative count yields the shared empty segment.
    	if (numPoints <= 0) return getEmpty();
    	return new ZeroSegment(startTime, endTime, numPoints);
    }
    
    public static Segment fillGap(Segment before, long startTime) throws IllegalArgumentException {
    	return fillGap(before, startTime, before.getDelta());
    }
    
	private static Segment fillGap(Segment before, long startTime, double gapDelta) throws IllegalArgumentException {

		// A zero delta, for example from a segment with fewer than two samples, or an empty
		// segment gives no gap fill.
		if ( gapDelta == 0 || before.getNumSamples() == 0 ) {
			return getEmpty(); // nothing to add after this point
		}
		
		long beforeLastTS = before.getLastTimeStamp();
		
		// The next data must start strictly after before's last sample.
		if ( beforeLastTS >= startTime) {
			throw new IllegalArgumentException("segment overlap or out of order");
		}
		
		long span = startTime - beforeLastTS;
		
		// A factor of 0 disables gap filling. Example: factor 3 and delta 10 leave spans under 30
		// unfilled.
		if ( GAP_THRESHOLD_FACTOR == 0 || span < (GAP_THRESHOLD_FACTOR * gapDelta) ) {
			return getEmpty(); // span not big enough to add zeros
		} else {
			// Calculate the number of points to add
		    //fill gap with zeros
			// number of points to add is:
			// t1................T......t2
			// total time = t2 - t1
			// total number of points = span * sampling frequency
			// times where we add points are: t1 + n * gapDelta
			
			// -> that point must be <= T or we are out of range
			// -> (t1 + n * gapDelta) <= T
			// -> n * gapDelta <= (t2 - t1)
			// -> n <=  (t2 - t1) / gapDelta
			// -> n = Math.round( (t2 - t1) / gapDelta)
			
			// -> since (t1 + n * gapDelta) != T if n != 0, we need one less point
			
			int gapNumPoints = (int) Math.round(span / gapDelta) - 1;
			
			
			// The cast truncates a fractional delta: 12.5 puts the first zero 12 after
			// beforeLastTS.
			long gapStartTime = beforeLastTS + (long) gapDelta;
			long gapEndTime = SegmentUtils.getLastTimeStamp(gapStartTime, gapNumPoints, gapDelta);

			return createZeroSegment(gapStartTime, gapEndTime, gapNumPoints);
		}
	}

	public static Segment fillGap(Segment before, Segment after) throws IllegalArgumentException  {
		
    	double gapDelta;
    	// Uses the average of both deltas, or the nonzero one when the other is 0. Example: 10 and
    	// 12 give 11.
    	if ( before.getDelta() == 0 ) gapDelta = after.getDelta();
    	else if ( after.getDelta() == 0) gapDelta = before.getDelta();
    	else gapDelta = (before.getDelta() + after.getDelta()) / 2;
		
    	return fillGap(before, after.getFirstTimeStamp(), gapDelta);
	}
	
	/**
	 * A single shared instance with no samples, returned by every getEmpty call.
	 */
	private static final Segment empty = new ZeroSegment(0, 0, 0);

	public static Segment getEmpty() { return empty; }
	
	
	private final int numSamples;
	
	protected ZeroSegment(long startTime, long endTime, int numSamples) throws IllegalArgumentException  {
		// Delta is derived from the time span and the count.
		super(startTime, endTime, SegmentUtils.getDelta(startTime, endTime, numSamples));
		this.numSamples = numSamples;
	}

	@Override
	public void copy(int srcPos, int[] dest, int destPos, int length) {
		// srcPos is ignored, since every sample is zero.
		for (int i=0; i<length; i++) dest[destPos + i] = 0;
	}

	@Override
	public int getNumSamples() {
		return numSamples;
	}

	@Override
	public float getSample(int index) {
		return 0;
	}

}
