/*
 * Axis label strings, inherited as constants by implementing types such as FftType.
 */
package edu.valrotra.epo.jamaseis.fft;

public interface FftText {
	final String countsText = "Counts";
	final String frequencyText = "Frequency (Hz)";
    final String linearText = "Linear";
    final String periodText = "Period (s)";
}
