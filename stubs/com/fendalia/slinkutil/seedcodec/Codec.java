// Stand-in replacement for the seedCodec library (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seedcodec;

import com.fendalia.slinkutil.ISamples;
import com.fendalia.slinkutil.SamplesFactory;

import edu.valrotra.dmc.seedcodec.DecompressedData;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes the data of miniSEED records: 16 and 32-bit integers, 32 and 64-bit floats, Steim1
 * and Steim2 (SEED encoding formats 1, 3, 4, 5, 10 and 11).
 */
public class Codec
{
   private static final int INT16 = 1;
   private static final int INT32 = 3;
   private static final int FLOAT32 = 4;
   private static final int FLOAT64 = 5;
   private static final int STEIM1 = 10;
   private static final int STEIM2 = 11;

   /** Size of a Steim frame in bytes (16 words). */
   private static final int FRAME_SIZE = 64;

   /**
    * Decodes samples.
    * @param encodingFormat the SEED encoding format
    * @param data the encoded data
    * @param numSamples the number of samples
    * @param swapBytes true if the data are little-endian
    * @return the samples
    * @throws CodecException if the format is not supported or the data are too short
    */
   public static ISamples decode(int encodingFormat, byte[] data, int numSamples, boolean swapBytes)
      throws CodecException
   {
      return SamplesFactory.makeSamples(decompress(encodingFormat, data, numSamples, swapBytes));
   }

   /**
    * Decodes samples.
    * @param encodingFormat the SEED encoding format
    * @param data the encoded data
    * @param numSamples the number of samples
    * @param swapBytes true if the data are little-endian
    * @return the samples
    * @throws CodecException if the format is not supported or the data are too short
    */
   public static DecompressedData decompress(int encodingFormat, byte[] data, int numSamples,
      boolean swapBytes) throws CodecException
   {
      ByteBuffer bb = ByteBuffer.wrap(data).order(swapBytes ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
      try
      {
         switch (encodingFormat)
         {
            case INT16:
               short[] s = new short[numSamples];
               bb.asShortBuffer().get(s);
               return new DecompressedData(s);
            case INT32:
               int[] i = new int[numSamples];
               bb.asIntBuffer().get(i);
               return new DecompressedData(i);
            case FLOAT32:
               float[] f = new float[numSamples];
               bb.asFloatBuffer().get(f);
               return new DecompressedData(f);
            case FLOAT64:
               double[] d = new double[numSamples];
               bb.asDoubleBuffer().get(d);
               return new DecompressedData(d);
            case STEIM1:
            case STEIM2:
               return new DecompressedData(decodeSteim(bb.order(ByteOrder.BIG_ENDIAN), numSamples,
                  encodingFormat == STEIM2, swapBytes));
            default:
               throw new CodecException("unsupported encoding format: " + encodingFormat);
         }
      }
      catch (BufferUnderflowException ex)
      {
         throw new CodecException("data too short for " + numSamples + " samples of format " + encodingFormat);
      }
   }

   /**
    * Decodes Steim1 or Steim2 frames. The first frame holds the first sample (word 1) and the
    * last sample (word 2); the first difference refers to the previous record and is skipped.
    * In little-endian data each value is swapped at its own width: 8-bit differences are not
    * swapped, 16-bit ones are swapped in pairs of bytes and all other words as a whole.
    */
   private static int[] decodeSteim(ByteBuffer bb, int numSamples, boolean steim2, boolean swapBytes)
      throws CodecException
   {
      int[] samples = new int[numSamples];
      int count = 0;
      boolean firstDifference = true;
      int numFrames = bb.limit() / FRAME_SIZE;
      for (int frame = 0; frame < numFrames && count < numSamples; frame++)
      {
         int base = frame * FRAME_SIZE;
         int nibbles = swap(bb.getInt(base), swapBytes);
         for (int w = 1; w < 16 && count < numSamples; w++)
         {
            int word = bb.getInt(base + 4 * w);
            if (frame == 0 && w < 3)
            {
               if (w == 1)
               {
                  samples[0] = swap(word, swapBytes);
               }
               continue;
            }
            int code = (nibbles >>> (30 - 2 * w)) & 3;
            if (swapBytes && !steim2 && code == 2)
            {
               word = (Short.reverseBytes((short)(word >>> 16)) << 16) | (Short.reverseBytes((short)word) & 0xFFFF);
            }
            else if (code != 1)
            {
               word = swap(word, swapBytes);
            }
            int dnib = word >>> 30;
            int n;
            int bits;
            if (code == 0)
            {
               continue;
            }
            else if (code == 1)
            {
               n = 4;
               bits = 8;
            }
            else if (!steim2)
            {
               n = code == 2 ? 2 : 1;
               bits = code == 2 ? 16 : 32;
            }
            else if (code == 2 && dnib != 0)
            {
               // 01: one 30-bit, 10: two 15-bit, 11: three 10-bit differences
               n = dnib;
               bits = dnib == 1 ? 30 : (dnib == 2 ? 15 : 10);
            }
            else if (code == 3 && dnib != 3)
            {
               // 00: five 6-bit, 01: six 5-bit, 10: seven 4-bit differences
               n = 5 + dnib;
               bits = 6 - dnib;
            }
            else
            {
               throw new CodecException("invalid Steim2 word " + Integer.toHexString(word) + " (code " + code + ")");
            }
            for (int k = 0; k < n && count < numSamples; k++)
            {
               int shift = (n - 1 - k) * bits;
               int difference = (word << (32 - shift - bits)) >> (32 - bits);
               if (firstDifference)
               {
                  firstDifference = false;
                  count = 1;
               }
               else
               {
                  samples[count] = samples[count - 1] + difference;
                  count++;
               }
            }
         }
      }
      if (count < numSamples)
      {
         throw new CodecException("Steim data hold " + count + " of " + numSamples + " samples");
      }
      return samples;
   }

   private static int swap(int word, boolean swapBytes)
   {
      return swapBytes ? Integer.reverseBytes(word) : word;
   }
}
