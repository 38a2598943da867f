/*
 * Converts between segments and data messages. Segments are cut into windows of at most
 * MAX_MS_PER_PARTITION, and each window's samples are bit-packed by SampleCompressor. makeSegment
 * reverses this, unpacking fixed-width signed samples from the byte array, except that a bit width
 * of 0 means the bytes are a miniSEED record handed to MiniSeedConverter. Objects that already
 * implement the target type are passed through unchanged.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedConverter;

import java.util.Collection;

public final class DataConverter implements TimeConstants {

	/**
	 * 300000 ms, that is five minutes per message.
	 */
	public static final long MAX_MS_PER_PARTITION = 300000L;

	private static final int NUM_BITS_IN_BYTE = 8;

	private static final int NUM_BITS_PER_INT = 32;

	private static final int REMOVE_LEADING_ZEROS_HEX = 0xff;

	public static IDataMessage makeDataMessage(Segment segment) {
		if (segment instanceof IDataMessage) {
			return (IDataMessage) segment;
		}
		SampleCompressor compressor = new SampleCompressor().compress(segment);
		return DataMessage.makeDataMessage(segment.getFirstTimeStamp(),
				segment.getLastTimeStamp(), segment.getDelta(),
				compressor.getCompressedData(), segment.getNumSamples(),
				compressor.getBitWidth());
	}

	public static void makeDataMessages(DataRange range,
			Collection<IDataMessage> messages) {
		for (Segment segment : range) {
			// Segments whose isZero returns true produce no messages.
			if (segment.isZero()) {
				continue;
			}
			makeDataMessages(segment, messages);
		}
	}

	public static void makeDataMessages(Segment segment,
			Collection<IDataMessage> messages) {

		if (segment.getNumSamples() == 0) {
			return;
		}

		if (segment instanceof IDataMessage) {
			messages.add((IDataMessage) segment);
		} else {
			long subSegStartTime = segment.getFirstTimeStamp();
			long subSegEndTime;
			Segment subSeg;

			// Windows start at the first timestamp and step by 300000. For first 0 and last
			// 700000, windows start at 0, 300000 and 600000, and the loop ends once the start
			// passes the last timestamp.
			while (subSegStartTime <= segment.getLastTimeStamp()) {
				subSegEndTime = subSegStartTime + MAX_MS_PER_PARTITION;

				subSeg = segment.subsegment(subSegStartTime, subSegEndTime);

				// Windows with no samples are skipped, so gaps produce no messages.
				if (subSeg.getNumSamples() != 0) {
					messages.add(makeDataMessage(subSeg));
				}
				subSegStartTime = subSegEndTime;
			}
		}
	}

	public static Segment makeSegment(IDataMessage msg) {
		if (msg instanceof Segment) {
			return (Segment) msg;
		}

		long startTime = msg.getFirstTimeStamp();
		long endTime = msg.getLastTimeStamp();
		byte[] contiguousSamples = msg.getMessageDataArray();
		int numSamples = msg.getNumSamples();
		int bitWidth = msg.getBitWidth();

		// A miniSEED record that fails to decode yields the empty ZeroSegment instead of an
		// exception.
		if (bitWidth == 0) {
			try {
				return MiniSeedConverter.makeSegment(startTime, endTime,
						contiguousSamples);
			} catch (Exception ex) {
				return ZeroSegment.getEmpty();
			}
		}

		int index = 0;
		long tempByte = 0;
		int bitIndexOfTempByte = 0;
		float[] newSampleList = new float[numSamples];

		for (int sampleIndex = 0; sampleIndex < numSamples; sampleIndex++) {

			// Bits are consumed low-order first. Whole bytes are pulled in until at least bitWidth
			// bits are buffered.
			if (bitIndexOfTempByte < bitWidth) {
				// With bitWidth 12: the first sample needs 12 bits, which is one byte plus a
				// remainder of 4, so two bytes are read. That leaves 4 spare bits, so the second
				// sample needs only 8 more, one byte. Two samples therefore fit in three bytes.
				int numBytesToReadIn = (bitWidth - bitIndexOfTempByte)
						/ NUM_BITS_IN_BYTE;

				if (((bitWidth - bitIndexOfTempByte) % NUM_BITS_IN_BYTE) > 0) {
					numBytesToReadIn++;
				}

				for (int readIndex = 0; readIndex < numBytesToReadIn; readIndex++) {
					long tempValue = contiguousSamples[index++];

					tempValue &= REMOVE_LEADING_ZEROS_HEX;
					tempValue <<= bitIndexOfTempByte;
					tempByte |= tempValue;
					bitIndexOfTempByte += NUM_BITS_IN_BYTE;
				}
			}

			int tempValue = (int) tempByte;
			// The left shift followed by an unsigned right shift keeps only the low bitWidth bits.
			tempValue <<= NUM_BITS_PER_INT - bitWidth;
			tempValue >>>= NUM_BITS_PER_INT - bitWidth;
			int checkNegative = tempValue;
			checkNegative >>>= (bitWidth - 1);

			// sign-extend negative values
			if (checkNegative == 1) {
				int allOnes = 0xffffffff;
				allOnes <<= (bitWidth - 1);
				tempValue = tempValue | allOnes;
			}

			// Drop the consumed bits so the next sample starts at bit 0 of the buffer.
			bitIndexOfTempByte -= bitWidth;
			tempByte >>>= bitWidth;

			float sample = tempValue;
			newSampleList[sampleIndex] = sample;

		}
		return MemorySegment.makeSegment(startTime, endTime, msg.getDelta(),
				newSampleList);
	}

	private DataConverter() {
	}
}
