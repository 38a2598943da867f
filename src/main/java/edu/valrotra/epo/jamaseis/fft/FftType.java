/*
 * Three plot modes for an FFT spectrum, each fixing its axis labels, axis kind and how FftData
 * bins become chart points. createSeries walks the bins from getStartIndex, taking x from getX and
 * y from getY. LogLog gets logarithmic axes on both sides; the other modes get plain number axes.
 */
package edu.valrotra.epo.jamaseis.fft;

import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.data.xy.XYSeries;

public enum FftType implements FftText {
	Frequency("Linear-Frequency", frequencyText, countsText),
	LogLog("Log-Log", frequencyText, countsText),
	Period("Linear-Period", periodText, countsText);

	private final String description;
	private final String domainUnits;
	private final String rangeUnits;

	private FftType(String description, String domainUnits, String rangeUnits) {
		this.description = description;
		this.domainUnits = domainUnits;
		this.rangeUnits = rangeUnits;
	}

	private static LogarithmicAxis createLogarithmicAxis(String label) {
		LogarithmicAxis axis = new LogarithmicAxis(label);
		// Lets the log axis handle negative values rather than failing on them.
		axis.setAllowNegativesFlag(true);

		return axis;
	}

	public NumberAxis createDomainAxis() {
		NumberAxis axis = null;
		final String label = getDomainUnits();
		NumberAxis o;

		switch (this) {
		case LogLog:
			o = createLogarithmicAxis(label);
			break;
		default:
			o = new NumberAxis(label);
			break;
		}

		return o;
	}

	public NumberAxis createRangeAxis() {
		NumberAxis axis = null;
		final String label = getRangeUnits();
		NumberAxis o;

		switch (this) {
		case LogLog:
			o = createLogarithmicAxis(label);
			break;
		default:
			o = new NumberAxis(label);
			break;
		}

		return o;
	}

	public XYSeries createSeries(FftData data) {
		final XYSeries series = new XYSeries(getDescription());

		// Each call builds a new series, so callers can cache one per mode.
		for (int i = getStartIndex(); i < data.size(); ++i) {
			series.add(getX(data, i), getY(data, i));
		}

		return series;
	}

	public String getDescription() {
		return description;
	}

	public String getDomainUnits() {
		return domainUnits;
	}

	public String getRangeUnits() {
		return rangeUnits;
	}

	/**
	 * Bin 0 is frequency 0, so its period 1/0 would be infinite and a log axis cannot place it;
	 * Period and LogLog therefore start at bin 1.
	 */
	public int getStartIndex() {
		switch (this) {
			case LogLog:
			case Period:
				return 1;
			default:
				return 0;
		}
	}

	public double getX(FftData data, int i) {
		switch (this) {
			case Period:
				return data.getPer(i);
			default:
				return data.getFreq(i);
		}
	}

	/**
	 * LogLog plots the log-scaled amplitude, while Frequency and Period share the same amplitude
	 * values.
	 */
	public double getY(FftData data, int i) {
		switch (this) {
			case LogLog:
				return data.getAmpLog(i);
			default:
				return data.getAmpFreq(i);
		}
	}

}
