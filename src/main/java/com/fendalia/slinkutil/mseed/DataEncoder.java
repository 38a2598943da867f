package com.fendalia.slinkutil.mseed;

/**
 * Defines the interface for and implementing class that want to
 * be able to handle the encoding of data.
 *
 */
public interface DataEncoder {

    /**
     * Encode the specified number of samples.
     *
     * @param samples the samples to encode.
     * @param numSamples the number of samples in this data frame.
     * @return the encoded data.
     */
    public EncodedData encode(int[] samples, int numSamples);

    /**
     * Get the integer bias value for one byte differences.
     *
     * @return integer bias value.
     */
    public int getBias();

    /**
     * Sets the integer bias value for one byte differences.
     *
     * @param bias integer bias value.
     */
    public void setBias(final int bias);

}
