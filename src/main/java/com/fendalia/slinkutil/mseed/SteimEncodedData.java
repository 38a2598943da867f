package com.fendalia.slinkutil.mseed;

import java.nio.ByteBuffer;

/**
 * Contains samples encoded as Steim1 or Steim2 frames (SEED encoding formats 10 and 11), as
 * many as fit in {@link MiniSeedConstants#MAX_STEIM_FRAMES} frames.
 * <p>
 * A frame is 16 big-endian words. Word 0 holds a 2-bit code for each word; in the first frame
 * word 1 is the first sample and word 2 the last one. Each other word packs sample differences.
 *
 */
public class SteimEncodedData implements EncodedData
{
   /** Encoding format of Steim1. */
   public static final byte STEIM1_ENCODING_FORMAT = 10;

   /** Encoding format of Steim2. */
   public static final byte STEIM2_ENCODING_FORMAT = 11;

   /** Words in a frame. */
   private static final int FRAME_WORDS = 16;

   /**
    * Steim1 word packings, most differences first: {differences, bits, code, dnib (-1 none)}.
    */
   private static final int[][] STEIM1_PACKINGS = {
      { 4, 8, 1, -1 }, { 2, 16, 2, -1 }, { 1, 32, 3, -1 } };

   /** Steim2 word packings, most differences first. */
   private static final int[][] STEIM2_PACKINGS = {
      { 7, 4, 3, 2 }, { 6, 5, 3, 1 }, { 5, 6, 3, 0 }, { 4, 8, 1, -1 },
      { 3, 10, 2, 3 }, { 2, 15, 2, 2 }, { 1, 30, 2, 1 } };

   /**
    * Determines if a difference fits in a number of bits.
    * @param difference the difference.
    * @param bits the number of bits.
    * @return true if it fits.
    */
   private static boolean fits(int difference, int bits)
   {
      return bits == 32 || (difference >= -(1 << (bits - 1)) && difference < (1 << (bits - 1)));
   }

   /**
    * Determines if differences fit in a number of bits.
    * @param differences the differences.
    * @param from the index of the first difference.
    * @param n the number of differences.
    * @param bits the number of bits.
    * @return true if they all fit.
    */
   private static boolean allFit(int[] differences, int from, int n, int bits)
   {
      for (int i = from; i < from + n; i++)
      {
         if (!fits(differences[i], bits))
         {
            return false;
         }
      }
      return true;
   }

   /** The encoded data. */
   private final byte[] encodedData;

   /** The encoding format. */
   private final byte encodingFormat;

   /** The number of samples encoded. */
   private final int numSamples;

   /** True if no more samples fit. */
   private final boolean full;

   /**
    * Encodes the samples that fit in the frames of a record.
    * @param samples the samples.
    * @param numSamples the number of samples to encode.
    * @param bias the sample before the first one (for the first difference).
    * @param steim2 true for Steim2, false for Steim1.
    */
   public SteimEncodedData(int[] samples, int numSamples, int bias, boolean steim2)
   {
      int[][] packings = steim2 ? STEIM2_PACKINGS : STEIM1_PACKINGS;
      int[] differences = new int[numSamples];
      for (int i = 0; i < numSamples; i++)
      {
         differences[i] = samples[i] - (i == 0 ? bias : samples[i - 1]);
      }
      // the first difference refers to the previous record only, so one that does not fit is 0
      if (numSamples > 0 && !fits(differences[0], packings[packings.length - 1][1]))
      {
         differences[0] = 0;
      }
      int[] words = new int[MiniSeedConstants.MAX_STEIM_FRAMES * FRAME_WORDS];
      int frame = 0;
      int w = 3;
      int count = 0;
      boolean isFull = false;
      while (count < numSamples)
      {
         if (w == FRAME_WORDS)
         {
            if (frame + 1 == MiniSeedConstants.MAX_STEIM_FRAMES)
            {
               isFull = true;
               break;
            }
            frame++;
            w = 1;
         }
         int[] packing = null;
         for (int[] p : packings)
         {
            if (count + p[0] <= numSamples && allFit(differences, count, p[0], p[1]))
            {
               packing = p;
               break;
            }
         }
         if (packing == null)
         {
            // a difference too large for Steim2: the next record starts with that sample
            isFull = true;
            break;
         }
         int n = packing[0];
         int bits = packing[1];
         int word = packing[3] < 0 ? 0 : packing[3] << 30;
         for (int k = 0; k < n; k++)
         {
            int mask = bits == 32 ? -1 : (1 << bits) - 1;
            word |= (differences[count + k] & mask) << ((n - 1 - k) * bits);
         }
         int base = frame * FRAME_WORDS;
         words[base + w] = word;
         words[base] |= packing[2] << (30 - 2 * w);
         w++;
         count += n;
      }
      if (count > 0)
      {
         words[1] = samples[0];
         words[2] = samples[count - 1];
      }
      ByteBuffer bb = ByteBuffer.allocate(count == 0 ? 0 : (frame + 1) * FRAME_WORDS * 4);
      bb.asIntBuffer().put(words, 0, bb.capacity() / 4);
      encodedData = bb.array();
      encodingFormat = steim2 ? STEIM2_ENCODING_FORMAT : STEIM1_ENCODING_FORMAT;
      this.numSamples = count;
      full = isFull;
   }

   @Override
   public byte[] getEncodedData()
   {
      return encodedData;
   }

   @Override
   public byte getEncodingFormat()
   {
      return encodingFormat;
   }

   @Override
   public int getNumSamples()
   {
      return numSamples;
   }

   @Override
   public boolean isFull()
   {
      return full;
   }
}
