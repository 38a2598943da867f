/*
 * Filter contract: report a high cutoff period and turn a segment into its filtered view.
 */
package edu.valrotra.epo.jamaseis.filter;

import edu.valrotra.epo.jamaseis.datamanager.Segment;

public interface FilterDescriptor {

    double DEFAULT_CUT_OFF_VALUE = -1f;
    double S_WAVE_FILTER_VALUE = 5f;
    double SURFACE_WAVE_FILTER_VALUE = 15f;

    double getHighCutoffPeriod();

    Segment getSegment( Segment base);
}
