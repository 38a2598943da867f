package edu.valrotra.epo.jamaseis.datamanager;

/**
 * Class MeanOffset calculates a mean value corresponding to an incoming data sample.
 * It will keep calculating means as new samples flow through the Jamaseis data reader
 * process. It stores a maximum of 5000 samples, and computes the mean on a 
 * sliding window basis with new samples entering the right side, and
 * old ones getting bumped off the left side.
 * 
 *
 */
public class MeanOffset {

	/**
	 * The mean covers at most the most recent 5000 samples.
	 */
	private static final int MAX_ARRAY_SIZE = 5000;
	
	private float[] window; // Sliding window used to calculate new means from.
	private int currIndex; // Index pointer to next location to be written in window. 
	private int numDataSamples; // Number of data samples currently stored in window
	private boolean isWindowFull; // Turns true when the window has 5000 samples.
	private float meanOffset; // The current mean
	private float totalSum; // Sum of the all elements in the window.
	private float oldSample; // Holds the number that was just removed from 
							 //the array
	
	
	public MeanOffset() {
		window = new float[MAX_ARRAY_SIZE];
		currIndex = 0;
		numDataSamples = 0;
		isWindowFull = false;
		meanOffset = (float)0;
		totalSum = (float)0;
		oldSample = (float)0;
	}
	
	
	/**
	 * Adds a sample value to the window.  If the window has less than 5000
	 * samples, it adds it to the right side.  Otherwise, it bumps
	 * off the data on the left side.
	 * @param - sample - the data being added to the mean set
	 */
	private void addSample(float sample) {
		// At the end of the array the index wraps to slot 0. The value being overwritten is kept
		// so calculateMean can subtract it.
		if (currIndex == MAX_ARRAY_SIZE) {
			isWindowFull = true;
			currIndex = 0;
			oldSample = window[currIndex];
			window[currIndex] = sample;
			currIndex = currIndex + 1;
		}
		else {
			// The count grows only until the first wrap and then stays at 5000.
			if (isWindowFull == false) {
				numDataSamples = numDataSamples + 1;
			}
			else {
				oldSample = window[currIndex];
			}
			window[currIndex] = sample;
			currIndex = currIndex + 1;
		}
	}
	
	
	/**
	 * Calculates the mean based on the most recent data samples.
	 * @return - the mean.
	 */
	private float calculateMean() {
		// This keeps a running sum. It adds the newest sample, and once the window is full it also
		// subtracts the evicted one.
		if (isWindowFull == false) {
			totalSum = totalSum + window[currIndex - 1];
		}
		else {
			
			totalSum = totalSum - oldSample;
			totalSum = totalSum + window[currIndex - 1];
		}
		// For example, samples 2 and 4 give sum 6, count 2 and mean 3.
		float mean = totalSum / numDataSamples;
		return mean;
	}
	
	
	/**
	 * Calculates a mean.  Adds the data sample being passed in
	 * to the data set being used to calculate the mean, calculates
	 * the mean, and returns the negative of the result.
	 * @param sample the data being added to the mean set
	 * @return the negated mean
	 */
	public float mean(float sample) {
		// addSample must run first, because calculateMean reads window[currIndex - 1] and
		// oldSample.
		addSample(sample);
		meanOffset = calculateMean();
		// The mean is negated so callers can add the result to a sample to remove the baseline.
		return -meanOffset;
	}
}
