package com.fendalia.slinkutil.mseed;

/**
 * Contains the Floating Point encoding.
 *
 */
public class FloatCodec extends AbstractDataEncoder {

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
        // Each call builds a new FloatEncodedData. The stored bias is not passed to it.
        return new FloatEncodedData(samples, numSamples);
    }

}
