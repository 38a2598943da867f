package edu.valrotra.epo.jamaseis.datamanager;

import com.fendalia.slinkutil.SampleUtils;

public class SegmentUtils extends SampleUtils {
	
	/**
	 * Orders segments by their first time stamps.
	 * @return the value <tt>0</tt> if both segments start at the same time;
	 *         a value less than <tt>0</tt> if s1 starts before s2; and a
	 *         value greater than <tt>0</tt> if s1 starts after s2.
	 * @see java.lang.Comparable
	 */
    public static int compareTo(ISegment s1, ISegment s2) {
		long thisVal = s1.getFirstTimeStamp();
		long anotherVal = s2.getFirstTimeStamp();
		// Compares rather than subtracts, so timestamps far apart cannot overflow an int result.
		return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}

	/**
	 * True only when delta, both end timestamps, sample count and every sample match exactly.
	 */
	public static boolean equals(ISegment s1, ISegment s2) {
		
		if ( s1.getDelta() != s2.getDelta()) return false;
		if ( s1.getFirstTimeStamp() != s2.getFirstTimeStamp()) return false;
		if ( s1.getLastTimeStamp() != s2.getLastTimeStamp()) return false;
		
		int numSamples = s1.getNumSamples();
		if ( numSamples != s2.getNumSamples()) return false;
		
		for (int index = 0; index < numSamples; index++) {
			// Compared with !=, so NaN samples never count as equal.
			if (s1.getSample(index) != s2.getSample(index)) return false;
		}
		
		return true;
	}

	public static double getDelta(ISegment segment) {
		int numSamples = segment.getNumSamples();
		double delta;
		// With zero or one sample there is no interval to measure, so delta is 0.
		if (numSamples <= 1) delta = 0;
		else delta = getDelta(segment.getFirstTimeStamp(), segment.getLastTimeStamp(), numSamples);
		return delta;
	}

	public static long getLastTimeStamp(ISegment segment) {
		int numSamples = segment.getNumSamples();
		// An empty segment reports 0 rather than a time.
		if ( numSamples == 0 ) return 0L;	
		return getTimeStamp(segment, numSamples - 1);
	}
	
	/**
	 * Returns a text description of the segment.
	 */
	public static String getText(ISegment segment) {
		return "first=" + segment.getFirstTimeStamp() + ", last=" + segment.getLastTimeStamp() + 
		", numSamples=" + segment.getNumSamples() + ", delta=" + segment.getDelta(); 
	}
	
	public static long getTimeStamp(ISegment segment, int index) {
		
		int numSamples = segment.getNumSamples();
		if ( numSamples == 0 ) return 0L;
		
		// Index 0 returns the stored first time stamp directly instead of a computed one.
		if ( index == 0) return segment.getFirstTimeStamp();
		else return getTimeStamp(segment.getFirstTimeStamp(), numSamples, segment.getDelta(), index);
	}

	public static int hashCode(ISegment segment) {
		long value = segment.getFirstTimeStamp();
		// Hashes only the first time stamp. Segments that are equal always share it, which keeps
		// this consistent with equals.
		return (int)(value ^ (value>>>32));
	}

	public static float maxAmplitude(ISegment segment) {
		// Starts at 0, so an empty segment yields 0. Negative peaks count by their magnitude.
		float max = 0;
		for (int i=0; i< segment.getNumSamples(); i++) {
			float curr = Math.abs( segment.getSample(i) );
			if (curr > max) max = curr;
		}
		return max;
	}
}
