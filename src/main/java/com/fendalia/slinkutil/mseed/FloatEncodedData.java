package com.fendalia.slinkutil.mseed;

/**
 * Contains samples encoded as 32-bit big-endian IEEE floats (SEED encoding format 4), as many
 * as fit in a record.
 *
 */
public class FloatEncodedData extends IntEncodedData
{
   /** Encoding format of 32-bit floats. */
   public static final byte FLOAT_ENCODING_FORMAT = 4;

   /**
    * Encodes the samples that fit in a record.
    * @param samples the samples.
    * @param numSamples the number of samples to encode.
    */
   public FloatEncodedData(int[] samples, int numSamples)
   {
      super(samples, numSamples, true);
   }

   @Override
   public byte getEncodingFormat()
   {
      return FLOAT_ENCODING_FORMAT;
   }
}
