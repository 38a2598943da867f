/*
 * Immutable data message holding a time span, sample interval, sample byte array, sample count and
 * bit width. A bit width of 0 marks bytes that are not bit-packed; the four-argument factory
 * builds that form with a count of 0, and DataConverter.makeSegment then reads the bytes as a
 * miniSEED record. The array is stored and returned by reference, not copied.
 */
package edu.valrotra.epo.jamaseis.datamanager;

public class DataMessage implements IDataMessage {

	private static final double NUM_BIITS_IN_A_BYTE = 8;

	public static IDataMessage makeDataMessage(long startTime, long endTime,
			double delta, byte[] samples) {

		return new DataMessage(startTime, endTime, delta, samples, 0,
				(byte) 0);
	}

	public static IDataMessage makeDataMessage(long startTime, long endTime,
			double delta, byte[] samples, int numSamples, byte bitWidth)
			throws IllegalArgumentException {

		return new DataMessage(startTime, endTime, delta, samples, numSamples,
				bitWidth);
	}

	private final byte bitWidth;

	private final double delta;

	private final long endTime;

	private final int numSamples;

	private final byte[] samples;

	private final long startTime;

	private DataMessage(long startTime, long endTime, double delta,
			byte[] samples, int numSamples, byte bitWidth)
			throws IllegalArgumentException {

		// Only packed data is checked. For example, 10 samples at 12 bits need 120 bits, or 15
		// bytes, so a 16-byte array is rejected; shorter arrays pass.
		if (bitWidth != 0) {
			int bitsRequired = numSamples * bitWidth;
			int bytesRequired = (int) Math.ceil(bitsRequired
					/ NUM_BIITS_IN_A_BYTE);

			if (bytesRequired < samples.length) {
				throw new IllegalArgumentException(
						"Sample array too large.  Only " + bytesRequired
								+ " bytes required for " + numSamples
								+ " samples, but " + samples.length
								+ " bytes passed");
			}
		}

		this.startTime = startTime;
		// The stored end time is whatever SegmentUtils.getEndTime returns for the given start and
		// end.
		this.endTime = SegmentUtils.getEndTime(startTime, endTime);
		this.delta = delta;
		this.samples = samples;
		this.numSamples = numSamples;
		this.bitWidth = bitWidth;
	}

	@Override
	public final byte getBitWidth() {
		return this.bitWidth;
	}

	@Override
	public double getDelta() {
		return this.delta;
	}

	@Override
	public final long getFirstTimeStamp() {
		return this.startTime;
	}

	@Override
	public final long getLastTimeStamp() {
		return this.endTime;
	}

	@Override
	public final byte[] getMessageDataArray() {
		return this.samples;
	}

	@Override
	public final int getNumSamples() {
		return this.numSamples;
	}

	@Override
	public String toString() {
		// Reports the byte length of the array, not the sample count.
		return "start=" + getFirstTimeStamp() + ", end=" + getLastTimeStamp()
				+ ", samples_length=" + this.samples.length;
	}
}
