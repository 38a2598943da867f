package com.fendalia.slinkutil.mseed;

/**
 * Contains encoded data.
 *
 */
public interface EncodedData {
    
    /**
     * @return the encoded data portion of this EncodedData.
     */
    byte[] getEncodedData();

    /**
     * @return the encoding format.
     */
    byte getEncodingFormat();

    /**
     * @return the number of samples encoded.
     */
    int getNumSamples();

    /**
     * @return true if full.
     */
    boolean isFull();
    
}
