package com.fendalia.slinkutil.mseed;

import java.nio.ByteBuffer;

/**
 * Contains samples encoded as 32-bit big-endian integers (SEED encoding format 3), as many as
 * fit in a record.
 *
 */
public class IntEncodedData implements EncodedData
{
   /** Encoding format of 32-bit integers. */
   public static final byte INT_ENCODING_FORMAT = 3;

   /** The encoded data. */
   private final byte[] encodedData;

   /** True if the record is full. */
   private final boolean full;

   /**
    * Encodes the samples that fit in a record.
    * @param samples the samples.
    * @param numSamples the number of samples to encode.
    */
   public IntEncodedData(int[] samples, int numSamples)
   {
      this(samples, numSamples, false);
   }

   /**
    * Encodes the samples that fit in a record.
    * @param samples the samples.
    * @param numSamples the number of samples to encode.
    * @param asFloat true to write each sample as a 32-bit float (FloatEncodedData).
    */
   protected IntEncodedData(int[] samples, int numSamples, boolean asFloat)
   {
      int max = (MiniSeedConstants.RECORD_SIZE - MiniSeedConstants.DATA_OFFSET) / IntCodec.BYTES_PER_SAMPLE;
      full = numSamples >= max;
      ByteBuffer bb = ByteBuffer.allocate(Math.min(numSamples, max) * IntCodec.BYTES_PER_SAMPLE);
      for (int i = 0; bb.hasRemaining(); i++)
      {
         if (asFloat)
         {
            bb.putFloat(samples[i]);
         }
         else
         {
            bb.putInt(samples[i]);
         }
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
      return INT_ENCODING_FORMAT;
   }

   @Override
   public int getNumSamples()
   {
      return encodedData.length / IntCodec.BYTES_PER_SAMPLE;
   }

   @Override
   public boolean isFull()
   {
      return full;
   }
}
