/*
 * Static entry points for building filter descriptors: a shared pass-through filter, Butterworth
 * band, high and low pass filters with argument checks, and a median filter.
 */
package edu.valrotra.epo.jamaseis.filter;

import com.oregondsp.signalProcessing.filter.iir.PassbandType;

import edu.valrotra.epo.jamaseis.datamanager.Segment;

public class FilterFactory {

	/**
	 * One shared instance whose getSegment returns the input segment itself, so choosing it costs
	 * nothing.
	 */
	private static final FilterDescriptor NONE = new FilterDescriptor() {

		/**
		 * Returns the name of the filter that does no filtering.
		 * @return "None"
		 */
		@Override
		public String toString() {
			return "None";
		}

		@Override
		public double getHighCutoffPeriod() {
			return DEFAULT_CUT_OFF_VALUE;
		}

		@Override
		public Segment getSegment( Segment base) {
			return base;
		}
	};

	public static FilterDescriptor getNoneFilter() {
		return NONE;
	}

	public static FilterDescriptor makeBandPassFilter(double highCutoffPeriod, double lowCutoffPeriod ) {
		
		if(Double.compare(highCutoffPeriod, 0) == 0 && Double.compare(lowCutoffPeriod, 0) == 0) {
			throw new IllegalArgumentException("high and low cutoffs cannot both be 0.");
		}
		// Arguments arrive high period first but the constructor takes low first; the only case
		// rejected is both being zero.
		return new ButterworthFilter(PassbandType.BANDPASS, lowCutoffPeriod, highCutoffPeriod );
	}

	public static FilterDescriptor makeHighPassFilter(double period) {
		if(period < 0f) {
			throw new IllegalArgumentException("Period corner can't be negative: " + period );
		}
		// A high pass keeps its corner in the low-period slot; the 0 in the other slot makes its
		// high cutoff frequency 0.
		return new ButterworthFilter(PassbandType.HIGHPASS, period, 0f);
	}
	
	public static FilterDescriptor makeLowPassFilter(double period) {
		if(period < 0f) {
			throw new IllegalArgumentException("Period corner can't be negative: " + period );
		}
		// Mirror of the high pass: the corner sits in the high-period slot and the low slot is 0.
		return new ButterworthFilter(PassbandType.LOWPASS, 0f, period);
	}

	public static FilterDescriptor makeMedianFilter() {
		return new MedianFilter();
	}
}
