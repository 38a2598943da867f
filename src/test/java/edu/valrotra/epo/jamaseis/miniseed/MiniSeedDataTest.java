/*
 * Builds miniSEED records by hand and checks that MiniSeedData decodes them. One record is a
 * Steim-2 frame holding every difference width; the other is a little-endian record of plain
 * 32-bit integers. samplesOf copies all decoded samples into an int array, and pack builds a Steim
 * word from a 2-bit dnib and a list of differences.
 */
package edu.valrotra.epo.jamaseis.miniseed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendalia.slinkutil.mseed.MiniSeedCreator;
import com.fendalia.slinkutil.seisFile.mseed.MiniSeedRead;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MiniSeedDataTest
{
   /** 2024-02-14 (day 45) 13:05:07.123 UTC. */
   private static final long START = 1707915907123L;

   private static int[] samplesOf(MiniSeedData data)
   {
      int[] read = new int[data.getNumSamples()];
      data.copy(0, read, 0, read.length);
      return read;
   }

   /** Packs differences into a Steim word, the first one in the most significant bits. */
   private static int pack(int dnib, int bits, int... differences)
   {
      // Each difference is masked to its width and shifted so the first ends up highest: pack(2,
      // 15, 16383, -16384) gives 2<<30 | 0x3FFF<<15 | 0x4000.
      int word = dnib << 30;
      for (int k = 0; k < differences.length; k++)
      {
         word |= (differences[k] & ((1 << bits) - 1)) << ((differences.length - 1 - k) * bits);
      }
      return word;
   }

   @Test
   void decodesSteim2FrameWithEveryDifferenceWidth() throws Exception
   {
      int[][] groups = {
         { 0, 100, -128, 127 },            // code 1: four 8-bit (the first refers to the record before)
         { -(1 << 29) },                   // code 2, dnib 1: one 30-bit
         { 16383, -16384 },                // code 2, dnib 2: two 15-bit
         { 511, -512, 1 },                 // code 2, dnib 3: three 10-bit
         { 31, -32, 0, 1, -1 },            // code 3, dnib 0: five 6-bit
         { 15, -16, 2, -2, 3, -3 },        // code 3, dnib 1: six 5-bit
         { 7, -8, 4, -4, 5, -5, 6 } };     // code 3, dnib 2: seven 4-bit
      int[] codes = { 1, 2, 2, 2, 3, 3, 3 };
      int[] dnibs = { 0, 1, 2, 3, 0, 1, 2 };
      int[] bits = { 8, 30, 15, 10, 6, 5, 4 };
      // expected[0] is the start value 1000, and each later entry adds one difference, so groups
      // of 4+1+2+3+5+6+7 give 28 samples.
      int[] expected = new int[28];
      expected[0] = 1000;
      ByteBuffer frame = ByteBuffer.allocate(64);
      int nibbles = 0;
      int count = 0;
      for (int g = 0; g < groups.length; g++)
      {
         // Words 0 to 2 are taken by the nibble word and the first and last values, so group g
         // goes in word 3 + g, at byte 12 + 4g.
         frame.putInt(12 + 4 * g, pack(dnibs[g], bits[g], groups[g]));
         // The 2-bit code for word k = 3 + g sits at bit 30 - 2k of the nibble word.
         nibbles |= codes[g] << (30 - 2 * (3 + g));
         for (int d : groups[g])
         {
            if (count > 0)
            {
               expected[count] = expected[count - 1] + d;
            }
            count++;
         }
      }
      // Word 1 carries the first sample and word 2 the 28th.
      frame.putInt(0, nibbles).putInt(4, expected[0]).putInt(8, expected[27]);
      MiniSeedCreator creator = new MiniSeedCreator();
      creator.setStaChaNetLoc("STA", "XX", "BHZ", "00");
      creator.setValues(10.0, frame.array(), (byte)11, 28, 1, START);
      byte[] record = creator.createMiniSeedMsg().getMessageDataArray();
      MiniSeedData data = MiniSeedData.getMiniSeedData(new MiniSeedRead(record));
      assertArrayEquals(expected, samplesOf(data));
      // With 10 ms between samples, the 28th sample lies 27 * 10 = 270 ms after START.
      assertEquals(START + 270, data.getLastTimeStamp());
   }

   @Test
   void readsLittleEndianRecord() throws Exception
   {
      // The 512-byte record is laid out field by field in little-endian order, with the data
      // written at byte 64.
      ByteBuffer bb = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
      bb.put("000001D LE01 00BHZXX".getBytes(StandardCharsets.US_ASCII));
      bb.putShort(20, (short)2024).putShort(22, (short)45).put(24, (byte)13).put(25, (byte)5)
         .put(26, (byte)7).putShort(28, (short)1230);
      bb.putShort(30, (short)3).putShort(32, (short)20).putShort(34, (short)1).put(39, (byte)1);
      // 64 and 48 point to where the data and the blockette are written below.
      bb.putShort(44, (short)64).putShort(46, (short)48);
      // blockette 1000: int32 data, little-endian word order, 2^9 bytes
      bb.putShort(48, (short)1000).put(52, (byte)3).put(53, (byte)0).put(54, (byte)9);
      bb.putInt(64, 1).putInt(68, -2).putInt(72, 70000);
      MiniSeedData data = MiniSeedData.getMiniSeedData(new MiniSeedRead(bb.array()));
      assertEquals("LE01", data.getStationCode());
      // The 1230 at offset 28 counts tenths of a millisecond, giving the .123 s of START.
      assertEquals(START, data.getFirstTimeStamp());
      assertEquals(20.0, data.getSampleRate());
      assertArrayEquals(new int[] { 1, -2, 70000 }, samplesOf(data));
   }
}
