/*
 * Describes a Butterworth filter by passband type and two corner periods, and builds filtered
 * views of segments. The constructor fixes a localized display name from the type and periods, and
 * toString returns it. getSegment hands this descriptor to ButterworthFilteredSegment, which reads
 * the band type and the corner frequencies derived as 1/period. equals and hashCode use the same
 * four fields, so equal filters hash alike.
 */
package edu.valrotra.epo.jamaseis.filter;

import com.oregondsp.signalProcessing.filter.iir.PassbandType;

import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.datamanager.Segment;

public class ButterworthFilter implements FilterDescriptor {

    private final PassbandType bandType;
    private final double highCutoffPeriod;
    private final double lowCutoffPeriod;
    private final String name;

    public ButterworthFilter(PassbandType bandType, double lowCutoffPeriod, double highCutoffPeriod) {

        final String name;

        // Low pass shows only its high-frequency corner period, and high pass only its low one,
        // since the factory sets the unused period to 0.
        if(bandType == PassbandType.LOWPASS) {
        	final String s = TextHandler.getInstance().get("LOWPASS");
            name = s + ": " + JamaseisDecimalFormatter.formatFilterValue( highCutoffPeriod) + "s";
        } else if(bandType == PassbandType.HIGHPASS) {
        	final String s = TextHandler.getInstance().get("HIGHPASS");
            name = s + ": " + JamaseisDecimalFormatter.formatFilterValue( lowCutoffPeriod) + "s";
        } else {
            // A band filter whose two periods both equal DEFAULT_CUT_OFF_VALUE (-1) is labelled as
            // no filter.
            if( lowCutoffPeriod == DEFAULT_CUT_OFF_VALUE && highCutoffPeriod == DEFAULT_CUT_OFF_VALUE) {
            	final String s = TextHandler.getInstance().get("NONE");
                name =  s;
            } else {
            	final String s = TextHandler.getInstance().get("BANDPASS");
				// The shorter period, highCutoffPeriod, is shown first; for example, high 1 and
				// low 10 read as "[1s - 10s]", meaning 1 Hz down to 0.1 Hz.
				name = s + ": [" + JamaseisDecimalFormatter.formatFilterValue(highCutoffPeriod) + "s - " + JamaseisDecimalFormatter.formatFilterValue(lowCutoffPeriod) + "s]";
            }
        }

        this.name = name;
        this.bandType = bandType;
        this.lowCutoffPeriod = lowCutoffPeriod;
        this.highCutoffPeriod = highCutoffPeriod;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ButterworthFilter)) {
            return false;
        }

        final ButterworthFilter other = (ButterworthFilter) obj;

        // Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, which matches
        // hashCode.
        if(Double.doubleToLongBits( lowCutoffPeriod) != Double.doubleToLongBits( other.lowCutoffPeriod)) {
            return false;
        }

        if(Double.doubleToLongBits( highCutoffPeriod) != Double.doubleToLongBits( other.highCutoffPeriod)) {
            return false;
        }

        if(this.name == null ? other.name != null : !this.name.equals( other.name)) {
            return false;
        }

        if(this.bandType != other.bandType) {
            return false;
        }

        return true;
    }

    public PassbandType getBandType() {
        return bandType;
    }

    /**
     * A zero period, the unused corner of a low or high pass, gives frequency 0 instead of
     * dividing by zero; a 2 s period gives 0.5 Hz.
     */
    public double getHighCutoffFrequency() {
        double highCutOffFrequency = 0f;

        if(highCutoffPeriod != 0f) {
            highCutOffFrequency = 1f / highCutoffPeriod;
        }

        return highCutOffFrequency;
    }

    @Override
    public double getHighCutoffPeriod() {
        return highCutoffPeriod;
    }

    public double getLowCutoffFrequency() {
        double lowCutOffFrequency = 0f;

        if(lowCutoffPeriod != 0f) {
            lowCutOffFrequency = 1f / lowCutoffPeriod;
        }

        return lowCutOffFrequency;
    }

    public double getLowCutoffPeriod() {
        return lowCutoffPeriod;
    }

    @Override
    public Segment getSegment(Segment base) {
        // Each call makes a new segment with its own filter state and cache.
        return new ButterworthFilteredSegment( base, this);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Folds the 64-bit pattern into an int by XORing its halves.
        hash = 59 * hash + (int) (Double.doubleToLongBits( this.lowCutoffPeriod) ^ (Double.doubleToLongBits( this.lowCutoffPeriod) >>> 32));
        hash = 59 * hash + (int) (Double.doubleToLongBits( this.highCutoffPeriod) ^ (Double.doubleToLongBits( this.highCutoffPeriod) >>> 32));
        hash = 59 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 59 * hash + (this.bandType != null ? this.bandType.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return name;
    }

}
