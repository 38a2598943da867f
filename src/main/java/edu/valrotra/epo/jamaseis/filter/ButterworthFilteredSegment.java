/*
 * Presents another segment's samples after a second-order Butterworth filter, computing them
 * lazily on first read and caching them. Timing and sample count pass through unchanged from the
 * base. If the filter cannot be built, or the base has fewer than two samples, reads return the
 * raw base samples.
 */
package edu.valrotra.epo.jamaseis.filter;

import com.oregondsp.signalProcessing.filter.iir.Butterworth;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.datamanager.AbstractSegment;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import org.apache.logging.log4j.Logger;

public class ButterworthFilteredSegment extends AbstractSegment implements TimeConstants {

	private static final Logger logger = JamaseisLog.getLogger(ButterworthFilteredSegment.class);

	private static final int ORDER = 2;

	private final Segment base;
	private final Butterworth butterWorth;
	private float[] filteredData;

	private  int numConverted;

	public ButterworthFilteredSegment(Segment base, ButterworthFilter theFilter) {
		this.base = base;
		Butterworth butterWorth = null;
		int numSamples = base.getNumSamples();
		try {
			if( numSamples > 1) {
				// delta is in milliseconds
				double sampleIntervalInSeconds =  base.getDelta() / 1000.0;
				butterWorth = new Butterworth( ORDER, theFilter.getBandType(), theFilter.getLowCutoffFrequency(),
						theFilter.getHighCutoffFrequency(), sampleIntervalInSeconds);
			}
		}  catch (Exception ex) {
			logger.warn("Error creating ButterworthFilteredSegment (" + theFilter + ")", ex);
		}
		this.butterWorth = butterWorth;
		// Without a filter no cache is allocated, and getSample falls through to the base.
		if(butterWorth == null) {
			filteredData = null;
		} else {
			filteredData = new float[numSamples];
		}
	}

	@Override
	public double getDelta() {
		return base.getDelta();
	}

	@Override
	public long getFirstTimeStamp() {
		return base.getFirstTimeStamp();
	}

	@Override
	public long getLastTimeStamp() {
		return base.getLastTimeStamp();
	}

	@Override
	public int getNumSamples() {
		return base.getNumSamples();
	}

	@Override
	public float getSample( int index) {
		if(butterWorth == null) {
			return base.getSample( index);
		}
		// Indices already filtered come from the cache without touching the filter again.
		if(index < numConverted) {
			return filteredData[index];
		}
		validateIndex( index);
		// The IIR filter keeps state, so each sample must pass through it once and in order;
		// asking for index 5 when 2 are done filters samples 2 through 5 and caches them.
		for(int i = numConverted; i <= index; i++) {
			filteredData[numConverted] = butterWorth.filter( base.getSample(i));
			numConverted++;
		}
		return filteredData[index];
	}

	@Override
	public long getTimeStamp( int index) {
		return base.getTimeStamp( index);
	}

}
