package com.fendalia.slinkutil.mseed;

import com.fendalia.slinkutil.SLinkUtilFns;

/**
 * Contains encoded ASCII data.
 *
 */
public class ASCIIEncodedData implements EncodedData {

    /**
     * Format code reported by getEncodingFormat for every instance of this class.
     */
    public static final byte ASCII_ENCODING_FORMAT = 0;

    /**
     * encoded data
     */
    private final byte[] encodedData;

    /**
     * Constructs the encoder.
     *
     * @param eData String to be encoded.
     */
    public ASCIIEncodedData(String eData) {
        encodedData = SLinkUtilFns.getBytes(eData);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fendalia.slinkutil.mseed.EncodedData#getEncodedData()
     */
    @Override
    public byte[] getEncodedData() {
        return encodedData;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.fendalia.slinkutil.mseed.EncodedData#getEncodingFormat()
     */
    @Override
    public byte getEncodingFormat() {
        return ASCII_ENCODING_FORMAT;
    }
    
    /* (non-Javadoc)
     * @see com.fendalia.slinkutil.mseed.EncodedData#getNumSamples()
     */
    @Override
    public int getNumSamples() {
        // The sample count is the encoded byte count, not the string's character count.
        return encodedData.length;
    }
    
    /* (non-Javadoc)
     * @see com.fendalia.slinkutil.mseed.EncodedData#isFull()
     */
    @Override
    public boolean isFull() {
        // The whole string is encoded at construction, so an instance is always reported full.
        return true;
    }
    
}
