package edu.valrotra.epo.jamaseis.fft;

public class FftData {
	private final double df; // frequency interval
	private final double dt; // sample interval
	private final double[] amp; // amplitude array
	private final double sr_npts; // sqrt(<length of amplitude array>)

	public FftData(float[] data, double deltaSec, float mean) {
		int ndata = data.length;
		dt = deltaSec;

		// Compute FFT size
		int nfft = 1;
		// nfft is the smallest power of two >= ndata. For example, 1000 samples give 1024, and
		// empty data gives 1.
		while (nfft < ndata) {
			nfft <<= 1;
		}

		// Reset data buffer
		FftUtilFns.detrend(data, mean);

		// Calculate frequency span
		df = 1. / ((double) nfft * dt);

		amp = FftUtilFns.fftamp(data, dt, nfft);

		// Save constant for log calculations
		sr_npts = Math.sqrt(amp.length);
	}

	public double getAmp(int i) {
		return amp[i];
	}

	public double getAmpFreq(int i) {
		return FftUtilFns.getAmpFreq(getAmp(i), dt);
	}

	public double getAmpLog(int i) {
		return FftUtilFns.getAmpLog(getAmp(i), sr_npts);
	}

	public double getFreq(int i) {
		return (double) i * df;
	}

	/**
	 * Index 0 has frequency 0, so its period is infinite. FftType.Period starts at index 1.
	 */
	public double getPer(int i) {
		return 1. / getFreq(i);
	}

	public int size() {
		return amp.length;
	}
}
