/*
 * Smooths a segment with a running median over seven samples, returning a new in-memory segment
 * with the base's times and delta. Each output sample comes from UtilFns.select over the window
 * centred on it, with indexes clamped at the ends. Segments of one sample or none come back
 * unchanged, and any failure is logged and also returns the base.
 */
package edu.valrotra.epo.jamaseis.filter;

import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.MemorySegment;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import org.apache.logging.log4j.Logger;

public class MedianFilter implements FilterDescriptor {

	private static final Logger logger = JamaseisLog.getLogger(MedianFilter.class);
	
	private static final int NP2 = 4;
	private static final int NP3 = 3;
	private static final int NPS = 7;

	private final String text;

	public MedianFilter() {
		final String t =  TextHandler.getInstance().get("FILTER_MEDIAN");
		text = t;
	}

	@Override
	public double getHighCutoffPeriod() {
		return DEFAULT_CUT_OFF_VALUE;
	}

	@Override
	public Segment getSegment( Segment base) {
		try {
			int npts = base.getNumSamples();

			if (npts <= 1) {
				return base;
			}

			// One slot longer than the window because samples are stored from index 1, leaving
			// pts[0] unused.
			float[] pts = new float[NPS+1];

			final float[] samples = new float[npts];

			for (int i = 0; i < npts; ++i) {
				for (int j = 0; j < NPS; ++j) {
					int si;
					// When the segment is shorter than the window, every slot j >= npts takes the
					// last sample.
					if (j >= npts) {
						si = npts - 1;
					} else {
						// The window runs from i-3 to i+3, clamped at the ends; for i = 0 the
						// first three slots all repeat sample 0.
						si = i + j - NP3;
						if (si < 0) {
							si = 0;
						} else if (si >= npts) {
							si = npts - 1;
						}
					}
					pts[j + 1] = base.getSample(si);
				}
				samples[i] = UtilFns.select(NP2, NPS, pts);
			}

			// The results go into a fresh segment, so the base is never altered.
			return MemorySegment.makeSegment(base.getFirstTimeStamp(), base.getLastTimeStamp(), base.getDelta(), samples );
		} catch (Exception ex) {
			logger.warn("Segment error", ex);
			return base;
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
