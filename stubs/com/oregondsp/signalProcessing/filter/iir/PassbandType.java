// Stand-in replacement for OregonDSP com.oregondsp.signalProcessing.filter.iir (not available from a registry): only the members this project calls.
package com.oregondsp.signalProcessing.filter.iir;

/**
 * Which band a filter passes.
 */
public enum PassbandType
{
   LOWPASS, HIGHPASS, BANDPASS
}
