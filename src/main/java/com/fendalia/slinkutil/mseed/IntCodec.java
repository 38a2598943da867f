package com.fendalia.slinkutil.mseed;

/**
 * Contains the Integer encoding.
 *
 */
public class IntCodec extends AbstractDataEncoder {

    /**
     * There will always be four bytes per sample.
     */
    public static int BYTES_PER_SAMPLE = 4;

    /*
     * (non-Javadoc)
     *
     * @see com.fendalia.slinkutil.mseed.DataEncoder#encode(int[], int)
     */
    @Override
    public EncodedData encode(int[] samples, int numSamples) {
        // Each call builds a new IntEncodedData. The stored bias is not passed to it.
        return new IntEncodedData(samples, numSamples);
    }

}
