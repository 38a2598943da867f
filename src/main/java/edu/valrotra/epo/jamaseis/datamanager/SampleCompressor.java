package edu.valrotra.epo.jamaseis.datamanager;

/*
 * This class will compress samples by computing the optimal bitwidth to store
 * largest sample in the range.
 */

public class SampleCompressor {
    private static final int NUM_BITS_PER_BYTE = 8;
    private static final int NUM_BITS_PER_LONG = 64;

    private byte bitWidth;
    private byte[] contiguousSamples;
    private int index;
    private long writeBitIndexOfTempByte;
    private long writeTempByte;

    /**
     * Each sample, truncated to long, is packed into bitWidth bits starting at the low bits of
     * byte 0. Earlier samples occupy lower bits. All state is reset on each call, and the method
     * returns this.
     */
    public SampleCompressor compress(Segment segment) {
        bitWidth = computeBitWidth(segment);

        writeTempByte = 0;
        writeBitIndexOfTempByte = 0;
        index = 0;

        int samples = segment.getNumSamples();
        // For example, 10 samples at width 5 need ceil(50 / 8) = 7 bytes.
        int numBytesNeeded = (int) Math.ceil(((double) samples * bitWidth / NUM_BITS_PER_BYTE));
        contiguousSamples = new byte[numBytesNeeded];

        for (int i = 0; i < samples; ++i) {
            float sample = segment.getSample(i);
            add(sample);
        }

        // write the temp byte to the sample array
        if (writeBitIndexOfTempByte > 0) {
            contiguousSamples[index] = (byte) writeTempByte;
        }

        return this;
    }

    private void add(float point) {
        // Negative values carry sign bits above bitWidth. The mask at the end of this method
        // clears them before the next sample is ORed in.
        long bytes = (long) point;

        bytes <<= writeBitIndexOfTempByte;
        writeTempByte |= bytes;

        // incriment our index here rather than in main encode loop
        writeBitIndexOfTempByte += bitWidth;

        // Every complete byte is emitted. When bitWidth exceeds 8, one sample can emit several
        // bytes.
        while (writeBitIndexOfTempByte >= NUM_BITS_PER_BYTE) {
            contiguousSamples[index] = (byte) writeTempByte;
            ++index;

            writeBitIndexOfTempByte -= NUM_BITS_PER_BYTE;
            writeTempByte >>>= NUM_BITS_PER_BYTE;
        }

        // keep only the remaining bytes
        long toSave = 0;
        // The mask keeps only the leftover bits not yet written; 3 leftover bits give 0b111. Java
        // takes shift distances mod 64, so a shift of 64 would leave all ones. The zero case
        // therefore needs the explicit 0 mask.
        if (writeBitIndexOfTempByte > 0) {
            toSave = 0xFFFFFFFFFFFFFFFFL;
            toSave >>>= NUM_BITS_PER_LONG - writeBitIndexOfTempByte;
        }
        writeTempByte &= toSave;
    }

    /**
     * The width is the larger of the bits needed for the max and for the min, each including a
     * sign bit. For example, max 5 needs 4 bits and min -8 needs 4 bits, and width 4 covers -8..7.
     */
    private byte computeBitWidth(Segment segment) {
        int curMin = Integer.MAX_VALUE;
        int curMax = Integer.MIN_VALUE;

        for (int i = 0; i < segment.getNumSamples(); i++) {
            final float sampleValue = segment.getSample(i);

            if (sampleValue < curMin) {
                curMin = (int) sampleValue;
            }
            if (sampleValue > curMax) {
                curMax = (int) sampleValue;
            }
        }

        // determine how many bits we need for the positive values
        // calculate how many times we need to shift to have a zero result
        int count = 0;
        // The do-while counts at least one shift, so a value of 0 still needs 2 bits.
        do {
            ++count;
            curMax >>= 1;
        } while (curMax > 0);
        int numBitsNeededForMax = count + 1;
        // +1 since we need an extra bit for the sign

        // nowe determine how many bits we needed for the negative values
        // calculate how many times we need to shift to have a zero result
        // result is negative so fix the integer and shift until we get two zeros
        // this will not work on the smallest negative value
        // +1 since we need an extra bit for the sign
        int numBitsNeededForMin;
        if (curMin < 0) {
            // convert from negative to positive when using signed bit
            curMin *= -1;
            // In two's complement, -n fits in the same bits as n - 1: -8 fits wherever 7 does.
            --curMin;

            // calculate how many times we need to shift
            count = 0;
            do {
                ++count;
                curMin >>= 1;
            } while (curMin > 0);
            numBitsNeededForMin = count + 1;
        } else {
            // calculate how many times we need to shift
            count = 0;
            do {
                ++count;
                curMin >>= 1;
            } while (curMin > 0);
            numBitsNeededForMin = count + 1;
        }

        // return largest number of bits needed
        if (numBitsNeededForMin > numBitsNeededForMax) {
            return (byte) numBitsNeededForMin;
        }
        return (byte) numBitsNeededForMax;
    }

    public final byte getBitWidth() {
        return bitWidth;
    }

    public final byte[] getCompressedData() {
        return contiguousSamples;
    }
}
