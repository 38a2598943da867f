package com.fendalia.slinkutil.mseed;

import java.nio.ByteBuffer;

/**
 * Contains samples encoded as 32-bit big-endian IEEE floats (SEED encoding format 4), as many
 * as fit in a record.
 *
 */
public class FloatEncodedData implements EncodedData
{
   /** Encoding format of 32-bit floats. */
   public static final byte FLOAT_ENCODING_FORMAT = 4;

   /** The encoded data. */
   private final byte[] encodedData;

   /** True if the record is full. */
   private final boolean full;

   /**
    * Encodes the samples that fit in a record.
    * @param samples the samples.
    * @param numSamples the number of samples to encode.
    */
   public FloatEncodedData(int[] samples, int numSamples)
   {
      int max = (MiniSeedConstants.RECORD_SIZE - MiniSeedConstants.DATA_OFFSET) / FloatCodec.BYTES_PER_SAMPLE;
      full = numSamples >= max;
      ByteBuffer bb = ByteBuffer.allocate(Math.min(numSamples, max) * FloatCodec.BYTES_PER_SAMPLE);
      for (int i = 0; bb.hasRemaining(); i++)
      {
         bb.putFloat(samples[i]);
      }
      encodedData = bb.array();
   }

   @Override
   public byte[] getEncodedData()
   {
      return encodedData;
   }

   @Override
   public byte getEncodingFormat()
   {
      return FLOAT_ENCODING_FORMAT;
   }

   @Override
   public int getNumSamples()
   {
      return encodedData.length / FloatCodec.BYTES_PER_SAMPLE;
   }

   @Override
   public boolean isFull()
   {
      return full;
   }
}
