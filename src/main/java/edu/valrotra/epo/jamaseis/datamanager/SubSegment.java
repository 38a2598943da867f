package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.UtilFns;

/**
 * A segment implementation that retrieves a contiguous portion of data 
 * from an existing segment without memory doubling.
 */
public final class SubSegment extends ExtendedBaseSegment {
	
	/**
	 * Returns the base itself, the shared empty segment, or a view over the base's samples without
	 * copying them.
	 */
	public static Segment subsegment(Segment base, long startTime, long endTime) {
		
		int baseNumSamples = base.getNumSamples();
		if ( baseNumSamples == 0 ) return ZeroSegment.getEmpty();
		
		if ( !UtilFns.isValidRange(startTime, endTime) ) return ZeroSegment.getEmpty();
		
		long firstTimeStamp = base.getFirstTimeStamp();
		double delta = base.getDelta();
		
		// which is bigger, start time of base segment or lower bound of start time
		// (get the latter)
		int startIndex = (int) Math.ceil ( ( startTime - firstTimeStamp) / delta );
		if ( startIndex >= baseNumSamples) return ZeroSegment.getEmpty();
		
		// which is smaller, end time of base segment or upper bound of end time
		// (get the former)
		int endIndex = (int) Math.ceil ( ( endTime - firstTimeStamp) / delta );
		if ( endIndex <= 0) return ZeroSegment.getEmpty();
		
		if ( startIndex < 0) startIndex = 0;
		if ( endIndex > baseNumSamples) endIndex = baseNumSamples;
		
		int numSamples = endIndex - startIndex;
		
		// When the range covers every base sample, the base is returned rather than a view.
		if ( numSamples == baseNumSamples ) return base;
		if ( numSamples <= 0 ) return ZeroSegment.getEmpty();
		
		
		return new SubSegment(base, startIndex, numSamples);
		
	}
	
	private final int startIndex;
	
	private final int numSamples;
	
	private SubSegment(Segment base, int startIndex, int numSamples) {
		super(base);
		this.startIndex = startIndex;
		this.numSamples = numSamples;
	}

	@Override
	public long getFirstTimeStamp() {
		return getTimeStamp(0);
	}

	@Override
	public long getLastTimeStamp() {
		return getTimeStamp( getNumSamples() - 1 );
	}

	@Override
	public int getNumSamples() {
		return numSamples;
	}
	
	@Override
	public float getSample(int index) {
		// Shifts the index into base coordinates. It is not checked against numSamples.
		index += startIndex;
		return super.getSample(index);
	}
	
	@Override
	public long getTimeStamp(int index) {
		index += startIndex;
		// Indexes at the base's ends return the base's stored timestamps instead of computed ones.
		if ( index == 0) return super.getFirstTimeStamp();
		else if ( index == (super.getNumSamples() - 1) ) return super.getLastTimeStamp();
		else return super.getTimeStamp(index);
	}

}
